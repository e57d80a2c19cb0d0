/*
 * Holds one combo-box entry: two icons, a display name, a path and a number, with a selection flag
 * that the constructor leaves false.
 */
import java.io.Serializable;

import javax.swing.ImageIcon;

public class EbusFileChooserComboItem implements Serializable {

  public ImageIcon icon;
  public ImageIcon icon2;
  public String displayName;
  public String path;
  public int nr=-1;
  public boolean isSelected=false;
  
  public EbusFileChooserComboItem(ImageIcon icon_, ImageIcon icon2_, String displayName_, String path_, int nr_) {
    icon=icon_;
    icon2=icon2_;
    displayName=displayName_;
    path=path_;
    nr=nr_;
}
  
}
