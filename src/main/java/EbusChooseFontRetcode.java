/*
 * Serializable holder for a font name, style and size plus a returnCode, filled only through the
 * single constructor.
 */
import java.io.Serializable;

public class EbusChooseFontRetcode implements Serializable {
public String fontname;
public String fontstyle;
public int fontsize;
public int returnCode;

public EbusChooseFontRetcode(String fontname, String fontstyle, int fontsize,
	int returnCode) {
	this.fontname = fontname;
	this.fontstyle = fontstyle;
	this.fontsize = fontsize;
	this.returnCode = returnCode;
}
}
