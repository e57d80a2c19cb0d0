/*
 * Serializable holder whose constructor stores its seven arguments unchanged in public fields; the
 * four Vectors are kept by reference, so later changes made through the caller's references show
 * up here.
 */
import java.io.Serializable;
import java.util.Vector;

public class EbusMaskAdd implements Serializable {
	
	public int nr;
	public Vector v;
	public Vector v3;
	public Vector v4;
	public Vector v5;
	public int window;
	public int fieldnr;
	
	public EbusMaskAdd(int nr, Vector items, Vector thirdItems, Vector fourthItems, Vector fifthItems, int window, int fieldnr) {
		this.nr = nr;
		this.v = items;
		this.v3 = thirdItems;
		this.v4 = fourthItems;
		this.v5 = fifthItems;
		this.window = window;
		this.fieldnr = fieldnr;
	}
	
}
