/*
 * Serializable pair of a macro number and a sub-program ID, without event number or help text.
 */
import java.io.Serializable;

public class EbusOnEventData implements Serializable {
	
	public int macroNummer,subProgID;
	
	public EbusOnEventData(int macroNummer,int subProgID) {
		this.macroNummer = macroNummer;
		this.subProgID = subProgID;
	}
}
