/**
 * Plain pair of a macro number and its help text, with no key number and not serializable.
 */
public class EbusOnTaste
{
	public String helptext;
    public int macroNummer;

    public EbusOnTaste (int macroNummer, String helptext) {
		this.macroNummer = macroNummer;
		this.helptext = helptext;
	    }
}
