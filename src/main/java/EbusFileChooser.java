import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JLabel;

public class EbusFileChooser
{
	/**
	* Malt ein Icon in ein Bild; typ ist der BufferedImage-Typ, 0 fuer TYPE_INT_ARGB.
	*/
	public static BufferedImage iconToImage(Icon icon, int typ)
	{
		BufferedImage bild = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), typ == 0 ? BufferedImage.TYPE_INT_ARGB : typ);
		Graphics2D g = bild.createGraphics();
		icon.paintIcon(new JLabel(), g, 0, 0);  // manche Icons brauchen eine Komponente
		g.dispose();
		return bild;
	}
}
