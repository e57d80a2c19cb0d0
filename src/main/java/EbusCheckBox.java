/*
 * Builds the check box used in masks and, through static factories, the box pictures for the three
 * icon types, each in a normal and a pressed (_p) form. The box paints no background of its own,
 * and focus leaves it with Ctrl+Tab instead of Tab. Every factory passes its flags to zeichnen,
 * which paints a size by size ARGB image in this order: a filled square or circle, an optional
 * picture inside it, the dark outline and, when chosen, a two-stroke check mark.
 */
import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

/**
* Check-Box in Masken; die icon_type_* zeichnen die Bilder der Typen EBUS_TYPE_01 bis 03
* (auch fuer EbusRadioButton).
*/
public class EbusCheckBox extends JCheckBox
{
	public EbusMask ebusmask;
	private Ebus ebus;

	public EbusCheckBox(Ebus ebus, EbusMask ebusmask, String text)
	{
		super(text);
		this.ebus = ebus;
		this.ebusmask = ebusmask;
		setOpaque(false);
		// Strg + Tab und Strg + Shift + Tab wechseln den Fokus
		setFocusCycleRoot(true);
		Set keys = new HashSet();
		keys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK));
		// This replaces the default key set, so plain Tab alone no longer moves focus out of this
		// box; only Ctrl+Tab does.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys);
		keys = new HashSet();
		keys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keys);
	}

	// Kasten der Groesse size; gewaehlt mit Haken, gedrueckt (p) grau hinterlegt; rund bei Typ 02
	private static ImageIcon zeichnen(int size, boolean gewaehlt, boolean gedrueckt, boolean rund, Image bild)
	{
		// Sizes under 8 are raised to 8, so the inner width s stays at 4 pixels or more.
		if(size < 8)
			size = 8;
		int s = size - 4;
		BufferedImage b = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(gedrueckt ? Color.lightGray : Color.white);
		if(rund)
			g.fillOval(1, 1, s, s);
		else
			g.fillRect(1, 1, s, s);
		if(bild != null)
			g.drawImage(bild, 3, 3, s - 4, s - 4, null);
		g.setColor(Color.darkGray);
		if(rund)
			g.drawOval(1, 1, s, s);
		else
			g.drawRect(1, 1, s, s);
		if(gewaehlt)
		{
			g.setColor(Color.black);
			g.setStroke(new BasicStroke(2));
			// For example, size 16 gives s 12, so the outline spans pixels 1 to 13 and the check
			// runs from (3,7) down to (6,10) and then up to (11,3).
			g.drawLine(3, 1 + s / 2, 1 + s / 2 - 1, s - 2);
			g.drawLine(1 + s / 2 - 1, s - 2, s - 1, 3);
		}
		g.dispose();
		return new ImageIcon(b);
	}

	public static ImageIcon icon_type_01(int size, boolean gewaehlt)
	{
		return zeichnen(size, gewaehlt, false, false, null);
	}

	public static ImageIcon icon_type_01_p(int size, boolean gewaehlt)
	{
		return zeichnen(size, gewaehlt, true, false, null);
	}

	public static ImageIcon icon_type_02(int size, boolean gewaehlt)
	{
		return zeichnen(size, gewaehlt, false, true, null);
	}

	public static ImageIcon icon_type_02_p(int size, boolean gewaehlt)
	{
		return zeichnen(size, gewaehlt, true, true, null);
	}

	public static ImageIcon icon_type_03(int size, Image bild)
	{
		return zeichnen(size, false, false, false, bild);
	}

	public static ImageIcon icon_type_03_p(int size, Image bild)
	{
		return zeichnen(size, false, true, false, bild);
	}
}
