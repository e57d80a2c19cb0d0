import java.io.Serializable;

/**
* Ergebnis eines Macros: die Werte, die verarbeite_macroretcode in die eb_*-Werte der Laufzeit uebernimmt.
*/
public class EbusMacroRetcode implements Serializable
{
	public int eb_trans = 0;
	public int eb_key = 0;
	public String eb_adata = "";
	public double eb_ndata = 0;
}
