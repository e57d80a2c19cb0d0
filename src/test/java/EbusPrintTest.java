/*
 * Exercises the program's printing paths and checks what comes out: a character printer writing
 * into a file, page printing and a preview that send PDF files to a CUPS printer named PDF, and
 * EbusEditorPrint and EbusPrintView rendering into images. Page counts and page contents are read
 * back from the PDF files. pdf() finds each file by its name prefix among files that were not
 * there before the job, and deletes it after reading. Dialogs opened by print threads are found by
 * dialog() and confirmed from the test thread, or by Robot Enter presses run once per second while
 * pdf() waits. Every test that produces a PDF takes the folder listing with vorher() before
 * printing.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.*;
import javax.swing.text.*;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Braucht cups mit dem Drucker PDF (cups-pdf), siehe .ci/run
public class EbusPrintTest
{
	/**
	 * A fresh temporary folder for each test, holding the character printer's output file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Ordner der PDF-Dateien laut cups-pdf.conf (Out), sonst ~/PDF
	static File pdfOrdner() throws Exception
	{
		// The default applies when the config file is missing or has no "Out " line; ${HOME} is
		// replaced by user.home below.
		String out = "${HOME}/PDF";
		File conf = new File("/etc/cups/cups-pdf.conf");
		if(conf.exists())
			for(String z : Files.readAllLines(conf.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1))
				if(z.startsWith("Out "))
					out = z.substring(4).trim();
		return new File(out.replace("${HOME}", System.getProperty("user.home")));
	}

	static Set<String> vorher() throws Exception
	{
		// list() returns null for a missing folder, which is treated as empty.
		String[] n = pdfOrdner().list();
		return new HashSet<String>(n == null ? Collections.<String>emptyList() : Arrays.asList(n));
	}

	// wartet auf das neue, fertige PDF des Auftrags, loescht es und liefert seinen Inhalt
	static String pdf(Set<String> vorher, String anfang, Runnable jedeSekunde) throws Exception
	{
		// Polls for up to 60 s; a new file with the right prefix is skipped until its text ends
		// with %%EOF, and it is read again in the next round.
		for(int i = 0; i < 60; i++)
		{
			String[] n = pdfOrdner().list();
			for(int k = 0; n != null && k < n.length; k++)
				if(!vorher.contains(n[k]) && n[k].startsWith(anfang) && n[k].endsWith(".pdf"))
				{
					File f = new File(pdfOrdner(), n[k]);
					String s = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
					if(!s.trim().endsWith("%%EOF"))
						continue;
					f.delete();
					return s;
				}
			// The callback runs between polls and is used to press Enter in print dialogs.
			if(jedeSekunde != null)
				jedeSekunde.run();
			Thread.sleep(1000);
		}
		fail("kein PDF " + anfang + "* in " + pdfOrdner() + " (laeuft cups mit dem Drucker PDF?)");
		return null;
	}

	// Seitenzahl des neuen PDFs
	static int pdfSeiten(Set<String> vorher, String anfang, Runnable jedeSekunde) throws Exception
	{
		// Every /Count entry is matched, and the largest one is taken as the total page count.
		int seiten = 0;
		for(Matcher m = Pattern.compile("/Count (\\d+)").matcher(pdf(vorher, anfang, jedeSekunde)); m.find();)
			seiten = Math.max(seiten, Integer.parseInt(m.group(1)));
		return seiten;
	}

	// 70 Zeilen mit PRINT #-2 (Tabulatoren und PRINT USING) und ein HTML-Block ueber mehrere Seiten
	static void drucken(EbusMain p)
	{
		// Each of the 70 rounds writes a free text and a number, then the two fields of maske
		// through PRINT USING.
		String maske = "Name: \\      \\ Betrag: #####.##";
		for(int i = 1; i <= 70; i++)
		{
			p.ebusFile.outputAlpha(0, p, -2, "", 0, "Zeile " + i, ",", p, 0);
			p.ebusFile.outputNumerisch(0, p, -2, "", 0, i * 1.5, ",", 0, 1, p, 0);
			p.ebusFile.outputAlpha(0, p, -2, maske, 1, "Meierhofer", ";", p, 0);
			p.ebusFile.outputNumerisch(0, p, -2, maske, 2, i * 100.25, " ", 0, 1, p, 0);
		}
		EbusPrintJob j = p.ebusPrintJob;
		// At 58 lines per page, 70 lines leave the job on its second page, which druck_seite
		// counts from 0 as 1.
		assertEquals(1, j.druck_seite);                   // nach 58 Zeilen neue Seite
		j.add(0, "c;20;50");
		j.add(0, "Z;14;0;1;Serif");
		j.out("Fett", 0, false, false);
		j.add(0, "z;");
		// The form feed (character 12) ends the page, so "Seite 3" starts page 3.
		j.out("\fSeite 3", 0, false, false);               // Zeichen 12: Seitenende
		StringBuilder h = new StringBuilder("<html><body><h1>Absätze</h1>");
		for(int i = 0; i < 50; i++)
			h.append("<p>Absatz " + i + " mit <b>fettem</b> und <i>kursivem</i> Text, der so lang ist, dass er umbricht.</p>");
		// The HTML block holds 50 long paragraphs, enough to run past page 3.
		j.add(0, "T;3;5;3;10;50;55;" + h + "</body></html>");
	}

	static Component suche(Container c, Class k, String text)
	{
		// Depth-first search for the first component of class k, also matching the button text
		// when text is given; returns null if none is found.
		for(Component x : c.getComponents())
		{
			if(k.isInstance(x) && (text == null || ((AbstractButton)x).getText().equals(text)))
				return x;
			Component r = x instanceof Container ? suche((Container)x, k, text) : null;
			if(r != null)
				return r;
		}
		return null;
	}

	// Zeichendrucker: roh und in Codepage 850 in die Datei des Druckers
	@Test
	public void zeichendrucker() throws Exception
	{
		EbusMain p = new EbusMain();
		File d = tmp.newFile("lpt.prn");
		// With a file path as target, the output goes into that file, which is read after
		// __printcmd(1, "").
		p.__printcmd(0, d.getPath());
		p.ebusFile.outputAlpha(0, p, -2, "", 0, "Grüße", " ", p, 0);
		p.ebusFile.outputNumerisch(0, p, -2, "Summe: ###.##", 1, 12.5, " ", 0, 1, p, 0);
		p.__printcmd(1, "");
		String nl = System.lineSeparator();
		// Read as ISO-8859-1, each byte becomes one char: ü and ß appear as the Codepage 850 bytes
		// 0x81 and 0xE1, and "###.##" renders 12.5 as " 12.50" with a leading space.
		assertEquals("Gr\u0081\u00e1e" + nl + "Summe:  12.50" + nl, new String(Files.readAllBytes(d.toPath()), "ISO-8859-1"));
	}

	// Seitendruck: die Seiten gehen an den Drucker PDF
	@Test
	public void seitendruckAufDenDrucker() throws Exception
	{
		EbusMain p = new EbusMain();
		p.e_mainprogname = "EbusSeitendruck";
		p.gr_gdiprint_fl = 1;
		Set<String> alt = vorher();
		p.__printcmd(0, "PDF");
		// Opening the printer PDF sets 58 lines per page.
		assertEquals(58, p.ebusPrintJob.zeilen);
		drucken(p);
		EbusPrintJob j = p.ebusPrintJob;
		p.__printcmd(1, "");
		// seitenPointer holds one entry per page.
		assertEquals(6, j.dokument.seitenPointer.size());  // 2 Seiten Zeilen, Seite 3 mit dem HTML-Block, der bis Seite 6 laeuft
		assertEquals(6, pdfSeiten(alt, "EbusSeitendruck", null));
	}

	// Vorschau: zeigt die Seiten, sucht im Textblock, druckt
	@Test
	public void vorschauZeigtSuchtUndDruckt() throws Exception
	{
		EbusMain p = new EbusMain();
		p.e_mainprogname = "EbusVorschau";
		p.gr_gdiprint_fl = 1;
		Set<String> alt = vorher();
		p.__printcmd(0, "PDF");
		p.__printcmd(2, "1");
		drucken(p);
		final EbusPrintJob j = p.ebusPrintJob;
		p.__printcmd(1, "");
		for(int i = 0; i < 100 && (j.vorschau == null || !j.vorschau.isShowing()); i++)
			Thread.sleep(100);
		assertTrue(j.vorschau.isShowing());
		final JViewport v = j.scrollPane.getViewport();
		// The preview view is six page heights, divided by scale_y, plus one pixel tall.
		assertEquals((int)(6 * j.seitenHoehe / j.scale_y) + 1, v.getView().getPreferredSize().height);
		// The field and the button are used on the event dispatch thread; the search ignores case,
		// since "absatz 40" finds "Absatz 40".
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JTextField)suche(j.vorschau.getContentPane(), JTextField.class, null)).setText("absatz 40");
				((JButton)suche(j.vorschau.getContentPane(), JButton.class, "Suchen")).doClick();
			}
		});
		// Waits up to 5 s for the view to scroll past three page heights.
		for(int i = 0; i < 50 && v.getViewPosition().y < 3 * j.seitenHoehe / j.scale_y; i++)
			Thread.sleep(100);
		assertTrue(v.getViewPosition().y > 3 * j.seitenHoehe / j.scale_y);    // der Treffer steht auf Seite 5
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JButton)suche(j.vorschau.getContentPane(), JButton.class, "Drucken")).doClick();
			}
		});
		assertEquals(6, pdfSeiten(alt, "EbusVorschau", null));
		j.vorschau.dispose();
	}

	// Ende des Programms: wartet, bis der Benutzer die eben verlangte Vorschau schliesst
	@Test
	public void programmEndeWartetAufDieVorschau() throws Exception
	{
		EbusMain p = new EbusMain();
		p.gr_gdiprint_fl = 1;
		p.__printcmd(0, "PDF");
		p.__printcmd(2, "1");
		p.ebusFile.outputAlpha(0, p, -2, "", 0, "Zeile", " ", p, 0);
		final EbusPrintJob j = p.ebusPrintJob;
		p.__printcmd(1, "");
		// programmEnde blocks while the preview is open: its thread is still alive after 500 ms
		// and ends once the preview is disposed.
		Thread ende = new Thread(() -> p.programmEnde());
		ende.start();
		for(int i = 0; i < 100 && (j.vorschau == null || !j.vorschau.isShowing()); i++)
			Thread.sleep(100);
		assertTrue(j.vorschau.isShowing());
		ende.join(500);
		assertTrue(ende.isAlive());
		SwingUtilities.invokeAndWait(() -> j.vorschau.dispose());
		ende.join(10000);
		assertFalse(ende.isAlive());
	}

	static int seiten(EbusEditorPrint ep, PageFormat pf, double[] skala)
	{
		// Prints pages 0, 1, ... into fresh 600 by 850 images until print stops returning
		// PAGE_EXISTS; returns the number of existing pages and leaves the X scale of the last one
		// in skala[0].
		for(int n = 0;; n++)
		{
			Graphics2D g = new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB).createGraphics();
			if(ep.print(g, pf, n) != Printable.PAGE_EXISTS)
				return n;
			skala[0] = g.getTransform().getScaleX();
		}
	}

	// EbusEditorPrint: HTML, reiner und formatierter Text, auf Seiten verteilt und auf die Seitenbreite skaliert
	@Test
	public void editorDruck() throws Exception
	{
		EbusMain p = new EbusMain();
		final EbusEditorPrint ep = new EbusEditorPrint(p);
		PageFormat pf = ep.printerJob.defaultPage();
		double[] skala = new double[1];
		HTMLEditorKit kit = new HTMLEditorKit();
		final HTMLDocument html = (HTMLDocument)kit.createDefaultDocument();
		StringBuilder h = new StringBuilder("<html><body><table border=1 width=1200><tr><td>breite</td><td>Tabelle</td></tr></table>");
		for(int i = 0; i < 120; i++)
			h.append("<p>HTML-Absatz " + i + "</p>");
		kit.read(new StringReader(h + "</body></html>"), html, 0);
		ep.setDocument(html);
		assertTrue(seiten(ep, pf, skala) >= 2);
		// The 1200-pixel table forces a scale below 0.5 so that it fits the page width.
		assertTrue(skala[0] < 0.5);                      // 1200 Pixel auf 451 Punkte

		PlainDocument text = new PlainDocument();
		for(int i = 0; i < 150; i++)
			text.insertString(text.getLength(), "Zeile " + i + "\n", null);
		ep.setDocument(text);
		// Plain text prints unscaled, so its page count follows from the preferred height divided
		// by the imageable height, with one extra page allowed; 150 lines need more than 2 pages.
		int n = seiten(ep, pf, skala), soll = (int)Math.ceil(ep.textPane.getPreferredSize().height / pf.getImageableHeight());
		assertTrue(n >= soll && n <= soll + 1 && n > 2);
		assertEquals(1.0, skala[0], 0);

		JTextPane tp = new JTextPane();
		SimpleAttributeSet fett = new SimpleAttributeSet();
		StyleConstants.setBold(fett, true);
		StyleConstants.setFontSize(fett, 20);
		for(int i = 0; i < 60; i++)
			tp.getStyledDocument().insertString(tp.getStyledDocument().getLength(), "Formatierte Zeile " + i + "\n", i % 2 == 0 ? fett : null);
		ep.setDocument(tp);
		assertTrue(seiten(ep, pf, skala) >= 2);

		// wie ein Benutzer: Seiten- und Druckdialog mit Enter bestaetigen
		Set<String> alt = vorher();
		new Thread(new Runnable()
		{
			public void run()
			{
				// print(html) opens the page and print dialogs and blocks, so it runs in its own
				// thread.
				ep.print(html);
			}
		}).start();
		final Robot r = new Robot();
		// Enter is pressed once per second while waiting, which confirms each dialog in turn.
		assertTrue(pdfSeiten(alt, "Java_Printing", new Runnable()
		{
			public void run()
			{
				r.keyPress(java.awt.event.KeyEvent.VK_ENTER);
				r.keyRelease(java.awt.event.KeyEvent.VK_ENTER);
			}
		}) >= 2);
	}

	// Seitendruck: eine leere Seite in der Mitte bleibt, nur die leere letzte Seite faellt weg
	@Test
	public void leereSeiteInDerMitteBleibt() throws Exception
	{
		EbusMain p = new EbusMain();
		p.e_mainprogname = "EbusLeereSeite";
		p.gr_gdiprint_fl = 1;
		Set<String> alt = vorher();
		p.__printcmd(0, "PDF");
		EbusPrintJob j = p.ebusPrintJob;
		// Two form feeds in a row leave an empty middle page, and the trailing form feed adds no
		// fourth page.
		j.out("Seite 1\f\fSeite 3\f", 0, false, false);
		p.__printcmd(1, "");
		// Each page is a list of entries, and the middle list is empty.
		assertEquals(Arrays.asList(Arrays.asList("S;0.0;0;Seite 1"), Arrays.asList(), Arrays.asList("S;0.0;0;Seite 3")), j.dokument.seitenPointer);
		assertEquals(3, pdfSeiten(alt, "EbusLeereSeite", null));
	}

	// Textblock ab Zeile 1,5 bis 1,5 (eine Zeile zu 20 Punkten): passt auf die erste Seite
	@Test
	public void textblockAbHalberZeile() throws Exception
	{
		EbusMain p = new EbusMain();
		p.e_mainprogname = "EbusHalbeZeile";
		p.gr_gdiprint_fl = 1;
		Set<String> alt = vorher();
		p.__printcmd(0, "PDF");
		p.__printcmd(3, "400");
		EbusPrintJob j = p.ebusPrintJob;
		j.add(0, "T;0;1.5;1.5;1;40;1.5;Eine Zeile");
		p.__printcmd(1, "");
		assertEquals(1, j.dokument.seitenPointer.size());
		assertEquals(1, pdfSeiten(alt, "EbusHalbeZeile", null));
	}

	// EbusPrintView: jede Zeile genau einmal und ganz im druckbaren Bereich, auch an der Seitengrenze und mit Ursprung
	@Test
	public void druckansichtBrichtZeilenUm() throws Exception
	{
		JTextPane tp = new JTextPane();
		StyledDocument d = tp.getStyledDocument();
		SimpleAttributeSet gross = new SimpleAttributeSet();
		StyleConstants.setFontSize(gross, 30);
		for(int i = 0; i < 20; i++)
			d.insertString(d.getLength(), "Zeile " + i + "\n", i % 3 == 0 ? gross : null);
		// The check runs once with origin 0 and once with origin 20 of the printable area.
		for(final int ursprung : new int[] {0, 20})
		{
			final java.util.List<Integer> gemalt = new ArrayList<Integer>();
			// Page width 300 and height 200; the subclass checks that every painted child lies
			// inside the band from ursprung to ursprung + 200, and records its index.
			EbusPrintView v = new EbusPrintView(d.getDefaultRootElement(), tp.getUI().getRootView(tp), 300, 200, 0, ursprung)
			{
				protected void paintChild(Graphics g, Rectangle r, int i)
				{
					assertTrue(r.y >= ursprung && r.y + r.height <= ursprung + 200);
					gemalt.add(i);
					super.paintChild(g, r, i);
				}
			};
			Graphics g = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics();
			g.setClip(0, 0, 300, 300);
			// Paints pages until paintPage returns false, at most 10; every child must then have
			// been painted exactly once, in order.
			for(int s = 0; s < 10 && v.paintPage(g, 200, s); s++);
			assertEquals(v.getViewCount(), gemalt.size());
			for(int i = 0; i < gemalt.size(); i++)
				assertEquals(i, (int)gemalt.get(i));
		}
	}

	// wartet auf einen neuen Dialog (modal, aus einem anderen Thread)
	static JDialog dialog(Set<Window> alt) throws Exception
	{
		// Polls up to 10 s for a showing JDialog that is not in alt; the dialog is added to alt so
		// the next call returns the next new one.
		for(int i = 0; i < 100; i++)
		{
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isShowing() && !alt.contains(w))
				{
					alt.add(w);
					return (JDialog)w;
				}
			Thread.sleep(100);
		}
		fail("kein Dialog");
		return null;
	}

	static java.util.List<Component> alle(Container c, Class k, java.util.List<Component> l)
	{
		for(Component x : c.getComponents())
		{
			if(k.isInstance(x))
				l.add(x);
			if(x instanceof Container)
				alle((Container)x, k, l);
		}
		return l;
	}

	static void bestaetigen(final JDialog d) throws Exception
	{
		// Clicks the dialog's default button on the event dispatch thread; the dialog must have a
		// default button.
		SwingUtilities.invokeAndWait(() -> d.getRootPane().getDefaultButton().doClick());
	}

	static int[] bild(EbusEditorPrint ep, PageFormat pf, int seite)
	{
		// Renders the given page into a 600 by 850 image and returns its pixels; the test fails if
		// that page does not exist.
		BufferedImage b = new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, ep.print(b.createGraphics(), pf, seite));
		return b.getRGB(0, 0, 600, 850, null, 0, 600);
	}

	// EbusEditorPrint: das mit pageDialog() gewaehlte Querformat zeigt der Seitendialog des Drucks, und es wird gedruckt
	@Test
	public void editorDruckImFormatDesSeitendialogs() throws Exception
	{
		EbusMain p = new EbusMain();
		p.ist_windows = false;
		final EbusEditorPrint ep = new EbusEditorPrint(p);
		final PlainDocument text = new PlainDocument();
		text.insertString(0, "Zeile im Querformat", null);
		Set<Window> fenster = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		// pageDialog blocks, so it runs in a second thread while the test looks for its dialog.
		Thread t = new Thread(() -> ep.pageDialog());
		t.start();
		final JDialog seite = dialog(fenster);
		// Clicks the second radio button of the page dialog.
		SwingUtilities.invokeAndWait(() -> ((JRadioButton)alle(seite, JRadioButton.class, new ArrayList<Component>()).get(1)).doClick());
		bestaetigen(seite);
		t.join(5000);
		Set<String> alt = vorher();
		new Thread(() -> ep.print(text)).start();
		// The print job opens its page dialog first and then the print dialog.
		bestaetigen(dialog(fenster));                      // Seitendialog des Drucks
		bestaetigen(dialog(fenster));                      // Druckdialog
		// The PDF page carries /Rotate 90, so the landscape format chosen earlier reached the
		// printed job.
		assertTrue(pdf(alt, "Java_Printing", null).contains("/Rotate 90"));
	}

	// EbusEditorPrint unter Windows: der Seitenbereich des Druckdialogs gilt; der naechste Auftrag beginnt wieder oben auf Seite 1
	@Test
	public void editorDruckUnterWindowsMitSeitenbereich() throws Exception
	{
		EbusMain p = new EbusMain();
		p.ist_windows = true;
		final java.util.List<Double> oben = new ArrayList<Double>();    // Versatz im Dokument, mit dem Seite 1 gedruckt wird
		// Records pageOffset after each print of page 0, showing where page 1 starts in the
		// document.
		final EbusEditorPrint ep = new EbusEditorPrint(p)
		{
			public int print(Graphics g, PageFormat pf, int seite)
			{
				int r = super.print(g, pf, seite);
				if(seite == 0)
					oben.add(pageOffset);
				return r;
			}
		};
		final PlainDocument text = new PlainDocument();
		for(int i = 0; i < 150; i++)
			text.insertString(text.getLength(), "Zeile " + i + "\n", null);
		ep.setDocument(text);
		// Page 2 printed directly must match page 2 printed after page 1 by a second instance, so
		// a page's output does not depend on the pages printed before it.
		int[] direkt = bild(ep, ep.pageFormat, 1);        // Seite 2 ohne Seite 1 davor
		EbusEditorPrint ep2 = new EbusEditorPrint(p);
		ep2.setDocument(text);
		// n is the full page count, which the second job is expected to print.
		int n = seiten(ep2, ep.pageFormat, new double[1]);
		bild(ep2, ep.pageFormat, 0);
		assertArrayEquals(bild(ep2, ep.pageFormat, 1), direkt);

		Set<Window> fenster = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		Set<String> alt = vorher();
		new Thread(() -> ep.print(text)).start();
		final JDialog d = dialog(fenster);
		// The text fields outside spinners are taken in order as the start and end of the page
		// range; the radio button beside them selects the range, and 2 to 2 asks for page 2 only.
		SwingUtilities.invokeAndWait(() ->
		{
			java.util.List<Component> felder = new ArrayList<Component>();
			for(Component c : alle(d, JFormattedTextField.class, new ArrayList<Component>()))
				if(SwingUtilities.getAncestorOfClass(JSpinner.class, c) == null)
					felder.add(c);
			((JRadioButton)alle(felder.get(0).getParent(), JRadioButton.class, new ArrayList<Component>()).get(0)).doClick();
			((JFormattedTextField)felder.get(0)).setText("2");
			((JFormattedTextField)felder.get(1)).setText("2");
			((JFormattedTextField)felder.get(0)).postActionEvent();
		});
		bestaetigen(d);
		// The range yields a one-page PDF.
		assertEquals(1, pdfSeiten(alt, "Java_Printing", null));
		alt = vorher();
		oben.clear();
		new Thread(() -> ep.print(text)).start();
		bestaetigen(dialog(fenster));
		assertEquals(n, pdfSeiten(alt, "Java_Printing", null));
		// The next job, without a range, prints all n pages, and every print of page 0 starts at
		// offset 0.
		assertEquals(Collections.nCopies(oben.size(), 0.0), oben);
	}
}
