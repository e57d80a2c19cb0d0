/*
 * These tests check how EbusMain dispatches macros, sub-programs, ON EVENT and ON KEY. The first
 * two tests call the dispatch methods directly on HauptProg and UnterProg. The other tests share
 * one MaskProg: its main window opens once on the event thread, and a java.awt.Robot types and
 * clicks into real masks. The helpers maske, zeige, taste, tippe, klick and warte build masks,
 * show them, send input and then wait for the event queue to settle. Each test ends its masks with
 * ende so the next test starts again from the shared window, which the AfterClass method closes
 * once.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.*;

import org.junit.AfterClass;
import org.junit.Test;

/**
* Macros, Unterprogramme, ON EVENT und ON KEY.
*/
public class EbusMacroTest
{
	// Hauptprogramm: Variable 1, Macro 7 gibt Grund und Feld zurueck, Ereignis 191 ruft Macro 9
	public static class HauptProg extends EbusMain
	{
		/**
		 * Returned for variable 1; the second test sets it to "2.5" to check numeric reads.
		 */
		public String v1 = "haupt";
		/**
		 * Macro number returned for event 191; every other event gets macro 0, which the tests
		 * treat as no macro.
		 */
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
				// Reads the inherited fields eb_key and eb_fadata, not data: '5' gives 0, 'x'
				// gives 'y', any other key is passed on unchanged.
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
			// The test expects starteSubProgMacro to turn this exception into a default result
			// with eb_trans 0 and the message in e_errortext.
			if(macroNr == 6)
				throw new Exception("Fehler im Macro");
			EbusMacroRetcode r = new EbusMacroRetcode();
			// eb_trans mirrors the macro number, so after verarbeite_macroretcode with macro 5 the
			// test reads 5 in h.eb_trans.
			r.eb_trans = macroNr;
			r.eb_adata = "unter " + data.grund;
			return r;
		}
	}

	@Test
	public void unterprogrammeHabenNummernUndEigeneMacrosUndVariablen() throws Exception
	{
		HauptProg h = new HauptProg();
		// Sub-program ids are expected to count up from the main program: 1 for the main program,
		// then 2 and 3 for each new EbusSubProg.
		assertEquals(1, h.getSubProg(1).id);            // das Hauptprogramm ist Unterprogramm 1
		assertSame(h, h.getSubProg(1).main);
		UnterProg u = new UnterProg();
		EbusSubProg sp = new EbusSubProg(h, "Unter", u);
		assertEquals(2, sp.id);
		assertSame(h, u.ebusmain);
		assertEquals(3, new EbusSubProg(h, "Unter2", new UnterProg()).id);

		assertEquals("unter 4", h.starteSubProgMacro(2, 5, new EbusMacroData(h, 4, 1, false)).eb_adata);
		assertEquals("haupt 4 1", h.starteSubProgMacro(1, 7, new EbusMacroData(h, 4, 1, false)).eb_adata);
		// An unknown sub-program number such as 99 is expected to fall back to the main program,
		// giving "haupt 0 2".
		assertEquals("haupt 0 2", h.starteSubProgMacro(99, 7, new EbusMacroData(h, 0, 2, false)).eb_adata);
		assertEquals("unter", h.getSubProgVar(2, 2));
		assertEquals("haupt", h.getSubProgVar(1, 1));
		// UnterProg returns null for variable 1; getSubProgVar is expected to turn that into "".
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
		// The entries of getOnEventMacros are separated by \1; the first entry parses back to
		// event 191 with macro 9.
		EbusOnEvent ev = new EbusOnEvent(h, h.getOnEventMacros().split("\1")[0]);
		assertEquals(191, ev.eventNr);
		assertEquals(9, ev.macroNummer);
		// ohne Makro bleibt eb_trans
		h.eb_trans = 4;
		// Event 192 maps to macro 0. The result carries eb_trans 0, but the eb_trans of 4 set
		// beforehand must stay.
		assertEquals(0, h.onEventMacro_ausfuehren(192, 0).eb_trans);
		assertEquals(4, h.eb_trans);
		h.v1 = "2.5";
		// "2.5" reads as the double 2.5 and as the int 2; variable 5 (null) reads as 0.
		assertEquals(2.5, h.variable_holen_double(1), 0);
		assertEquals(2, h.variable_holen(1));
		assertEquals(0, h.variable_holen(5));
	}

	// ---- Masken: ein Programm im Hauptfenster, der Benutzer tippt und klickt (java.awt.Robot unter Xvfb)

	// Programm der Masken: Variablen, ON KEY-Tabelle, Ereignisse 191 und 492, Masken der Reiter
	public static class MaskProg extends EbusMain
	{
		/**
		 * Macros append one entry per call and __setAktMask one per activation; prog() clears it
		 * at the start of each test, and the test thread reads it.
		 */
		public Vector log = new Vector();
		public java.util.Map vars = new java.util.concurrent.ConcurrentHashMap();
		/**
		 * Holds the ON KEY table currently set; the tests compare it with the serialized tables to
		 * see which one is in force.
		 */
		public String onKey = "";
		public boolean event191;

		public Object getVar(int varid) {return vars.get(varid);}

		public void setVar(int varid, Object value) {vars.put(varid, value);}

		public String getOnKeyMacros() {return onKey;}

		public void setOnKeyMacros(String tabelle) {onKey = tabelle;}

		/**
		 * Event 191 gives macro 9 only while event191 is set, event 492 always gives macro 8, and
		 * any other event gives 0.
		 */
		public EbusOnEventData getOnEventMacro(int eventNr) {return new EbusOnEventData(eventNr == 191 && event191 ? 9 : eventNr == 492 ? 8 : 0, -1);}

		public void __setAktMask(int maske, int oder) {log.add("akt " + maske);}

		// Reiter: Maske nr mit einem Feld (22: zwei)
		public void __masken(int maske, EbusSyncObject o, int x, int tabcontrolNr, int s) throws Exception
		{
			// Builds one tab mask titled "Reiter n". Its field rows are 1 + i, so mask 22 gets
			// fields in rows 2 and 3 and every other mask gets one field in row 2; the test that
			// reads r2.feld(2) relies on this.
			new EbusMask("Reiter " + maske, 1, 1, 1, null, this, 0, 1, 0, 0, 1, 1, "", maske, 1, tabcontrolNr, 6, 48, 0, false, 0, 0, 0, 0, null, -1, 0, 0, 0, 0);
			for(int i = 1; i <= (maske == 22 ? 2 : 1); i++)
				__doAddField(maske, null, null, null, 'A', 10, 1, 1, 0, 0, "JAJ", "", "", "", "", "", "", 1 + i, 2, 0, 0, 0, 0);
		}

		public EbusMacroRetcode starteMacro(int macroNr, EbusMacroData data) throws Exception
		{
			EbusMacroRetcode r = new EbusMacroRetcode();
			switch(macroNr)
			{
				case 4:
				case 5:
					log.add("key " + macroNr + " " + data.grund + " " + data.feldnr);
					break;
				case 6:
					log.add("exit");
					break;
				case 8:   // Reiterwechsel: der dritte Reiter ist gesperrt
					log.add("492 " + (int)eb_ndata);
					// eb_ndata holds the tab being switched to. For 3, eb_trans 1 is returned, and
					// the test expects the selection to stay on the second tab.
					r.eb_trans = eb_ndata == 3 ? 1 : 0;
					break;
				case 9:   // Tastatur-Makro: Ziffern abgewiesen, 'x' wird 'y', '!' und '+' setzen das Feld
					log.add(eb_fadata);
					r.eb_key = Character.isDigit((char)eb_key) ? 0 : eb_key == 'x' ? 'y' : eb_key;
					// With '!' the field is expected to take eb_adata ("[aby]"); with '+' it takes
					// eb_ndata, shown as "42.0".
					r.eb_trans = eb_key == '!' ? 2 : eb_key == '+' ? 1 : 0;
					r.eb_adata = "[" + eb_fadata + "]";
					r.eb_ndata = 42;
			}
			return r;
		}
	}

	// Unterprogramm mit einer Maske: Feldmacros; 1 und 3 warten, bis der Test sie weiterlaufen laesst
	public static class MaskUnterProg extends EbusProg
	{
		public Vector log = new Vector();
		public java.util.Map vars = new java.util.concurrent.ConcurrentHashMap();
		public EbusMask maske;
		/**
		 * Starts with no permits, so macros 1 and 3 block until the test calls release; this lets
		 * the test type or click while a macro is still running.
		 */
		public java.util.concurrent.Semaphore weiter = new java.util.concurrent.Semaphore(0);

		public void setVar(int varid, Object value) {vars.put(varid, value);}

		public EbusMacroRetcode starteMacro(int macroNr, EbusMacroData data) throws Exception
		{
			// Macro 1 logs the current text of field 2. Macros 2 and 3 log the variable the mask
			// stored for field 1 (11) or field 2 (12), e.g. "nach 9 1 abc".
			log.add((macroNr == 1 ? "vor " : "nach ") + data.grund + " " + data.feldnr + " " + (macroNr == 1 ? maske.getText(2) : vars.get(macroNr == 2 ? 11 : 12)));
			if(macroNr != 2)
				weiter.acquire();
			return EbusStatic.standardEbusMacroRetcode();
		}
	}

	static boolean laeuft(EbusMask m)
	{
		// Reads the flag while holding the mask's macro_sync monitor, because the macro sets it on
		// another thread.
		synchronized(m.macro_sync)
		{
			return m.macro_laeuft;
		}
	}

	static MaskProg prog;
	static Robot robot;

	/**
	 * Creates the shared program and Robot only on the first call, opening the window on the event
	 * thread; each call clears the log so a test sees only its own entries.
	 */
	static MaskProg prog() throws Exception
	{
		if(prog == null)
		{
			prog = new MaskProg();
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					prog.hauptfensterOeffnen();
				}
			});
			robot = new Robot();
			// The Robot waits 15 ms after each generated event.
			robot.setAutoDelay(15);
		}
		prog.log.clear();
		return prog;
	}

	@AfterClass
	public static void ende() throws Exception
	{
		if(prog != null)
		{
			// The dispatcher is registered with the global KeyboardFocusManager and would
			// otherwise keep receiving keys from later test classes.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(prog.macroTasten);
			prog.programmEnde();   // das Hauptfenster stoert die Tests danach nicht
		}
		prog = null;
	}

	static void warte() throws Exception
	{
		// Waits twice with a pause in between, so events queued by work that ran after the first
		// idle point, such as macro threads, are handled too.
		robot.waitForIdle();
		Thread.sleep(150);
		robot.waitForIdle();
	}

	// Maske nr im eigenen Fenster mit Alpha-Feldern in den Zeilen 1, 2, ...
	static EbusMask maske(int nr, int subProgID, int warten, int felder)
	{
		// The warten argument decides whether the mask waits; a mask with 0 keeps its own ON KEY
		// table. Field i is an alpha field of length 10 in row i, column 2.
		EbusMask m = new EbusMask("Test", 0, 0, 1, new EbusSyncObject(0, true), prog, 0, warten, 0, 0, 1, 1, "Maske " + nr, nr, subProgID, 0, 12, 60, 0, true,
			0, 0, 0, 0, null, -1, 0, 0, 0, 0);
		for(int i = 1; i <= felder; i++)
			prog.__doAddField(nr, null, null, null, 'A', 10, 1, 1, 0, 0, "JAJ", "", "", "", "", "", "", i, 2, 0, 0, 0, 0);
		return m;
	}

	static void ende(final EbusMask m) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// beenden runs on the event thread, like the rest of the Swing work on the mask.
				m.beenden(0);
			}
		});
		warte();
	}

	static void zeige(EbusMask m) throws Exception
	{
		prog.startMaske(1, m, 0);
		warte();
	}

	static void taste(int... codes) throws Exception
	{
		// Keys are pressed in the given order and released in reverse, so taste(VK_SHIFT, VK_F6)
		// holds Shift while F6 goes down and up.
		for(int c : codes)
			robot.keyPress(c);
		for(int i = codes.length - 1; i >= 0; i--)
			robot.keyRelease(codes[i]);
		warte();
	}

	static void tippe(String s) throws Exception
	{
		// '!' and '+' are typed as Shift+1 and Shift+= (US layout); any other character uses its
		// extended key code without Shift, so letters arrive in lower case.
		for(char c : s.toCharArray())
			taste(c == '!' ? new int[] {KeyEvent.VK_SHIFT, KeyEvent.VK_1} : c == '+' ? new int[] {KeyEvent.VK_SHIFT, KeyEvent.VK_EQUALS} : new int[] {KeyEvent.getExtendedKeyCodeForChar(c)});
	}

	static void klick(Component c, Rectangle r) throws Exception
	{
		// The window is brought to the front first so the click reaches c; the target is the
		// centre of r relative to c, e.g. (5, 5, 1, 1) gives an offset of 5, 5.
		SwingUtilities.getWindowAncestor(c).toFront();
		warte();
		Point p = c.getLocationOnScreen();
		robot.mouseMove(p.x + r.x + r.width / 2, p.y + r.y + r.height / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		warte();
	}

	static Component fokus()
	{
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	// Wartendes Tabcontrol auf Maske maske in eigenem Thread (nr[0]: seine Nummer, wenn es endet); wartet auf den Fokus im ersten Reiter
	static Thread tabcon(final int maske, final String reiter, final int[] nr) throws Exception
	{
		Thread t = new Thread()
		{
			public void run()
			{
				// __tabcon blocks until the tab control ends, so it runs on its own thread and
				// leaves its return value in nr[0] for the test to check after join.
				nr[0] = prog.__tabcon(maske, 1, 6, 0, 3, 2, 8, 50, 0, reiter);
			}
		};
		t.start();
		// Polls for up to 100 × 50 ms = 5 s until the newest tab control has masks and the focus
		// is in field 1 of its first mask.
		for(int i = 0; i < 100 && (prog.tabcontrols.isEmpty() || ((EbusTabControl)prog.tabcontrols.lastElement()).masken.isEmpty() || fokus() != ((EbusMask)((EbusTabControl)prog.tabcontrols.lastElement()).masken.elementAt(0)).feld(1).tf); i++)
			Thread.sleep(50);
		warte();
		return t;
	}

	@Test
	public void feldmacrosVorUndNachDerEingabe() throws Exception
	{
		prog();
		MaskUnterProg u = new MaskUnterProg();
		EbusSubProg sp = new EbusSubProg(prog, "Unter", u);
		EbusMask m = u.maske = maske(30, sp.id, 0, 3);   // Maske des Unterprogramms, wartet nicht
		assertSame(u, m.subprog.prog);
		m.feld(1).varNr = 11;
		m.feld(1).macro_nach = 2;
		m.feld(2).varNr = 12;
		m.feld(2).macro_vor = 1;
		m.feld(2).macro_nach = 3;
		zeige(m);
		tippe("abc");
		taste(KeyEvent.VK_TAB);
		// The keys are typed while macro 1 of field 2 is blocked on weiter; they are expected to
		// appear only after the release.
		tippe("xy");   // waehrend des Macros vor Feld 2: die Tasten warten
		assertTrue(laeuft(m));
		assertEquals("", m.getText(2));
		u.weiter.release();
		warte();
		// The first entry is macro 2 of field 1 with grund 9 and the already stored value "abc";
		// the second is macro 1 of field 2, which still has empty text.
		assertEquals("[nach 9 1 abc, vor 0 2 ]", u.log.toString());
		assertEquals("xy", m.getText(2));
		assertEquals("abc", u.vars.get(11));

		taste(KeyEvent.VK_ENTER);   // Macro nach Feld 2 laeuft, bis der Test es weiterlaufen laesst
		klick(m.feld(1).tf, new Rectangle(5, 5, 1, 1));
		assertTrue(laeuft(m));
		// Field 3 is the one after Enter in field 2; the click is held back until macro 3 returns.
		assertEquals(3, m.aktuelles_feld);   // der Klick wartet auf das Macro
		u.weiter.release();
		warte();
		assertEquals(1, m.aktuelles_feld);
		assertSame(m.feld(1).tf, fokus());
		// Enter gives grund 10 in the log, while Tab gave 9.
		assertEquals("nach 10 2 xy", u.log.elementAt(2));
		ende(m);
	}

	@Test
	public void enterImLetztenFeldGibtDessenWertUndStartetSeinMacro() throws Exception
	{
		prog();
		MaskUnterProg u = new MaskUnterProg();
		EbusMask m = u.maske = maske(31, new EbusSubProg(prog, "Unter", u).id, 1, 1);
		m.feld(1).varNr = 11;
		m.feld(1).macro_nach = 2;
		zeige(m);
		tippe("neu");
		taste(KeyEvent.VK_ENTER);   // Enter im letzten Feld beendet die Eingabe
		// Waits up to 40 rounds of warte for macro 2 to log.
		for(int i = 0; i < 40 && u.log.isEmpty(); i++)
			warte();
		assertEquals(1, m.syncObject.returnCode);
		assertEquals("neu", u.vars.get(11));
		assertEquals("[nach 10 1 neu]", u.log.toString());
	}

	@Test
	public void onKeyMitEigenerTabelleDerNichtWartendenMaske() throws Exception
	{
		prog();
		// Every unused entry is (0, 0, ""). Entry 0 is replaced in turn, so t1 holds only F5 →
		// macro 4 and t2 holds only VK_F6 + 1000 → macro 5; the 1000 shows up in the log as 1117 =
		// 117 (VK_F6) + 1000.
		EbusOnKey[] k = new EbusOnKey[prog.onKeySize];
		for(int i = 0; i < k.length; i++)
			k[i] = new EbusOnKey(0, 0, "");
		k[0] = new EbusOnKey(KeyEvent.VK_F5, 4, "F5");
		String t1 = new EbusPutmacros(prog, k, 1, "", 0).getString();
		k[0] = new EbusOnKey(KeyEvent.VK_F6 + 1000, 5, "Umschalt-F6");
		String t2 = new EbusPutmacros(prog, k, 1, "", 0).getString();
		prog.onKey = t1;

		EbusMask b = maske(40, 0, 0, 2);   // wartet nicht: eigene ON KEY-Tabelle
		zeige(b);
		prog.setOnKeyMacros(t2);            // ON KEY, waehrend b den Fokus hat
		EbusMask a = maske(41, 0, 1, 1);
		zeige(a);
		assertEquals(t1, prog.onKey);       // b hat den Fokus verloren: die Tabelle des Programms gilt wieder
		// Shift-F6 has no entry in t1, so only F5 logs: "key 4 116 1", where 116 is VK_F5 and 1 is
		// the field of a.
		taste(KeyEvent.VK_SHIFT, KeyEvent.VK_F6);
		taste(KeyEvent.VK_F5);
		assertEquals("[key 4 116 1]", prog.log.toString());
		taste(KeyEvent.VK_ESCAPE);          // a endet, b hat wieder den Fokus und seine Tabelle
		assertEquals(t2, prog.onKey);
		taste(KeyEvent.VK_TAB);
		// F5 has no entry in t2, so after Tab only Shift-F6 logs, with field 2 of b.
		taste(KeyEvent.VK_F5);
		taste(KeyEvent.VK_SHIFT, KeyEvent.VK_F6);
		// The macro is polled for up to 5 s because it may finish after the idle wait.
		for(int i = 0; i < 100 && prog.log.size() < 2; i++)
			Thread.sleep(50);
		assertEquals("[key 4 116 1, key 5 1117 2]", prog.log.toString());
		ende(b);
	}

	@Test
	public void tastaturMakroEreignis191() throws Exception
	{
		prog().event191 = true;
		EbusMask m = maske(50, 0, 1, 1);
		zeige(m);
		// The '1' is rejected and 'x' becomes 'y', leaving "aby".
		tippe("ab1x");
		assertEquals("aby", m.getText(1));
		tippe("!");
		assertEquals("[aby]", m.getText(1));
		tippe("+");
		assertEquals("42.0", m.getText(1));
		// The six entries belong to the keys a, b, 1, x, ! and +; the rejected '1' leaves "ab"
		// unchanged for the following 'x'.
		assertEquals("[, a, ab, ab, aby, [aby]]", prog.log.toString());   // eb_fadata vor jeder Taste
		prog.event191 = false;
		ende(m);
	}

	@Test
	public void tabcontrolMitReiternVetoUndActivate() throws Exception
	{
		prog();
		prog.vars.put(3, 2.0);   // Kopfhoehe 2 Zeilen
		prog.vars.put(7, 2);     // fett
		prog.vars.put(38, 2);    // Reiter unten
		final EbusMask haupt = maske(20, 0, 1, 1);
		zeige(haupt);
		final int[] nr = {0};
		Thread t = tabcon(20, "21;22;23", nr);
		final EbusTabControl tc = prog.getTabControl(1);
		JTabbedPane tp = tc.tabbedPane;
		assertEquals(3, tp.getTabCount());
		assertEquals("Reiter 22", tp.getTitleAt(1));
		assertEquals(JTabbedPane.BOTTOM, tp.getTabPlacement());
		assertTrue(tp.getFont().isBold());
		// Variable 3 set to 2.0 gives an unselected tab a height of 2 × (pixel_zeile +
		// zeilen_abstand).
		assertEquals(2 * (prog.pixel_zeile + prog.zeilen_abstand), tp.getBoundsAt(1).height);   // nicht gewaehlt: ohne Rand
		assertTrue(haupt.tabcontrol_aktiv);
		assertSame(tc.ebusWindow, prog.getAktWindow());
		EbusMask r1 = (EbusMask)tc.masken.elementAt(0), r2 = (EbusMask)tc.masken.elementAt(1);
		assertSame(r1.feld(1).tf, fokus());

		klick(tp, tp.getBoundsAt(1));                               // Klick auf den zweiten Reiter
		for(int i = 0; i < 100 && (tc.aktuelle_maske != 1 || fokus() != r2.feld(1).tf); i++)
			Thread.sleep(50);
		assertEquals(prog.log.toString(), 1, tc.aktuelle_maske);
		assertSame(r2.feld(1).tf, fokus());
		taste(KeyEvent.VK_CONTROL, KeyEvent.VK_PAGE_DOWN);          // nextTab: der dritte Reiter ist gesperrt (492)
		assertEquals(1, tp.getSelectedIndex());
		// Ctrl+PageDown is expected to call macro 8 for tab 2 and tab 3; since 3 is vetoed, the
		// selected index stays 1.
		assertTrue(prog.log.contains("492 2") && prog.log.contains("492 3") && prog.log.contains("akt 22"));

		assertEquals(0, prog.__activateTabcon(1, 23, 0, 0));        // sperren
		assertFalse(tp.isEnabledAt(2));
		assertEquals(7811, prog.__activateTabcon(1, 22, 0, 0));     // der aktive Reiter
		assertEquals(7804, prog.__activateTabcon(1, 99, 1, 0));     // kein solcher Reiter
		assertEquals(7806, prog.__activateTabcon(1, 23, 2, 0));     // gesperrt
		// After tab 23 is enabled again with mode 1, it can be changed without the 7806 result
		// seen just before.
		assertEquals(0, prog.__activateTabcon(1, 23, 1, 0));
		assertTrue(tp.isEnabledAt(2));
		assertEquals(0, prog.__activateTabcon(1, 21, 2, 1));        // waehlen
		warte();
		assertEquals(0, tc.aktuelle_maske);
		assertSame(r1.feld(1).tf, fokus());

		taste(KeyEvent.VK_ENTER);                                   // Ende des ersten Reiters: der naechste
		assertEquals(1, tc.aktuelle_maske);
		taste(KeyEvent.VK_ESCAPE);                                  // schliesst das Tabcontrol
		// Escape ends the blocking __tabcon call; nr[0] must then hold the tab control number 1.
		t.join(3000);
		assertEquals(1, nr[0]);
		assertEquals("exit", prog.log.lastElement());
		assertEquals(0, prog.tabcontrols.size());
		assertNull(tc.getParent());
		assertFalse(haupt.tabcontrol_aktiv);
		assertTrue(r1.eingabe_beendet && r2.eingabe_beendet);
		assertSame(haupt.ebusWindow, prog.getAktWindow());

		// The last argument 3 instead of 0 makes __tabcon return the new number 2 at once; the tab
		// control is then kept in nowait_vector until __close_tabcontrol.
		assertEquals(2, prog.__tabcon(20, 0, 6, 0, 3, 2, 8, 50, 3, "21;22"));   // wartet nicht
		assertSame(prog.getTabControl(2), prog.nowait_vector.lastElement());
		prog.__close_tabcontrol(2);
		for(int i = 0; i < 100 && prog.nowait_vector.size() + prog.tabcontrols.size() > 0; i++)
			Thread.sleep(50);
		warte();
		assertEquals("exit", prog.log.lastElement());
		assertEquals(0, prog.nowait_vector.size() + prog.tabcontrols.size());
		// After the tab control closes, the focus listener of the main mask's frame is expected to
		// point to that mask's window again.
		assertSame(haupt.ebusWindow, ((EbusFocusListener)haupt.frame.getWindowFocusListeners()[0]).ebusWindow);
		ende(haupt);
	}

	@Test
	public void reiterwechselGibtDenWertDesVerlassenenFeldes() throws Exception
	{
		prog();
		final EbusMask haupt = maske(25, 0, 1, 1);
		zeige(haupt);
		final int[] nr = {0};
		Thread t = tabcon(25, "21;22", nr);
		EbusTabControl tc = (EbusTabControl)prog.tabcontrols.lastElement();
		EbusMask r1 = (EbusMask)tc.masken.elementAt(0), r2 = (EbusMask)tc.masken.elementAt(1);
		r1.feld(1).varNr = 41;
		// Field 2 exists only on mask 22, which gets two fields.
		r2.feld(2).varNr = 42;
		tippe("eins");
		taste(KeyEvent.VK_CONTROL, KeyEvent.VK_PAGE_DOWN);          // der Benutzer verlaesst den ersten Reiter
		for(int i = 0; i < 100 && fokus() != r2.feld(1).tf; i++)
			Thread.sleep(50);
		// The value of the field is expected to be stored as soon as the tab is left, before the
		// tab control ends.
		assertEquals("eins", prog.vars.get(41));
		// Enter moves from field 1 to field 2 of the second tab; the next Enter in the last field
		// ends the tab control.
		taste(KeyEvent.VK_ENTER);
		tippe("zwei");
		taste(KeyEvent.VK_ENTER);                                   // Ende im letzten Feld des letzten Reiters
		t.join(3000);
		assertEquals(tc.tabcontrolNr, nr[0]);   // beendet
		assertEquals("zwei", prog.vars.get(42));
		assertEquals("eins", prog.vars.get(41));
		ende(haupt);
	}
}
