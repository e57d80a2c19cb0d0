/**
 * Plain mutable holder pairing a long satznr with an int pos.
 */
public class EbusIndexObject {
	public long satznr;
	public int pos;

	public EbusIndexObject(long satznr, int pos) {
		this.satznr = satznr;
		this.pos = pos;
	}
}
