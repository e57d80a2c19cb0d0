/**
* eB-JFC Variable mit wahlfreiem Zugriff
*/
public class EbusRandomField
{
	public int variablenNr;
	public int laenge;
	public Object prog;
	public char[] c;

	public EbusRandomField(int variablenNr, int laenge, Object prog)
	{
		this.variablenNr = variablenNr;
		this.laenge = laenge;
		this.prog = prog;
		// The buffer length is fixed from laenge here, so later changes to laenge never resize c;
		// a negative laenge throws NegativeArraySizeException.
		c = new char[this.laenge];
	}
}
