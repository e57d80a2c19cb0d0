/*
 * A menu item that keeps its label and a related component in public fields for handlers to read.
 */
import java.awt.Component;
import java.io.Serializable;

import javax.swing.JMenuItem;

public class EbusPopupMenuItem extends JMenuItem implements Serializable
{
   public String text;
   public Component comp;

   public EbusPopupMenuItem(String text,Component comp)
   {
      super(text);
      this.text=text;
      this.comp=comp;
   }


}
