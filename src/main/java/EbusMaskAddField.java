/*
 * Serializable record of twenty public values, each set once by the constructor and freely
 * readable or writable afterwards.
 */
import java.io.Serializable;

public class EbusMaskAddField implements Serializable {
	
	public char typ;
	/**
	 * zeile, spalte, hoehe and breite are doubles, so fractional values pass through the
	 * constructor unrounded.
	 */
	public double zeile;
	public double spalte;
	public double hoehe;
	public double breite;
	public int eingabe_anz;
	public String stringatt;
	public String name;
	public String varname;
	public String format;
	public String zul_zeich;
	public String buttatt;			
	public String tooltip;
	public int macro_vor;
	public int macro_nach;
	public int idateiNr;
	public int key_bl;
	public int varNr;
	public int indexNr;
	public int feldstyle;
	
	/**
	 * Each parameter goes straight into the field of the same name with no checks, so null
	 * Strings, negative numbers and any char for typ are stored exactly as given.
	 */
	public EbusMaskAddField(char typ, double zeile, double spalte, double hoehe, double breite, int eingabe_anz, String stringatt, String name, String varname, String format, String zul_zeich, String buttatt, String tooltip, int macro_vor, int macro_nach, int idateiNr, int key_bl, int varNr, int indexNr, int feldstyle) {
		this.typ = typ;
		this.zeile = zeile;
		this.spalte = spalte;
		this.hoehe = hoehe;
		this.breite = breite;
		this.eingabe_anz = eingabe_anz;
		this.stringatt = stringatt;
		this.name = name;
		this.varname = varname;
		this.format = format;
		this.zul_zeich = zul_zeich;
		this.buttatt = buttatt;
		this.tooltip = tooltip;
		this.macro_vor = macro_vor;
		this.macro_nach = macro_nach;
		this.idateiNr = idateiNr;
		this.key_bl = key_bl;
		this.varNr = varNr;
		this.indexNr = indexNr;
		this.feldstyle = feldstyle;
	}
	
}
