/*
 * Swing menu that keeps its text, icon name and owning EbusMenu; a non-empty icon name gets an
 * icon loaded through EbusImage.
 */
import javax.swing.JMenu;

public class EbusJMenu extends JMenu {
	public String text;
	public String icon;
	public EbusMenu ebusmenu;

	public EbusJMenu(String text, String icon, EbusMenu ebusmenu) {
		super(text);
		this.text = text;
		this.icon = icon;
		this.ebusmenu = ebusmenu;
		// Icon setzen, wenn in Definition angegeben
		if (this.icon != null && !this.icon.equals("")) {
			setIcon(EbusImage.getImageIcon(ebusmenu.ebus, this.icon, false, true, false));
		}
	}
}
