/*
 * Holds the display data for one entry of a file chooser list. The constructor fills in the
 * directory and drive flags and the type from a FileSystemView, using the default view when none
 * is given. Drives get no date; plain files also get attribute letters and a size in KB.
 */
import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.filechooser.FileSystemView;

public class EbusFileChooserFile implements Serializable {
  
  public int iconNr;
  public int dirTiefe=0;
  public String displayName="";
  public String path;
  public String typ="";
  public int einruecken;
  public File file;
  public String groesse="";
  public String attribute="";
  public boolean isDirectory=false;
  public String letzte_aenderung="";
  public long letzte_aenderung_millis=0;
  public boolean selected=false;
  public boolean isDrive=false;
  public int  nr=-1;

  public EbusFileChooserFile(int iconNr_, String displayName_, String path_,File file_,int level_,FileSystemView fileSystemView_) {
    iconNr=iconNr_;
    displayName=displayName_;
    path=path_;
    file=file_;
    einruecken=level_;
    if (file!=null) {
      try {
        if (fileSystemView_==null) fileSystemView_=FileSystemView.getFileSystemView();
          isDirectory=file.isDirectory();
          isDrive=fileSystemView_.isDrive(file);
          typ=fileSystemView_.getSystemTypeDescription(file);
      } catch (Exception ex){}
      if (! isDrive) {       
        letzte_aenderung_millis=file.lastModified();
        Date lastModDate=new Date(file.lastModified());
        // SimpleDateFormat with no pattern uses the default locale's short date and time form.
        letzte_aenderung=new SimpleDateFormat().format(lastModDate);
      }
     if ( ! isDirectory && ! isDrive) {
          if (! file.canWrite()) attribute+="R";
          if (file.isHidden()) attribute+="H";
          // Integer division rounds down and a zero result becomes 1, so 500 bytes shows as "1 KB"
          // and 2047 bytes also shows as "1 KB".
          long groesse_i=file.length()/1024;
          if (groesse_i==0) groesse_i=1;
          groesse=groesse_i+" KB";
        }
    }
  }  

}
