/*
 * Carries a file-chooser result: the listed files, the path entries and the shared icon list, with
 * an error flag and text that start cleared.
 */
import java.io.Serializable;
import java.util.Vector;

public class EbusFileChooserRetcode implements Serializable {
  
    public boolean fehler=false;
    public String fehlertext="";
    public EbusFileChooserFile[] files,path;
    public Vector icons;
    
  public EbusFileChooserRetcode(EbusFileChooserFile[] files_,EbusFileChooserFile[] path_,Vector icons_) {
    files=files_;
    path=path_;
    icons=icons_;
  }
  
  
}
