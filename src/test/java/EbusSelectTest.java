/*
 * Tests SELECT lists over an indexed KUNDEN file. Before each test the main window opens on the
 * Swing thread and 38 records are written. starten builds an EbusSelect on key 1 with prefix "A"
 * and runs start in its own thread, polling until the EbusSelecta dialog shows. Keys and mouse
 * clicks are dispatched on the event thread to the table or the edit field, and ret carries the
 * result back. Tests cover scrolling, paging, searching, choosing, cell editing through seledit,
 * and the SELECTLINE macro with a record locked by another handle.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
* SELECT ueber eine Indexdatei: EbusSelect baut die Zeilen, EbusSelecta zeigt sie (Tasten und Maus als
* Ereignisse an die Tabelle, unter Xvfb), start() liefert die Wahl.
*/
public class EbusSelectTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Hauptprogramm: Makro 7 ist das SELECTLINE-Makro (Ereignis 93), wenn macro93 gesetzt ist
	public static class Prog extends EbusMain
	{
		/**
		 * Returned as the macro number for event 93; 0 means no macro.
		 */
		int macro93;
		EbusIndexFile f;
		List<String> aufrufe = new ArrayList<String>();

		public EbusOnEventData getOnEventMacro(int nr)
		{
			return new EbusOnEventData(nr == 93 ? macro93 : 0, 1);
		}

		public EbusMacroRetcode starteMacro(int nr, EbusMacroData d)
		{
			// The macro decides by the NAME of the record being listed, padded to 20 characters.
			String name = f.feldwert[2].trim();
			aufrufe.add(name);
			if(name.equals("A03"))
				eb_sel = 0;
			if(name.equals("A05"))
				eb_sel_color = "4";
			if(d.grund == 93)   // die Liste laesst in die Zeile zeichnen
			{
				// The drawing lands in the row image elemente[i].bild.
				__print(0, null, ">", 0, 0);
				__print(0, null, "*", 0, 0);
			}
			return EbusStatic.standardEbusMacroRetcode();
		}
	}

	Prog m = new Prog();
	EbusIndexFile f;
	/**
	 * Written by the start thread and polled by the test thread; -99 means start has not returned.
	 */
	volatile int ret = -99;

	// KUNDEN (siehe EbusIndexFileTest): A00..A29 mit NR 1..30, dann B00..B07
	@Before
	public void anlegen() throws Exception
	{
		// The window must be built on the event thread; invokeAndWait waits until it exists.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				m.hauptfensterOeffnen();
			}
		});
		f = m.f = EbusIndexFileTest.kunden(m, tmp.getRoot().getPath(), 1);
		// The first 30 records are A00..A29 and the last 8 are B00..B07. BETRAG is i + ",5" (0,50
		// for i 0) and the day is 10 + i % 19 (20240110 for i 0).
		for(int i = 0; i < 38; i++)
		{
			f.initialize();
			f.feldwert[1] = m.__dnum(String.valueOf(i + 1), 5, 0);
			f.feldwert[2] = m.__dalpha(String.format(i < 30 ? "A%02d" : "B%02d", i % 30), 20);
			f.feldwert[3] = m.__dnum(i + ",5", 9, 2);
			f.feldwert[4] = "202401" + (10 + i % 19);
			f.write();
		}
	}

	@After
	public void ende() throws Exception
	{
		// Escape ends a list left open, so the start thread can return before the file is closed.
		if(m.getAktWindow().object instanceof EbusSelecta)
			taste(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		f.close();
		m.programmEnde();
	}

	// Select ueber Schluessel 1 (NAME+NR) mit Praefix "A", 8 Zeilen mit Kopf; wartend im Programm-Thread
	EbusSelect starten(int warten) throws Exception
	{
		f.initialize();
		// "A" in NAME is the prefix that limits the list to A records.
		f.feldwert[2] = m.__dalpha("A", 20);
		final EbusSelect sel = new EbusSelect(m, m, null, 1, 0, 0, 0, 1, "S", warten, 0, 8, 1, 5, f, 1, 1, "Kunden",
			"Nr;Name;Betrag;Datum", 0, "", "Hinweis", 0, 0, 0, "1;2;3;4");
		ret = -99;
		Thread t = new Thread()
		{
			public void run()
			{
				ret = sel.start();
			}
		};
		t.start();
		// Waits up to 100 × 50 ms.
		for(int n = 0; n < 100 && !(m.getAktWindow().object instanceof EbusSelecta && liste().dialog.isShowing()); n++)
			Thread.sleep(50);
		assertTrue(liste().dialog.isShowing());
		return sel;
	}

	EbusSelecta liste()
	{
		return (EbusSelecta)m.getAktWindow().object;
	}

	// Taste an die Tabelle (bzw. das Eingabefeld von __selaedit), Zeichen auch als KEY_TYPED
	void taste(final int code, final char c) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				EbusSelecta s = liste();
				// textField is set while a cell is edited, so the keys go to it instead of the
				// table.
				java.awt.Component z = s.textField != null ? s.textField : s.jtable;
				z.dispatchEvent(new KeyEvent(z, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
				// Characters also get a KEY_TYPED event, as real typing produces.
				if(c != KeyEvent.CHAR_UNDEFINED)
					z.dispatchEvent(new KeyEvent(z, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	void tippen(String text) throws Exception
	{
		for(char c : text.toCharArray())
			taste(KeyEvent.getExtendedKeyCodeForChar(c), c);
	}

	// Name in der gewaehlten Zeile
	String gewaehlt()
	{
		EbusSelecta s = liste();
		// The selected row counts from 0 and zelle from 1; column 2 is the name.
		return s.zelle(s.jtable.getSelectedRow() + 1, 2);
	}

	// Namen der angezeigten Seite
	String seite()
	{
		EbusSelecta s = liste();
		String t = "";
		// gefuellt counts only filled rows, so the last page may list fewer than seven.
		for(int i = 1; i <= s.gefuellt(); i++)
			t += s.zelle(i, 2) + " ";
		return t.trim();
	}

	static String namen(int von, int bis)
	{
		String t = "";
		for(int i = von; i <= bis; i++)
			t += String.format("A%02d ", i);
		return t.trim();
	}

	int warteAufEnde() throws Exception
	{
		for(int n = 0; n < 100 && ret == -99; n++)
			Thread.sleep(50);
		return ret;
	}

	@Test
	public void scrollenUndBlaetternInBeideRichtungen() throws Exception
	{
		// The values for these arguments are only compared, not explained.
		assertEquals(24, m.selectaGetMaxZeilen(0, 0));
		assertEquals(15, m.selectaGetMaxZeilen(10, 0));
		starten(1);
		assertEquals(7, liste().zeilen_anz);   // 8 Zeilen ohne Kopf
		assertEquals(namen(0, 6), seite());
		assertEquals("1", liste().zelle(1, 1));
		assertEquals("0,50", liste().zelle(1, 3));
		assertEquals("10.01.2024", liste().zelle(1, 4));
		List<String> vor = new ArrayList<String>(), zurueck = new ArrayList<String>();
		vor.add(gewaehlt());
		// 32 presses pass the end of the 30 A records; only changes are recorded, so the list is
		// A00..A29 and the last page is A23..A29.
		for(int i = 0; i < 32; i++)
		{
			taste(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
			if(!gewaehlt().equals(vor.get(vor.size() - 1)))
				vor.add(gewaehlt());
		}
		assertEquals(namen(0, 29), String.join(" ", vor));
		assertEquals(namen(23, 29), seite());
		zurueck.add(gewaehlt());
		for(int i = 0; i < 32; i++)
		{
			taste(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
			// Inserting at the front rebuilds the same order as vor.
			if(!gewaehlt().equals(zurueck.get(0)))
				zurueck.add(0, gewaehlt());
		}
		assertEquals(vor, zurueck);
		// seitenweise
		String[] seiten = {namen(7, 13), namen(14, 20), namen(21, 27), namen(28, 29), namen(28, 29)};
		for(String s : seiten)
		{
			taste(KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
			assertEquals(s, seite());
		}
		assertEquals("A29", gewaehlt());
		// Paging back mirrors this and stops at A00..A06.
		seiten = new String[] {namen(21, 27), namen(14, 20), namen(7, 13), namen(0, 6), namen(0, 6)};
		for(String s : seiten)
		{
			taste(KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED);
			assertEquals(s, seite());
		}
		assertEquals("A00", gewaehlt());
		taste(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		assertEquals(0, warteAufEnde());
		assertSame(m.mainEbusWindow, m.getAktWindow());
	}

	@Test
	public void suchenUndWaehlenMitEnterDoppelklickEsc() throws Exception
	{
		starten(1);
		// Typing "15" makes the page start at A15; Backspace shortens the search to "1", so the
		// page starts at A10.
		tippen("15");
		assertEquals(namen(15, 21), seite());
		taste(KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED);
		assertEquals(namen(10, 16), seite());
		assertEquals("A10", gewaehlt());
		taste(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		taste(KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		// Enter returns 1 and leaves the chosen record A11 in the buffer.
		assertEquals(1, warteAufEnde());
		assertEquals("A11", f.feldwert[2].trim());
		f.readNext(false, 0, 0);   // der gewaehlte Satz ist der aktuelle (Primaerschluessel)
		assertEquals("A12", f.feldwert[2].trim());

		starten(1);
		for(int i = 0; i < 7; i++)
			taste(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		// After 7 presses the page is A01..A07; "9" finds no record, so nothing moves.
		tippen("9");                   // kein Satz ab "A9" mit Praefix A: die Liste bleibt
		assertEquals(namen(1, 7), seite());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				EbusSelecta s = liste();
				// Table row 2 is the third row, A03; the click count of 2 makes it a double click.
				java.awt.Rectangle r = s.jtable.getCellRect(2, 1, true);
				s.jtable.dispatchEvent(new MouseEvent(s.jtable, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + 3, r.y + 3, 2, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals(1, warteAufEnde());
		assertEquals("A03", f.feldwert[2].trim());

		starten(1);
		taste(KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
		taste(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		assertEquals(0, warteAufEnde());
		// Escape returns 0 and restores the buffer as it was before the select; no select stays
		// registered.
		assertEquals("A", f.feldwert[2].trim());   // der Satz von vor dem Select
		assertEquals(0, m.selects.size());
	}

	// seledit der Spalte in einem eigenen Thread (die beendende Taste in taste[0]); wartet, bis die Eingabe laeuft
	Thread bearbeiten(final EbusSelect sel, final int spalte, final String[] taste) throws Exception
	{
		Thread t = new Thread()
		{
			public void run()
			{
				// Returns the name of the key that ended the edit, or "" on Escape.
				taste[0] = sel.seledit(null, 1, 0, 5, spalte);
			}
		};
		t.start();
		// Waits up to 100 × 20 ms for the edit to start.
		for(int n = 0; n < 100 && !liste().selaedit_laeuft; n++)
			Thread.sleep(20);
		return t;
	}

	@Test
	public void zelleBearbeitenMitSeledit() throws Exception
	{
		final EbusSelect sel = starten(0);
		// With warten 0, start returns 1 at once and the list stays open.
		assertEquals(1, warteAufEnde());          // nicht wartend: das Handle
		taste(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		// After one Down, row 2 holds A01, which readSelect loads.
		sel.readSelect(2, true);
		assertEquals("A01", f.feldwert[2].trim());
		final String[] taste = new String[1];
		Thread t = bearbeiten(sel, 3, taste);
		assertEquals("1,50", liste().textField.getText());
		// "x" is rejected with a message, and Enter stores 12,5 as nine digits with two decimals.
		tippen("12,5x");
		assertTrue(liste().meldungLabel.getText().startsWith("Zul\u00e4ssige Zeichen"));
		taste(KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		t.join(5000);
		assertEquals("Enter", taste[0]);
		assertEquals("000001250", f.feldwert[3]);
		assertEquals("12,5", liste().zelle(2, 3));

		// Datum, mit Pfeil ab beendet; ungueltiges Datum bleibt im Feld
		t = bearbeiten(sel, 4, taste);
		// 31.02.2024 is invalid, so Down does not end the edit; selectAll makes the next text
		// replace it.
		tippen("31.02.2024");
		taste(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		assertTrue(liste().selaedit_laeuft);
		assertEquals("Ung\u00fcltiges Datum", liste().meldungLabel.getText());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				liste().textField.selectAll();
			}
		});
		tippen("24.12.24");
		taste(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		t.join(5000);
		assertEquals("Down", taste[0]);
		assertEquals("20241224", f.feldwert[4]);

		// Esc: nichts uebernommen; andere Sperrnummer: keine Bearbeitung
		t = bearbeiten(sel, 2, taste);
		tippen("XYZ");
		// Escape returns "" and leaves the field unchanged.
		taste(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		t.join(5000);
		assertEquals("", taste[0]);
		assertEquals("A01", f.feldwert[2].trim());

		// Doppelklick, Enter und Esc in der Tabelle beenden die Liste nicht, solange die Eingabe laeuft
		t = bearbeiten(sel, 2, taste);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				EbusSelecta s = liste();
				java.awt.Rectangle r = s.jtable.getCellRect(3, 1, true);
				s.jtable.dispatchEvent(new MouseEvent(s.jtable, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + 3, r.y + 3, 2, false, MouseEvent.BUTTON1));
				for(int code : new int[] {KeyEvent.VK_ENTER, KeyEvent.VK_ESCAPE})
					s.jtable.dispatchEvent(new KeyEvent(s.jtable, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
						KeyEvent.CHAR_UNDEFINED));
			}
		});
		assertTrue(liste().dialog.isShowing());
		assertTrue(liste().selaedit_laeuft);
		taste(KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		t.join(5000);
		assertEquals("Enter", taste[0]);
		// With 6 instead of 5 as the fourth argument, seledit returns "" without editing.
		assertEquals("", sel.seledit(null, 1, 0, 6, 2));
		taste(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		assertSame(m.mainEbusWindow, m.getAktWindow());
		// With the list closed, __selaedit returns -1.
		assertEquals(-1, m.__selaedit(2, null, 1, 0, "2", "A,20,0,1", ",", 0, -1, 0, 0));
	}

	@Test
	public void selectLineMakroUndGesperrterSatz() throws Exception
	{
		EbusIndexFile f2 = EbusIndexFileTest.kunden(m, tmp.getRoot().getPath(), 2);
		// NR 3 is A02 (i is 2).
		f2.feldwert[1] = "00003";   // A02 sperrt ein anderer Halter
		f2.read(0, 3, 0, 1);
		assertEquals(0, m.ok1);
		m.macro93 = 7;
		m.eb_on_selectline_columns = 2;
		starten(1);
		EbusSelecta s = liste();
		// The locked A02 shows as "???" and A03 is left out by the macro.
		assertEquals("A00 A01 ??? A04 A05 A06 A07", seite());   // A03: eb_sel = 0
		assertEquals("???", s.zelle(3, 1));
		assertTrue(s.zeilen[5].startsWith("\5" + "4"));           // eb_sel_color der Zeile A05
		assertTrue(m.aufrufe.contains("A03"));
		assertFalse(m.aufrufe.contains("A02"));
		assertNull(s.elemente[3]);                                 // gesperrt: keine Zeichnung
		BufferedImage b = s.elemente[1].bild;
		int punkte = 0;
		for(int x = 0; x < b.getWidth(); x++)
			for(int y = 0; y < b.getHeight(); y++)
				if((b.getRGB(x, y) >>> 24) != 0)
					punkte++;
		assertTrue(punkte > 10);
		for(int i = 0; i < 2; i++)
			taste(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		taste(KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		assertEquals(-1, warteAufEnde());                          // gesperrte Zeile gewaehlt
		// Choosing the locked row returns -1, with ok1 set to 1901.
		assertEquals(1901, m.ok1);
		f2.close();
	}
}
