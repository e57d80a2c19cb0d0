/*
 * Binds an event number to a macro number and sub-program ID with help text, and converts that
 * binding to and from a line tagged "4" whose fields are separated by the character with code 2.
 */
import java.io.Serializable;

public class EbusOnEvent implements Serializable {
	
	public int eventNr,macroNummer,subProgID;
	public String helptext;
	
	public EbusOnEvent (int eventNr, int subProgID, int macroNummer, String helptext) {
		this.eventNr= eventNr;
		this.subProgID = subProgID;
		this.macroNummer = macroNummer;
		this.helptext = helptext;
	}
	
	/**
	 * Reads fields 2 to 5 with EbusStatic.substr in the same order getString writes them after its
	 * "4" tag; numeric fields go through ebus.__atoi.
	 */
	public EbusOnEvent (Ebus ebus,String l)
	{
		String tr= Character.toString((char)2);
		this.eventNr = ebus.__atoi(EbusStatic.substr(l,tr, 2));
		this.helptext = EbusStatic.substr(l,tr, 3);
		this.macroNummer = ebus.__atoi(EbusStatic.substr(l,tr, 4));
		this.subProgID = ebus.__atoi(EbusStatic.substr(l,tr, 5));
	}
	
	public String getString() {
		String tr= Character.toString((char)2);
		return "4"+tr+eventNr+tr+helptext+tr+macroNummer+tr+subProgID;
	}
}
