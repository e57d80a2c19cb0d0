import java.awt.*;
import java.awt.image.*;
import javax.swing.*;

/**
* Ein Bild (z.B. eine Grafik), das an seiner Stelle auf einem Panel eines Fensters steht:
* Ebus.doPaint zeichnet es bei jedem Neuzeichnen des Panels (ausser in der Dunkelphase des Blinkens).
*/
public class EbusPaintObject
{
	public Ebus ebus;
	public JPanel panel;
	public double zeile, spalte;
	public BufferedImage image;
	public Rectangle paintrect;
	public boolean blink_anzeigen = true;

	public EbusPaintObject(Ebus ebus, JPanel panel, double zeile, double spalte, int y, int x, BufferedImage image)
	{
		this.ebus = ebus;
		this.panel = panel;
		this.zeile = zeile;
		this.spalte = spalte;
		this.image = image;
		if(panel != null && panel == ebus.mainframe_Panel)
			x += ebus.einrueck_x;
		paintrect = new Rectangle(x, y, image.getWidth(), image.getHeight());
	}

	public void paint(Graphics g)
	{
		if(blink_anzeigen)
			g.drawImage(image, paintrect.x, paintrect.y, null);
	}
}
