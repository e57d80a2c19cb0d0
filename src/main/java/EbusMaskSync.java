/**
 * Groups a mask number, EbusSyncObject, id and tab control number set by the constructor, plus a
 * menue_wait flag starting false.
 */
public class EbusMaskSync {
	
	public int masknr;
	public EbusSyncObject object;
	public int id;
	public int tabcontrolNr;
	
	public boolean menue_wait = false;
	
	public EbusMaskSync(int masknr, EbusSyncObject object, int id, int tabcontrolNr) {
		this.masknr = masknr;
		this.object = object;
		this.id = id;
		this.tabcontrolNr = tabcontrolNr;
	}
	
}
