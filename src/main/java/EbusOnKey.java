/*
 * Binds a key number to a macro number with help text, and converts that binding to and from a
 * line tagged "5" whose fields are separated by the character with code 2.
 */
import java.io.Serializable;

public class EbusOnKey implements Serializable
{	public int onTasteNummer,macroNummer;
		public String helptext;


		public EbusOnKey (int onTasteNummer, int macroNummer, String helptext) {
			this.onTasteNummer = onTasteNummer;
			this.macroNummer = macroNummer;
			this.helptext = helptext;
		}

		/**
		 * Reads help text, macro number and key number from fields 2, 3 and 4, matching the order
		 * getString writes after its "5" tag.
		 */
		public EbusOnKey (Ebus ebus, String l)
		{
			String tr= Character.toString((char)2);
			this.helptext = EbusStatic.substr(l,tr, 2);
			this.macroNummer = ebus.__atoi(EbusStatic.substr(l,tr, 3));
			this.onTasteNummer = ebus.__atoi(EbusStatic.substr(l,tr, 4));
		}

		public String getString() {
			String tr= Character.toString((char)2);
			return "5"+tr+helptext+tr+macroNummer+tr+onTasteNummer;
		}
	}
