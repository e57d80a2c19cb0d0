/**
* Daten fuer den Start eines Macros: Grund des Aufrufs, Feldnummer und ob der Aufrufer wartet.
*/
public class EbusMacroData
{
	public Ebus ebus;
	public int grund;
	public int feldnr;
	public boolean async;

	public EbusMacroData(Ebus ebus, int grund, int feldnr, boolean async)
	{
		this.ebus = ebus;
		this.grund = grund;
		this.feldnr = feldnr;
		this.async = async;
	}

	public String toString()
	{
		return grund + ";" + feldnr + ";" + (async ? 1 : 0);
	}
}
