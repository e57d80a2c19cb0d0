/*
 * Radio button whose normal, selected, rollover and rollover-selected icons come from the
 * ';'-separated attribute string buttatt. setPicture takes the icon name from field 1:
 * EBUS_TYPE_00, and other names whose field 2 is neither 0 nor 1, are drawn by createIcon and
 * drawCircle; EBUS_TYPE_01 to 03 use EbusCheckBox builders or fixed image files; other names are
 * loaded as image files through EbusImage and scaled. A negative field 3 puts the text left of the
 * icon, and setGap then sizes the space between them.
 */
import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class EbusRadioButton extends JRadioButton
{
	private Ebus ebus;
	public EbusMask ebusmask;
	public String buttatt;
	private String buttonText = "";
	/**
	 * The four name fields are set only by setPicture and keep their values between calls, so a
	 * name not reassigned in a later call is still the earlier one.
	 */
	private String iconName = null;
	private String selectedIconName = null;
	private String rolloverIconName = null;
	private String rolloverSelectedName = null;
	private ImageIcon icon = null;
	private ImageIcon selectedIcon = null;
	private ImageIcon rolloverIcon = null;
	private ImageIcon rolloverSelectedIcon = null;
	/**
	 * Edge length in pixels, used for drawn icons and as the base for image scaling.
	 */
	private int size;

	public EbusRadioButton(Ebus ebus, EbusMask ebusmask, String text, String buttatt, int size)
	{
		super(text);
		this.buttonText = text;
		this.ebus = ebus;
		this.ebusmask = ebusmask;
		this.buttatt = buttatt;
		this.size = size;
		configureFocusKeys();
		setBorder(new EmptyBorder(0, 0, 0, 2));
		setOpaque(false);
		setPicture(buttatt);
	}
	public EbusRadioButton(Ebus ebus, EbusMask ebusmask, String buttatt, int size)
	{
		this.ebus = ebus;
		this.ebusmask = ebusmask;
		this.buttatt = buttatt;
		this.size = size;
		configureFocusKeys();
		setBorder(new EmptyBorder(0, 0, 0, 2));
		setPicture(buttatt);
		setOpaque(false);
	}
	private void configureFocusKeys()
	{
		//Strg + Tab und Strg + Shift + Tab fuer die AWT-Komponente erzeugen
		setFocusCycleRoot(true);
		Set desktopTraversalKeys = new HashSet();
		desktopTraversalKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, desktopTraversalKeys);	
		desktopTraversalKeys = new HashSet();
		desktopTraversalKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK|KeyEvent.SHIFT_DOWN_MASK));	
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, desktopTraversalKeys);
	}

	public void setPicture(String buttatt)
	{
		int typ = -1;
		boolean transparentColor_verwenden = false;

		// An empty attribute falls back to ebus.eb_radio_name, and an empty first field below to
		// the first field of ebus.eb_push_name.
		if(buttatt.equals("")) {buttatt = ebus.eb_radio_name;}
		if(buttatt.equals(""))
		{
			setIcon(null);
			setRolloverIcon(null);
			setPressedIcon(null);
			return;
		}
		int pos = buttatt.indexOf(";");
		if(pos < 0) {iconName = buttatt;}
		else {iconName = buttatt.substring(0, pos);}
		if(iconName.equals(""))
		{
			pos = ebus.eb_push_name.indexOf(";");
			if(pos < 0) {iconName = ebus.eb_push_name;}
			else {iconName = ebus.eb_push_name.substring(0, pos);}
		}
		// With no name at all and field 2 equal to 0 all icons are removed; other field 2 values
		// go on through the branches below.
		if(iconName.equals("") && ebus.__atoi(EbusStatic.substr(buttatt, ";", 2)) == 0)
		{
			setIcon(null);
			setRolloverIcon(null);
			setPressedIcon(null);
			return;
		}

		if(iconName.equals("EBUS_TYPE_00"))
		{
			typ = 0;
			icon = createIcon(size, false, false);
			selectedIcon = createIcon(size, true, false);
			rolloverIcon = createIcon(size, false, true);
			rolloverSelectedIcon = createIcon(size, true, true);
		}
		else if(iconName.equals("EBUS_TYPE_01"))
		{
			typ = 1;
			icon = EbusCheckBox.icon_type_01(size, false);
			selectedIcon = EbusCheckBox.icon_type_01_p(size, false);
			rolloverIcon = EbusCheckBox.icon_type_01(size, true);
			rolloverSelectedIcon = EbusCheckBox.icon_type_01_p(size, true);
		}
		else if(iconName.equals("EBUS_TYPE_02"))
		{
			typ = 2;
			icon = EbusCheckBox.icon_type_02(size, false);
			selectedIcon = EbusCheckBox.icon_type_02_p(size, false);
			rolloverIcon = EbusCheckBox.icon_type_02(size, true);
			rolloverSelectedIcon = EbusCheckBox.icon_type_02_p(size, true);
		}
		else if(iconName.equals("EBUS_TYPE_03"))
		{
			typ = 3;
			iconName = "ebuscr03.gif";
			selectedIconName = "ebuscp03.gif";
			rolloverIconName = "ebusco03.gif";
			rolloverSelectedName = "ebuscs03.gif";
		}
		else if(ebus.__atoi(EbusStatic.substr(buttatt, ";", 2)) == 0 || ebus.__atoi(EbusStatic.substr(buttatt, ";", 2)) == 1)
		{
			transparentColor_verwenden = true;
			// A comma list derives further names by replacing the first character of the base
			// name: "a1.gif,b,c,d" gives selected b1.gif, rollover c1.gif and rollover-selected
			// d1.gif. Only the first character after each comma counts; an empty second entry
			// makes the selected image the base image.
			int gr = iconName.indexOf(",");
			// A list starting with a comma returns before any icon is changed.
			if(gr == 0) {return;} // ,Name1, ungueltig
			if(gr > 0)
			{
				String bildFeld = iconName;
				if(gr + 1 == iconName.length() || iconName.charAt(gr + 1) == ',')
				{
					iconName = iconName.substring(0, gr);
					selectedIconName = iconName;
				}
				else
				{
					selectedIconName = iconName.substring(gr + 1, gr + 2);
					iconName = iconName.substring(0, gr);
					selectedIconName += iconName.substring(1);
				}
				int ss1 = gr;
				int ss2 = -1;
				int ss3 = -1;
				gr = bildFeld.indexOf(",", gr + 1);
				if(gr >= 0 && gr + 1 < bildFeld.length() && bildFeld.charAt(gr + 1) != ',')
				{
					ss2 = gr;
					if(ss1 + 1 < ss2) {rolloverIconName = bildFeld.substring(ss2 + 1, ss2 + 2) + iconName.substring(1);}
					gr = bildFeld.indexOf(",", ss2 + 1);
					if(gr >= 0 && gr > ss2 + 1 && gr + 1 < bildFeld.length() && bildFeld.charAt(gr + 1) != ',')
					{
						ss3 = gr;
						rolloverSelectedName = bildFeld.substring(ss3 + 1, ss3 + 2) + iconName.substring(1);
					}
				}
			}
			else
			{
				selectedIconName = iconName;
				rolloverIconName = null;
				rolloverSelectedName = null;
			}
		}
		else
		{
			typ = 0;
			icon = createIcon(size, false, false);
			selectedIcon = createIcon(size, true, false);
			rolloverIcon = createIcon(size, false, true);
			rolloverSelectedIcon = createIcon(size, true, true);
		}
		if(typ == -1 || typ == 3)
		{
			icon = EbusImage.getImageIcon(ebus, iconName, transparentColor_verwenden, true, false);
		}
		// Without a base icon all icons are removed and no alignment is applied.
		if(icon == null)
		{
			setIcon(null);
			setRolloverIcon(null);
			setPressedIcon(null);
			return;
		}

		// Scaling targets a square of size - 4; the mode comes from field 8 and defaults to A. For
		// image files in mode G, field 9 gives "width,height" in grid cells, e.g. "2,1.5" with
		// pixel_spalte 8 and pixel_zeile 16 gives 16 by 24 pixels.
		int hoehe = size - 4;
		int breite = size - 4;
		int bildHoehe = 0;
		int bildBreite = 0;
		String modus = EbusStatic.substr(buttatt, ";", 8);
		if(modus.equals("")) {modus = "A";} // Default "A"
		if(modus.equals("G") && typ == -1)
		{
			String groesse = EbusStatic.substr(buttatt, ";", 9);
			int gr = groesse.indexOf(",");
			if(gr >= 0)
			{
				bildBreite = (int)(ebus.__atod(groesse.substring(0, gr)) * ebus.pixel_spalte);
				bildHoehe = (int)(ebus.__atod(groesse.substring(gr + 1)) * ebus.pixel_zeile);
			}
		}
		// Type 3 always scales in mode G to a square of size - 10 before the images are wrapped by
		// the icon_type_03 builders below.
		if(typ == 3)
		{
			modus = "G";
			bildHoehe = size - 10;
			bildBreite = size - 10;
			hoehe = bildHoehe;
			breite = bildBreite;
		}

		if(typ == -1 || typ == 3)
		{
			icon = EbusImage.bildAnpassen(icon, hoehe, breite, modus, typ, bildHoehe, bildBreite);

			selectedIcon = EbusImage.getImageIcon(ebus, selectedIconName, transparentColor_verwenden, true, false);
			selectedIcon = EbusImage.bildAnpassen(selectedIcon, hoehe, breite, modus, typ, bildHoehe, bildBreite);

			// Without a rollover name the base image is loaded again and highlighted; the
			// rollover-selected image is derived the same way from the selected name.
			if(rolloverIconName != null) {rolloverIcon = EbusImage.getImageIcon(ebus, rolloverIconName, transparentColor_verwenden, true, false);}
			else
			{
				rolloverIcon = EbusImage.getImageIcon(ebus, iconName, transparentColor_verwenden, true, false);
				rolloverIcon = EbusImage.hiliteImage(rolloverIcon);
			}
			rolloverIcon = EbusImage.bildAnpassen(rolloverIcon, hoehe, breite, modus, typ, bildHoehe, bildBreite);

			if(rolloverSelectedName != null) {rolloverSelectedIcon = EbusImage.getImageIcon(ebus, rolloverSelectedName, transparentColor_verwenden, true, false);}
			else
			{
				rolloverSelectedIcon = EbusImage.getImageIcon(ebus, selectedIconName, transparentColor_verwenden, true, false);
				rolloverSelectedIcon = EbusImage.hiliteImage(rolloverSelectedIcon);
			}
			rolloverSelectedIcon = EbusImage.bildAnpassen(rolloverSelectedIcon, hoehe, breite, modus, typ, bildHoehe, bildBreite);
		}
		if(selectedIcon != null && typ == 3) {selectedIcon = EbusImage.bildAnpassen(selectedIcon, hoehe, breite, modus, typ, bildHoehe, bildBreite);}
		if(rolloverIcon != null && typ == 3) {rolloverIcon = EbusImage.bildAnpassen(rolloverIcon, hoehe, breite, modus, typ, bildHoehe, bildBreite);}
		if(rolloverSelectedIcon != null && typ == 3) {rolloverSelectedIcon = EbusImage.bildAnpassen(rolloverSelectedIcon, hoehe, breite, modus, typ, bildHoehe, bildBreite);}
		if(typ == 3)
		{
			icon = EbusCheckBox.icon_type_03(size, icon.getImage());
			selectedIcon = EbusCheckBox.icon_type_03_p(size, selectedIcon.getImage());
			if(rolloverIcon != null) {rolloverIcon = EbusCheckBox.icon_type_03(size, rolloverIcon.getImage());}
			if(rolloverSelectedIcon != null) {rolloverSelectedIcon = EbusCheckBox.icon_type_03(size, rolloverSelectedIcon.getImage());}
		}

		// Null optional icons are not passed on, so the button keeps any icon of that kind it
		// already had.
		setIcon(icon);
		if(selectedIcon != null) {setSelectedIcon(selectedIcon);}
		if(rolloverIcon != null) {setRolloverIcon(rolloverIcon);}
		if(rolloverSelectedIcon != null) {setRolloverSelectedIcon(rolloverSelectedIcon);}

		// A negative field 3 swaps sides: icon on the right, text on the left, padding moved to
		// the left edge and the gap taken from setGap.
		if(ebus.__atoi(EbusStatic.substr(buttatt, ";", 3)) < 0)
		{
			setHorizontalAlignment(RIGHT);
			setHorizontalTextPosition(LEFT);
			setGap();
			setBorder(new EmptyBorder(0, 2, 0, 0));
		} 
	}

	/**
	 * Acts only for a negative field 3 and a positive field 10: the gap is 4 plus field 10 columns
	 * minus the text width, so text plus gap spans the same width whatever the text length. E.g.
	 * 10 columns, pixel_spalte 8 and a 50-pixel text give 4 + 80 - 50 = 34.
	 */
	public void setGap()
	{
		if(ebus.__atoi(EbusStatic.substr(buttatt, ";", 3)) < 0)
		{
			double gap = ebus.__atod(EbusStatic.substr(buttatt, ";", 10));
			if(gap > 0)
			{
				setIconTextGap(4 + (int)(gap * ebus.pixel_spalte) - ebus.fontMetrics.stringWidth(buttonText));
			}
		}
	}

	/**
	 * Draws a default radio circle into a transparent image siz + 4 wide and siz high, after
	 * reducing siz by 4 when it exceeds 4. E.g. size 20 gives a 20 by 16 image, radius (16 - 4) /
	 * 2 = 6, ring centre (7, 8) and a selected dot of radius 3.
	 */
	private ImageIcon createIcon(int siz, boolean sel, boolean rollover)
	{
		if(siz > 4) {siz -= 4;}
		BufferedImage buffer = new BufferedImage(siz + 4, siz, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2d = (Graphics2D)buffer.createGraphics();
		if(g2d == null) {return(null);}
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		int radius = (siz - 4) / 2;

		// The white rollover fill is drawn first so the rings painted next stay on top of it; its
		// centre lies one pixel right of theirs.
		if(rollover)
		{
			g2d.setColor(new Color(255,255,255));
			drawCircle(g2d, 2 + radius, 2 + radius, radius, 0, true);
		}
		// The look and feel is matched by a substring of its name; a name containing neither
		// Windows nor Motif gets the last style.
		if(UIManager.getLookAndFeel().getName().indexOf("Windows") >= 0)
		{
			g2d.setColor(SystemColor.controlDkShadow);
			drawCircle(g2d, 1 + radius, 2 + radius, radius, 0, false);
			g2d.setColor(SystemColor.controlLtHighlight);
			drawCircle(g2d, 1 + radius, 2 + radius, radius, 1, false);
			if(sel)
			{
				g2d.setColor(SystemColor.controlDkShadow);
				drawCircle(g2d, 1 + radius, 2 + radius, radius / 2, 0, true);
			}
		}
		else if(UIManager.getLookAndFeel().getName().indexOf("Motif") >= 0)
		{
			if(sel) {g2d.setColor(UIManager.getColor("RadioButton.shadow"));}
			else {g2d.setColor(UIManager.getColor("RadioButton.light"));}
			drawCircle(g2d, 1 + radius, 2 + radius, radius, 0, false);
			if(sel) {g2d.setColor(new Color(220,222,229));}
			else {g2d.setColor(new Color(99,101,111));}
			drawCircle(g2d, 1 + radius, 2 + radius, radius, 1, false);
			if(sel)
			{
				g2d.setColor(UIManager.getColor("RadioButton.focus"));
				drawCircle(g2d, 1 + radius, 2 + radius, radius / 2, 0, true);
			}
		}
		else
		{
			g2d.setColor(UIManager.getColor("Button.light"));
			drawCircle(g2d, 1 + radius, 3 + radius, radius, 0, false);
			g2d.setColor(UIManager.getColor("Button.darkShadow"));
			drawCircle(g2d, 1 + radius, 2 + radius, radius, 0, false);
			if(sel)
			{
				g2d.setColor(new Color(0,0,0));
				drawCircle(g2d, 1 + radius, 2 + radius, radius / 2, 0, true);
			}
		}
		return new ImageIcon(buffer);
	}

	/**
	 * Plots a circle row by row: for each vertical distance yi from radius down to 0 the
	 * horizontal distance is round(sqrt(radius * radius - yi * yi)), mirrored into four quadrants.
	 * what = 0 draws all quadrants; any other value draws lower right fully, lower left only in
	 * its three bottom rows, upper right without its two top rows and no upper left. fill adds the
	 * horizontal span between the mirrored points.
	 */
	private void drawCircle(Graphics2D g2d, int x, int y, int radius, int what, boolean fill)
	{
		int square = radius * radius;
		int lastx = 0;
		for(int yi = radius; yi >= 0; yi--)
		{
			int tmpx = (int)Math.round(Math.sqrt(square - (yi * yi)));
			int revx = -tmpx;
			g2d.drawLine(tmpx + x, yi + y, tmpx + x, yi + y); //Rechts unten
			if(what == 0 || yi >= radius - 2) {g2d.drawLine(revx + x, yi + y, revx + x, yi + y);} //Links unten
			if(fill) {g2d.drawLine(revx + x, yi + y, tmpx + x, yi + y);}
			if(what == 0 || yi < radius - 1) {g2d.drawLine(tmpx + x, -yi + y, tmpx + x, -yi + y);} //Rechts oben
			if(what == 0) {g2d.drawLine(revx + x, -yi + y, revx + x, -yi + y);} //Links oben
			if(fill) {g2d.drawLine(revx + x, -yi + y, tmpx + x, -yi + y);}
			// Where x jumps by more than one pixel between rows, the gap is filled on the previous
			// row so the outline stays closed, e.g. radius 6: yi 6 gives x 0 and yi 5 gives x 3,
			// so row 6 also gets x 1 to 2.
			if(yi < radius && tmpx > lastx + 1)
			{
				g2d.drawLine(lastx + 1 + x, yi + 1 + y, tmpx - 1 + x, yi + 1 + y);
				if(what == 0 || yi >= radius - 2)
				{g2d.drawLine(-lastx - 1 + x, yi + 1 + y, -tmpx + 1 + x, yi + 1 + y);}
				if(what == 0 || yi < radius - 1)
				{g2d.drawLine(lastx + 1 + x, -yi - 1 + y, tmpx - 1 + x, -yi - 1 + y);}
				if(what == 0)
				{g2d.drawLine(-lastx - 1 + x, -yi - 1 + y, -tmpx + 1 + x, -yi - 1 + y);}
			}
			lastx = tmpx;
		}
	}
}
