/*
 * Holds one field transfer (field number, code, number and text) and converts it to and from a
 * string whose parts are separated by character 2.
 */
import java.io.Serializable;

public class EbusTransfer implements Serializable {
	public int feldnr;
	public int eb_trans;
	public double eb_ndata;
	public String eb_adata;

	public EbusTransfer(int feldnr, int eb_trans, double eb_ndata, String eb_adata) {
		this.feldnr = feldnr;
		this.eb_trans = eb_trans;
		this.eb_ndata = eb_ndata;
		this.eb_adata = eb_adata;
	}

	public EbusTransfer(Ebus ebus,String transfer) {
		String trenner = Character.toString((char) 2);
		// Positions 2 to 5 follow the layout that getString writes, where the first part is the
		// tag "6".
		feldnr = ebus.__atoi(EbusStatic.substr(transfer, trenner, 2));
		eb_trans = ebus.__atoi(EbusStatic.substr(transfer, trenner, 3));
		eb_ndata = ebus.__atod(EbusStatic.substr(transfer, trenner, 4));
		eb_adata = EbusStatic.substr(transfer, trenner, 5);
	}
	
	public String getString() {
		String trenner = Character.toString((char) 2);
		// The double is concatenated directly, so 3 becomes "3.0".
		return "6" + trenner + feldnr + trenner + eb_trans + trenner + eb_ndata + trenner + eb_adata;
	}
	
}
