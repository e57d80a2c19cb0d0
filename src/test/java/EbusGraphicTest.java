/*
 * Checks EbusGraphic by drawing line (L), bar (B) and pie (P) charts into image files, onto the
 * clipboard, into the main window, onto a mask and a tab page, and into a print job, and checks
 * EbusPlayPictures picture sequences. Each test uses its own program object and temporary
 * directory, because JUnit builds a new instance per test method, and @After ends that program.
 * Most checks render a panel again with neuZeichnen and then count pixels of one exact colour with
 * zaehle, or take a colour's bounding box with ausdehnung. Positions are given in text rows and
 * columns, so expected pixel areas are rebuilt from pixel_zeile, zeilen_abstand and pixel_spalte.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class EbusGraphicTest
{
	// Programm mit den Masken der Reiter eines Tabcontrols
	public static class TabProg extends EbusMain
	{
		/**
		 * Creates the mask for tab number maske with one alpha field, so the tab control opened in
		 * grafikAufEinerMaskeUndEinemReiter has a separate panel for each page.
		 */
		public void __masken(int maske, EbusSyncObject o, int x, int tabcontrolNr, int s) throws Exception
		{
			new EbusMask("Reiter " + maske, 1, 1, 1, null, this, 0, 1, 0, 0, 1, 1, "", maske, 1, tabcontrolNr, 6, 34, 0, false, 0, 0, 0, 0, null, -1, 0, 0, 0, 0);
			__doAddField(maske, null, null, null, 'A', 10, 1, 1, 0, 0, "JAJ", "", "", "", "", "", "", 1, 2, 0, 0, 0, 0);
		}
	}

	/**
	 * A TabProg rather than a plain EbusMain, so that __tabcon in the tab control test finds masks
	 * for its pages.
	 */
	EbusMain prog = new TabProg();
	File dir = tempDir();

	static File tempDir()
	{
		try
		{
			File d = Files.createTempDirectory("ebusgrafik").toFile();
			d.deleteOnExit();
			return d;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@After
	public void ende()
	{
		prog.programmEnde();
	}

	// Grafik wie ein Programm sie aufruft: typ L/B/P, modus 0 Fenster, -1 Datei, -2 Zwischenablage, 1 Drucker
	EbusGraphic grafik(String typ, int modus, double z, double s, double h, double b, String sep, String legende, String datei)
	{
		// Pie charts get a different value-axis description from line and bar charts; the strings
		// are passed on unchanged and not decoded here.
		String y = typ.equals("P") ? "V;N;0;;;;;;J" : "V;J;1;;;0;100;5;J";
		// Only line charts get explicit colours (red, blue), which is why the window test looks
		// for 0xff0000 there, while bars and pies are found by the colours 128,0,0 and 0,0,128
		// named in the test comments.
		return new EbusGraphic(prog, typ, modus, z, s, h, b, sep, typ.equals("B") ? "J" : "2;J", ";J", "Titel " + typ, legende,
			"Nord;Sued", typ.equals("L") ? "255,0,0;0,0,255" : "", "T;N;1", y, "Jan;Feb;Mar", typ.equals("P") ? "10;40;35*" : "10,30;40,20;80,50", datei);
	}

	void fensterOeffnen() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> prog.hauptfensterOeffnen());
	}

	// zeichnet das Panel neu (wie nach dem Verdecken des Fensters) in ein Bild
	static BufferedImage neuZeichnen(JPanel p) throws Exception
	{
		// The image takes the panel's current size, so the panel must already be laid out; a width
		// or height of 0 makes the BufferedImage constructor throw IllegalArgumentException.
		BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting runs on the event thread and waits for it, so the image reflects every event
		// queued before it, as after the window has been covered and exposed again.
		SwingUtilities.invokeAndWait(() -> p.paint(img.getGraphics()));
		return img;
	}

	static int zaehle(BufferedImage img, int x0, int y0, int x1, int y1, int rgb)
	{
		int n = 0;
		// The range is half-open, x0 <= x < x1; upper bounds are clipped to the image, so callers
		// may pass large values such as 2000, but lower bounds must not be negative.
		for(int x = x0; x < Math.min(x1, img.getWidth()); x++)
			for(int y = y0; y < Math.min(y1, img.getHeight()); y++)
				if((img.getRGB(x, y) & 0xffffff) == rgb)
					n++;
		return n;
	}

	@Test
	public void grafikInDateiJeEndung() throws Exception
	{
		// Pairs of file extension and the format name the reader must report; "JPEG" in capitals
		// checks that the extension is matched regardless of case.
		String[][] arten = {{"png", "png"}, {"jpg", "jpeg"}, {"JPEG", "jpeg"}, {"bmp", "bmp"}, {"gif", "gif"}};
		for(String[] art : arten)
		{
			File f = new File(dir, "linie." + art[0]);
			// Mode -1 writes to the file and start returns 0 on success; height 200 and width 300
			// are passed in that order, so the file must be 300 wide and 200 high.
			assertEquals(0, grafik("L", -1, 0, 0, 200, 300, ";", "B", f.getPath()).start(false));
			try(ImageInputStream in = ImageIO.createImageInputStream(f))
			{
				// The reader is picked by the file content, not its name, so this checks that the
				// bytes really are in the format the extension asks for.
				ImageReader r = ImageIO.getImageReaders(in).next();
				r.setInput(in);
				assertEquals(art[1], r.getFormatName().toLowerCase());
				BufferedImage img = r.read(0);
				assertEquals(300, img.getWidth());
				assertEquals(200, img.getHeight());
				// ohne Hintergrundfarbe weiss, nicht schwarz
				assertTrue(art[0], (img.getRGB(3, 3) & 0xffffff) > 0xf0f0f0);
			}
		}
	}

	// Balkengrafik (Farben rot, blau) als PNG 300x200: Angaben und Daten der Achsen a (waagrecht) und b
	BufferedImage balken(String name, String a, String b, String datenA, String datenB) throws Exception
	{
		File f = new File(dir, name);
		// A bar chart in file mode with fixed red and blue colours; a and b describe the
		// horizontal and the other axis, and datenA and datenB supply the matching data.
		assertEquals(0, new EbusGraphic(prog, "B", -1, 0, 0, 200, 300, ";", "N", ";J", "Balken", "N", "Reihe", "255,0,0;0,0,255",
			a, b, datenA, datenB, f.getPath()).start(false));
		return ImageIO.read(f);
	}

	// kleinstes und groesstes x, kleinstes und groesstes y der Farbe rgb
	static int[] ausdehnung(BufferedImage img, int rgb)
	{
		// Minimums start at the width and height and maximums at -1, so a colour that never occurs
		// returns {width, -1, height, -1}.
		int[] a = {img.getWidth(), -1, img.getHeight(), -1};
		for(int x = 0; x < img.getWidth(); x++)
			for(int y = 0; y < img.getHeight(); y++)
				if((img.getRGB(x, y) & 0xffffff) == rgb)
				{
					a[0] = Math.min(a[0], x);
					a[1] = Math.max(a[1], x);
					a[2] = Math.min(a[2], y);
					a[3] = Math.max(a[3], y);
				}
		return a;
	}

	@Test
	public void querbalkenGehenVonDerNullAus() throws Exception
	{
		// Werte -10 bis 30 in drei Schritten: kein Teilstrich bei 0
		BufferedImage img = balken("quer.png", "V;J;1;;;-10;30;3;N", "T;N;1", "30;-10", "Plus;Minus");
		int[] rot = ausdehnung(img, 0xff0000), blau = ausdehnung(img, 0x0000ff);
		// 30 nach rechts dreimal so lang wie -10 nach links, beide an der Null
		assertEquals(3.0 * (blau[1] - blau[0]), rot[1] - rot[0], 8);
		// The blue bar ends where the red bar starts, at the zero line, within 4 pixels.
		assertEquals(blau[1], rot[0], 4);
	}

	@Test
	public void gleicheWerteFuellenDenBereich() throws Exception
	{
		// ein Wert, Bereich aus den Werten: der Balken reicht von 0 bis 20
		int[] hoch = ausdehnung(balken("hoch.png", "T;N;1", "V;J;1;;;;;4;N", "Jan", "20"), 0xff0000);
		// With one value of 20 and no range given, the bar must cover more than half of the
		// 200-pixel height.
		assertTrue(hoch[3] - hoch[2] > 100);
		int[] quer = ausdehnung(balken("breit.png", "V;J;1;;;;;4;N", "T;N;1", "20", "Jan"), 0xff0000);
		// Same check with the axes swapped: more than half of the 300-pixel width.
		assertTrue(quer[1] - quer[0] > 150);
	}

	@Test
	public void grafikInDieZwischenablage() throws Exception
	{
		// Mode -2 puts the chart on the system clipboard at 160 by 120 pixels.
		assertEquals(0, grafik("B", -2, 0, 0, 120, 160, ";", "R", "").start(false));
		Image img = (Image)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
		assertEquals(160, img.getWidth(null));
		assertEquals(120, img.getHeight(null));
	}

	@Test
	public void falscheArgumente() throws Exception
	{
		File f = new File(dir, "x.png");
		// A comma as separator gives 7404 even with start(true), which only checks the arguments.
		assertEquals(7404, grafik("L", -1, 0, 0, 100, 100, ",", "B", f.getPath()).start(true));
		// An unknown legend argument "X" gives 7405.
		assertEquals(7405, grafik("L", -1, 0, 0, 100, 100, ";", "X", f.getPath()).start(true));
		// An unknown chart type gives 7406.
		assertEquals(7406, grafik("X", -1, 0, 0, 100, 100, ";", "B", f.getPath()).start(false));
		// A file name of one blank gives 7409.
		assertEquals(7409, grafik("L", -1, 0, 0, 100, 100, ";", "B", " ").start(false));
		// start(true) prueft nur, ohne Lage und Groesse
		assertEquals(0, grafik("L", -1, 0, 0, 0, 100, ";", "B", f.getPath()).start(true));
		// Height 0 passes start(true) but fails start(false) with 7410.
		assertEquals(7410, grafik("L", -1, 0, 0, 0, 100, ";", "B", f.getPath()).start(false));
		// Window mode with a 5 by 10 area at row 0 is also refused with 7410.
		assertEquals(7410, grafik("L", 0, 0, 1, 5, 10, ";", "B", f.getPath()).start(false));
		assertEquals(0, grafik("L", -1, 0, 0, 100, 100, ";", "B", f.getPath()).start(true));
		// No failing call and no start(true) call may have created the file.
		assertFalse(f.exists());
		// Torte: zwei Textachsen, zu klein
		EbusGraphic g = new EbusGraphic(prog, "P", -1, 0, 0, 100, 100, ";", "", "", "", "L", "", "", "T", "T", "a;b", "c;d", f.getPath());
		assertEquals(7402, g.start(false));
		// A pie of 8 by 8 is too small and gives 7401.
		assertEquals(7401, grafik("P", -1, 0, 0, 8, 8, ";", "L", f.getPath()).start(false));
		assertFalse(f.exists());
	}

	@Test
	public void grafikImFensterBleibtBeimNeuzeichnen() throws Exception
	{
		fensterOeffnen();
		JPanel p = prog.mainframe_Panel;
		// zh is the pixel height of one text row including spacing, sb the pixel width of one
		// column; row r, column c start at ((c-1)*sb, (r-1)*zh).
		int zh = prog.pixel_zeile + prog.zeilen_abstand, sb = prog.pixel_spalte;
		// Row 3, column 5, 10 rows by 30 columns: the chart covers x from 4*sb to 34*sb and y from
		// 2*zh to 12*zh, the area checked below.
		assertEquals(0, grafik("L", 0, 3, 5, 10, 30, ";", "B", "").start(false));
		assertEquals(0, grafik("B", 0, 3, 40, 10, 30, ";", "R", "").start(false));
		assertEquals(0, grafik("P", 0, 14, 5, 10, 30, ";", "L", "").start(false));
		// Each window chart is kept as a paint object, and that is what lets a repaint draw it
		// again.
		assertEquals(3, prog.mainEbusWindow.paintObjects.size());
		BufferedImage img = neuZeichnen(p);
		// rote Linie im Bereich der Liniengrafik, nicht darueber
		assertTrue(zaehle(img, 4 * sb, 2 * zh, 34 * sb, 12 * zh, 0xff0000) > 20);
		// Nothing red may appear in rows 1 and 2, above the line chart.
		assertEquals(0, zaehle(img, 0, 0, p.getWidth(), 2 * zh, 0xff0000));
		// Balken (Farbe 128,0,0) und Torte (0,0,128) an ihrer Stelle
		assertTrue(zaehle(img, 39 * sb, 2 * zh, 69 * sb, 12 * zh, 0x800000) > 100);
		assertTrue(zaehle(img, 4 * sb, 13 * zh, 34 * sb, 23 * zh, 0x000080) > 100);

		// ein blinkendes Paint-Objekt verschwindet und kommt wieder
		EbusPaintObject o = (EbusPaintObject)prog.mainEbusWindow.paintObjects.elementAt(0);
		prog.blink_frequenz = 50;
		EbusBlinkThread blink = new EbusBlinkThread(prog);
		blink.add(o);
		boolean aus = false, an = false;
		// Polls at most 100 times, about 10 ms apart plus painting time, and stops as soon as the
		// chart has been seen both hidden and shown.
		for(int i = 0; i < 100 && !(aus && an); i++)
		{
			Thread.sleep(10);
			int n = zaehle(neuZeichnen(p), 4 * sb, 2 * zh, 34 * sb, 12 * zh, 0xff0000);
			aus |= n == 0;
			an |= n > 20;
		}
		// The blink thread is stopped before the assertion, so it is stopped whether or not the
		// assertion then fails.
		blink.stop();
		assertTrue(aus && an);
	}

	@Test
	public void grafikAufEinerMaskeUndEinemReiter() throws Exception
	{
		fensterOeffnen();
		EbusMask m = new EbusMask("Test", 0, 0, 1, new EbusSyncObject(0, true), prog, 0, 1, 0, 0, 1, 1, "Maske", 1, 0, 0, 12, 40, 0, true,
			0, 0, 0, 0, null, -1, prog.eb_hilitemode, prog.eb_box_extent_hori, prog.eb_box_extent_verti, prog.eb_num_field_mode);
		prog.__doAddField(1, null, null, null, 'T', 8, 1, 1, 0, 0, "", "Grafik:", "", "", "", "", "", 1, 2, 0, 0, 0, 0);
		prog.startMaske(1, m, 0);
		// Running an empty task on the event thread and waiting for it flushes the events from
		// startMaske, so the mask panel is laid out before drawing.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(0, grafik("L", 0, 2, 2, 10, 38, ";", "B", "").start(false));
		// In window mode the chart lands on the active mask's panel, not on the main panel.
		assertTrue(zaehle(neuZeichnen(m.panel), 0, 0, m.panel.getWidth(), m.panel.getHeight(), 0xff0000) > 20);
		assertEquals(0, zaehle(neuZeichnen(prog.mainframe_Panel), 0, 0, 2000, 2000, 0xff0000));

		// Tabcontrol auf der Maske: die Grafik kommt auf die Maske des aktuellen Reiters
		Thread t = new Thread(() -> prog.__tabcon(1, 1, 0, 0, 3, 2, 8, 36, 0, "21;22"));
		t.start();
		// Waits up to about 5 seconds for the tab control to exist, then for its window to become
		// the active one, so the next chart targets it.
		for(int i = 0; i < 100 && prog.getTabControl(1) == null; i++)
			Thread.sleep(50);
		EbusTabControl tc = prog.getTabControl(1);
		for(int i = 0; i < 100 && prog.getAktWindow() != tc.ebusWindow; i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {});
		JPanel r1 = ((EbusMask)tc.masken.elementAt(0)).panel, r2 = ((EbusMask)tc.masken.elementAt(1)).panel;
		assertEquals(0, grafik("B", 0, 2, 14, 5, 20, ";", "N", "").start(false));
		// The bar at column 14 starts at 13*pixel_spalte on the first page's panel.
		assertTrue(zaehle(neuZeichnen(r1), 13 * prog.pixel_spalte, 0, r1.getWidth(), r1.getHeight(), 0x800000) > 100);
		// The second page's panel must contain none of the bar colour.
		assertEquals(0, zaehle(neuZeichnen(r2), 0, 0, r2.getWidth(), r2.getHeight(), 0x800000));
		prog.__close_tabcontrol(1);
		t.join(3000);
		SwingUtilities.invokeAndWait(() -> m.beenden(0));
	}

	@Test
	public void grafikAufDenDrucker() throws Exception
	{
		// The program name is passed to EbusPrintTest.pdfSeiten to find the produced PDF among the
		// files recorded by vorher.
		prog.e_mainprogname = "EbusGrafikDruck";
		prog.gr_gdiprint_fl = 1;
		java.util.Set<String> alt = EbusPrintTest.vorher();
		prog.__printcmd(0, "PDF");
		EbusPrintJob j = prog.ebusPrintJob;
		// Mode 1 adds the chart to the print job as a paint object.
		assertEquals(0, grafik("B", 1, 3, 5, 20, 60, ";", "B", "").start(false));
		EbusPaintObject o = (EbusPaintObject)j.druckzeilen.lastElement();
		// Example: 20 rows give 20*pixel_pro_zeile pixels of height; the width 60*pixel_pro_spalte
		// is cut to int, as the code does.
		assertEquals(20 * j.pixel_pro_zeile, o.image.getHeight());
		assertEquals((int)(60 * j.pixel_pro_spalte), o.image.getWidth());
		prog.__printcmd(2, "1");
		prog.__printcmd(1, "");
		// Waits up to 10 seconds for the preview window to show.
		for(int i = 0; i < 100 && (j.vorschau == null || !j.vorschau.isShowing()); i++)
			Thread.sleep(100);
		// die Vorschau zeigt die Balken an Zeile 3, Spalte 5 der Seite
		JPanel seiten = (JPanel)j.scrollPane.getViewport().getView();
		BufferedImage img = neuZeichnen(seiten);
		// Row 3, column 5 mean offsets of 2 rows and 4 columns, divided by scale_x and scale_y to
		// get preview pixels.
		int x = (int)(4 * j.pixel_pro_spalte / j.scale_x), y = (int)(2 * j.pixel_pro_zeile / j.scale_y);
		int b = (int)(60 * j.pixel_pro_spalte / j.scale_x), h = (int)(20 * j.pixel_pro_zeile / j.scale_y);
		assertTrue(zaehle(img, x, y, x + b, y + h, 0x800000) > 500);
		// No bar colour above the chart or more than 2 pixels below it.
		assertEquals(0, zaehle(img, 0, 0, img.getWidth(), y, 0x800000) + zaehle(img, 0, y + h + 2, img.getWidth(), img.getHeight(), 0x800000));
		// Clicks the preview's "Drucken" button on the event thread.
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JButton)EbusPrintTest.suche(j.vorschau.getContentPane(), javax.swing.JButton.class, "Drucken")).doClick());
		// The job must yield exactly one PDF page.
		assertEquals(1, EbusPrintTest.pdfSeiten(alt, "EbusGrafikDruck", null));
		j.vorschau.dispose();
	}

	@Test
	public void bilderfolgeInJedemModus() throws Exception
	{
		fensterOeffnen();
		JPanel p = prog.mainframe_Panel;
		int zh = prog.pixel_zeile + prog.zeilen_abstand, sb = prog.pixel_spalte;
		String bilder = bild("rot.png", Color.red) + ";" + bild("blau.png", Color.blue);
		// Expected area of one picture per mode: 0 draws it at its own 20 by 10 pixels, 1 scales
		// it to 4 rows by 10 columns, 2 fills the whole panel.
		int[] flaechen = {20 * 10, 4 * zh * 10 * sb, p.getWidth() * p.getHeight()};
		for(int modus = 0; modus < 3; modus++)
		{
			EbusPlayPictures pp = new EbusPlayPictures(prog, p, 2, 3, 4, 10, modus, bilder, 40, 0, prog.mainEbusWindow);
			assertEquals(0, pp.start());
			boolean rot = false, blau = false;
			for(int i = 0; i < 100 && !(rot && blau); i++)
			{
				Thread.sleep(10);
				BufferedImage img = neuZeichnen(p);
				int r = zaehle(img, 0, 0, p.getWidth(), p.getHeight(), 0xff0000), b = zaehle(img, 0, 0, p.getWidth(), p.getHeight(), 0x0000ff);
				// The pictures alternate, so red and blue are never on screen together.
				assertTrue(r == 0 || b == 0);
				rot |= r == flaechen[modus];
				blau |= b == flaechen[modus];
				// an ihrer Stelle: Zeile 2, Spalte 3 (Modus 2: das ganze Panel)
				int x = modus == 2 ? 0 : 2 * sb, y = modus == 2 ? 0 : zh + 1;
				if(r + b > 0)
					assertEquals(r > 0 ? 0xff0000 : 0x0000ff, img.getRGB(x, y) & 0xffffff);
			}
			assertTrue("Modus " + modus, rot && blau);
			// stop with a different last argument (41) returns 0 and leaves the sequence
			// registered; the matching value 40 returns 1 and removes it.
			assertEquals(0, pp.stop(2, 3, 4, 10, modus, bilder, 41));
			assertEquals(1, prog.mainEbusWindow.playPictures.size());
			assertEquals(1, pp.stop(2, 3, 4, 10, modus, bilder, 40));
			assertEquals(0, prog.mainEbusWindow.playPictures.size());
			// Gives a last frame time to finish, so the panel can be checked for no leftover
			// picture.
			Thread.sleep(100);
			BufferedImage img = neuZeichnen(p);
			assertEquals(0, zaehle(img, 0, 0, p.getWidth(), p.getHeight(), 0xff0000) + zaehle(img, 0, 0, p.getWidth(), p.getHeight(), 0x0000ff));
		}
		// A missing file anywhere in the list makes start return 7500.
		EbusPlayPictures pp = new EbusPlayPictures(prog, p, 2, 3, 4, 10, 0, bilder + ";" + new File(dir, "fehlt.png"), 40, 0, prog.mainEbusWindow);
		assertEquals(7500, pp.start());
	}

	String bild(String name, Color c) throws Exception
	{
		// A solid 20 by 10 picture in one colour, so its pixel count per frame is exactly 200.
		BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 20, 10);
		File f = new File(dir, name);
		ImageIO.write(img, "png", f);
		return f.getPath();
	}
}
