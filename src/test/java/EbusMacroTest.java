import static org.junit.Assert.*;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
* Macros, Unterprogramme, ON EVENT und ON KEY.
*/
public class EbusMacroTest
{
	// Hauptprogramm: Variable 1, Macro 7 gibt Grund und Feld zurueck, Ereignis 191 ruft Macro 9
	public static class HauptProg extends EbusMain
	{
		public String v1 = "haupt";
		public int event191 = 9;

		public Object getVar(int varid) {return varid == 1 ? v1 : null;}

		public EbusOnEventData getOnEventMacro(int eventNr) {return new EbusOnEventData(eventNr == 191 ? event191 : 0, -1);}

		public EbusMacroRetcode starteMacro(int macroNr, EbusMacroData data) throws Exception
		{
			EbusMacroRetcode r = new EbusMacroRetcode();
			if(macroNr == 7)
				r.eb_adata = "haupt " + data.grund + " " + data.feldnr;
			if(macroNr == 9) // Tastatur-Makro: Ziffern werden abgewiesen, 'x' wird zu 'y', '!' setzt das Feld
			{
				r.eb_adata = eb_fadata;
				r.eb_key = Character.isDigit((char)eb_key) ? 0 : eb_key == 'x' ? 'y' : eb_key;
				if(eb_key == '!')
				{
					r.eb_trans = 2;
					r.eb_adata = "[" + eb_fadata + "]";
				}
			}
			return r;
		}
	}

	// Unterprogramm: Variable 2, Macro 5
	public static class UnterProg extends EbusProg
	{
		public Object getVar(int varid) {return varid == 2 ? "unter" : null;}

		public EbusMacroRetcode starteMacro(int macroNr, EbusMacroData data) throws Exception
		{
			if(macroNr == 6)
				throw new Exception("Fehler im Macro");
			EbusMacroRetcode r = new EbusMacroRetcode();
			r.eb_trans = macroNr;
			r.eb_adata = "unter " + data.grund;
			return r;
		}
	}

	@Test
	public void unterprogrammeHabenNummernUndEigeneMacrosUndVariablen() throws Exception
	{
		HauptProg h = new HauptProg();
		assertEquals(1, h.getSubProg(1).id);            // das Hauptprogramm ist Unterprogramm 1
		assertSame(h, h.getSubProg(1).main);
		UnterProg u = new UnterProg();
		EbusSubProg sp = new EbusSubProg(h, "Unter", u);
		assertEquals(2, sp.id);
		assertSame(h, u.ebusmain);
		assertEquals(3, new EbusSubProg(h, "Unter2", new UnterProg()).id);

		assertEquals("unter 4", h.starteSubProgMacro(2, 5, new EbusMacroData(h, 4, 1, false)).eb_adata);
		assertEquals("haupt 4 1", h.starteSubProgMacro(1, 7, new EbusMacroData(h, 4, 1, false)).eb_adata);
		assertEquals("haupt 0 2", h.starteSubProgMacro(99, 7, new EbusMacroData(h, 0, 2, false)).eb_adata);
		assertEquals("unter", h.getSubProgVar(2, 2));
		assertEquals("haupt", h.getSubProgVar(1, 1));
		assertEquals("", h.getSubProgVar(2, 1));
		// ein Fehler im Macro: Standardergebnis, Text in e_errortext
		assertEquals(0, h.starteSubProgMacro(2, 6, new EbusMacroData(h, 0, 0, false)).eb_trans);
		assertTrue(h.e_errortext.contains("Fehler im Macro"));

		// das Ergebnis geht in die eb_*-Werte
		h.verarbeite_macroretcode(h.starteSubProgMacro(2, 5, new EbusMacroData(h, 3, 0, false)));
		assertEquals(5, h.eb_trans);
		assertEquals("unter 3", h.eb_adata);
	}

	@Test
	public void onEventBelegungenUndVariablen() throws Exception
	{
		HauptProg h = new HauptProg();
		assertEquals(9, h.getOnEvent(191).macroNummer);
		assertEquals(0, h.getOnEvent(192).macroNummer);
		EbusOnEvent ev = new EbusOnEvent(h, h.getOnEventMacros().split("\1")[0]);
		assertEquals(191, ev.eventNr);
		assertEquals(9, ev.macroNummer);
		// ohne Makro bleibt eb_trans
		h.eb_trans = 4;
		assertEquals(0, h.onEventMacro_ausfuehren(192, 0).eb_trans);
		assertEquals(4, h.eb_trans);
		h.v1 = "2.5";
		assertEquals(2.5, h.variable_holen_double(1), 0);
		assertEquals(2, h.variable_holen(1));
		assertEquals(0, h.variable_holen(5));
	}
}
