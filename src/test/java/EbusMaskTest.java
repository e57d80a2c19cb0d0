/*
 * Drives the program's mask GUI end to end: each test builds a mask with maske() and feld() or
 * __doAddField, shows it with startMaske, then feeds keys and clicks through a shared
 * java.awt.Robot and reads back field values, return codes and focus. The EbusMain instance and
 * the robot are static and are created by the first @Before, so every test runs against the same
 * main window. For that reason @After must bring the window stack back to depth 0 for the next
 * test. The field so is replaced by each maske() call, so waits and return-code checks always
 * refer to the most recently built mask. warte() follows most input steps because Robot events,
 * focus changes and repaints complete asynchronously.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
* Fenster, Masken und Felder: ein Programm baut eine Maske (Konstruktor, __doAddField, startMaske),
* der Benutzer tippt und klickt (java.awt.Robot unter Xvfb), das Programm liest Returncode und Werte.
*/
public class EbusMaskTest
{
	/**
	 * Created lazily in start() and shared by all tests; anything a test leaves behind, such as
	 * open masks or eb_check_depth, has to be reset in ende().
	 */
	static EbusMain prog;
	static Robot robot;
	/**
	 * Sync object of the last mask built by maske(); the tests wait on its monitor and read
	 * returnCode and the wait flag from it.
	 */
	EbusSyncObject so;

	@Before
	public void start() throws Exception
	{
		// Only the first test opens the main window; hauptfensterOeffnen runs on the event
		// dispatch thread through invokeAndWait, so the window exists before the Robot is created.
		if(prog == null)
		{
			prog = new EbusMain();
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					prog.hauptfensterOeffnen();
				}
			});
			robot = new Robot();
			// 15 ms between Robot events gives the event queue time to handle each key before the
			// next one arrives.
			robot.setAutoDelay(15);
		}
		warte();
	}

	@After
	public void ende() throws Exception
	{
		// offene Masken schliessen, Fensterstapel wieder nur das Hauptfenster
		final Vector offen = new Vector(prog.masken);
		// Masks are closed on the event dispatch thread from the last element of the copied list
		// down to the first; the copy is taken before any mask is closed.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for(int i = offen.size() - 1; i >= 0; i--)
					((EbusMask)offen.elementAt(i)).beenden(0);
				// Clears any popup menu still selected, so the next test's first click reaches its
				// target.
				MenuSelectionManager.defaultManager().clearSelectedPath();   // ein offenes Popup schluckte sonst den naechsten Klick
			}
		});
		// Resets the control depth that fensterstapelUndFokus sets to 1; the depth-0 assert that
		// follows catches any window a test left open.
		prog.eb_check_depth = 0;
		warte();
		assertEquals(0, prog.getWindowTiefe());
	}

	static void warte() throws Exception
	{
		// Waits for the event queue, sleeps, then waits again, because repaints, focus changes and
		// timers can post new events during the pause.
		robot.waitForIdle();
		Thread.sleep(150);
		robot.waitForIdle();
	}

	// Maske im eigenen Fenster, 12 Zeilen x 60 Spalten, Nummer nr
	EbusMask maske(int nr)
	{
		// Each mask gets a fresh sync object, and it replaces so, so the sync objects of earlier
		// masks are no longer reachable from the test.
		so = new EbusSyncObject(0, true);
		return new EbusMask("Test", 0, 0, 1, so, prog, 0, 1, 0, 0, 1, 1, "Maske " + nr, nr, 0, 0, 12, 60, 0, true,
			0, 0, 0, 0, null, -1, prog.eb_hilitemode, prog.eb_box_extent_hori, prog.eb_box_extent_verti, prog.eb_num_field_mode);
	}

	int feld(int nr, char typ, int breite, int hoehe, String flags, String text, String gruppe, String bild, String wert, int zeile, int spalte)
	{
		// Passes through only the arguments the tests vary and fixes the rest; the tests expect 0
		// for an accepted field and an error code such as 6101 or 6128 otherwise.
		return prog.__doAddField(nr, null, null, null, typ, breite, hoehe, 1, 0, 0, flags, text, gruppe, bild, wert, "", "", zeile, spalte, 0, 0, 0, 0);
	}

	static void tippe(String s)
	{
		for(char c : s.toCharArray())
		{
			// Upper-case letters are typed as Shift plus the letter's key, so "X" sends
			// Shift+VK_X.
			boolean shift = Character.isUpperCase(c);
			// Period, minus and space are mapped explicitly; every other character uses the key
			// code returned by getExtendedKeyCodeForChar.
			int code = c == '.' ? KeyEvent.VK_PERIOD : c == '-' ? KeyEvent.VK_MINUS : c == ' ' ? KeyEvent.VK_SPACE : KeyEvent.getExtendedKeyCodeForChar(c);
			if(shift)
				robot.keyPress(KeyEvent.VK_SHIFT);
			taste(code);
			if(shift)
				robot.keyRelease(KeyEvent.VK_SHIFT);
		}
	}

	static void taste(int code)
	{
		robot.keyPress(code);
		robot.keyRelease(code);
	}

	// Mausklick direkt an die Komponente (ohne Fenstermanager trifft der Robot nach einem Popup nicht immer)
	static void direktKlick(final Component c, final int maske) throws Exception
	{
		// Only BUTTON3_DOWN_MASK selects the right button; any other mask is sent as a left click.
		final int knopf = maske == InputEvent.BUTTON3_DOWN_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				long t = System.currentTimeMillis();
				// Press and release go straight to the component at x 5 and half its height; only
				// a right-button press carries the popupTrigger flag, and the release never does.
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, maske, 5, c.getHeight() / 2, 1, knopf == MouseEvent.BUTTON3, knopf));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, maske, 5, c.getHeight() / 2, 1, false, knopf));
			}
		});
		warte();
	}

	static void klick(Component c, int maske) throws Exception
	{
		// ohne Fenstermanager meldet ein neues Fenster seine Lage erst spaeter richtig: zielen, bis die Maus ueber c ist
		for(int n = 0; n < 20; n++)
		{
			// Up to 20 tries, 100 ms apart, re-reading the position each time because a newly
			// shown window may report a stale location; after the last try the button is pressed
			// wherever the mouse is.
			Point p = c.getLocationOnScreen();
			robot.mouseMove(p.x + 5, p.y + c.getHeight() / 2);
			robot.waitForIdle();
			if(c.getMousePosition() != null)
				break;
			Thread.sleep(100);
		}
		robot.mousePress(maske);
		robot.mouseRelease(maske);
		warte();
	}

	Component fokus()
	{
		// Focus owner as AWT reports it; null while no window of this application holds the focus.
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	@Test
	public void formularZeigtJedeFeldart() throws Exception
	{
		// Writes a small RTF file and a small HTML file into a fresh temporary directory; the W
		// and H fields receive their paths as text.
		File dir = Files.createTempDirectory("maske").toFile();
		File rtf = new File(dir, "t.rtf");
		Files.write(rtf.toPath(), "{\\rtf1\\ansi\\pard Das ist {\\b RTF}.\\par}".getBytes());
		File html = new File(dir, "t.html");
		Files.write(html.toPath(), "<html><body><p>Ein <b>HTML</b>-Feld</p></body></html>".getBytes());
		EbusMask m = maske(1);
		// A box of 58 by 4 at row 1, column 2, added through __doAddField with box data; it does
		// not count as a field, as the count of 14 below shows.
		assertEquals(0, prog.__doAddField(1, prog, null, new EbusBoxData("12;L", "Person", 0), ' ', 58, 4, 1, 0, 0, "", "", "", "", "", "", "", 1, 2, 0, 0, 0, 0));
		feld(1, 'T', 8, 1, "", "Name:", "", "", "", 2, 3);
		feld(1, 'A', 20, 1, "JGJ", "Meier", "", "&&&&&&&&&&", "", 2, 12);
		feld(1, 'N', 10, 1, "JAJ", "", "", "#####.##", "", 3, 12);
		feld(1, 'E', 10, 1, "JAJ", "01.02.2024", "", "^^.^^.^^^^", "", 4, 12);
		feld(1, 'a', 10, 1, "JAJ", "geheim", "", "", "", 4, 30);
		feld(1, 'C', 10, 1, "JAJ", "Aktiv", "", "", "", 6, 2);
		// Both R fields share the group "anrede", with the values H and F.
		feld(1, 'R', 10, 1, "JAJ", "Herr", "anrede", "", "H", 6, 15);
		feld(1, 'R', 10, 1, "JAJ", "Frau", "anrede", "", "F", 6, 28);
		feld(1, 'M', 12, 1, "JAJ", "Rot;Gruen;Blau", "", "", "", 7, 2);
		Vector v = new Vector();
		v.add("Eins");
		v.add("Zwei");
		// The list field gets its entries through the Vector argument rather than through the
		// text.
		prog.__doAddField(1, null, v, null, 'L', 12, 2, 1, 0, 0, "JAJ", "", "", "", "", "", "", 8, 16, 0, 0, 0, 0);
		feld(1, 'F', 20, 2, "JAJ", "Zeile 1\nZeile 2", "", "", "", 7, 30);
		feld(1, 'W', 20, 2, "JAJ", rtf.getPath(), "", "", "", 10, 2);
		feld(1, 'H', 25, 2, "JAJ", html.getPath(), "", "", "", 10, 30);
		feld(1, 'B', 8, 1, "JAJ", "OK", "", "", "", 12, 2);
		// Type letter X is refused with 6101 and adds no field; the next definition, for mask 7,
		// which was never built, is refused with 6128.
		assertEquals(6101, feld(1, 'X', 8, 1, "JAJ", "", "", "", "", 12, 20));
		assertEquals(6128, feld(7, 'A', 8, 1, "JAJ", "", "", "", "", 12, 20));
		prog.startMaske(1, m, 0);
		warte();

		// The 14 counted fields run from T to B; the box and the two refused definitions are not
		// among them.
		assertEquals(14, m.anzahl_felder);
		Class[] art = {JLabel.class, EbusTextField.class, EbusTextField.class, EbusTextField.class, EbusPasswordField.class, EbusCheckBox.class,
			EbusRadioButton.class, EbusRadioButton.class, EbusComboBox.class, EbusListBox.class, EbusTextArea.class, EbusRTFBrowser.class,
			EbusHtmlBrowser.class, EbusButton.class};
		// Field numbers start at 1 and follow the order of the calls above, so art[i] belongs to
		// field i+1.
		for(int i = 0; i < art.length; i++)
			assertTrue(i + ": " + m.feld(i + 1).feldcomp2.getClass(), art[i].isInstance(m.feld(i + 1).feldcomp2));
		// Lage nach Zeilen und Spalten
		Component a = m.feld(2).tf;
		// Columns and rows count from 1: column 12 gives x = 11 * pixel_spalte + 1, row 2 gives y
		// = 1 * (pixel_zeile + zeilen_abstand) + 1, and a width of 20 columns gives 20 *
		// pixel_spalte + 4.
		assertEquals(11 * prog.pixel_spalte + 1, a.getX());
		assertEquals(prog.pixel_zeile + prog.zeilen_abstand + 1, a.getY());
		assertEquals(20 * prog.pixel_spalte + 4, a.getWidth());
		// The box ends up as the panel's last component, which Swing paints beneath all the
		// others.
		assertTrue(m.panel.getComponent(m.panel.getComponentCount() - 1) instanceof EbusBox);
		// Werte
		assertEquals("MEIER", m.getText(2));
		assertEquals("01.02.2024", m.getText(4));
		assertEquals("geheim", m.getText(5));
		assertEquals("N", m.getText(6));
		assertEquals("Rot", m.getText(9));
		assertTrue(m.feld(12).rtf_browser.getDocument().getText(0, m.feld(12).rtf_browser.getDocument().getLength()).contains("RTF"));
		assertTrue(m.feld(13).html_browser.getDocument().getLength() > 0);
		assertTrue(m.frame.isShowing());
		// Field 1 is a label, so the first field that accepts input is field 2.
		assertEquals(2, m.aktuelles_feld);   // das erste Eingabefeld hat den Fokus
		assertSame(m.feld(2).tf, fokus());
	}

	@Test
	public void tippenNachBildUndRegelnBisZumEnde() throws Exception
	{
		final EbusMask m = maske(2);
		feld(2, 'A', 12, 1, "JGN", "", "", "&&&-&&&", "ABCDEF0123456789", 1, 2);
		feld(2, 'E', 10, 1, "JAJ", "", "", "^^.^^.^^^^", "", 2, 2);
		feld(2, 'N', 10, 1, "JAJ", "", "", "####.##", "", 3, 2);
		feld(2, 'A', 10, 1, "JKJ", "", "", "", "", 4, 2);
		feld(2, 'C', 10, 1, "JAJ", "Ja", "", "", "", 5, 2);
		prog.startMaske(1, m, 0);
		warte();
		// Trace for the picture "&&&-&&&": a and b become A and B, X is dropped and reported, c
		// becomes C, the picture's own '-' is placed, and 1 and 2 fill the remaining places,
		// giving "ABC-12".
		tippe("abXc12");          // Grossschrift, X ist nicht zulaessig, '-' aus dem Bild
		warte();
		assertEquals("ABC-12", m.getText(1));
		assertTrue(m.meldungLabel.getText().startsWith("Zulässige Zeichen:"));
		taste(KeyEvent.VK_TAB);
		// Month 13 makes the date invalid, so Enter keeps the cursor in field 2 and shows the
		// message.
		tippe("31.13.2024");      // ungueltiges Datum: das Feld wird nicht verlassen
		taste(KeyEvent.VK_ENTER);
		warte();
		assertEquals(2, m.aktuelles_feld);
		assertTrue(m.meldungLabel.getText().startsWith("Ungültiges Datum"));
		taste(KeyEvent.VK_HOME);
		// HOME moves to the start and the keys overwrite; the picture allows ten places and two
		// separators, so ".5" is refused and "01.12.2024" remains.
		tippe("01.12.2024.5");    // ueberschreibt; nur zwei Trenner, hoechstens 10 Zeichen
		taste(KeyEvent.VK_DOWN);
		warte();
		assertEquals("01.12.2024", m.getText(2));
		assertEquals(3, m.aktuelles_feld);
		// The picture "####.##" takes four integer digits, so the fifth digit lands after the
		// point, giving "1234.5", and x is refused; UP followed by DOWN leaves the field and comes
		// back before the value is read.
		tippe("12345x");          // Ziffern durch das Bild, x abgewiesen
		taste(KeyEvent.VK_UP);    // zurueck, dann wieder vor
		taste(KeyEvent.VK_DOWN);
		warte();
		assertEquals("1234.5", m.getText(3));
		taste(KeyEvent.VK_DOWN);
		// Field 4 stores lower case, so ABCDE becomes "abcde"; after HOME, x overwrites a, INSERT
		// switches to inserting so y goes in before b, and the second INSERT switches back, giving
		// "xybcde".
		tippe("ABCDE");           // Kleinschrift; Ueberschreiben, dann Einfuegen
		taste(KeyEvent.VK_HOME);
		tippe("x");
		taste(KeyEvent.VK_INSERT);
		tippe("y");
		taste(KeyEvent.VK_INSERT);
		warte();
		assertEquals("xybcde", m.getText(4));
		// Klick in das Check-Feld: es wird gesetzt, der Fokus bleibt im Feld
		klick(m.feld(5).cb, InputEvent.BUTTON1_DOWN_MASK);
		// The click sets the check field to "J".
		assertEquals("J", m.getText(5));
		taste(KeyEvent.VK_TAB);
		taste(KeyEvent.VK_ENTER); // Enter im letzten Feld beendet die Eingabe
		// The monitor is held while so.wait is checked, so a notify that comes after the check
		// cannot be missed; the wait lasts at most 5 s.
		synchronized(so)
		{
			if(so.wait)
				so.wait(5000);
		}
		assertFalse(so.wait);
		// Enter in the last field ends the mask with returnCode 5, and the typed values are kept
		// in aktueller_wert.
		assertEquals(5, so.returnCode);
		assertEquals("xybcde", m.feld(4).aktueller_wert);
		assertEquals("01.12.2024", m.feld(2).aktueller_wert);
		assertEquals(0, prog.getWindowTiefe());

		// Esc beendet mit 0; startMaske(0, ...) wartet darauf
		final EbusMask m2 = maske(3);
		// m2 was built by maske(3), so from here on so refers to its sync object.
		feld(3, 'A', 10, 1, "JAJ", "", "", "", "", 1, 2);
		// startMaske with 0 blocks this thread until the mask ends, so the keys come from a second
		// thread after a one-second pause that lets the window open; exceptions there are dropped
		// and show up only as failing asserts.
		new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(1000);
					tippe("ab");
					taste(KeyEvent.VK_ESCAPE);
				}
				catch(Exception e)
				{
				}
			}
		}.start();
		prog.startMaske(0, m2, 0);
		// Esc ends the mask with 0 but keeps the value typed so far.
		assertEquals(0, so.returnCode);
		assertEquals("ab", m2.feld(1).aktueller_wert);
	}

	@Test
	public void addFieldModus3und4() throws Exception
	{
		EbusMask m = maske(4);
		prog.startMaske(1, m, 0);
		warte();
		// An empty mask gets a frame narrower than its 60 columns.
		assertTrue(m.frame.getWidth() < 60 * prog.pixel_spalte);   // leer: schmal
		// 9 characters plus 20 spaces make 29, so "E2001" + "00" + rest is 36 characters long, and
		// the picture follows it.
		String rest = "NN JNAJ N" + "                    ";   // Stellen 7 bis 35
		// Modus 3: freies Alpha-Feld, Modus 4: freies numerisches Feld (Stellen 5-6: Nachkommastellen)
		EbusAddField af = new EbusAddField(prog, 4, prog, ".", "E2001" + "00" + rest + "&&&&&&", 3, 0, 0, "", 2, 3);
		// pruefen only checks the definition; feldErzeugen then adds the field to mask 4, where it
		// becomes field 1.
		assertEquals(0, af.pruefen());
		assertEquals(0, af.feldErzeugen());
		// Mode 4 with "02" for two decimal places; the first character of rest is replaced by J.
		af = new EbusAddField(prog, 4, null, ".", "E1001" + "02" + "J" + rest.substring(1) + "####.##", 4, 0, 0, "", 3, 3);
		assertEquals(0, af.pruefen());
		assertEquals(0, af.feldErzeugen());
		// pruefen2 reads a definition split by the given separator, here "|", instead of one with
		// fixed positions; its last part, G, ends up in gross_klein.
		af = new EbusAddField(prog, 4, null, ".", "|", "F|||12|1|&&&&||||G", 3, 0, 0, "", 4, 3);
		assertEquals(0, af.pruefen2());
		assertEquals(0, af.feldErzeugen());
		// Polls with warte() up to 40 times until the first added field owns the focus.
		for(int n = 0; n < 40 && !m.feld(1).tf.isFocusOwner(); n++)
			warte();
		assertSame(m.feld(1).tf, fokus());   // das erste hinzugefuegte Feld hat den Fokus, das Fenster ist gewachsen
		// Adding the fields has widened the frame to at least 60 columns.
		assertTrue(m.frame.getWidth() >= 60 * prog.pixel_spalte);
		assertEquals(3, m.anzahl_felder);
		assertEquals('A', m.feld(1).typ);
		assertEquals('N', m.feld(2).typ);
		assertEquals('G', m.feld(3).gross_klein);
		// Field 2 sits in row 3, so y = 2 * (pixel_zeile + zeilen_abstand) + 1.
		assertEquals(2 * (prog.pixel_zeile + prog.zeilen_abstand) + 1, m.feld(2).tf.getY());

		// ungueltige Definitionen: Fehlercode, kein Feld
		assertEquals(6117, new EbusAddField(prog, 4, null, ".", "E20", 3, 0, 0, "", 5, 3).pruefen());
		// Each definition below differs in one part from the first accepted one and is only
		// checked, never created; a '#' picture in mode 3 and a '&' picture in mode 4 both give
		// 6126.
		assertEquals(6101, new EbusAddField(prog, 4, null, ".", "X2001" + "00" + rest + "&&", 3, 0, 0, "", 5, 3).pruefen());
		assertEquals(6102, new EbusAddField(prog, 4, null, ".", "E0001" + "00" + rest + "&&", 3, 0, 0, "", 5, 3).pruefen());
		assertEquals(6103, new EbusAddField(prog, 4, null, ".", "E2000" + "00" + rest + "&&", 3, 0, 0, "", 5, 3).pruefen());
		assertEquals(6126, new EbusAddField(prog, 4, null, ".", "E2001" + "00" + rest + "##", 3, 0, 0, "", 5, 3).pruefen());
		assertEquals(6126, new EbusAddField(prog, 4, null, ".", "E2001" + "00" + "J" + rest.substring(1) + "&&", 4, 0, 0, "", 5, 3).pruefen());
		assertEquals(6105, new EbusAddField(prog, 4, null, ".", "E2001" + "05" + "J" + rest.substring(1) + "##.#", 4, 0, 0, "", 5, 3).pruefen());
		assertEquals(6107, new EbusAddField(prog, 4, null, ".", "E2001" + "01" + "J" + rest.substring(1) + "#.#.#", 4, 0, 0, "", 5, 3).pruefen());
		assertEquals(6108, new EbusAddField(prog, 4, null, ".", "E2001" + "00" + "X" + rest.substring(1) + "##", 4, 0, 0, "", 5, 3).pruefen());
		assertEquals(6113, new EbusAddField(prog, 4, null, ".", "E2001" + "00" + "NN JNXJ N" + rest.substring(9) + "&&", 3, 0, 0, "", 5, 3).pruefen());
		// In the separated form, an empty separator gives 6129 and ";" gives 6135, while "|" goes
		// on to check the parts: type Q, an R field with a one-place picture and an empty picture
		// are each refused.
		assertEquals(6129, new EbusAddField(prog, 4, null, ".", "", "F;;;12;1;&&&&", 3, 0, 0, "", 5, 3).pruefen2());
		assertEquals(6135, new EbusAddField(prog, 4, null, ".", ";", "F;;;12;1;&&&&", 3, 0, 0, "", 5, 3).pruefen2());
		assertEquals(6101, new EbusAddField(prog, 4, null, ".", "|", "Q|||12|1|&&&&", 3, 0, 0, "", 5, 3).pruefen2());
		assertEquals(6133, new EbusAddField(prog, 4, null, ".", "|", "R|||12|1|&", 3, 0, 0, "", 5, 3).pruefen2());
		assertEquals(6127, new EbusAddField(prog, 4, null, ".", "|", "F|||12|1|", 3, 0, 0, "", 5, 3).pruefen2());
		// Definition ohne Feldtext (genau 36 Zeichen): mit Komma als Dezimalzeichen wie mit Punkt, Ankreuzfeld ohne Text
		assertEquals(0, new EbusAddField(prog, 4, null, ",", "E2001" + "00" + rest, 3, 0, 0, "", 5, 3).pruefen());
		assertEquals(0, new EbusAddField(prog, 4, null, ",", "C0201" + "00" + rest, 3, 0, 0, "", 5, 3).pruefen());
		// eine Maske, die es nicht gibt
		af = new EbusAddField(prog, 99, null, ".", "E2001" + "00" + rest + "&&", 3, 0, 0, "", 5, 3);
		// Mask 99 does not exist: the definition passes pruefen, but feldErzeugen returns 6128 and
		// mask 4 keeps its 3 fields.
		assertEquals(0, af.pruefen());
		assertEquals(6128, af.feldErzeugen());
		assertEquals(3, m.anzahl_felder);
	}

	@Test
	public void fensterstapelUndFokus() throws Exception
	{
		EbusMask m = maske(5);
		feld(5, 'A', 10, 1, "JAJ", "", "", "", "", 1, 2);
		prog.startMaske(1, m, 0);
		warte();
		// The depth counts windows above the main window: one mask gives 1, and the main window
		// itself has depth 0.
		assertEquals(1, prog.getWindowTiefe());
		assertSame(m.ebusWindow, prog.getAktWindow());
		assertSame(m.ebusWindow, prog.mainEbusWindow.child_window);
		assertEquals(0, prog.getWindowTiefe(prog.mainEbusWindow));
		assertTrue(m.frame.isFocused());
		// Klick in das untere Fenster: der Fokus geht zurueck an das obere
		Point p = prog.mainframe_Panel.getLocationOnScreen();
		// A click at the top-left corner of the main panel must not take the focus away from the
		// open mask.
		robot.mouseMove(p.x + 3, p.y + 3);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		warte();
		// Extra pause so the focus has time to move back after the click.
		Thread.sleep(300);
		assertTrue(m.frame.isFocused());
		assertSame(m.feld(1).tf, fokus());
		// ein zweites Fenster ueber dem ersten
		EbusMask m2 = maske(6);
		feld(6, 'A', 10, 1, "JAJ", "", "", "", "", 1, 2);
		prog.startMaske(1, m2, 0);
		warte();
		// The second mask's window takes the first one as its parent, giving depth 2.
		assertEquals(2, prog.getWindowTiefe());
		assertSame(m.ebusWindow, m2.ebusWindow.parent_window);
		assertTrue(m2.frame.isFocused());
		// Schliessen des oberen Fensters gibt den Fokus an das darunter
		taste(KeyEvent.VK_ESCAPE);
		// Esc closes the top mask; its parent's child_window is cleared and the focus returns to
		// the parent.
		warte();
		assertEquals(1, prog.getWindowTiefe());
		assertNull(m.ebusWindow.child_window);
		assertTrue(m.frame.isFocused());
		// mit einer Steuertiefe von 1 behaelt das Hauptfenster den Fokus
		prog.eb_check_depth = 1;
		prog.mainframe.toFront();
		prog.mainframe.requestFocus();
		warte();
		Thread.sleep(300);
		assertTrue(prog.mainframe.isFocused());
	}

	@Test
	public void standardPopupAufTextUndHtmlFeldern() throws Exception
	{
		EbusMask m = maske(7);
		feld(7, 'A', 12, 1, "JAJ", "Hallo", "", "", "", 1, 2);
		feld(7, 'H', 20, 3, "JAJ", "<html><body>Text im HTML</body></html>", "", "", "", 2, 2);
		prog.startMaske(1, m, 0);
		JTextField tf = m.feld(1).tf;
		// Polls until field 1 is current and owns the focus, so the right-click reaches the
		// focused field.
		for(int n = 0; n < 40 && (m.aktuelles_feld != 1 || !tf.isFocusOwner()); n++)
			warte();
		direktKlick(tf, InputEvent.BUTTON3_DOWN_MASK);
		JPopupMenu pm = popup();
		// The standard popup of a text field lists its five items in this order.
		assertEquals("[Ausschneiden, Kopieren, Löschen, Einfügen, Alles markieren]", texte(pm));
		waehle(pm, "Alles markieren");
		assertEquals("Hallo", tf.getSelectedText());
		direktKlick(tf, InputEvent.BUTTON3_DOWN_MASK);
		// The right-click leaves the selection in place, so Kopieren is enabled.
		assertEquals("Hallo", tf.getSelectedText());
		pm = popup();
		assertTrue(element(pm, "Kopieren").isEnabled());
		waehle(pm, "Kopieren");
		// Kopieren puts the selected text on the system clipboard.
		assertEquals("Hallo", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		direktKlick(tf, InputEvent.BUTTON3_DOWN_MASK);
		waehle(popup(), "Löschen");
		assertEquals("", m.getText(1));
		// HTML-Feld: erst anspringen, dann nur Kopieren und Alles markieren
		direktKlick(m.feld(2).html_browser, InputEvent.BUTTON1_DOWN_MASK);
		// A left click first makes the HTML field current; the right-click that follows shows its
		// popup with only two items.
		assertEquals(2, m.aktuelles_feld);
		direktKlick(m.feld(2).html_browser, InputEvent.BUTTON3_DOWN_MASK);
		pm = popup();
		assertEquals("[Kopieren, Alles markieren]", texte(pm));
		waehle(pm, "Alles markieren");
		assertTrue(m.feld(2).html_browser.getSelectedText().contains("Text im HTML"));
	}

	JPopupMenu popup() throws Exception
	{
		// Up to 30 rounds of warte(), each scanning every component of every window for a showing
		// JPopupMenu; the test fails if none appears.
		for(int n = 0; n < 30; n++)
		{
			warte();
			for(Window w : Window.getWindows())
				for(Component c : allComps(w))
					if(c instanceof JPopupMenu && c.isShowing())
						return (JPopupMenu)c;
		}
		fail("kein Popup");
		return null;
	}

	static Component[] allComps(Container c)
	{
		// Depth-first list of all components below c, not including c itself.
		Vector v = new Vector();
		sammeln(c, v);
		return (Component[])v.toArray(new Component[0]);
	}

	static void sammeln(Container c, Vector v)
	{
		for(Component k : c.getComponents())
		{
			v.add(k);
			if(k instanceof Container)
				sammeln((Container)k, v);
		}
	}

	static String texte(JPopupMenu pm)
	{
		// Item texts in menu order, formatted by Vector.toString as "[a, b]".
		Vector v = new Vector();
		for(Component c : pm.getComponents())
			if(c instanceof JMenuItem)
				v.add(((JMenuItem)c).getText());
		return v.toString();
	}

	static void waehle(JPopupMenu pm, String text) throws Exception
	{
		// Throws NullPointerException when no item has the given text; the popup is hidden
		// explicitly after the click.
		element(pm, text).doClick();
		pm.setVisible(false);
		warte();
	}

	static JMenuItem element(JPopupMenu pm, String text)
	{
		// Returns the first item whose text equals text, or null.
		for(Component c : pm.getComponents())
			if(c instanceof JMenuItem && ((JMenuItem)c).getText().equals(text))
				return (JMenuItem)c;
		return null;
	}

	@Test
	public void blinkendesFeldUndPrintAufDenBildschirm() throws Exception
	{
		EbusMask m = maske(8);
		feld(8, 'A', 12, 1, "JAJ", "Blinken", "", "", "", 1, 2);
		prog.startMaske(1, m, 0);
		warte();
		// Blinking switches the foreground between the background colour and the original text
		// colour.
		m.setBlink(1, true);
		JTextField tf = m.feld(1).tf;
		Color text = tf.getForeground();
		boolean aus = false, an = false;
		// Polls for at most about 2 s: it first waits for the off phase, with the foreground equal
		// to the background, and then for the original colour to return.
		for(int i = 0; i < 40 && !(aus && an); i++)
		{
			Thread.sleep(50);
			if(tf.getForeground().equals(tf.getBackground()))
				aus = true;
			else if(aus && tf.getForeground().equals(text))
				an = true;
		}
		assertTrue(aus && an);
		m.setBlink(1, false);

		// PRINT: Zeilen in das aktive Fenster am Textcursor
		EbusWindow w = prog.getAktWindow();
		assertSame(m.ebusWindow, w);
		// cursx and cursy are the pixel position of the text cursor in the active window.
		int y0 = w.cursy;
		assertEquals(0, prog.__print(0, null, "WWWWWWWW", 0, 0));
		// Eight characters move cursx from 1 to 1 + 8 times the width of "W".
		assertEquals(1 + 8 * prog.fontMetrics.stringWidth("W"), w.cursx);
		Point p = m.panel.getLocationOnScreen();
		// Captures from the screen the row starting at y0, eight columns wide; more than 20 dark
		// pixels show that the text was painted.
		Rectangle r = new Rectangle(p.x + 1, p.y + y0, 8 * prog.pixel_spalte, prog.pixel_zeile);
		assertTrue(dunklePunkte(robot.createScreenCapture(r)) > 20);
		// This call moves the cursor back to cursx 1 and one row down, by pixel_zeile +
		// zeilen_abstand + 1.
		assertEquals(0, prog.__print(0, null, "", 1, 0));
		assertEquals(1, w.cursx);
		assertEquals(y0 + prog.pixel_zeile + prog.zeilen_abstand + 1, w.cursy);
	}

	static int dunklePunkte(java.awt.image.BufferedImage b)
	{
		// Counts the pixels whose lowest byte, the blue component of getRGB's ARGB value, is below
		// 80.
		int n = 0;
		for(int x = 0; x < b.getWidth(); x++)
			for(int y = 0; y < b.getHeight(); y++)
				if((b.getRGB(x, y) & 0xff) < 80)
					n++;
		return n;
	}
}
