/*
 * Swing menu item that also keeps its text, icon and an EbusMenu in public fields; later setText
 * or setIcon calls on the item do not update these copies.
 */
import java.io.Serializable;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class EbusMenuItem extends JMenuItem implements Serializable {
	
	public String text;
	public ImageIcon icon;
	
	public EbusMenu ebusmenu;
	
	public EbusMenuItem(String text, EbusMenu ebusmenu) {
		super(text);
		this.text = text;
		// This constructor receives no icon, so icon stays null.
		this.icon = null;
		this.ebusmenu = ebusmenu;
	}
	
	public EbusMenuItem(String text, ImageIcon icon, EbusMenu ebusmenu) {
		super(text, icon);
		this.text = text;
		this.icon = icon;
		this.ebusmenu = ebusmenu;
	}
	
	
}
