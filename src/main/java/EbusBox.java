/*
 * Draws a bordered panel, optionally with a title, whose position and size are given in character
 * rows and columns of the mask grid. The constructor picks the heading font, converts cells to
 * pixels with ebusResize, builds one of the numbered border styles, and wraps it in a titled
 * border through ueberschriftAnzeigen. paintComponent fills only the area inside the insets that
 * ueberschriftAnzeigen records. updateTitle reads the heading from a program variable and rebuilds
 * the border.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class EbusBox extends JPanel {
  //Layout-Parameter:
  public 	int hoehe;
  public 	int breite;
  public 	int x;
  public 	int y;
  public 	int diff_x;
  public 	int diff_y;


  //Inhaltsattribute:
  private 	String title;
  private 	char   titleAlign;
  private 	int    bold;
  private 	int    italic;
  public	int    zentriert;
  public 	int	schrift;
  public 	int	schrift_hoehe; // <==> FONTSIZE
  public  int fontstyle = 0;
  private int rows;
  private int columns;
  private int row;
  private int column;
  private double verticalPadding;
  private double horizontalPadding;
  /**
   * Number of the program variable that holds the title; 0 keeps the title fixed.
   */
  private int titleVarNr;

  private Ebus ebus;
  private EbusMask mask;
  private Border border;
  private TitledBorder titledBorder = null;
  private Color background = null;
  private Insets insets;

  public Font font;


  public EbusBox(int row, int column, int rows, int columns, String title,
                 char titleAlign, int b_style,
 			     int bold, int italic, int zentriert, int schrift, int schrift_hoehe,
			     int red, int green, int blue,
			     Ebus eb, EbusMask mask,
			     int fontstyle,
			     double horizontalPadding,
			     double verticalPadding,
                 int titleVarNr
  ) {
    super(new EbusLayout(rows, columns, eb, 1));

    //Parameter sichern
    ebus = eb;
    this.mask = mask;

    this.title        =   title;
    this.titleAlign   =   titleAlign;
    this.bold         =   bold;
    this.italic       =   italic;
    this.zentriert    =	  zentriert;
    this.schrift      =   schrift;
    this.schrift_hoehe=   schrift_hoehe;

    this.rows = rows;
    this.columns = columns;
    this.row = row;
    this.column = column;
    this.horizontalPadding = horizontalPadding;
    this.verticalPadding = verticalPadding;
    this.titleVarNr = titleVarNr;

    // DRAWTEXT: Schriftstil fuer Ueberschriften
    this.fontstyle = 0;
    if (this.bold != 0 ) {
      this.fontstyle += 2;
    }
    if (this.italic != 0) {
      this.fontstyle += 4;
    }
    if (fontstyle >= 0) {
      this.fontstyle = fontstyle;
    }
    // Integer division, so schrift_hoehe 150 gives height 1. The shared standard font is kept only
    // for style 0, size 100 and no centring.
    int fontHeight = this.schrift_hoehe / 100;
    if ( this.fontstyle == 0 && this.schrift_hoehe == 100 && this.zentriert != 1 ) {
      font = ebus.standard_font;
    } else {
      font = ebus.fontErzeugen(fontHeight, this.fontstyle);
    }

    // Box zeichnen
    setOpaque(false);

    // Runs before any titled border exists, so the title font step in ebusResize is skipped here;
    // ueberschriftAnzeigen sets that font instead.
    ebusResize();

    switch (b_style) {
      case 0:
        border = BorderFactory.createEmptyBorder();
        break;
      case 1:
        border = BorderFactory.createLineBorder(java.awt.Color.black);
        break;
      case 2:
        border = BorderFactory.createCompoundBorder(
                   BorderFactory.createRaisedBevelBorder(),
                   BorderFactory.createEmptyBorder());
        break;
      case 3:
        border = BorderFactory.createCompoundBorder(
                   BorderFactory.createLoweredBevelBorder(),
                   BorderFactory.createEmptyBorder());
        break;
      case 4:
        border = BorderFactory.createCompoundBorder(
                   BorderFactory.createRaisedBevelBorder(),
                   BorderFactory.createLineBorder(java.awt.Color.gray));
        break;
      case 5:
        border = BorderFactory.createCompoundBorder(
                   BorderFactory.createLoweredBevelBorder(),
                   BorderFactory.createLineBorder(java.awt.Color.gray));
        break;
      case 6:
        border = BorderFactory.createCompoundBorder(
                   BorderFactory.createLineBorder(java.awt.Color.gray),
                   BorderFactory.createRaisedBevelBorder());
        break;
      case 7:
        border = BorderFactory.createCompoundBorder(
                   BorderFactory.createLineBorder(java.awt.Color.gray),
                   BorderFactory.createLoweredBevelBorder());
        break;
      case 8:
        border = BorderFactory.createLoweredBevelBorder();
        break;
      case 9:
        border = BorderFactory.createLineBorder(java.awt.Color.black);
        break;
      case 10:
        border = BorderFactory.createRaisedBevelBorder();
        break;
      case 11:
        border = BorderFactory.createLoweredBevelBorder();
        break;
      case 12:
        border = BorderFactory.createEtchedBorder();
        break;
      default:
        border = BorderFactory.createEtchedBorder();
        break;
    }

    // Styles 1 to 8 get the window colour as their fill. A full RGB triple below overrides it,
    // while any negative component keeps it.
    if (b_style >= 1 && b_style <= 8) background = SystemColor.window;

    ueberschriftAnzeigen();

    if (red >= 0 && green >= 0 && blue >= 0) {
      background = new Color(red, green, blue);
    }
  }

  public void ebusResize() {
    // Example: row 3, pixel_zeile 16, zeilen_abstand 4, rows 2 and verticalPadding 0.5 give y 41,
    // hoehe 40 and diff_y 10, so y becomes 31 and hoehe 60.
    y = (row-1) * (ebus.pixel_zeile + ebus.zeilen_abstand) + 1;
    x = (column-1) * ebus.pixel_spalte + 1;
    hoehe = rows * (ebus.pixel_zeile + ebus.zeilen_abstand);
    breite = columns * ebus.pixel_spalte;

    diff_y = (int)(verticalPadding * (ebus.pixel_zeile + ebus.zeilen_abstand));
	diff_x = (int)(horizontalPadding * ebus.pixel_spalte);

    y -= diff_y;
    x -= diff_x;
    hoehe += 2 * diff_y;
    breite += 2 * diff_x;

    // A title raises the top edge by pixel_zeile/2-1 (7 for 16) and adds the same amount to the
    // height, so the bottom edge stays where it was.
    if ( title.length() != 0 ) {
        int offset = ebus.pixel_zeile / 2 - 1;
        y -= offset;
        hoehe += offset;
      // Only true after ueberschriftAnzeigen has run, so later resizes pick up a changed
      // eb_fonthoehe for the heading.
      if (titledBorder != null) {
	    java.awt.Font font = new java.awt.Font(ebus.eb_fontname, java.awt.Font.BOLD, (int)(ebus.eb_fonthoehe * 1.0));
        titledBorder.setTitleFont(font);
      }
    }
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (background != null) {
      g.setColor(background);
      Dimension d = getSize();
      // The fill starts halfway down the top inset, where a title line sits, and reaches 2 pixels
      // past the left and right insets. insets must already be set, which the constructor ensures.
      g.fillRect(insets.left-2,
                 insets.top/2 - 1,
                 d.width - insets.left - insets.right + 4,
                 d.height - insets.top/2 - insets.bottom + 4);
    }
  }

  public void ueberschriftAnzeigen() {
    if (title.length() == 0) {
      //keine Ueberschrift
      setBorder(border);
      insets = border.getBorderInsets(this);
    } else {
      //Ueberschrift

      titledBorder = BorderFactory.createTitledBorder(border, title);

      // 'R' aligns right, 'Z' centres, and any other letter aligns left.
      switch(titleAlign) {
        case 'R':
          titledBorder.setTitleJustification(TitledBorder.RIGHT);
          break;
        case 'Z':
          titledBorder.setTitleJustification(TitledBorder.CENTER);
          break;
        default:
          titledBorder.setTitleJustification(TitledBorder.LEFT);
          break;
      }
	  java.awt.Font font = new java.awt.Font(ebus.eb_fontname, java.awt.Font.BOLD, (int)(ebus.eb_fonthoehe * 1.0));
      titledBorder.setTitleFont(font);
      setBorder(titledBorder);
      insets = titledBorder.getBorderInsets(this);
    }
  }

  public void updateTitle() {
    if (titleVarNr == 0) return;

    Object value = null;

    try {
      // A client mask asks the server for the value using the user and sub-program ids. Otherwise
      // the variable is read from the sub-program's main object, or from prog when main is null.
      if (mask.ist_client) {
        value = ((EbusIServer)mask.programmobject).getServerVar(
                  ebus.user_nr, mask.subProgID, titleVarNr);
      } else {
        if (mask.subprog.main != null)
          value = mask.subprog.main.getVar(titleVarNr);
        else
          value = mask.subprog.prog.getVar(titleVarNr);
      }
    } catch (Exception e) {
      // An error is reported and leaves value null, so the current title stays.
      ebus.exception(e);
    }

    if (value != null) {
      // A non-null value is taken as the new title, and the border and insets are rebuilt from it.
      title = (String)value;
      ueberschriftAnzeigen();
    }
  }
}
