/*
 * Serializable record of three doubles and a text String, stored unchanged by the constructor with
 * no validation.
 */
import java.io.Serializable;

public class EbusMaskAddText implements Serializable {
	
	public double zeile;
	public double spalte;
	public double breite;
	public String text;
	
	public EbusMaskAddText(double zeile, double spalte, double breite, String text) {
		this.zeile = zeile;
		this.spalte = spalte;
		this.breite = breite;
		this.text = text;
	}
	
}
