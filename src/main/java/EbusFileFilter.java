/*
 * Accepts directory entries whose names match a wildcard pattern, where '*' stands for any run of
 * characters and '?' for exactly one. The mode can first exclude directories or plain files. On
 * Windows both pattern and name are upper-cased, so matching ignores case.
 */
import java.io.File;
import java.io.FilenameFilter;

public class EbusFileFilter implements FilenameFilter {
  private Ebus ebus;
	private char[] pattern;
	private int filterMode; // 1: keine Verzeichnisse, 2: keine Dateien

	public EbusFileFilter(String pattern_,int filterMode_,Ebus ebus_) {
		ebus=ebus_;
		if (ebus.ist_windows) pattern=pattern_.toUpperCase().toCharArray();
		else pattern=pattern_.toCharArray();
		filterMode=filterMode_;
	}
  
  public boolean accept(File directory,String filename) {
    // Any mode other than 1 or 2 keeps both directories and files.
    if (new File(directory,filename).isDirectory()) {
      if (filterMode==1) return false; // Verzeichnisse nicht anzeigen
    } else {
      if (filterMode==2) return false; // Dateien nicht anzeigen
    }
    // An empty pattern rejects every name, even an empty one.
    if (pattern.length==0) return false;
    if (ebus.ist_windows) filename=filename.toUpperCase();
    return passt(0,filename,0);
  }

  // prueft das Muster ab Stelle start gegen den Dateinamen ab filename_pos
  private boolean passt(int start,String filename,int filename_pos) {
    for (int i1=start; i1<pattern.length; i1++) {
      if (pattern[i1]=='*') {
        // A run of consecutive stars acts as one star.
        int i2; for (i2=i1; i2<pattern.length && pattern[i2]=='*'; i2++);
        if (i2>=pattern.length) return true; // Muster endet mit '*', der Rest passt immer
        // Tries each later start position, e.g. "*.txt" on "a.txt" fails at "a.txt" and matches at
        // ".txt".
        for (int i3=filename_pos; i3<filename.length(); i3++) { // jede Fortsetzung versuchen
          if (passt(i2,filename,i3)) return true;
        }
        return false;
      } else if (pattern[i1]=='?') {
        if (filename_pos>=filename.length()) return false;
        filename_pos++;
      } else {
        if (filename_pos>=filename.length()) return false;
        if (pattern[i1]!=filename.charAt(filename_pos)) return false;
        filename_pos++;
      }
    }
    // The whole name must be used up, so pattern "a?" rejects "abc".
    if (filename_pos==filename.length()) return true;
    else return false;
  }
}
