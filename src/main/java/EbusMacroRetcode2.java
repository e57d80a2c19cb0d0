/*
 * Carries a string plus the selrefresh and sonstiges vectors as one serializable value; the
 * constructor stores each argument as given, null included.
 */
import java.io.Serializable;
import java.util.Vector;

public class EbusMacroRetcode2 implements Serializable {

	public String str;

	public Vector selrefresh = null;
	public Vector sonstiges = null;

	public EbusMacroRetcode2(String str, Vector selrefresh, Vector sonstiges) {
		this.str = str;
		this.selrefresh = selrefresh;
		this.sonstiges = sonstiges;
	}
	
	
}
