/*
 * Holds a Font together with its name, style, height and the other sizing and layout values it was
 * created with, so callers can carry them as one value.
 */
import java.awt.Font;

public 	class EbusFont
{
    public Font font;
    public String fontName;
    public int fontStyle;
    public int fontHoehe;
    public double fontBreite;
    public int lprint_orientation;
    public int fixedFont;

    public double dbreite;
    public int propfont_stretch;


    /**
     * Stores each argument unchanged in the field of the same name; nothing is checked or derived
     * here.
     */
    public EbusFont(Font font,String fontName,
                    int fontStyle,int fontHoehe,
                    double fontBreite,int lprint_orientation,
                    int fixedFont,double dbreite,int propfont_stretch)
    {
        this.font = font;
        this.fontName = fontName;
        this.fontStyle = fontStyle;
        this.fontHoehe = fontHoehe;
        this.fontBreite = fontBreite;
        this.lprint_orientation = lprint_orientation;
        this.fixedFont = fixedFont;

        this.dbreite = dbreite;
        this.propfont_stretch = propfont_stretch;
    }
}
