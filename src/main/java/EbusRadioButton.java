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
	private String seite2 = "";
	private String seite3 = null;
	private String seite4 = null;
	private String seite5 = null;
	private String rolloverSelectedName = null;
	private ImageIcon etwas1 = null;
	private ImageIcon etwas2 = null;
	private ImageIcon etwas3 = null;
	private ImageIcon etwas4 = null;
	private int size;

	public EbusRadioButton(Ebus ebus, EbusMask ebusmask, String _EbusText, String buttons, int sz)
	{
		super(_EbusText);
		this.seite2 = _EbusText;
		this.ebus = ebus;
		this.ebusmask = ebusmask;
		this.buttatt = buttons;
		this.size = sz;
		configureFocusKeys();
		setBorder(new EmptyBorder(0, 0, 0, 2));
		setOpaque(false);
		setPicture(buttatt);
	}
	public EbusRadioButton(Ebus ebus, EbusMask ebusmask, String buttons, int j)
	{
		this.ebus = ebus;
		this.ebusmask = ebusmask;
		this.buttatt = buttons;
		this.size = j;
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

	public void setPicture(String _EbusTyp)
	{
		int typ = -1;
		boolean P = false;

		if(_EbusTyp.equals("")) {_EbusTyp = ebus.eb_radio_name;}
		if(_EbusTyp.equals(""))
		{
			setIcon(null);
			setRolloverIcon(null);
			setPressedIcon(null);
			return;
		}
		int pos = _EbusTyp.indexOf(";");
		if(pos < 0) {seite3 = _EbusTyp;}
		else {seite3 = _EbusTyp.substring(0, pos);}
		if(seite3.equals(""))
		{
			pos = ebus.eb_push_name.indexOf(";");
			if(pos < 0) {seite3 = ebus.eb_push_name;}
			else {seite3 = ebus.eb_push_name.substring(0, pos);}
		}
		if(seite3.equals("") && ebus.__atoi(EbusStatic.substr(_EbusTyp, ";", 2)) == 0)
		{
			setIcon(null);
			setRolloverIcon(null);
			setPressedIcon(null);
			return;
		}

		if(seite3.equals("EBUS_TYPE_00"))
		{
			typ = 0;
			etwas1 = createIcon(size, false, false);
			etwas2 = createIcon(size, true, false);
			etwas3 = createIcon(size, false, true);
			etwas4 = createIcon(size, true, true);
		}
		else if(seite3.equals("EBUS_TYPE_01"))
		{
			typ = 1;
			etwas1 = EbusCheckBox.icon_type_01(size, false);
			etwas2 = EbusCheckBox.icon_type_01_p(size, false);
			etwas3 = EbusCheckBox.icon_type_01(size, true);
			etwas4 = EbusCheckBox.icon_type_01_p(size, true);
		}
		else if(seite3.equals("EBUS_TYPE_02"))
		{
			typ = 2;
			etwas1 = EbusCheckBox.icon_type_02(size, false);
			etwas2 = EbusCheckBox.icon_type_02_p(size, false);
			etwas3 = EbusCheckBox.icon_type_02(size, true);
			etwas4 = EbusCheckBox.icon_type_02_p(size, true);
		}
		else if(seite3.equals("EBUS_TYPE_03"))
		{
			typ = 3;
			seite3 = "ebuscr03.gif";
			seite4 = "ebuscp03.gif";
			seite5 = "ebusco03.gif";
			rolloverSelectedName = "ebuscs03.gif";
		}
		else if(ebus.__atoi(EbusStatic.substr(_EbusTyp, ";", 2)) == 0 || ebus.__atoi(EbusStatic.substr(_EbusTyp, ";", 2)) == 1)
		{
			P = true;
			int gr = seite3.indexOf(",");
			if(gr == 0) {return;} // ,Name1, ungueltig
			if(gr > 0)
			{
				String bildFeld = seite3;
				if(gr + 1 == seite3.length() || seite3.charAt(gr + 1) == ',')
				{
					seite3 = seite3.substring(0, gr);
					seite4 = seite3;
				}
				else
				{
					seite4 = seite3.substring(gr + 1, gr + 2);
					seite3 = seite3.substring(0, gr);
					seite4 += seite3.substring(1);
				}
				int ss1 = gr;
				int ss2 = -1;
				int ss3 = -1;
				gr = bildFeld.indexOf(",", gr + 1);
				if(gr >= 0 && gr + 1 < bildFeld.length() && bildFeld.charAt(gr + 1) != ',')
				{
					ss2 = gr;
					if(ss1 + 1 < ss2) {seite5 = bildFeld.substring(ss2 + 1, ss2 + 2) + seite3.substring(1);}
					gr = bildFeld.indexOf(",", ss2 + 1);
					if(gr >= 0 && gr > ss2 + 1 && gr + 1 < bildFeld.length() && bildFeld.charAt(gr + 1) != ',')
					{
						ss3 = gr;
						rolloverSelectedName = bildFeld.substring(ss3 + 1, ss3 + 2) + seite3.substring(1);
					}
				}
			}
			else
			{
				seite4 = seite3;
				seite5 = null;
				rolloverSelectedName = null;
			}
		}
		else
		{
			typ = 0;
			etwas1 = createIcon(size, false, false);
			etwas2 = createIcon(size, true, false);
			etwas3 = createIcon(size, false, true);
			etwas4 = createIcon(size, true, true);
		}
		if(typ == -1 || typ == 3)
		{
			etwas1 = EbusImage.getImageIcon(ebus, seite3, P, true, false);
		}
		if(etwas1 == null)
		{
			setIcon(null);
			setRolloverIcon(null);
			setPressedIcon(null);
			return;
		}

		int _EbusBreite = size - 4;
		int hoehe = size - 4;
		int bildHoehe = 0;
		int bildBreite = 0;
		String _EbusModus = EbusStatic.substr(_EbusTyp, ";", 8);
		if(_EbusModus.equals("")) {_EbusModus = "A";} // Default "A"
		if(_EbusModus.equals("G") && typ == -1)
		{
			String groesse = EbusStatic.substr(_EbusTyp, ";", 9);
			int gr = groesse.indexOf(",");
			if(gr >= 0)
			{
				bildBreite = (int)(ebus.__atod(groesse.substring(0, gr)) * ebus.pixel_spalte);
				bildHoehe = (int)(ebus.__atod(groesse.substring(gr + 1)) * ebus.pixel_zeile);
			}
		}
		if(typ == 3)
		{
			_EbusModus = "G";
			bildHoehe = size - 10;
			bildBreite = size - 10;
			_EbusBreite = bildHoehe;
			hoehe = bildBreite;
		}

		if(typ == -1 || typ == 3)
		{
			etwas1 = EbusImage.bildAnpassen(etwas1, _EbusBreite, hoehe, _EbusModus, typ, bildHoehe, bildBreite);

			etwas2 = EbusImage.getImageIcon(ebus, seite4, P, true, false);
			etwas2 = EbusImage.bildAnpassen(etwas2, _EbusBreite, hoehe, _EbusModus, typ, bildHoehe, bildBreite);

			if(seite5 != null) {etwas3 = EbusImage.getImageIcon(ebus, seite5, P, true, false);}
			else
			{
				etwas3 = EbusImage.getImageIcon(ebus, seite3, P, true, false);
				etwas3 = EbusImage.hiliteImage(etwas3);
			}
			etwas3 = EbusImage.bildAnpassen(etwas3, _EbusBreite, hoehe, _EbusModus, typ, bildHoehe, bildBreite);

			if(rolloverSelectedName != null) {etwas4 = EbusImage.getImageIcon(ebus, rolloverSelectedName, P, true, false);}
			else
			{
				etwas4 = EbusImage.getImageIcon(ebus, seite4, P, true, false);
				etwas4 = EbusImage.hiliteImage(etwas4);
			}
			etwas4 = EbusImage.bildAnpassen(etwas4, _EbusBreite, hoehe, _EbusModus, typ, bildHoehe, bildBreite);
		}
		if(etwas2 != null && typ == 3) {etwas2 = EbusImage.bildAnpassen(etwas2, _EbusBreite, hoehe, _EbusModus, typ, bildHoehe, bildBreite);}
		if(etwas3 != null && typ == 3) {etwas3 = EbusImage.bildAnpassen(etwas3, _EbusBreite, hoehe, _EbusModus, typ, bildHoehe, bildBreite);}
		if(etwas4 != null && typ == 3) {etwas4 = EbusImage.bildAnpassen(etwas4, _EbusBreite, hoehe, _EbusModus, typ, bildHoehe, bildBreite);}
		if(typ == 3)
		{
			etwas1 = EbusCheckBox.icon_type_03(size, etwas1.getImage());
			etwas2 = EbusCheckBox.icon_type_03_p(size, etwas2.getImage());
			if(etwas3 != null) {etwas3 = EbusCheckBox.icon_type_03(size, etwas3.getImage());}
			if(etwas4 != null) {etwas4 = EbusCheckBox.icon_type_03(size, etwas4.getImage());}
		}

		setIcon(etwas1);
		if(etwas2 != null) {setSelectedIcon(etwas2);}
		if(etwas3 != null) {setRolloverIcon(etwas3);}
		if(etwas4 != null) {setRolloverSelectedIcon(etwas4);}

		if(ebus.__atoi(EbusStatic.substr(_EbusTyp, ";", 3)) < 0)
		{
			setHorizontalAlignment(RIGHT);
			setHorizontalTextPosition(LEFT);
			setGap();
			setBorder(new EmptyBorder(0, 2, 0, 0));
		} 
	}

	public void setGap()
	{
		if(ebus.__atoi(EbusStatic.substr(buttatt, ";", 3)) < 0)
		{
			double gap = ebus.__atod(EbusStatic.substr(buttatt, ";", 10));
			if(gap > 0)
			{
				setIconTextGap(4 + (int)(gap * ebus.pixel_spalte) - ebus.fontMetrics.stringWidth(seite2));
			}
		}
	}

	private ImageIcon createIcon(int siz, boolean sel, boolean rollover)
	{
		if(siz > 4) {siz -= 4;}
		BufferedImage buffer = new BufferedImage(siz + 4, siz, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2d = (Graphics2D)buffer.createGraphics();
		if(g2d == null) {return(null);}
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		int radius = (siz - 4) / 2;

		if(rollover)
		{
			g2d.setColor(new Color(255,255,255));
			drawCircle(g2d, 2 + radius, 2 + radius, radius, 0, true);
		}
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
