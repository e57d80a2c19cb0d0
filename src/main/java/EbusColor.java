/**
 * Plain holder of an int nummer with two more ints, v and h.
 */
public class EbusColor {
	public int nummer;
	public int v;
	public int h;
	public EbusColor(int nummer, int v, int h) {
		this.nummer = nummer;
		this.v = v;
		this.h = h;
	}
}
