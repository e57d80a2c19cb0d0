/*
 * Builds a push button whose image, font and placement come from a semicolon-separated attribute
 * string, with a label that may span several lines. The constructor sets the focus keys, loads the
 * images through setPicture, applies the Motif size correction, places the button and finally
 * calls setButtonText. setPicture resolves the normal, pressed and rollover image names, loads
 * them through EbusImage and scales them to the usable area. setButtonText turns the label into
 * plain text or HTML, marks the '&' mnemonic, and then calls updateFont and updateIconTextGap.
 * Both of those read the buttatt field and the line list that setButtonText builds.
 */
import java.awt.AWTKeyStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class EbusButton extends JButton
{
  private String iconName = null;
  private String pressedIconName = null;
  private String rolloverIconName = null;

  /**
   * buttonText holds the processed label; buttonText1 holds the label with carriage returns turned
   * into newlines but '&' kept.
   */
  public String buttonText = "";
  public String buttonText1 = "";
  private String htmlText = "";
  /**
   * One entry per label line when the label contains newlines, else null; it drives font scaling
   * and the gap width.
   */
  private Vector lines = null;
  public String buttatt = "";

  private String toolTip = "";

  private ImageIcon icon = null;
  private ImageIcon pressedIcon = null;
  private ImageIcon rolloverIcon = null;

  private Ebus ebus;
  public EbusMask ebusmask;
  private Font font;
  private double fontScale = 0.0;
  /**
   * Line count from which automatic font scaling sets the scale to fontScaleBase divided by the
   * number of lines.
   */
  private double fontScaleBase;
  /**
   * Horizontal margin once an image is set; twice this value is also taken from the height to get
   * the image area.
   */
  private int margin = 3;

  private int width;
  private int height;

  public int buttonNr;
  public int hiliteChar = 0;

  public EbusButton(Ebus ebus, EbusMask ebusmask,
                    String buttonText, String buttatt,
                    int x, int y, int width, int height, double fontScaleBase,
                    int buttonNr, String toolTip
  ) {
    this.ebus = ebus;
    this.ebusmask = ebusmask;
    this.buttonText = buttonText;
    this.buttatt = buttatt;
    this.width = width;
    this.height = height;
    this.fontScaleBase = fontScaleBase;
    this.buttonNr = buttonNr;
    this.toolTip = toolTip;

    setMargin(new java.awt.Insets(3, 0, 3, 0));

    setupFocusTraversalKeys();

    setDefaultCapable(false);

    // Bild setzen
    setPicture(buttatt);

    // Korrektur fuer das Motif-Look-and-Feel
    if (UIManager.getLookAndFeel().getName().indexOf("Motif") >= 0) {
      // Under Motif the button grows by the Motif offsets on each side and keeps its centre. This
      // runs after setPicture, so images are scaled to the uncorrected size, while setButtonText
      // below sees the widened one.
      x -= EbusStatic.motif_diff_x;
      y -= EbusStatic.motif_diff_y;
      this.width += 2 * EbusStatic.motif_diff_x;
      this.height += 2 * EbusStatic.motif_diff_y;
    }
    // Button-Attribute setzen
    setBounds(x, y, this.width, this.height);
    setPreferredSize(new Dimension(this.width, this.height));

    if (this.toolTip.length() > 0) {
      setToolTipText(this.toolTip);
    }

    // Called last, because updateIconTextGap needs the icon and the final width.
    setButtonText(this.buttonText);
  }

  // Setzt das Bild entsprechend dem angegebenen Button nach Button-Attributen
  // ruft auf       : bildAnpassen (EbusImage)
  // wird gerufen von: EbusButton (Konstruktor)
  // Parameter: buttatt - String mit Buttonattributen
  public void setPicture(String buttatt) {
    int type = 0;       //Typ
    boolean bNoFileBrowser = false;

	// Only the local copy falls back to eb_push_name; the buttatt field read by updateFont and
	// updateIconTextGap keeps the value given.
	if ( buttatt.equals("") == true ) {
        buttatt = ebus.eb_push_name;
    }
                                     // N = Keinen Focusrahmen nutzen
    if (EbusStatic.substr(buttatt, ";", 5).equals("N") ) {
      // Field 5 set to 'N' removes the border, focus frame included.
      setBorder(null);               // NOFOCUSFRAME
    }
    if ( buttatt.equals("") ) {
      setIcon(null);
      setRolloverIcon(null);
      setPressedIcon(null);
      setHorizontalAlignment(SwingConstants.CENTER);
      setHorizontalTextPosition(SwingConstants.CENTER);
      return;
    }
    // Ermittlung des Bildes
    int pos = buttatt.indexOf(";");
    // The image spec is everything before the first ';'. An empty spec falls back to the first
    // field of eb_push_name.
    if ( pos < 0 ) {
      iconName = buttatt;
    } else {
      iconName = buttatt.substring(0, pos);
    }

    if (iconName.equals("")) {
      pos = ebus.eb_push_name.indexOf(";");
      if ( pos < 0 ) {
        iconName = ebus.eb_push_name;
      } else {
        iconName = ebus.eb_push_name.substring(0, pos);
      }
    }
    if ( iconName.equals("") ) {
      setIcon(null);
      setRolloverIcon(null);
      setPressedIcon(null);
      setHorizontalAlignment(SwingConstants.CENTER);
      setHorizontalTextPosition(SwingConstants.CENTER);
      return;
    }

    // EBUS_TYPE_00 means no image. 01 to 05 select built-in images and set type 1, which enables
    // the smaller variant and the fixed pressed and rollover names below.
    if ( iconName.equals("EBUS_TYPE_00") ) {
      setIcon(null);
      setRolloverIcon(null);
      setPressedIcon(null);
      setHorizontalAlignment(SwingConstants.CENTER);
      setHorizontalTextPosition(SwingConstants.CENTER);
      return;
    } else if ( iconName.equals("EBUS_TYPE_01") ) {
      iconName = "ebusbr01.gif";
      type = 1;
    } else if ( iconName.equals("EBUS_TYPE_02") ) {
      iconName = "ebusbr02.gif";
      type = 1;
    } else if ( iconName.equals("EBUS_TYPE_03") ) {
      iconName = "ebusbr03.gif";
      type = 1;
    } else if ( iconName.equals("EBUS_TYPE_04") ) {
      iconName = "ebusbr04.gif";
      type = 1;
    } else if ( iconName.equals("EBUS_TYPE_05") ) {
      iconName = "ebusbr05.gif";
      type = 1;
    } else {
      bNoFileBrowser = true;

  	  pos = iconName.indexOf(",");
      // A leading comma means no image; the method returns before any icon is set.
      if ( pos == 0 ) {
        // Kein Bild
        return;
      }
      if ( pos > 0 ) {
        String iconFeld = iconName;
        // A single character after the first comma replaces the first character of the file name
        // for the pressed image: 'abtn.gif,p' gives 'pbtn.gif'. An empty entry or ',,' reuses the
        // normal image.
        if ( pos + 1 == iconName.length() || iconName.charAt(pos + 1) == ',' ) {
          //Ansonsten bleibt das pressedIcon wie das normale Icon
          iconName = iconName.substring(0, pos);
          pressedIconName = iconName;
        } else {
          // Aendere "BUT0.GIF" in "BUT1.GIF"
          char bwechsel = iconName.charAt(pos + 1);
          pressedIconName = String.valueOf(bwechsel);
          iconName = iconName.substring(0, pos);
          pressedIconName = pressedIconName + iconName.substring(1, iconName.length());
		}

        int oldPos = pos;
        // A second comma works the same way for the rollover image, but only with at least one
        // character between the commas and a character after it. 'abtn.gif,p,o' gives 'obtn.gif';
        // 'abtn.gif,,o' gives none.
        pos = iconFeld.indexOf(",", pos + 1);
        if (pos >= 0 && pos > oldPos + 1 && pos + 1 < iconFeld.length() && iconFeld.charAt(pos + 1) != ',') {
          // Aendere "BUT0.GIF" in "BUTx.GIF"
          char bwechsel = iconFeld.charAt(pos + 1);
          rolloverIconName = bwechsel + iconName.substring(1, iconName.length());
        }
      } else {
        pressedIconName = iconName;
        rolloverIconName = null;
	  }
    }
    // Image Icon bestimmen
    icon = EbusImage.getImageIcon(ebus, iconName, bNoFileBrowser, true, false);

    // Margin bestimmen
    int benutzHoehe = height - 2 * margin;
    // Usable image area: height 30 with margin 3 gives 24 pixels, and the width is reduced by 6.
    int benutzBreite = width - 6;

    if ( type == 1 ) {
      // A built-in image that is missing or wider than the usable height is replaced by its 'ebuk'
      // variant: 'ebusbr01.gif' becomes 'ebukbr01.gif'.
      if ( icon == null || icon.getIconWidth() > benutzHoehe ) {
        iconName = "ebuk" + iconName.substring(4);
		icon = EbusImage.getImageIcon(ebus, iconName, bNoFileBrowser, true, false);
      }
    }
    if ( icon == null ) {
      return;
    }

	int yOffset = 0;
	int xOffset = 0;
	String picMove = EbusStatic.substr(buttatt, ";", 8);
	// Field 8 selects how bildAnpassen places the image, with 'A' as the default. 'G' adds an
	// offset from field 9, given as 'x,y' in cells: '0.5,1' with 8-pixel columns and 16-pixel
	// lines gives xOffset 4 and yOffset 16.
	if (picMove.equals("")) {
      picMove = "A";
	}
	if (picMove.equals("G")) {
      String picMoveOffset = EbusStatic.substr(buttatt, ";", 9);
      int pos0 = picMoveOffset.indexOf(",");
      if (pos0 >= 0) {
        xOffset = (int)(ebus.__atod(picMoveOffset.substring(0, pos0)) * ebus.pixel_spalte);
        yOffset = (int)(ebus.__atod(picMoveOffset.substring(pos0 + 1)) * ebus.pixel_zeile);
      }
	}
	icon = EbusImage.bildAnpassen(icon, benutzHoehe, benutzBreite, picMove, type, yOffset, xOffset);

    setMargin(new java.awt.Insets(3, margin, 3, margin));

    setIcon(icon);

    if ( type == 1 ) {
      // Built-in names get 'p' or 'o' at index 5: 'ebusbr01.gif' gives 'ebusbp01.gif' and
      // 'ebusbo01.gif'.
      pressedIconName = iconName.substring(0, 5) + "p" + iconName.substring(6);
      rolloverIconName = iconName.substring(0, 5) + "o" + iconName.substring(6);
    }
    pressedIcon = EbusImage.getImageIcon(ebus, pressedIconName, bNoFileBrowser, true, false);
    if (pressedIcon != null) {
      pressedIcon = EbusImage.bildAnpassen(pressedIcon, benutzHoehe, benutzBreite, picMove, type, yOffset, xOffset);
      setPressedIcon(pressedIcon);
    } else {
      setPressedIcon(null);
    }

    if (rolloverIconName == null) {
      if ( iconName.toLowerCase().equals("ebusinfo")
           || iconName.toLowerCase().equals("ebusinfo.gif") ) {
        rolloverIconName = "ebusinfoo.gif";
      }
      if ( iconName.toLowerCase().equals("ebuserror") 
           || iconName.toLowerCase().equals("ebuserror.gif") ) {
        rolloverIconName = "ebuserroro.gif";
      }
      if ( iconName.toLowerCase().equals("ebusquestion")
           || iconName.toLowerCase().equals("ebusquestion.gif") ) {
        rolloverIconName = "ebusquestiono.gif";
      }
      if ( iconName.toLowerCase().equals("ebuswarning")
           || iconName.toLowerCase().equals("ebuswarning.gif") ) {
        rolloverIconName = "ebuswarningo.gif";
      }
    }
    if (rolloverIconName != null) {
      rolloverIcon = EbusImage.getImageIcon(ebus, rolloverIconName, bNoFileBrowser, true, false);
      if (rolloverIcon != null) {
        rolloverIcon = EbusImage.bildAnpassen(rolloverIcon, benutzHoehe, benutzBreite, picMove, type, yOffset, xOffset);
        setRolloverIcon(rolloverIcon);
      } else {
        setRolloverIcon(null);
      }
    } else {
      // Without a rollover name, the normal image is loaded again, scaled and passed through
      // hiliteImage.
      rolloverIcon = EbusImage.getImageIcon(ebus, iconName, bNoFileBrowser, true, false);
      if (rolloverIcon != null) {
        rolloverIcon = EbusImage.bildAnpassen(rolloverIcon, benutzHoehe, benutzBreite, picMove, type, yOffset, xOffset);
        rolloverIcon = EbusImage.hiliteImage(rolloverIcon);
        setRolloverIcon(rolloverIcon);
      } else {
        setRolloverIcon(null);
      }
    }

    // Field 7: 'R' puts the image right of the text, 'M' centres both on top of each other, and
    // anything else puts the image on the left.
    String picPos = EbusStatic.substr(buttatt, ";", 7);

    if ( picPos.equals("R") ) {
      setHorizontalAlignment(SwingConstants.RIGHT);
      setHorizontalTextPosition(SwingConstants.LEFT);
    } else if ( picPos.equals("M") ) {
      setHorizontalAlignment(SwingConstants.CENTER);
      setHorizontalTextPosition(SwingConstants.CENTER);
    } else {
      setHorizontalAlignment(SwingConstants.LEFT);
      setHorizontalTextPosition(SwingConstants.RIGHT);
    }
  }


  private void updateFont() {
    int noOfLines = 1;
    if (lines != null) {
      noOfLines = lines.size();
    }

    //Punktgroesse ermitteln
    fontScale = ebus.__atod(EbusStatic.substr(buttatt, ";", 4));

    if (fontScale == 0.0) {
      if (noOfLines > 1 && noOfLines >= fontScaleBase) {
        fontScale = fontScaleBase / noOfLines;
	  } else {
        fontScale = 1.0;
      }
    }

    //Default-Font uebernehmen oder neuen Font erzeugen
    if (fontScale == 1.0) {
      font = ebus.standard_font;
    } else {
      // Rounded half up: scale 0.625 with eb_fonthoehe 12 gives 7.5, so size 8. Name and style
      // follow the standard font.
      double nFontSize = fontScale * ebus.eb_fonthoehe;
      int fontSize = (int)nFontSize;
      if ((nFontSize - fontSize) >= 0.5) fontSize++;
      String fontName = ebus.standard_font.getFontName();
      int style = ebus.standard_font.getStyle();
      font = new Font(fontName, style, fontSize);
    }
	setFont(font);
  }


  private void updateIconTextGap() {
    // With centred placement, no text or no image there is nothing to separate, so the gap is 0.
    if (EbusStatic.substr(buttatt, ";", 7).equals("M")  //center-alignment
        || buttonText.equals("")
        || icon == null
    ) {
      setIconTextGap(0);
      return;
    }

    Insets bi = getInsets();
    // Metrics come from the main frame's content pane, which must be displayable for getGraphics
    // to return a context.
    Graphics g = ebus.mainframe.getContentPane().getGraphics();
    FontMetrics fm = g.getFontMetrics(font);
    g.dispose();
    int maxWidth;

    if (lines == null) {
      maxWidth = fm.stringWidth(buttonText);
    } else {
      int w0;
      maxWidth = 0;
      for (int i = 0; i < lines.size(); i++) {
        w0 = fm.stringWidth((String)lines.elementAt(i));
        if (w0 > maxWidth) {
           maxWidth = w0;
        }
      }
    }
    // Centres the text in the space beside the image: width 120, image 24, insets 3+3 and text 40
    // give a gap of 25. The gap is never below 5.
    int gap = (width - icon.getIconWidth() - bi.left - bi.right - maxWidth) / 2;
    if (gap < 5) {
      gap = 5;
    }
    setIconTextGap(gap);
  }


  public void setButtonText(String mlText) {
    //\r durch \n ersetzen

    for (int i = 0; i < mlText.length(); i++) {
      // Each carriage return becomes a newline, so a CR LF pair gives two newlines, which
      // StringTokenizer below treats as one break.
      if (mlText.charAt(i) == '\r') {
        mlText = mlText.substring(0, i) + "\n" + mlText.substring(i + 1);
	  }
    }
    buttonText1 = mlText;
    buttonText = mlText;

    hiliteChar = -1;
    int pos = buttonText.indexOf("&");
    // A trailing '&' is dropped and yields no mnemonic.
    if ( pos >= 0 && pos == buttonText.length()-1)
    {
        buttonText = buttonText.substring(0,pos);
        pos = -1;
    }


    if ( pos >= 0 ) {
      // Only the first '&' counts. The upper-cased character after it becomes the mnemonic key
      // code, which equals the VK code for letters and digits.
      hiliteChar = Character.toUpperCase(buttonText.charAt(pos + 1));
    }

    //HTML erzeugen
    if ( pos >= 0 ) {
      // Single-line plain text simply drops the '&', so '&Save' shows 'Save'. Multi-line or HTML
      // text underlines the character instead, so a line '&File' becomes '<u>F</u>ile'.
      if (mlText.indexOf("\n") < 0 && ! buttonText.toLowerCase().startsWith("<html>")) {
        //Einzeilig => kein HTML, aber nur wenn es nicht ohnehin schon HTML ist
	    buttonText   =   buttonText.substring(0, pos) + buttonText.substring(pos + 1);
      } else {
        buttonText   =   buttonText.substring(0, pos) + "<u>" + buttonText.substring(pos + 1, pos + 2) + "</u>" + buttonText.substring(pos + 2);
      }
    }
    htmlText = buttonText;
    lines = null;
    // Each line becomes one centred paragraph of a single HTML label.
    if (mlText.indexOf("\n") >= 0) {
	    lines = new Vector(2, 1);
        StringTokenizer st = new StringTokenizer(buttonText, "\n");
        int nlines   =   st.countTokens();
        htmlText   =   "<html>";
        String line;
        for (int i = 0; i < nlines; i++) {
          line   =   st.nextToken();
          lines.add(line);
          htmlText   =   htmlText + "<p align=center>" + line + "</p>";
        }
      }

    // The font is set before the gap, because the gap is measured with the new font.
    updateFont();
    updateIconTextGap();

    if (hiliteChar != -1) {
      setMnemonic(hiliteChar);
    }
    setText(htmlText);

    if (toolTip.length() == 0 && buttonText.length() > 0) {
      setToolTipText(buttonText);
    }
  }


  private void setupFocusTraversalKeys() {
    // Ctrl+Tab and Ctrl+Shift+Tab become this button's focus traversal keys, replacing the default
    // set, so plain Tab is not among them.
    setFocusCycleRoot(true);
    Set forward = new HashSet();
    forward.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK));
    setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);
    Set backward = new HashSet();
    backward.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK));
    setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);
  }


  private ImageIcon createIcon(String name) {
    return (new ImageIcon(name));
  }
}
