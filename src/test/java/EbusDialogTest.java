/*
 * These tests run the program's Swing dialogs, menus, icons, tree view and editor as a user would,
 * by sending real keystrokes and mouse clicks through java.awt.Robot and then reading pixels,
 * fields and files. start opens a single main window under the green Metal theme once for the
 * whole class, and every test works against it through the shared static prog and robot. Each
 * component is built on the event thread through edt, driven with tippe, tasten, maus and klick,
 * and then checked with pixel, bis and fokus. Because the main window is shared, a test that adds
 * a toolbar, a bar or a window removes it again so the next test starts from the same screen.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.*;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
* Dialoge, Menues, Icons, Baumansicht und Editor: ein Programm oeffnet sie im gruenen Metal-Thema,
* der Benutzer tippt und klickt (java.awt.Robot unter Xvfb), das Programm liest die Ergebnisse.
*/
public class EbusDialogTest
{
	// Hauptprogramm: jedes Macro merkt sich seine Nummer und gibt sie als eb_key zurueck
	public static class Prog extends EbusMain
	{
		/**
		 * Written on the event thread when a menu item fires and read by the test thread inside
		 * bis polls, so it is volatile. The value -1 means no macro has run, and the popup test
		 * sets it back to -1 before its checks.
		 */
		volatile int macro = -1;

		/**
		 * Returns the macro number as eb_key, so a popup or menu result can be checked against the
		 * number given to eintrag, for example 4 for the paste entry.
		 */
		public EbusMacroRetcode starteMacro(int nr, EbusMacroData data)
		{
			macro = nr;
			EbusMacroRetcode rc = new EbusMacroRetcode();
			rc.eb_key = nr;
			return rc;
		}
	}

	static Prog prog;
	static Robot robot;
	static File tmp;
	static String rot, gruen;

	@BeforeClass
	public static void start() throws Exception
	{
		// Every file a test creates goes under this directory, and ende deletes it.
		tmp = Files.createTempDirectory("ebusdialog").toFile();
		// Set before Prog is built, so the ini file that the program writes lands in the temporary
		// directory; the directory-chooser test reads it from there.
		System.setProperty("ebus.ini", new File(tmp, "ebus.ini").getPath());
		rot = bild("rot.gif", Color.red);
		gruen = bild("gruen.gif", Color.green);
		prog = new Prog();
		// The theme must be set before the look and feel is installed, because Metal picks up the
		// current theme when it is installed. The main window has to exist before any test runs.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					MetalLookAndFeel.setCurrentTheme(new EbusMetalThemeGreen());
					UIManager.setLookAndFeel(new MetalLookAndFeel());
				}
				catch(Exception e)
				{
					throw new RuntimeException(e);
				}
				prog.hauptfensterOeffnen();
			}
		});
		robot = new Robot();
		// Adds a 15 ms pause after every robot event, so the event queue keeps up with the typing.
		robot.setAutoDelay(15);
		warte();
	}

	@AfterClass
	public static void ende() throws Exception
	{
		// Sorts paths by length, longest first, so each file or subfolder is deleted before its
		// parent folder; File.delete fails on a folder that is not empty. For example,
		// verz/alpha/innen goes before verz/alpha.
		for(File f : Files.walk(tmp.toPath()).map(p -> p.toFile()).sorted((a, b) -> b.getPath().length() - a.getPath().length()).toArray(File[]::new))
			f.delete();
	}

	/**
	 * Writes a solid 16x16 GIF and returns its path. The pixel checks then expect exactly 0xff0000
	 * or 0x00ff00 where the image is drawn.
	 */
	static String bild(String name, Color c) throws Exception
	{
		BufferedImage bi = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics g = bi.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 16, 16);
		File f = new File(tmp, name);
		ImageIO.write(bi, "gif", f);
		return f.getPath();
	}

	static void warte() throws Exception
	{
		robot.waitForIdle();
		Thread.sleep(150);
		// The second wait catches repaints and events that were queued during the sleep.
		robot.waitForIdle();
	}

	static void edt(Runnable r) throws Exception
	{
		// Runs synchronously on the event thread, then lets the screen settle before the test
		// samples it.
		SwingUtilities.invokeAndWait(r);
		warte();
	}

	static void tippe(String s) throws Exception
	{
		for(char c : s.toCharArray())
		{
			// Uppercase letters and '_' need Shift; '_' is sent as Shift plus minus, as on a US
			// layout.
			boolean shift = Character.isUpperCase(c) || c == '_';
			// '/' and newline get explicit key codes; every other character is mapped through
			// getExtendedKeyCodeForChar.
			int code = c == '_' ? KeyEvent.VK_MINUS : c == '/' ? KeyEvent.VK_SLASH : c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
			if(shift)
				robot.keyPress(KeyEvent.VK_SHIFT);
			robot.keyPress(code);
			robot.keyRelease(code);
			if(shift)
				robot.keyRelease(KeyEvent.VK_SHIFT);
		}
		warte();
	}

	static void tasten(int... codes) throws Exception
	{
		for(int code : codes)
		{
			robot.keyPress(code);
			robot.keyRelease(code);
		}
		warte();
	}

	static void maus(Component c, int x, int y) throws Exception
	{
		// x and y are relative to the component's top-left corner on screen.
		Point p = c.getLocationOnScreen();
		robot.mouseMove(p.x + x, p.y + y);
		warte();
	}

	static void klick(Component c) throws Exception
	{
		maus(c, c.getWidth() / 2, c.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		warte();
	}

	static int pixel(Component c, int x, int y)
	{
		Point p = c.getLocationOnScreen();
		// Drops the alpha byte so the result compares directly with 0xRRGGBB constants.
		return robot.getPixelColor(p.x + x, p.y + y).getRGB() & 0xffffff;
	}

	// wartet (hoechstens 5 s), bis der Punkt die Farbe hat, und liefert die Farbe des Punkts
	static int pixel(Component c, int x, int y, int farbe) throws Exception
	{
		// The colour is read again after the wait, so on a timeout the assertion reports the
		// colour actually seen.
		bis(() -> pixel(c, x, y) == farbe);
		return pixel(c, x, y);
	}

	// wartet, bis die Bedingung gilt, hoechstens 5 s
	static void bis(java.util.function.BooleanSupplier b) throws Exception
	{
		// Gives up silently after 100 x 50 ms, which is 5 s; the assertion that follows reports
		// the failure.
		for(int i = 0; i < 100 && !b.getAsBoolean(); i++)
			Thread.sleep(50);
	}

	static Component fokus()
	{
		// Can be null while no window of this application has keyboard focus.
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	@Test
	public void verzeichnisAuswahlZeigtDenBaumUndMerktSichDieGroesse() throws Exception
	{
		File d = new File(tmp, "verz");
		new File(d, "alpha/innen").mkdirs();
		new File(d, "beta").mkdirs();
		final EbusDirectoryChooser[] dc = new EbusDirectoryChooser[1];
		// The chooser opens at 50,50 with size 420x360, and these are the values later expected in
		// the ini file.
		edt(() -> dc[0] = new EbusDirectoryChooser(prog, "Verzeichnis", d.getPath(), 50, 50, 420, 360, true, false));
		// Keys are sent only once the tree has a selection and the focus, otherwise they would go
		// elsewhere.
		bis(() -> dc[0].getSelectedDirectory() != null && dc[0].hasFocus());
		assertEquals(d.getPath(), dc[0].getSelectedDirectory().getPath());  // am Vorgabepfad geoeffnet
		tasten(KeyEvent.VK_RIGHT);  // aufklappen: die Ordner werden beim Oeffnen geladen
		// The children of the expanded row appear at the next rows: alpha at zeile + 1 and beta at
		// zeile + 2.
		int zeile = dc[0].getMinSelectionRow();
		bis(() -> dc[0].getRowCount() > zeile + 2);
		warte();
		assertEquals("alpha", dc[0].getPathForRow(zeile + 1).getLastPathComponent().toString());
		assertEquals("beta", dc[0].getPathForRow(zeile + 2).getLastPathComponent().toString());
		// DOWN moves to alpha and ENTER confirms, which gives retcode 1 and alpha's path in
		// retdatei.
		tasten(KeyEvent.VK_DOWN, KeyEvent.VK_ENTER);
		assertTrue(dc[0].beendet);
		assertEquals(1, dc[0].retcode);
		assertEquals(new File(d, "alpha").getPath(), dc[0].retdatei);
		String ini = new String(Files.readAllBytes(new File(tmp, "ebus.ini").toPath()));
		assertTrue(ini, ini.contains("directorychooser_width=420") && ini.contains("directorychooser_height=360"));

		// OK ohne gewaehltes Verzeichnis: der Dialog bleibt offen; Abbrechen gibt 0
		edt(() -> dc[0] = new EbusDirectoryChooser(prog, "Verzeichnis", d.getPath(), 50, 50, 420, 360, true, false));
		edt(() -> dc[0].clearSelection());
		// The dialog's second content component is taken as the button row, with OK at index 0 and
		// Cancel at index 1.
		final Container knoepfe = (Container)((JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, dc[0])).getContentPane().getComponent(1);
		edt(() -> ((JButton)knoepfe.getComponent(0)).doClick());
		assertFalse(dc[0].beendet);
		edt(() -> ((JButton)knoepfe.getComponent(1)).doClick());
		assertTrue(dc[0].beendet);
		assertEquals(0, dc[0].retcode);
	}

	@Test
	public void dateiFilterMitSternFragezeichenUndModus() throws Exception
	{
		File d = new File(tmp, "filter");
		// A folder with a .txt name, so the modes can tell folders from files.
		new File(d, "ordner.txt").mkdirs();
		for(String n : new String[] {"a.b.txt", "b.txt", "GROSS.TXT", "rep.dat", "txt"})
			new File(d, n).createNewFile();
		// In mode 0, folders and files both match; GROSS.TXT fails the case-sensitive match and
		// "txt" has no dot.
		assertEquals("[a.b.txt, b.txt, ordner.txt]", liste(d, "*.txt", 0));  // * sucht weiter (a.b.txt)
		assertEquals("[a.b.txt, b.txt]", liste(d, "*.txt", 1));              // ohne Verzeichnisse
		assertEquals("[ordner.txt]", liste(d, "*.txt", 2));                  // ohne Dateien
		// '?' stands for exactly one character, so b.txt matches and a.b.txt does not.
		assertEquals("[b.txt]", liste(d, "?.txt", 0));
		assertEquals("[a.b.txt]", liste(d, "*.*.*", 0));
		assertEquals("[rep.dat]", liste(d, "r*p*", 0));
		prog.ist_windows = true;  // unter Windows ohne Gross-/Kleinschreibung
		try
		{
			assertEquals("[GROSS.TXT, a.b.txt, b.txt]", liste(d, "*.Txt", 1));
		}
		finally
		{
			// Reset in finally, so later filter tests are case-sensitive again even if an
			// assertion fails.
			prog.ist_windows = false;
		}
	}

	static String liste(File d, String muster, int modus)
	{
		String[] l = d.list(new EbusFileFilter(muster, modus, prog));
		// File.list gives no fixed order, so the names are sorted before comparing.
		Arrays.sort(l);
		return Arrays.toString(l);
	}

	// Zeigt den modalen Dialog, drueckt die Tasten (ohne Tasten: klickt Knopf nr) und liefert den returnCode
	int stv(final Object dialog, int nr, int... tasten) throws Exception
	{
		// Uses invokeLater because showing a modal dialog blocks its caller until it closes;
		// invokeAndWait would block this test thread.
		SwingUtilities.invokeLater(() -> {
			if(dialog instanceof EbusStvDialog)
				((EbusStvDialog)dialog).start();
			else
				((EbusStvDialog2)dialog).start();
		});
		JDialog jd;
		// Polls with no time limit until start has stored the dialog and it is on screen.
		while((jd = dialog instanceof EbusStvDialog ? ((EbusStvDialog)dialog).dialog : ((EbusStvDialog2)dialog).dialog) == null || !jd.isShowing())
			Thread.sleep(50);
		// Waits up to 40 x 50 ms, which is 2 s, for focus to move into the dialog, so keys reach
		// its buttons.
		for(int i = 0; i < 40 && (fokus() == null || SwingUtilities.getWindowAncestor(fokus()) != jd); i++)
			Thread.sleep(50);  // bis der erste Knopf den Fokus hat
		warte();
		assertTrue(jd.isModal());
		assertSame(prog.mainframe, jd.getOwner());  // ueber dem obersten Fenster
		if(tasten.length == 0)
			klick(jd.getContentPane().getComponent(nr - 1));
		else
			tasten(tasten);
		// Pressing a key or button must already have disposed of the dialog.
		assertFalse(jd.isDisplayable());
		return dialog instanceof EbusStvDialog ? ((EbusStvDialog)dialog).returnCode : ((EbusStvDialog2)dialog).returnCode;
	}

	@Test
	public void stammdatenModusUndJaNeinAbbrechen() throws Exception
	{
		// The keys 3, A and E return 3, 4 and 1, and Escape returns 0.
		assertEquals(3, stv(new EbusStvDialog(prog), 0, KeyEvent.VK_3));
		assertEquals(4, stv(new EbusStvDialog(prog), 0, KeyEvent.VK_A));
		assertEquals(1, stv(new EbusStvDialog(prog), 0, KeyEvent.VK_E));
		assertEquals(0, stv(new EbusStvDialog(prog), 0, KeyEvent.VK_ESCAPE));
		assertEquals(3, stv(new EbusStvDialog(prog), 0, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER));
		assertEquals(0, stv(new EbusStvDialog(prog), 0, KeyEvent.VK_LEFT, KeyEvent.VK_ENTER));
		assertEquals(2, stv(new EbusStvDialog(prog), 2));
		assertEquals(1, stv(new EbusStvDialog2(prog, "Speichern?"), 0, KeyEvent.VK_J));
		assertEquals(2, stv(new EbusStvDialog2(prog, "Speichern?"), 0, KeyEvent.VK_2));
		assertEquals(0, stv(new EbusStvDialog2(prog, "Speichern?"), 0, KeyEvent.VK_ESCAPE));
		assertEquals(0, stv(new EbusStvDialog2(prog, "Speichern?"), 0, KeyEvent.VK_LEFT, KeyEvent.VK_ENTER));
		assertEquals(1, stv(new EbusStvDialog2(prog, "Speichern?"), 1));
	}
	@Test
	public void iconGrauBisZurMausMitTooltipUndUmschaltmodus() throws Exception
	{
		// With icon type 2, icons show in grey until the mouse is over them.
		prog.eb_icon_type = 2;
		prog.eb_tooltip_delay = 600;
		final EbusIcon[] ic = new EbusIcon[2];
		final JToolBar[] tb = new JToolBar[1];
		edt(() -> {
			ic[0] = new EbusIcon(1, EbusImage.getImageIcon(prog, rot, false, false, false), prog, rot, "Speichern");
			ic[1] = new EbusIcon(2, EbusImage.getImageIcon(prog, gruen, false, false, false), prog, gruen, "");
			ic[1].addActionListener(e -> ic[1].action());
			tb[0] = new JToolBar();
			tb[0].setRollover(true);
			tb[0].add(ic[0]);
			tb[0].add(ic[1]);
			prog.mainframe.getContentPane().add(tb[0], BorderLayout.NORTH);
			prog.mainframe.validate();
		});
		int x = ic[0].getWidth() / 2, y = ic[0].getHeight() / 2;
		// Red grey-scaled with weight 0.30 gives 0.30 x 255 = 76.5, which becomes 76 = 0x4c in
		// each channel.
		assertEquals(0x4c4c4c, pixel(ic[0], x, y, 0x4c4c4c));  // grau (0.30 * 255)
		maus(ic[0], x, y);
		assertEquals(0xff0000, pixel(ic[0], x, y, 0xff0000));  // unter der Maus das Bild in Farbe
		assertTrue(prog.mouse_in_icon);
		int tipFarbe = UIManager.getColor("ToolTip.background").getRGB() & 0xffffff;
		assertEquals(0x99cc99, tipFarbe);  // das gruene Thema
		// Sampled 6 px below the icon right after hovering; with a 600 ms delay the tooltip must
		// not be there yet.
		assertNotEquals(tipFarbe, pixel(ic[0], 8, ic[0].getHeight() + 6));  // der Tooltip erst nach eb_tooltip_delay
		assertEquals(tipFarbe, pixel(ic[0], 8, ic[0].getHeight() + 6, tipFarbe));
		maus(prog.mainframe_Panel, 200, 100);
		assertFalse(prog.mouse_in_icon);

		// Umschaltmodus: gedrueckt bleibt gedrueckt, bis zum naechsten Klick
		edt(() -> ic[1].setIconmode(2));
		// In toggle mode the first click leaves pressed false, and the second sets it and keeps it
		// after the mouse leaves.
		klick(ic[1]);
		assertFalse(ic[1].pressed);
		klick(ic[1]);
		maus(prog.mainframe_Panel, 200, 100);
		assertTrue(ic[1].pressed);
		assertEquals(new Color(128, 128, 128), ic[1].getBackground());
		// Removes the toolbar and restores icon type 0, so later tests see plain icons.
		edt(() -> {
			prog.mainframe.getContentPane().remove(tb[0]);
			prog.mainframe.validate();
		});
		prog.eb_icon_type = 0;
	}

	@Test
	public void fortschrittsbalkenAnZeileUndSpalte() throws Exception
	{
		final EbusProgressBar[] pb = new EbusProgressBar[1];
		edt(() -> pb[0] = new EbusProgressBar(prog, 3, 5, 30, 40, 1, 9, prog.mainframe_Panel));
		// Row 3 and column 5 count from 1, so x is 4 x pixel_spalte + 1 and y is 2 x (pixel_zeile
		// + zeilen_abstand) + 1. The width is 30 columns and the height is one line.
		assertEquals(new Rectangle(4 * prog.pixel_spalte + 1, 2 * (prog.pixel_zeile + prog.zeilen_abstand) + 1, 30 * prog.pixel_spalte, prog.pixel_zeile), pb[0].getBounds());
		// x = 20 lies in the filled 40 % of the bar, while the point near the right edge is
		// unfilled background.
		assertEquals(0xff0000, pixel(pb[0], 20, 3, 0xff0000));  // Vordergrund: color[ebusColor[9].v]
		assertEquals(0xffffff, pixel(pb[0], pb[0].getWidth() - 4, 3, 0xffffff));  // Hintergrund: color[ebusColor[1].v]
		assertEquals("40%", pb[0].getString());
		edt(() -> {
			prog.mainframe_Panel.remove(pb[0]);
			prog.mainframe_Panel.repaint();
		});
	}

	@Test
	public void menueleisteUndPopupMenue() throws Exception
	{
		final EbusMenu menu = new EbusMenu(prog);
		final Object[] m = new Object[4];
		final JPopupMenu pm = new JPopupMenu();
		edt(() -> {
			m[0] = menu.menue("Datei", rot);
			m[1] = menu.eintrag((EbusJMenu)m[0], "Öffnen", gruen, 7);
			m[2] = menu.eintrag(pm, "Kopieren", "", 3);
			m[3] = menu.eintrag(pm, "Einfügen", gruen, 4);
		});
		assertNotNull(((EbusJMenu)m[0]).getIcon());
		assertNotNull(((EbusMenuItem)m[1]).getIcon());
		// The main window needs focus before the menu bar reacts to the click.
		klick(prog.mainframe_Panel);  // das Hauptfenster hat den Fokus, bevor das Menue aufgeht
		bis(() -> prog.mainframe.isFocused() && ((Component)m[0]).isShowing());
		klick((Component)m[0]);
		bis(() -> prog.menue_ist_aktiv && ((Component)m[1]).isShowing());
		assertTrue(prog.menue_ist_aktiv);
		// Clicking the item calls starteMacro(7) and clears menue_ist_aktiv.
		klick((Component)m[1]);
		bis(() -> prog.macro == 7);
		assertEquals(7, prog.macro);
		assertFalse(prog.menue_ist_aktiv);

		// Popup: waehrend es offen ist, ist popup_aktiv gesetzt; Esc weckt das Programm mit dem Standard-Ergebnis
		final EbusMacroRetcode[] rc = new EbusMacroRetcode[1];
		prog.macro = -1;
		for(int i = 0; i < 2; i++)
		{
			rc[0] = null;
			// popup blocks until the popup closes, so it runs on its own thread while the robot
			// closes it.
			Thread t = new Thread(() -> {
				try
				{
					rc[0] = menu.popup(pm, prog.mainframe_Panel, 30, 30);
				}
				catch(Exception e)
				{
					throw new RuntimeException(e);
				}
			});
			t.start();
			bis(() -> prog.popup_aktiv && ((Component)m[3]).isShowing());
			warte();
			assertTrue(prog.popup_aktiv);
			// On pass 0, Escape gives eb_key 0 and runs no macro, leaving macro at -1; on pass 1,
			// clicking Einfügen gives 4.
			if(i == 0)
				tasten(KeyEvent.VK_ESCAPE);
			else
				klick((Component)m[3]);
			// Bounded, so a popup that never returns cannot hang the test.
			t.join(2000);
			assertFalse(prog.popup_aktiv);
			assertEquals(i == 0 ? 0 : 4, rc[0].eb_key);
			assertEquals(i == 0 ? -1 : 4, prog.macro);
		}
	}

	@Test
	public void baumansichtMitBildernUndBearbeitung() throws Exception
	{
		final EbusTreeview[] tv = new EbusTreeview[1];
		final DefaultMutableTreeNode[] n = new DefaultMutableTreeNode[2];
		edt(() -> {
			tv[0] = new EbusTreeview(prog, "Baum", "Wurzel", rot, 60, 60, 300, 250);
			n[0] = tv[0].einfuegen(tv[0].wurzel, "Kind", gruen);
			n[1] = tv[0].einfuegen(n[0], "Enkel", rot);
		});
		assertSame(tv[0].ebusWindow, prog.getAktWindow());
		// Opening the tree view makes its window the current one, with type 10.
		assertEquals(10, tv[0].ebusWindow.typ);
		Rectangle r = tv[0].tree.getPathBounds(new TreePath(n[0].getPath()));
		// x + 8 is the middle of the 16 px node image, so the sample hits the image and not the
		// text.
		assertEquals(0x00ff00, pixel(tv[0].tree, r.x + 8, r.y + r.height / 2, 0x00ff00));  // das Bild des Knotens
		r = tv[0].tree.getPathBounds(new TreePath(n[1].getPath()));
		assertEquals(0xff0000, pixel(tv[0].tree, r.x + 8, r.y + r.height / 2, 0xff0000));

		// Bearbeiten an Ort und Stelle: der Editor zeigt das Bild des Knotens
		edt(() -> tv[0].tree.startEditingAtPath(new TreePath(n[0].getPath())));
		assertEquals(gruen, ((EbusTreeCellEditor)tv[0].tree.getCellEditor()).bild);
		r = tv[0].tree.getPathBounds(new TreePath(n[0].getPath()));
		assertEquals(0x00ff00, pixel(tv[0].tree, r.x + 8, r.y + r.height / 2, 0x00ff00));
		// END puts the caret after "Kind", then "chen" is appended and Enter commits the edit,
		// keeping the node's image.
		tasten(KeyEvent.VK_END);
		tippe("chen\n");
		assertEquals("Kindchen", ((EbusTreeNode)n[0].getUserObject()).text);
		assertEquals(gruen, ((EbusTreeNode)n[0].getUserObject()).bild);

		// das Fenster bekommt den Fokus (ueber das Hauptfenster zurueck): der Baum nimmt ihn
		klick(prog.mainframe_Panel);
		bis(() -> tv[0].ebusWindow.hasFocus && fokus() == tv[0].tree);
		assertTrue(tv[0].ebusWindow.hasFocus);
		assertSame(tv[0].tree, fokus());
		// Closing leaves no window open, so the window depth returns to 0.
		edt(() -> tv[0].schliessen());
		assertEquals(0, prog.getWindowTiefe());
	}

	@Test
	public void editorFaerbtBeimTippenUndUndoNimmtDasTippenZurueck() throws Exception
	{
		final EbusEditor[] ed = new EbusEditor[1];
		edt(() -> ed[0] = new EbusEditor(prog, "Editor", ""));
		klick(ed[0].textPane);
		bis(() -> fokus() == ed[0].textPane);
		// Lowercase "if" and "then" are typed too, so the colouring is checked regardless of case.
		tippe("if a then // x\nMACRO 3\nDISABLE_BUTTON 2\nENDIF");
		StyledDocument d = ed[0].document;
		assertEquals("if a then // x\nMACRO 3\nDISABLE_BUTTON 2\nENDIF", d.getText(0, d.getLength()));
		String farben = farben(d);
		// Per character: "if" gives bb, " a " gives ..., "then" gives bbbb, the space gives ., "//
		// x" gives kkkk, and the newline gives . ; then MACRO gives ggggg, DISABLE_BUTTON gives 14
		// r, and ENDIF gives bbbbb.
		assertEquals("bb...bbbb.kkkk.ggggg...rrrrrrrrrrrrrr...bbbbb", farben);
		tasten(KeyEvent.VK_ENTER);
		// After the extra Enter, seven undo steps remove the seven typed characters "\nENDIF\n",
		// one character per step.
		for(int i = 0; i < 7; i++)
		{
			// Ctrl is held down only for the Z press.
			robot.keyPress(KeyEvent.VK_CONTROL);
			tasten(KeyEvent.VK_Z);
			robot.keyRelease(KeyEvent.VK_CONTROL);
		}
		// die Eingabe "\nENDIF\n" ist zurueckgenommen, die Farben bleiben
		assertEquals("if a then // x\nMACRO 3\nDISABLE_BUTTON 2", d.getText(0, d.getLength()));
		// The text that remains must keep the colours it had before the undo steps.
		assertEquals(farben.substring(0, d.getLength()), farben(d));
		edt(() -> ed[0].dialog.dispose());
	}

	// je Zeichen: b blau fett (IF, THEN, ...), g gruen fett (MACRO), r braun fett (..._BUTTON), k grau fett (Kommentar), . schwarz
	static String farben(StyledDocument d)
	{
		StringBuilder b = new StringBuilder();
		for(int i = 0; i < d.getLength(); i++)
		{
			javax.swing.text.AttributeSet a = d.getCharacterElement(i).getAttributes();
			// StyleConstants.getForeground returns black when no colour is set, which maps to '.'.
			int f = StyleConstants.getForeground(a).getRGB() & 0xffffff;
			// Any other combination of colour and weight gives '?', so an unexpected style makes
			// the string comparison fail.
			b.append(!StyleConstants.isBold(a) ? (f == 0 ? '.' : '?') : f == 0x0000ff ? 'b' : f == 0x008000 ? 'g' : f == 0xa08040 ? 'r' : f == 0x808080 ? 'k' : '?');
		}
		return b.toString();
	}
}
