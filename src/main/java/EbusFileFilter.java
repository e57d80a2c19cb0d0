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
    if (new File(directory,filename).isDirectory()) {
      if (filterMode==1) return false; // Verzeichnisse nicht anzeigen
    } else {
      if (filterMode==2) return false; // Dateien nicht anzeigen
    }
    if (pattern.length==0) return false;
    if (ebus.ist_windows) filename=filename.toUpperCase();
    int filename_pos=0;
    for (int i1=0; i1<pattern.length; i1++) {
      if (pattern[i1]=='*') {
        int i2; for (i2=i1; i2<pattern.length && pattern[i2]=='*'; i2++);
        if (i2>=pattern.length) return true; // Muster endet mit '*', der Rest passt immer
        if (filename_pos>=filename.length()) return false;
        boolean gefunden=false;
        for (int i3=filename_pos; i3<filename.length(); i3++) {
          if (pattern[i2]=='?' || filename.charAt(i3)==pattern[i2]) {
            gefunden=true; filename_pos=i3; break;
          }
        }
        if (! gefunden) return false;
      } else if (pattern[i1]=='?') {
        if (filename_pos>=filename.length()) return false;
        filename_pos++;
      } else {
        if (filename_pos>=filename.length()) return false;
        if (pattern[i1]!=filename.charAt(filename_pos)) return false;
        filename_pos++;
      }
    }
    if (filename_pos==filename.length()) return true;
    else return false;
  }
}
