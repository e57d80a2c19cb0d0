/*
 * Shows one EbusFileChooserFile as a Swing label, taking the icon from the shared icon list at the
 * file's iconNr.
 */
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;

public class EbusFileChooserLabel extends JLabel {
  
  public EbusFileChooserFile file;
  int index;
  boolean selectedFlag=false;
    
  public EbusFileChooserLabel(EbusFileChooserFile file_, Vector icons_,int index_) {
    // A null list or a negative iconNr leaves the label without an icon.
    if (icons_!=null && file_.iconNr>=0) setIcon((Icon)icons_.elementAt(file_.iconNr));
    file=file_;
    // Building a label always clears the file's selected flag.
    file.selected=false;
    index=index_;
    setText(file.displayName);
  }
  
}
