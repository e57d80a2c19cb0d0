import java.awt.*;
import java.awt.event.*;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.*;
import java.util.Vector;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.*;

/**
* Der Druckjob des Programms. gdiprint_fl 0 (Zeichendrucker): der Text geht roh ueber die Datei #256 von EbusFile
* an die Datei oder das Geraet characterPrinter. gdiprint_fl 1 (Seitendruck): die Befehle werden in druckzeilen
* gesammelt; flush() bildet daraus die Seiten und zeigt sie in der Vorschau (preview) oder druckt sie ueber
* java.awt.print. Seite und Raster in Punkten (1/72 Zoll), Zeilen und Spalten ab 1.
* Befehle: "c;zeile;spalte" Schreibstelle, "1;" Seitenende, "M;1"/"M;0" Text rechtsbuendig bis zur Schreibstelle
* ein/aus, "Z;groesse;abstand;stil;schrift" Schrift (stil 1 fett, 2 kursiv, 4 unterstrichen), "z;" Standardschrift,
* "S;laenge;art;text" Text (von out(); art 1 zentriert, 2 Blocksatz in laenge Spalten),
* "T;wtyp;zeile1;zeile2;spalte;breite;bis_zeile;text" formatierter Textblock ab der laufenden Seite
* (EbusPrintStyledText, wtyp 0 Text, 1 Dokument, 2 RTF, 3 HTML; er laeuft ab zeile2 auf den Folgeseiten weiter).
*/
public class EbusPrintJob
{
	public Ebus ebus;
	public String characterPrinter;
	public int gdiprint_fl;
	public boolean preview;
	public boolean report_laeuft;
	public boolean ignore_chr12;               // Zeichen 12 ueberlesen statt Seitenende

	public Vector druckzeilen = new Vector();  // gesammelte Befehle (Strings) und Textbloecke
	public int druck_seite = 0;                // laufende Seite
	public int tab = 1;                        // Spalte der Schreibstelle
	private int zeile = 1;                     // Zeile der Schreibstelle
	private int dokument_seite = 0;            // erste Seite des laufenden Dokuments

	public double groesse_x;                   // bedruckbarer Bereich
	public double groesse_y;
	public int zeilen;
	public int spalten;
	public int pixel_pro_zeile = 12;
	public double pixel_pro_spalte = 6;
	public int fontHoehe = 12;                 // Zeilenhoehe der Standardschrift
	public double fontBreite = 6;

	// Vorschau: Seiten untereinander in Punkten, am Bildschirm durch scale_x/scale_y geteilt
	public int preview_pixel_pro_zeile = 12;
	public double preview_pixel_pro_spalte = 6;
	public int seitenBreite;
	public int seitenHoehe;
	public double scale_x = 0.8;
	public double scale_y = 0.8;
	public JScrollPane scrollPane;
	public Color such_background = Color.yellow;
	public Color such_foreground = Color.black;

	private PrinterJob druckerJob;
	private PageFormat seitenFormat;
	EbusPrintJobDokumentPointer dokument;      // zuletzt ausgegeben
	JFrame vorschau;
	private EbusPrintStyledText such_markiert;
	private int such_textnr, such_ab;

	/**
	* Druckjob fuer den Drucker drucker ("": Standarddrucker bzw. PRN oder /dev/lp0 als Zeichendrucker).
	*/
	public EbusPrintJob(Ebus ebus, String drucker, boolean preview)
	{
		this.ebus = ebus;
		this.preview = preview;
		gdiprint_fl = ebus instanceof EbusMain ? ((EbusMain)ebus).gr_gdiprint_fl : 1;
		characterPrinter = !drucker.equals("") ? drucker : ebus.ist_windows ? "PRN" : "/dev/lp0";
		druckerJob = PrinterJob.getPrinterJob();
		druckerJob.setJobName(ebus.e_mainprogname);
		// Matched by name ignoring case; if not found, the default service stays and an error text
		// is set.
		if(gdiprint_fl == 1 && !drucker.equals(""))
		{
			PrintService[] ps = PrintServiceLookup.lookupPrintServices(null, null);
			int i = 0;
			while(i < ps.length && !ps[i].getName().equalsIgnoreCase(drucker))
				i++;
			try
			{
				if(i < ps.length)
					druckerJob.setPrintService(ps[i]);
				else
					ebus.e_errortext = ebus.getString("Drucker nicht gefunden") + ": " + drucker;
			}
			catch(PrinterException e)
			{
				ebus.setErrorText(e);
			}
		}
		seitenFormat = druckerJob.defaultPage();
		groesse_x = seitenFormat.getImageableWidth();
		groesse_y = seitenFormat.getImageableHeight();
		seitenBreite = (int)groesse_x;
		seitenHoehe = (int)groesse_y;
		// With a 720 by 540 pt area this gives 60 lines and 90 columns.
		zeilen = (int)(groesse_y / pixel_pro_zeile);
		spalten = (int)(groesse_x / pixel_pro_spalte);
	}

	/**
	* Hoehe bzw. Breite des bedruckbaren Bereichs: mode 1 in Twips (1/1440 Zoll), sonst in Punkten.
	*/
	public double getPageHeight(int mode)
	{
		// One point is 20 twips.
		return mode == 1 ? groesse_y * 20 : groesse_y;
	}

	public double getPageWidth(int mode)
	{
		return mode == 1 ? groesse_x * 20 : groesse_x;
	}

	/**
	* Nimmt einen Befehl auf (siehe oben; typ 1 fuer das Seitenende "1;").
	*/
	public void add(int typ, String befehl)
	{
		char c = befehl.length() > 0 ? befehl.charAt(0) : ' ';
		if(c == 'c')
		{
			zeile = ebus.__atoi(EbusStatic.substr(befehl, ";", 2));
			tab = ebus.__atoi(EbusStatic.substr(befehl, ";", 3));
		}
		else if(c == '1')
		{
			zeile = 1;
			tab = 1;
		}
		else if(c == 'T')
		{
			int a = 0;
			// A "T" command needs at least seven semicolons, else it is dropped; the text after
			// the seventh may itself contain semicolons.
			for(int i = 0; i < 7 && a >= 0; i++)
				a = befehl.indexOf(';', a + 1);
			if(a < 0)
				return;
			druckzeilen.add(new EbusPrintStyledText(druck_seite, ebus.__atoi(EbusStatic.substr(befehl, ";", 2)),
				ebus.__atod(EbusStatic.substr(befehl, ";", 3)), ebus.__atod(EbusStatic.substr(befehl, ";", 4)),
				ebus.__atod(EbusStatic.substr(befehl, ";", 5)), ebus.__atod(EbusStatic.substr(befehl, ";", 6)),
				ebus.__atod(EbusStatic.substr(befehl, ";", 7)), befehl.substring(a + 1), this));
			return;
		}
		druckzeilen.add(befehl);
	}

	/**
	* Text an der Schreibstelle; laenge > 0: in so vielen Spalten zentriert oder im Blocksatz.
	* Zeichen 12 beendet die Seite (ausser bei ignore_chr12).
	*/
	public int out(String text, double laenge, boolean zentriert, boolean blocksatz)
	{
		int i;
		while((i = text.indexOf(12)) >= 0)
		{
			out(text.substring(0, i), laenge, zentriert, blocksatz);
			if(!ignore_chr12)
				seitenende();
			text = text.substring(i + 1);
		}
		if(text.length() == 0)
			return 0;
		druckzeilen.add("S;" + laenge + ";" + (zentriert ? 1 : blocksatz ? 2 : 0) + ";" + text);
		// Kept in step with the advance in seiteZeichnen; a width of 7.9 advances 7 columns.
		tab += laenge > 0 ? (int)laenge : text.length();
		return 0;
	}

	/**
	* Naechste Zeile, nach der letzten Zeile der Seite eine neue Seite.
	*/
	public int newLine()
	{
		// At the last line the page end replaces the line step.
		if(zeile >= zeilen)
			return seitenende();
		zeile++;
		tab = 1;
		druckzeilen.add("c;" + zeile + ";1");
		return 0;
	}

	private int seitenende()
	{
		// add resets zeile and tab to 1 for the "1;" command.
		add(1, "1;");
		druck_seite++;
		return 0;
	}

	/**
	* Gibt das Gesammelte weiter: den Zeichendrucker schliessen (die naechste Ausgabe oeffnet ihn wieder), bzw. die
	* Seiten in der Vorschau zeigen oder drucken.
	*/
	public void flush()
	{
		if(gdiprint_fl == 0)
		{
			if(ebus instanceof EbusMain && ((EbusMain)ebus).ebusFile != null)
				((EbusMain)ebus).ebusFile.closeOutput(256, ebus);
			return;
		}
		// An empty collection shows no preview and prints nothing.
		if(druckzeilen.size() == 0)
			return;
		// This always appends a "1;", so a page can end up empty; it is removed below.
		if(zeile > 1 || tab > 1)
			seitenende();                      // angefangene Seite abschliessen
		// New commands go into a fresh vector while this document is built.
		Vector befehle = druckzeilen;
		druckzeilen = new Vector();
		Vector seiten = new Vector(), texte = new Vector(), seite = new Vector();
		seiten.add(seite);
		for(int i = 0; i < befehle.size(); i++)
		{
			Object o = befehle.elementAt(i);
			if(o instanceof EbusPrintStyledText)
			{
				((EbusPrintStyledText)o).seite1 -= dokument_seite;
				texte.add(o);
			}
			else if(o instanceof String && ((String)o).startsWith("1;"))
				seiten.add(seite = new Vector());
			else
				seite.add(o);
		}
		// Removed by index because empty pages are equal vectors and remove(seite) would take the
		// first empty one.
		if(seite.size() == 0 && seiten.size() > 1)
			seiten.removeElementAt(seiten.size() - 1);   // die letzte, leere Seite (remove(seite) nimmt die erste gleiche)
		// Page numbers of the next document then count from 0 again, matching the subtraction from
		// seite1.
		dokument_seite = druck_seite;
		preview_pixel_pro_zeile = pixel_pro_zeile;
		preview_pixel_pro_spalte = pixel_pro_spalte;
		// Seiten, auf denen die Textbloecke weiterlaufen
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		// Preview is off while measuring and restored afterwards.
		boolean p = preview;
		preview = false;
		for(int i = 0; i < texte.size(); i++)
		{
			EbusPrintStyledText t = (EbusPrintStyledText)texte.elementAt(i);
			// Adds pages while a block still prints on them, up to 1000 per block: a block
			// starting on page 2 and running 3 pages makes at least 5 pages.
			for(int s = t.seite1; s < t.seite1 + 1000 && t.doPrint(s, g, true); s++)
				while(seiten.size() <= s)
					seiten.add(new Vector());
		}
		preview = p;
		final EbusPrintJobDokumentPointer d = new EbusPrintJobDokumentPointer(seiten, texte);
		dokument = d;
		if(!preview)
		{
			drucken(d);
			return;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				vorschauZeigen(d);
			}
		});
	}

	private void drucken(final EbusPrintJobDokumentPointer d)
	{
		// The search highlight is taken off before printing.
		if(such_markiert != null)
			such_markiert.exitSuche();         // die Markierung der Suche nicht mitdrucken
		such_markiert = null;
		druckerJob.setPrintable(new Printable()
		{
			public int print(Graphics g, PageFormat pf, int seite)
			{
				if(seite >= d.seitenPointer.size())
					return NO_SUCH_PAGE;
				Graphics2D g2 = (Graphics2D)g;
				// Drawing coordinates start at the corner of the imageable area.
				g2.translate(pf.getImageableX(), pf.getImageableY());
				// Separate graphics copies keep font and transform changes of one page out of the
				// text blocks.
				seiteZeichnen((Graphics2D)g2.create(), (Vector)d.seitenPointer.elementAt(seite));
				for(int i = 0; i < d.styled_texte.size(); i++)
					((EbusPrintStyledText)d.styled_texte.elementAt(i)).doPrint(seite, (Graphics2D)g2.create(), false);
				return PAGE_EXISTS;
			}
		}, seitenFormat);
		boolean p = preview;
		preview = false;
		try
		{
			druckerJob.print();
		}
		catch(Exception e)
		{
			ebus.exception(e);
		}
		preview = p;
	}

	/**
	* Zeichnet die Befehle einer Seite (ohne die Textbloecke).
	*/
	private void seiteZeichnen(Graphics2D g2, Vector befehle)
	{
		// Integer arithmetic: fontHoehe 12 gives 10 pt, and never less than 1.
		Font standard = new Font(Font.MONOSPACED, Font.PLAIN, Math.max(1, fontHoehe * 5 / 6)), font = standard;
		int z = 1;
		double sp = 1;
		boolean rechts = false;
		g2.setColor(Color.black);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for(int i = 0; i < befehle.size(); i++)
		{
			if(befehle.elementAt(i) instanceof EbusPaintObject)   // Grafik (EbusGraphic) an ihrer Zeile und Spalte
			{
				EbusPaintObject p = (EbusPaintObject)befehle.elementAt(i);
				g2.drawImage(p.image, (int)((p.spalte - 1) * pixel_pro_spalte), (int)((p.zeile - 1) * pixel_pro_zeile), null);
				continue;
			}
			String b = (String)befehle.elementAt(i);
			char c = b.length() > 0 ? b.charAt(0) : ' ';
			if(c == 'c')
			{
				z = ebus.__atoi(EbusStatic.substr(b, ";", 2));
				sp = ebus.__atod(EbusStatic.substr(b, ";", 3));
			}
			else if(c == 'M')
				rechts = EbusStatic.substr(b, ";", 2).equals("1");
			else if(c == 'z')
				font = standard;
			else if(c == 'Z')
			{
				String name = EbusStatic.__loeblank(EbusStatic.substr(b, ";", 5));
				double groesse = ebus.__atod(EbusStatic.substr(b, ";", 2));
				int stil = ebus.__atoi(EbusStatic.substr(b, ";", 4));
				// stil & 3 keeps bold and italic; size 0 or less takes the standard size.
				font = new Font(name.equals("") ? Font.MONOSPACED : name, stil & 3, 1).deriveFont(groesse > 0 ? (float)groesse : standard.getSize2D());
				if((stil & 4) != 0)
					font = font.deriveFont(java.util.Collections.singletonMap(java.awt.font.TextAttribute.UNDERLINE, java.awt.font.TextAttribute.UNDERLINE_ON));
			}
			else if(c == 'S')
			{
				// a and e are the second and third semicolons of "S;laenge;art;text", so the text
				// may contain semicolons.
				int a = b.indexOf(';', 2), e = b.indexOf(';', a + 1);
				double laenge = ebus.__atod(b.substring(2, a));
				String text = b.substring(e + 1);
				textZeichnen(g2, font, text, z, sp, laenge, ebus.__atoi(b.substring(a + 1, e)), rechts);
				// This must advance the column exactly as out() advances tab, otherwise drawn
				// positions and the caller's column drift apart.
				sp += laenge > 0 ? (int)laenge : text.length();
			}
		}
	}

	private void textZeichnen(Graphics2D g2, Font font, String text, int z, double sp, double laenge, int art, boolean rechts)
	{
		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics();
		double x = (sp - 1) * pixel_pro_spalte;
		double y = (z - 1) * pixel_pro_zeile + (pixel_pro_zeile + fm.getAscent() - fm.getDescent()) / 2.0;
		// die Standardschrift haelt das Spaltenraster
		double w = fm.stringWidth(text), sx = 1, fw = laenge * pixel_pro_spalte;
		// Monospaced text is stretched to the column grid: 10 characters at 6 pt per column fill
		// 60 pt, so a measured width of 70 gives sx 60/70.
		if(font.getFamily().equals(Font.MONOSPACED) && w > 0)
			sx = text.length() * pixel_pro_spalte / w;
		w = w * sx;
		// Justification only happens when the text is narrower than the field, and runs of spaces
		// count as one gap.
		String[] worte = art == 2 && laenge > 0 && w < fw ? text.trim().split(" +") : new String[] {text};
		if(rechts)
			x = sp * pixel_pro_spalte - w;
		else if(art == 1 && laenge > 0)
			x += (fw - w) / 2;
		double luecke = 0;
		if(worte.length > 1)
			luecke = (fw - fm.stringWidth(text.trim().replace(" ", "")) * sx) / (worte.length - 1);
		for(int i = 0; i < worte.length; i++)
		{
			AffineTransform t = g2.getTransform();
			g2.translate(x, y);
			g2.scale(sx, 1);
			g2.drawString(worte[i], 0, 0);
			g2.setTransform(t);
			x += fm.stringWidth(worte[i]) * sx + luecke;
		}
	}

	/**
	* Vorschaufenster des Dokuments: Seiten untereinander, Drucken, Vergroessern/Verkleinern, Suchen in den Textbloecken.
	*/
	private void vorschauZeigen(final EbusPrintJobDokumentPointer d)
	{
		final JFrame f = new JFrame(ebus.getString("Druckvorschau"));
		final JPanel seiten = new JPanel()
		{
			public Dimension getPreferredSize()
			{
				return new Dimension((int)(seitenBreite / scale_x) + 1, (int)(d.seitenPointer.size() * seitenHoehe / scale_y) + 1);
			}

			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				Rectangle r = g.getClipBounds();
				Graphics2D g2 = (Graphics2D)g.create();
				g2.scale(1 / scale_x, 1 / scale_y);
				for(int s = 0; s < d.seitenPointer.size(); s++)
				{
					// Pages outside the clip are skipped, so only visible pages are drawn.
					if(r != null && (s * seitenHoehe / scale_y > r.getMaxY() || (s + 1) * seitenHoehe / scale_y < r.y))
						continue;
					Graphics2D gs = (Graphics2D)g2.create();
					gs.translate(0, s * seitenHoehe);
					gs.setColor(Color.white);
					gs.fillRect(0, 0, seitenBreite, seitenHoehe);
					gs.setColor(Color.gray);
					gs.drawRect(0, 0, seitenBreite - 1, seitenHoehe - 1);
					gs.clipRect(0, 0, seitenBreite, seitenHoehe);
					seiteZeichnen(gs, (Vector)d.seitenPointer.elementAt(s));
				}
				for(int s = 0; s < d.seitenPointer.size(); s++)
					for(int i = 0; i < d.styled_texte.size(); i++)
						((EbusPrintStyledText)d.styled_texte.elementAt(i)).doPrint(s, (Graphics2D)g2.create(), false);
			}
		};
		seiten.setBackground(Color.gray);
		scrollPane = new JScrollPane(seiten);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		final JButton drucken = new JButton(ebus.getString("Drucken")), gross = new JButton("+"), klein = new JButton("-");
		final JButton suchen = new JButton(ebus.getString("Suchen")), schliessen = new JButton(ebus.getString("Schließen"));
		final JTextField such = new JTextField(15);
		ActionListener al = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Object q = e.getSource();
				if(q == drucken)
					drucken(d);
				else if(q == gross || q == klein)
				{
					// The pages are drawn divided by scale, so "+" multiplies by 0.8: 0.8 becomes
					// 0.64, shown at about 1.56 times.
					scale_x = scale_y = scale_x * (q == gross ? 0.8 : 1.25);
					seiten.revalidate();
					seiten.repaint();
				}
				else if(q == schliessen)
					f.dispose();
				else
					suchen(d, such.getText().toLowerCase(), seiten);
			}
		};
		JToolBar leiste = new JToolBar();
		leiste.setFloatable(false);
		JComponent[] k = {drucken, gross, klein, such, suchen, schliessen};
		for(int i = 0; i < k.length; i++)
		{
			leiste.add(k[i]);
			if(k[i] instanceof JButton)
				((JButton)k[i]).addActionListener(al);
		}
		such.addActionListener(al);
		f.getContentPane().add(leiste, BorderLayout.NORTH);
		f.getContentPane().add(scrollPane, BorderLayout.CENTER);
		f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		Dimension bs = Toolkit.getDefaultToolkit().getScreenSize();
		// The window is at most screen width wide and at most 800 or screen height minus 40 tall.
		f.setSize(Math.min(bs.width, seiten.getPreferredSize().width + 40), Math.min(bs.height - 40, 800));
		f.setLocationRelativeTo(ebus.mainframe);
		vorschau = f;
		f.setVisible(true);
	}

	/**
	* Sucht den naechsten Treffer in den Textbloecken, markiert ihn und blaettert zu ihm.
	*/
	private void suchen(EbusPrintJobDokumentPointer d, String s, JComponent seiten)
	{
		int n = d.styled_texte.size();
		// The loop runs n+1 times: the last pass searches the starting block again from 0, so hits
		// before such_ab are found after wrapping; an empty search text or no blocks only beeps.
		for(int i = 0; s.length() > 0 && i <= n && n > 0; i++)
		{
			// such_textnr and such_ab persist between calls, so each search continues after the
			// last hit.
			int nr = (such_textnr + i) % n;
			EbusPrintStyledText t = (EbusPrintStyledText)d.styled_texte.elementAt(nr);
			t.initSuche(false);
			int pos = t.text.indexOf(s, i == 0 ? such_ab : 0);
			if(pos < 0)
				continue;
			if(such_markiert != null)
				such_markiert.markierung_aus();
			t.markierung_ein(pos, s);
			t.such_pos = pos;
			such_markiert = t;
			such_textnr = nr;
			// Starting one past the hit lets the next search find overlapping hits.
			such_ab = pos + 1;
			seiten.repaint();
			return;
		}
		Toolkit.getDefaultToolkit().beep();
	}
}
