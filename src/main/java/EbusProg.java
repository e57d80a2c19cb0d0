/*
 * Base class for one program: nearly every method does nothing or returns a neutral value (null,
 * 0, 1, the given text or the standard macro return code), so a derived class overrides only what
 * it uses. macro_thread is the guarded entry to starteMacro. getSelect and selectBeenden share the
 * ebusmain.selects vector, indexed by selectIndex; ending a select nulls its slot and trims only
 * trailing null slots, so the indices of selects still open never shift.
 */
import java.util.Vector;

/**
* Basisklasse fuer ein Ebus-JFC Programm. Die abgeleitete Klasse ueberschreibt die Funktionen.
*/
public class EbusProg
{
	public Ebus ebus;
	public EbusMain ebusmain;

	public EbusMacroRetcode macro_retcode = null;

	/**
	 * An Exception from starteMacro is handed to ebus.exception and replaced by the standard
	 * return code, so the caller gets a return code instead of the exception.
	 */
	public EbusMacroRetcode macro_thread(int macroNr, EbusMacroData data)
	{
		try
		{
			return starteMacro(macroNr, data);
		}
		catch(Exception e)
		{
			ebus.exception(e);
			return EbusStatic.standardEbusMacroRetcode();
		}
	}

	public int subbegin() throws Exception {return 1;}
	public EbusMacroRetcode starteMacro(int macroNr, EbusMacroData data) throws Exception {return EbusStatic.standardEbusMacroRetcode();} // ueberschrieben
	public Object __display(int mode, int retmode, int subprogteminalprogNummer) throws Exception {return null;} // ueberschrieben
	public void __displayAll(int flags) throws Exception {} // ueberschrieben
	public int __macros(int macroNr, int typ) throws Exception {return(1);} // ueberschrieben
	public void __notifyAll() {} // ueberschrieben
	public void __notify(int mode, int notification_id, int msgId, int tmpMacroId) {} // ueberschrieben
	public void __setAktMask(int maske, int oder) throws Exception {} // ueberschrieben
	public void __fclear(int varid, String tmpControlFieldName) throws Exception {} // ueberschrieben
	public void __setValue(int anzahl, int retmode, String konstanten) throws Exception {} // ueberschrieben
	public String[] getSelect(int selectIndex, int fnkt, String suchform)
	{
		// Only the upper bound is checked; an index at or past the end of the vector yields null.
		if(ebusmain.selects.size() > selectIndex)
		{
			String re[] = ((EbusSelect)ebusmain.selects.elementAt(selectIndex)).getSelect(fnkt, suchform);
			// Function 25 ends the select right after its result is fetched; that result is still
			// returned.
			if(fnkt == 25) {selectBeenden(selectIndex);}
			return re;
		}
		return null;
	}
	public void selectBeenden(int selectIndex)
	{
		if(ebusmain.selects.size() > selectIndex)
		{
			((EbusSelect)ebusmain.selects.elementAt(selectIndex)).beenden();
			// The slot is nulled rather than removed so later indices stay valid; the loop then
			// drops trailing nulls, e.g. [A, null, C] with index 2 ended becomes [A, null, null]
			// and then [A].
			ebusmain.selects.setElementAt(null, selectIndex);
			while(ebusmain.selects.size() > 0 && ebusmain.selects.elementAt(ebusmain.selects.size() - 1) == null) {ebusmain.selects.removeElementAt(ebusmain.selects.size() - 1);}
		}
	}
	public EbusOnEventData getOnEventMacro(int eventNr) {return(new EbusOnEventData(0, -1));}
	public Vector getv2() {return(null);}
	public void clearv2() {} // ueberschrieben
	public Vector getv5() {return(null);}
	public void clearv5() {} // ueberschrieben
	public void setOnEventMacro(int eventNr, int macroNr) {} // ueberschrieben
	public String getOnKeyMacros() {return("");} // ueberschrieben
	public void setOnKeyMacros(String onKeyMacros) {} // ueberschrieben
	public Object getVar(int varid) {return(null);} // ueberschrieben
	public void __masken(int notification_id, EbusSyncObject syncObject, int maske, int zeile, int spalte) throws Exception{} // ueberschrieben
	public void setVar(int varid, Object value) {} // ueberschrieben
	public Double getDoubleArray(int id, int index2) {return(null);} // ueberschrieben
	public String[] getStringArray(int id, int index) {return(null);} // ueberschrieben
	public void setDoubleArray(int id, int index2, double value) {} // ueberschrieben
	public void setIntArray(int id, int index2, long value) {} // ueberschrieben
	public void setStringArray(int id, String values[], int index2) {} // ueberschrieben
	public int getExitCode() {return(0);} // ueberschrieben
	public void setExitCode(int exitcode) {} // ueberschrieben
	public String getString(String text) {return(text);} // ueberschrieben
}
