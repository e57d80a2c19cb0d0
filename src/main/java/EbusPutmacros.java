/*
 * Serializable carrier for either the ON KEY macro table (typ 0) or a sub-program's macros,
 * convertible to and from a string. getString writes "8", typ, subProgID and macros separated by
 * character 2, then for typ 0 one entry per key with key number, macro number and help text
 * separated by character 3. The string constructor reads the same fields back. Only typ 0 fills
 * onKey; other types leave it null.
 */
import java.io.Serializable;

/**
* &Uuml;bergabe-Objekt f&uuml;r die ON KEY-Makros und die Makros eines Teilprogramms
*/
public class EbusPutmacros implements Serializable
{
	public EbusOnKey[] onKey = null;
	public int subProgID;
	public String macros;
	public int typ; // 0 : ON KEY-Makros

	public EbusPutmacros(Ebus ebus, EbusOnKey[] _OnKey, int pr, String _Macros, int _typ)
	{
		typ = _typ;
		if(typ == 0)
		{
			// Each entry is copied into a new EbusOnKey, so _OnKey must hold at least
			// ebus.onKeySize entries.
			onKey = new EbusOnKey[ebus.onKeySize];
			for(int v = 0; v < ebus.onKeySize; v++)
			{
				onKey[v] = new EbusOnKey(_OnKey[v].onTasteNummer, _OnKey[v].macroNummer, _OnKey[v].helptext);
			}
		}
		subProgID = pr;
		macros = _Macros;
	}
	public EbusPutmacros(Ebus ebus, String s)
	{
		String tr2 = Character.toString('\2');
		String tr3 = Character.toString('\3');
		// Field numbers follow getString: fields 2 to 4 after the leading "8", key entries from
		// field 5.
		typ = ebus.__atoi(EbusStatic.substr(s, tr2, 2));
		subProgID = ebus.__atoi(EbusStatic.substr(s, tr2, 3));
		macros = EbusStatic.substr(s, tr2, 4);
		if(typ == 0)
		{
			onKey = new EbusOnKey[ebus.onKeySize];
			for(int v = 0; v < ebus.onKeySize; v++)
			{
				String taste = EbusStatic.substr(s, tr2, 5 + v);
				onKey[v] = new EbusOnKey(ebus.__atoi(EbusStatic.substr(taste, tr3, 1)), ebus.__atoi(EbusStatic.substr(taste, tr3, 2)), EbusStatic.substr(taste, tr3, 3));
			}
		}
	}
	public String getString()
	{
		String tr2 = Character.toString('\2');
		String tr3 = Character.toString('\3');
		String back = "8" + tr2 + typ + tr2 + subProgID + tr2 + macros + tr2;
		if(typ == 0)
		{
			for(int v = 0; v < onKey.length; v++)
			{
				back += onKey[v].onTasteNummer + tr3 + onKey[v].macroNummer + tr3 + onKey[v].helptext + tr2;
			}
		}
		return(back);
	}

}
