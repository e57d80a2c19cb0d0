/*
 * Label for a mask field that wraps a plain JLabel when the font factor is exactly 1, and a
 * read-only, transparent JTextPane otherwise. Each overridden setter forwards to whichever of the
 * two exists, not to this JComponent itself. In the text pane, alignment and font share one
 * SimpleAttributeSet, which is reapplied on every font change. berechneFont picks the font from
 * flags in buttatt, from the enclosing box, or from the standard font, and records it in
 * label_font.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class EbusLabel extends JComponent {
	private Ebus ebus = null;
	private EbusMask mask = null;
	private EbusMask.EbusField field = null;
	/**
	 * The constructor creates exactly one of la and ta, and every method picks its branch by
	 * testing la for null.
	 */
	public JLabel la = null;
	// wird statt des JLabels verwendet, wenn der Faktor nicht 1 ist
	public JTextPane ta = null;
	public String schrift;
	private boolean fontSet = false;
	private int baseHeight;
	public int schrift_hoehe;
	private SimpleAttributeSet attributes = null;
	private StyledDocument document = null;
	public boolean feld_in_box = false;
	public EbusBox box = null;
	private String text;
	public Font label_font;

	public EbusLabel(EbusMask mask, EbusMask.EbusField titleField, Ebus ebus, String text, double fontFactor) {
		this.ebus = ebus;
		this.mask = mask;
		this.field = titleField;
		this.text = text;
		if (fontFactor == 1) {
			la = new JLabel(text);
		} else {
			ta = new JTextPane();
			ta.setCursor(this.ebus.__getCursor(0));
			ta.setEditable(false);
			ta.setOpaque(false);
			attributes = new SimpleAttributeSet();
			document = ta.getStyledDocument();

			// Alignment is read from character 23 of buttatt only when buttatt has at least 37
			// characters and the height is not 1. 'Z' centres the text, 'R' right-aligns it, and
			// any other character left-aligns it. E.g. a 40-character buttatt with 'R' there and
			// height 2 gives right alignment.
			if (titleField.buttatt.length() >= 37
					&& titleField.feld_hoehe != 1)
			{
				switch (titleField.buttatt.charAt(23)) {
				case 'Z':
					StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_CENTER);
					break;
				case 'R':
					StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_RIGHT);
					break;
				default:
					StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_LEFT);
					break;
				}
			} else {
				StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_LEFT);
			}
			// Set as both paragraph and character attributes, replacing any earlier ones.
			ta.setParagraphAttributes(attributes, true);
			ta.setCharacterAttributes(attributes, true);

		}
	}

	public String getText() {
		if (la != null) {
			return (la.getText());
		} else {
			return (ta.getText());
		}
	}

	public void setText(String text) {
		if (la != null) {
			la.setText(text);
		} else {
			ta.setText(text);
		}
	}

	public void setDisplayedMnemonic(int key) {
		if (la != null) {
			la.setDisplayedMnemonic(key);
		}
	}

	public void setLabelFor(Component c) {
		if (la != null) {
			la.setLabelFor(c);
		}
	}

	@Override
	public void setLocation(int x, int y) {
		if (la != null) {
			la.setLocation(x, y);
		} else {
			ta.setLocation(x, y);
		}
	}

	@Override
	public void setSize(int x, int y) {
		if (la != null) {
			la.setSize(x, y);
		} else {
			ta.setSize(x, y);
		}
	}

	@Override
	public void setToolTipText(String tooltip) {
		if (la != null) {
			la.setToolTipText(tooltip);
		} else {
			ta.setToolTipText(tooltip);
		}
	}

	@Override
	public void setFont(Font aFont) {
		if (la != null) {
			la.setFont(aFont);
			label_font = aFont;
		} else {
			// The text pane has no single font, so the Font is split into family, size, bold and
			// italic attributes.
			StyleConstants.setFontFamily(attributes, aFont.getFamily());
			StyleConstants.setFontSize(attributes, aFont.getSize());
			StyleConstants.setBold(attributes, aFont.isBold());
			StyleConstants.setItalic(attributes, aFont.isItalic());
			ta.setCharacterAttributes(attributes, true);
			// Reinserts the constructor's text so it takes the new attributes; any text set later
			// through setText is replaced by it.
			setText(text);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (la != null) {
			la.setEnabled(enabled);
		} else {
			ta.setEnabled(enabled);
		}
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		if (la != null) {
			la.setHorizontalAlignment(horizontalAlignment);
		}
	}

	public void setHorizontalAlignment(float horizontalAlignment) {
	}

	@Override
	public void setBorder(Border rB) {
		if (la != null) {
			la.setBorder(rB);
		} else {
			ta.setBorder(rB);
		}
	}

	@Override
	public void setForeground(Color foreground) {
		if (la != null) {
			la.setForeground(foreground);
		} else {
			ta.setForeground(foreground);
		}
	}

	@Override
	public void setBackground(Color background) {
		if (la != null) {
			la.setBackground(background);
		} else {
			ta.setBackground(background);
		}
	}

	/**
	 * Typ und Groesse des Fonts nach einer der angegebenen Definitionen berechnen.
	 * 
	 * @param fontname:   Name des Fonts.
	 * @param fontHeight: Hoehe des Fonts.
	 */
	public void berechneFont(String fontname, int fontHeight) {
		int fontStyle = 0;

		// Fontdaten sichern, fuer spaetere Zugriffe, wenn andere Schriftart
		// definiert ist
		schrift = fontname;
		schrift_hoehe = fontHeight;
		// baseHeight comes from the first call only. If that height was 0, later calls with a long
		// buttatt use ebus.eb_fonthoehe instead of their argument.
		if (!fontSet) {
			baseHeight = schrift_hoehe;
			fontSet = true;
		}
		// 'J' at index 31 means bold and 'J' at index 32 means italic. The constants add up, so
		// both flags give BOLD + ITALIC, i.e. 1 + 2 = 3.
		if (field.buttatt.length() >= 33) {
			if (field.buttatt.charAt(31) == 'J') {
				fontStyle = Font.BOLD;
			}
			if (field.buttatt.charAt(32) == 'J') {
				fontStyle += Font.ITALIC;
			}
			if (baseHeight == 0) {
				schrift_hoehe = ebus.eb_fonthoehe;
			}
			// The standard font is reused only when there is no font name, no style and the
			// default height; otherwise a new Font is stored in field.feldfont.
			if (schrift.length() == 0 && fontStyle == 0 && schrift_hoehe == ebus.eb_fonthoehe)
			{
				setFont(ebus.standard_font);
				label_font = ebus.standard_font;
			} else {
				field.feldfont = new Font(schrift, fontStyle, schrift_hoehe);
				setFont(field.feldfont);
				label_font = field.feldfont;
			}
		} else if (field.textfeld == 1 && !mask.mPanel.equals(mask.panel))
		{
			// apply the box font if this is a text field in a box
			box = (EbusBox) mask.mPanel;
			feld_in_box = true;
			field.feldfont = box.font;
			setFont(field.feldfont);
			label_font = field.feldfont;
			// The field width becomes the pixel width of the field name in the box font, measured
			// with the main frame's graphics.
			FontMetrics font_metrics = ebus.mainframe.getContentPane().getGraphics()
					.getFontMetrics(box.font);
			field.breite = font_metrics.stringWidth(field.name);
		} else {
			setFont(ebus.standard_font);
			label_font = ebus.standard_font;
		}
	}
}
