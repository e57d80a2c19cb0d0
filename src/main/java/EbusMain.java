import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

/**
* Das laufende Programm: Dateien, Indexdateien, Selects, Reports, Druckjob, Unterprogramme, Macros
* und die Programmschnittstelle (vom generierten Hauptprogramm ueberschrieben).
*/
public class EbusMain extends Ebus
{
	public Ebus ebus;
	public EbusIServer iserver = null;   // der Client/Server-Betrieb ist nicht Teil der Laufzeit

	/**
	* Start eines Programms: args[0] ist der Klassenname des Hauptprogramms (abgeleitet von EbusMain).
	*/
	public static void main(String[] args) throws Exception
	{
		if(args.length < 1)
		{
			System.err.println("Aufruf: java EbusMain <Hauptprogramm>");
			System.exit(1);
		}
		// args[0] must name a subclass of EbusMain with a public no-argument constructor. Any
		// other class fails the cast here.
		final EbusMain prog = (EbusMain)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		// The main window is built on the EDT and must exist before subbegin runs, because program
		// code writes into mainframe and the window stack.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				prog.hauptfensterOeffnen();
			}
		});
		int ret = 0;
		try
		{
			// An exception from subbegin is reported and gives exit code 1. programmEnde runs in
			// both cases.
			prog.subbegin();
		}
		catch(Exception e)
		{
			prog.exception(e);
			ret = 1;
		}
		prog.programmEnde();
		System.exit(ret);
	}

	public EbusMain()
	{
		super();
		ebus = this;
		programmobject = this;
		e_mainprogname = getClass().getName();
		// Registers the main program as subprogram 1. EbusMask falls back to getSubProg(1) when a
		// mask's subProgID is unknown.
		new EbusSubProg(this, e_mainprogname, this);   // das Hauptprogramm ist Unterprogramm 1
	}

	/**
	* Das Hauptfenster mit seinem Panel (im ScrollPane) und dem Eintrag im Fensterstapel.
	*/
	public void hauptfensterOeffnen()
	{
		mainframe = new JFrame(e_mainprogname);
		mainframe.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		EbusPanel panel = new EbusPanel(this, null);
		panel.setLayout(new EbusLayout(25, 80, this, 0));
		panel.setPreferredSize(new Dimension(80 * pixel_spalte + 2, 25 * (pixel_zeile + zeilen_abstand) + 1));
		mainframe_Panel = panel;
		mainframe_ScrollPane = new JScrollPane(mainframe_Panel);
		mainframe.getContentPane().add(mainframe_ScrollPane, BorderLayout.CENTER);
		mainEbusWindow = new EbusWindow(this, 0, 0, mainframe, null, mainframe_Panel, null);
		panel.ebusWindow = mainEbusWindow;
		synchronized(windows_sync)
		{
			windows.add(mainEbusWindow);
		}
		mainframe.setSize(mainframe.getPreferredSize());   // die Lage vor pack(): ohne Fenstermanager bliebe sonst
		mainframe.setLocationRelativeTo(null);             // manchmal die Lage (0, 0) des neuen Fensters stehen
		mainframe.pack();
		mainframe.setVisible(true);
	}

	/**
	* Ende des Programms: Dateien und Indexdateien schliessen, laufende Mails und offene Druckvorschau abwarten,
	* Fenster freigeben.
	*/
	public void programmEnde()
	{
		if(ebusFile != null)
			ebusFile.closeAll(this);
		for(int i = 0; i < indexFiles.size(); i++)
			if(indexFiles.elementAt(i) != null)
				((EbusIndexFile)indexFiles.elementAt(i)).close();
		try
		{
			synchronized(mail_sync)
			{
				// Polls in 100 ms steps, so a missed notify cannot block program end forever.
				while(mail_threads > 0)
					mail_sync.wait(100);
			}
			// The empty invokeAndWait drains events already queued on the EDT, so a preview
			// requested just before this point is showing before the window check below.
			SwingUtilities.invokeAndWait(new Runnable()   // eine eben verlangte Druckvorschau erst zeigen
			{
				public void run()
				{
				}
			});
			// Blocks while a frame titled with the localized "Druckvorschau" is still showing. The
			// title must match getString exactly.
			for(Window w : Window.getWindows())
				while(w instanceof JFrame && w.isShowing() && getString("Druckvorschau").equals(((JFrame)w).getTitle()))
					Thread.sleep(200);
		}
		catch(Exception e)
		{
		}
		if(mainframe != null)
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						mainframe.dispose();
					}
				});
			}
			catch(Exception e)
			{
			}
		}
	}

	public int subbegin() throws Exception {return 1;} // ueberschrieben

	public void setErrorText(String text)
	{
		e_errortext = text;
	}

	// Status des aufrufenden Threads sichern und lesen
	public void okMap_put()
	{
		// State is stored per calling thread. The okMap_get* methods fall back to the shared
		// ok1/ok2/e_errortext when this thread has stored nothing.
		okMap.put(Thread.currentThread(), new Object[] {Integer.valueOf(ok1), Integer.valueOf(ok2), e_errortext});
	}

	public int okMap_getOk1()
	{
		Object[] o = (Object[])okMap.get(Thread.currentThread());
		return o == null ? ok1 : ((Integer)o[0]).intValue();
	}

	public int okMap_getOk2()
	{
		Object[] o = (Object[])okMap.get(Thread.currentThread());
		return o == null ? ok2 : ((Integer)o[1]).intValue();
	}

	public String okMap_getErrortext()
	{
		Object[] o = (Object[])okMap.get(Thread.currentThread());
		return o == null ? e_errortext : (String)o[2];
	}

	public String __chr(int c)
	{
		return String.valueOf((char)c);
	}

	/**
	* Zahl als Text; mode 0 ohne, sonst mit fuehrendem Leerzeichen bei positiven Zahlen.
	*/
	public String __str(int mode, int zahl)
	{
		// Examples: (1, 5) gives " 5", (1, -5) gives "-5", (0, 5) gives "5".
		return (mode != 0 && zahl >= 0 ? " " : "") + zahl;
	}

	public String __get_username()
	{
		return System.getProperty("user.name", "");
	}

	public String __get_computername()
	{
		try
		{
			return java.net.InetAddress.getLocalHost().getHostName();
		}
		catch(Exception e)
		{
			return "";
		}
	}

	/**
	* OEM-Text (Zeichen 0..255 fuer die Bytes der Codepage 850) als Unicode-Text.
	*/
	public String __oem_to_ansi(String text)
	{
		// rawBytes takes chars 0..255 as bytes, and the bytes are then decoded as code page 850.
		return text == null ? "" : new String(EbusFile.rawBytes(text), java.nio.charset.Charset.forName("IBM850"));
	}

	/**
	* Druckbefehl: 0 Druckjob fuer den Drucker text oeffnen ("": Standarddrucker; ein offener Job wird vorher
	* ausgegeben), 1 Druckjob ausgeben und schliessen, 2 Vorschau ein ("1") oder aus ("0"),
	* 3 Zeilenhoehe, 4 Spaltenbreite (in Twips, 1/1440 Zoll).
	*/
	public void __printcmd(int mode, String text)
	{
		text = EbusStatic.__loeblank(text);
		if(mode == 0 || mode == 1)
		{
			// A job that is still open is flushed before it is replaced. Mode 1 leaves no job
			// open.
			if(ebusPrintJob != null)
				ebusPrintJob.flush();
			ebusPrintJob = mode == 0 ? new EbusPrintJob(this, text, false) : null;
			return;
		}
		// Modes 2-4 without an open job first open one on the default printer.
		if(ebusPrintJob == null)
			__printcmd(0, "");
		EbusPrintJob j = ebusPrintJob;
		if(mode == 2)
			j.preview = __atoi(text) != 0;
		else if(mode == 3 && __atod(text) >= 20)
		{
			// Twips / 20 gives the size in points (240 -> 12). The >= 20 check keeps
			// pixel_pro_zeile at 1 or more, so the division in the next line cannot be by zero.
			j.fontHoehe = j.pixel_pro_zeile = j.preview_pixel_pro_zeile = (int)(__atod(text) / 20);
			j.zeilen = (int)(j.groesse_y / j.pixel_pro_zeile);
		}
		else if(mode == 4 && __atod(text) > 0)
		{
			j.fontBreite = j.pixel_pro_spalte = j.preview_pixel_pro_spalte = __atod(text) / 20;
			j.spalten = (int)(j.groesse_x / j.pixel_pro_spalte);
		}
	}

	/**
	* Unicode-Text als OEM-Text: je Zeichen das Byte der Codepage 850 als Zeichen 0..255 (sonst '?').
	*/
	public String __unicode_to_oem(String text)
	{
		// Characters that are not in 850 become '?'. ISO-8859-1 maps each byte one-to-one to char
		// 0..255.
		return text == null ? "" : new String(text.getBytes(java.nio.charset.Charset.forName("IBM850")), java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public int conv_fl;                      // 0: Text fuer den Zeichendrucker nach OEM wandeln

	public int eb_filemode = 1;              // 0: Dateien byteweise, 1: ueber Reader/Writer mit Zeichensatz

	public int eb_seq_opmode;                // ungleich 0: Ausgabedateien sperren

	public EbusFile ebusFile = new EbusFile();

	public Object getVar(int varid) {return(null);} // ueberschrieben

	public int gr_gdiprint_fl;               // 0: Zeichendrucker (Datei #256), 1: Seitendruck (EbusPrintJob)

	public String input_charset = "";       // "": Zeichensatz der Plattform

	public String output_charset = "";

	public static Object seek_sync = new Object();

	public void setVar(int varid, Object value) {} // ueberschrieben

	/**
	* PRINT auf den Bildschirm: der Text kommt in das aktive Fenster an dessen Textcursor (cursx, cursy);
	* modus 1 beginnt eine neue Zeile. -1, wenn es kein Fenster zum Schreiben gibt.
	*/
	public int __print(int dateinr, Object sub, String text, int modus, int flags)
	{
		EbusWindow w = getAktWindow();
		if(w == null)
			return -1;
		if(modus == 1)
		{
			w.newLine();
			return 0;
		}
		Graphics2D g = w.getGraphics();
		if(g == null)
			return -1;
		g.setFont(standard_font);
		g.setColor(Color.black);
		// drawString takes the baseline, so the font ascent is added to the top-of-line cursor
		// cursy.
		g.drawString(text, w.cursx, w.cursy + fontMetrics.getAscent());
		if(w.typ != 2 && w.typ != 3)
			g.dispose();   // Select: g2 der Zeile gehoert der Liste
		// The cursor advances by the pixel width of the text, not by characters.
		w.cursx += fontMetrics.stringWidth(text);
		return 0;
	}

	public void __masken(int notification_id, EbusSyncObject syncObject, int maske, int zeile, int spalte) throws Exception {} // ueberschrieben

	public void __setAktMask(int maske, int oder) throws Exception {} // ueberschrieben

	public EbusOnEventData getOnEventMacro(int eventNr) {return(new EbusOnEventData(0, -1));} // ueberschrieben

	/**
	* Das Unterprogramm mit der Nummer id, null wenn es nicht angemeldet ist.
	*/
	public EbusSubProg getSubProg(int id)
	{
		synchronized(subprog_sync)
		{
			for(int i = 0; i < subprogs.size(); i++)
				if(((EbusSubProg)subprogs.elementAt(i)).id == id)
					return (EbusSubProg)subprogs.elementAt(i);
		}
		return null;
	}

	/**
	* Variable varid des Unterprogramms id (unbekannte id: eigene Variable) als Text.
	*/
	public String getSubProgVar(int id, int varid)
	{
		EbusSubProg sp = getSubProg(id);
		// A registered subprogram's own instance (prog) takes precedence over its main.
		Object o = sp == null ? getVar(varid) : sp.prog != null ? sp.prog.getVar(varid) : sp.main.getVar(varid);
		return o == null ? "" : o.toString();
	}

	public String getOnKeyMacros() {return("");} // ueberschrieben

	public void setOnKeyMacros(String onKeyMacros) {} // ueberschrieben

	public EbusMacroRetcode starteMacro(int macroNr, EbusMacroData data) throws Exception {return EbusStatic.standardEbusMacroRetcode();} // ueberschrieben

	/**
	* Startet Macro macroNr im Unterprogramm id (unbekannte id: eigenes Macro).
	*/
	public EbusMacroRetcode starteSubProgMacro(int id, int macroNr, EbusMacroData data) throws Exception
	{
		EbusSubProg sp = getSubProg(id);
		if(sp == null)
			return starteMacro(macroNr, data);
		if(sp.prog == null)
			return sp.main.starteMacro(macroNr, data);
		return sp.prog.macro_thread(macroNr, data);
	}

	/**
	* Alpha-Wert auf laenge Stellen (mit Leerzeichen aufgefuellt oder abgeschnitten).
	*/
	public String __dalpha(String s, int laenge)
	{
		StringBuilder b = new StringBuilder(s == null ? "" : s);
		while(b.length() < laenge)
			b.append(' ');
		// Example: ("AB", 4) gives "AB  ", and ("ABCDEF", 4) gives "ABCD".
		return b.substring(0, laenge);
	}

	/**
	* Eingegebene Zahl (dezimal_punkt, tausender_punkt) als Feldinhalt: laenge Ziffern mit nks impliziten
	* Nachkommastellen, fuehrende Nullen, '-' vorn bei negativen Zahlen.
	*/
	public String __dnum(String s, int laenge, int nks)
	{
		// Example with '.' for thousands and ',' for decimals: "1.234,5", laenge 8, nks 2 becomes
		// 123450, then "00123450". "-3,5", laenge 5, nks 1 becomes "-0035". When there are too
		// many digits, only the rightmost l are kept.
		String t = (s == null ? "" : s).replace(String.valueOf(tausender_punkt), "").replace(dezimal_punkt, '.');
		long v = Math.round(__atod(t) * Math.pow(10, nks));
		StringBuilder b = new StringBuilder(String.valueOf(Math.abs(v)));
		int l = v < 0 ? laenge - 1 : laenge;
		while(b.length() < l)
			b.insert(0, '0');
		return (v < 0 ? "-" : "") + b.substring(b.length() - l);
	}

	/**
	* Gibt die Satzsperren mit der Sperrnummer nr (0 = alle) der Indexdatei filenr (0 = aller) frei.
	*/
	public void __nounlock(int nr, int filenr)
	{
		// filenr is 1-based: file 1 is element 0.
		for(int i = 0; i < indexFiles.size(); i++)
			if((filenr == 0 || filenr == i + 1) && indexFiles.elementAt(i) != null)
				((EbusIndexFile)indexFiles.elementAt(i)).entsperren(nr);
	}

	public boolean ansi;                // Alpha-Felder der Indexdateien in ANSI (sonst OEM, mit Sortiertabelle)

	public int autoreorg_fl = 1;        // fehlende oder defekte .i1 beim Oeffnen neu aufbauen

	public boolean exklusiv_open;       // Indexdateien exklusiv oeffnen

	public Vector indexFiles = new Vector();

	public int lock_fl = 1;             // 0 = das Sperr-Argument der Lesebefehle gilt nicht

	public Object ok_sync = new Object();

	public EbusReorgDialog rDialog;

	public int reorg_abfrage;           // vor dem automatischen Reorganisieren fragen

	/**
	* Reorganisationsdialog: modus 1 oeffnen (Dateiname, Anzahl Saetze, Anzahl Schluessel), 2 Anzahl Saetze
	* zeigen, 0 schliessen, 3 Fortschritt (Text in dateiname), 4 Benutzernummer auf dem Datenserver fuer den
	* Abbruch (in dateiname). Der Dialog steht ueber dem Hauptfenster; ohne sichtbares Hauptfenster keiner.
	* Auf dem Datenserver (data_client gesetzt) zeigt ihn der Client.
	*/
	public void reorgDialog(int modus, String dateiname, String anzahl, String anzkeys)
	{
		if(data_client != null)
		{
			try
			{
				data_client.clientReorgDialog(modus, dateiname, anzahl, anzkeys);
				// After opening, the client also gets this user's number (modus 4) so its dialog
				// can cancel on this server.
				if(modus == 1)
					data_client.clientReorgDialog(4, String.valueOf(user_nr), null, null);
			}
			catch(Exception e)
			{
				exception(e);
			}
		}
		else if(modus == 1 && mainframe != null && mainframe.isShowing())
			rDialog = new EbusReorgDialog(this, dateiname, anzahl, anzkeys);
		else if(modus == 2 && rDialog != null)
			rDialog.setAnzahl(anzahl);
		else if(modus == 0 && rDialog != null)
		{
			rDialog.dispose();
			rDialog = null;
		}
		else if(modus == 3 && rDialog != null)
			rDialog.setAnzeige(dateiname);
		else if(modus == 4 && rDialog != null)
			rDialog.data_server_filenr = __atoi(dateiname);
	}

	/**
	* Zeigt die Select-Liste (EbusSelecta) mit den Zeilen, die EbusSelect aufgebaut hat (gepackt: String[] 1..zeilen_anz, mit
	* EbusStatic.zipObject gepackt). Benutzt: modus < 0 ohne Blaettern, subProgNr Unterprogramm (dessen getSelect), kontext
	* (fuer __selaedit), bild_spalten Spalten fuer die Zeichnung des SELECTLINE-Makros, warten 0 = nicht warten, titel,
	* kopf Spaltenkoepfe, hinweis in der Meldungszeile, selectIndex Index in selects, typen Feldtypen bzw. Konstanten der
	* Spalten; zeile/spalte Lage (0 = mittig). Wartend: die gewaehlte Zeile (1..zeilen_anz) oder 0 (Esc); sonst das Handle der Liste.
	*/
	public int __sela(int modus, int subProgNr, Object kontext, int a3, int a4, int a5, double zeile, double spalte, String a8, int bild_spalten, int warten, int a11, int a12, byte[] gepackt, int a14, String a15, int zeilen_anz, String titel, String kopf, int a19, int a20, int a21, String hinweis, int a23, String a24, int a25, String a26, int selectIndex, String a28, String typen, String a30, int a31, int a32)
	{
		String[] zeilen;
		try
		{
			// gepackt must be a GZIP-compressed Java-serialized String[]. Any read error is
			// reported and gives -1.
			ObjectInputStream ois = new ObjectInputStream(new java.util.zip.GZIPInputStream(new ByteArrayInputStream(gepackt)));
			zeilen = (String[])ois.readObject();
			ois.close();
		}
		catch(Exception e)
		{
			exception(e);
			return -1;
		}
		EbusSelecta s = new EbusSelecta(this, subProgNr, kontext, zeile, spalte, bild_spalten, zeilen, zeilen_anz, titel, kopf, hinweis, typen, selectIndex, modus >= 0);
		s.anzeigen();
		return warten == 0 ? s.handle : s.warten();
	}

	/**
	* Bearbeitet eine Zelle der gewaehlten Zeile in der offenen Select-Liste (kontext: ihr Kontext, ihr Handle oder null
	* fuer die oberste) in Spalte spalte fuer die Variable variable ("Typ,Laenge,Nachkommastellen,..") mit dem Dezimalzeichen dezimal. 0 mit dem
	* Wert in seledit_wert und der beendenden Taste in seledit_taste, 1 bei Esc, -1 ohne Liste oder Zeile.
	*/
	public int __selaedit(int a0, Object kontext, int a2, int a3, String spalte, String variable, String dezimal, int a7, int a8, int a9, int a10)
	{
		EbusSelecta s = null;
		synchronized(windows_sync)
		{
			// Searches from the newest window back, so the topmost matching list wins. kontext
			// matches by identity or by the Integer handle.
			for(int i = windows.size() - 1; i >= 0 && s == null; i--)
			{
				Object o = ((EbusWindow)windows.elementAt(i)).object;
				if(o instanceof EbusSelecta && (kontext == null || kontext == ((EbusSelecta)o).kontext || kontext.equals(Integer.valueOf(((EbusSelecta)o).handle))))
					s = (EbusSelecta)o;
			}
		}
		return s == null ? -1 : s.editieren(__atoi(spalte), variable, dezimal);
	}

	public String dezimal_punkt_str = ",";   // dezimal_punkt als Text

	public int displayAll;                  // 0: nach einem abgebrochenen Select nicht alles neu anzeigen

	public int eb_on_selectline_columns;    // Spalten vorn in der Select-Liste, in die das SELECTLINE-Makro zeichnet

	public int eb_sel;                      // im SELECTLINE-Makro: 1 Zeile zeigen, 0 weglassen, 99 nicht weiterlesen

	public String eb_sel_color = "";        // im SELECTLINE-Makro: Farben "Zeile;Spalte1;Spalte2..." (1..9, -1..-9)

	/**
	* Zeilen der Select-Liste (mit Kopfzeile): von Zeile wy (0 = mittig) bis zum Ende des Hauptfensters (25 Zeilen)
	* ohne die Meldungszeile, hoechstens maxZeilen (0 = ohne Grenze).
	*/
	public int selectaGetMaxZeilen(double wy, int maxZeilen)
	{
		// Example: wy 5 gives 25 - 4 - 1 = 20 rows. wy 0 or 1 gives 24. The result is never below
		// 2, the header plus one row.
		int n = 25 - (wy > 1 ? (int)wy - 1 : 0) - 1;
		if(maxZeilen > 0 && maxZeilen < n)
			n = maxZeilen;
		return n < 2 ? 2 : n;
	}

	public Vector selects = new Vector();

	public String seledit_taste = "";

	public String seledit_wert = "";

	public String[] getSelect(int selectIndex, int fnkt, String suchform)
	{
		if(selects.size() > selectIndex)
		{
			String re[] = ((EbusSelect)selects.elementAt(selectIndex)).getSelect(fnkt, suchform);
			// Function 25 also ends the select after its rows are fetched.
			if(fnkt == 25) {selectBeenden(selectIndex);}
			return re;
		}
		return null;
	}

	public void selectBeenden(int selectIndex)
	{
		if(selects.size() > selectIndex)
		{
			((EbusSelect)selects.elementAt(selectIndex)).beenden();
			// The slot is set to null rather than removed, so other selectIndex values stay valid.
			// Only trailing nulls are trimmed.
			selects.setElementAt(null, selectIndex);
			while(selects.size() > 0 && selects.elementAt(selects.size() - 1) == null) {selects.removeElementAt(selects.size() - 1);}
		}
	}

	/**
	* Zahl als Ziffernfolge mit nks impliziten Nachkommastellen (gerundet), mit Nullen auf laenge Stellen
	* aufgefuellt, '-' vorn bei negativen Zahlen (wie die Zahlenfelder der Indexdateien).
	*/
	public String __dtoa(int laenge, int nks, double wert)
	{
		// Example: __dtoa(6, 2, -12.345) scales 12.345 to 12.35 (HALF_UP on the decimal text),
		// gives the digits "1235", pads them to 5 and returns "-01235". A value that rounds to all
		// zeros gets no '-'. Longer results are never cut to laenge.
		String z = java.math.BigDecimal.valueOf(Math.abs(wert)).setScale(Math.max(nks, 0), java.math.RoundingMode.HALF_UP).unscaledValue().toString();
		boolean minus = wert < 0 && !z.matches("0*");
		while(z.length() < (minus ? laenge - 1 : laenge))
			z = "0" + z;
		return (minus ? "-" : "") + z;
	}

	/**
	* Rundet wert kaufmaennisch auf 10 hoch stelle (-2: auf Hundertstel, 0: auf Ganze, 2: auf Hunderter).
	*/
	public double __ebround(int stelle, double wert)
	{
		// setScale(-stelle) rounds at 10^stelle. Example: stelle -2 turns 2.345 into 2.35, and
		// stelle 2 turns 1250 into 1300.
		return java.math.BigDecimal.valueOf(wert).setScale(-stelle, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	/**
	* Prueft, ob die Indexdatei datei (Dateiname) des Programms das Feld feld hat: ok1 0, sonst -1.
	*/
	public void __fieldvalueAlpha(String datei, String feld)
	{
		ok1 = -1;
		ok2 = 0;
		for(int i = 0; i < indexFiles.size(); i++)
		{
			EbusIndexFile f = (EbusIndexFile)indexFiles.elementAt(i);
			// feldname is 1-based up to feldanzahl. Every open file with that name is checked.
			for(int n = 1; f != null && datei.equals(f.dateiname) && n <= f.feldanzahl; n++)
				if(feld.equals(f.feldname[n]))
					ok1 = 0;
		}
	}

	/**
	* Raster des Seitendrucks: zeilen Zeilen und spalten Spalten je Seite; Zeilenhoehe und Spaltenbreite in Twips
	* nach eb_lpfontheight und eb_lpfontwidth (am Ende des Reports wieder 0).
	*/
	public void __gr_lpgridsetting(int zeilen, int spalten)
	{
		if(ebusPrintJob == null)
			__printcmd(0, "");
		// Page size divided by the number of rows/columns, in the same unit that
		// getPageHeight/Width return. A count of 0 or less sets 0.
		eb_lpfontheight = zeilen > 0 ? (int)(ebusPrintJob.getPageHeight(1) / zeilen) : 0;
		eb_lpfontwidth = spalten > 0 ? (int)(ebusPrintJob.getPageWidth(1) / spalten) : 0;
	}

	/**
	* Zahl als Text auf laenge Stellen mit fuehrenden Nullen, die letzten nks Ziffern hinter dem dezimal_punkt;
	* vor und nach werden davor und dahinter gesetzt. Die beiden letzten Argumente wertet die Laufzeit nicht aus.
	*/
	public String __strnum(int zahl, int laenge, int nks, String vor, String nach, int a5, int a6)
	{
		// Example: zahl 12345, laenge 8, nks 2 gives __dtoa "0012345", then "00123" +
		// dezimal_punkt + "45". The max() keeps at least one digit before the decimal point: -5,
		// laenge 4, nks 2 gives "-00" + "," + "05".
		String z = __dtoa(nks > 0 ? Math.max(laenge - 1, nks + (zahl < 0 ? 2 : 1)) : laenge, 0, zahl);
		if(nks > 0)
			z = z.substring(0, z.length() - nks) + dezimal_punkt + z.substring(z.length() - nks);
		return vor + z + nach;
	}

	/**
	* Uhrzeit als Text HH:MM:SS.
	*/
	public String __time()
	{
		return new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date());
	}

	public EbusReport akt_report;

	public String date1 = new java.text.SimpleDateFormat("dd.MM.yy").format(new java.util.Date());     // DATE$

	public String date2 = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());   // DATEG$

	public String dateg8 = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());    // DATEG8$ (JJJJMMTT)

	public int e_datablocklength;

	public int e_endblocklength;

	public int e_groupblocklength;

	public int e_rep_br;

	public int e_repcolumn;

	public int e_repend;

	public int e_repfieldlen;

	public int eb_line;

	public int eb_lpfontheight;

	public int eb_lpfontwidth;

	public int eb_page;

	public int eb_rep_lg;

	public int eb_repformat;

	public int eb_repminsize_x;

	public int eb_repminsize_y;

	public Object ebus_2t_server;

	public String[] getStringArray(int id, int index) {return(null);} // ueberschrieben

	public int rep_flag;

	public int rep_repeat;

	public void setStringArray(int id, String values[], int index2) {} // ueberschrieben

	/**
	* Haengt eine Zeile (Datum, Uhrzeit, text) an die Protokolldatei logdatei an. modus wertet die Laufzeit nicht aus.
	*/
	public void writeLogDatei2(int modus, String text)
	{
		// Opened in append mode. try-with-resources closes the file on error too.
		try(FileWriter w = new FileWriter(logdatei, true))
		{
			w.write(new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new java.util.Date()) + " " + text + System.lineSeparator());
		}
		catch(Exception e)
		{
			exception(e);
		}
	}

	/**
	 * The system property ebus.log overrides the default file in the user's home directory.
	 */
	public String logdatei = System.getProperty("ebus.log", System.getProperty("user.home") + File.separator + "ebus.log");

	public Vector datenserver = new Vector();   // EbusDataServerTimer je Datenserver des Programms (Name, Stub, Benutzernummer)

	public EbusIDataClient data_client;         // auf dem Datenserver: der Client des Benutzers (Dialoge)

	/**
	* Naechste vorgemerkte Taste aus dem Tastaturpuffer, "" wenn keine da ist (wartet nicht).
	*/
	public String __ink()
	{
		// Entries may hold several keys. Each call takes one character and shortens the entry in
		// place. taste_pending is updated under the same lock.
		synchronized(tastaturPuffer)
		{
			if(tastaturPuffer.size() == 0)
				return "";
			String s = (String)tastaturPuffer.elementAt(0);
			if(s.length() > 1)
				tastaturPuffer.setElementAt(s.substring(1), 0);
			else
				tastaturPuffer.removeElementAt(0);
			taste_pending = tastaturPuffer.size() > 0;
			return s.substring(0, 1);
		}
	}

	/**
	* Meldungsfenster: Titel, Text und Knoepfe, Zeilen und Knoepfe durch trenner getrennt (z.B. ";"), symbol
	* "ebusstop" als Fehlermeldung. Liefert die Nummer des Knopfes (1 = erster), 0 wenn das Fenster geschlossen wurde.
	* Hintergrundbild, Lage, Groesse und Farben (die uebrigen Argumente) wertet die Laufzeit nicht aus.
	*/
	public int __mesbox(Object a0, int a1, int a2, int a3, String titel, String text, String knoepfe, String hintergrund, String trenner, String symbol,
		int a10, int a11, int a12, double a13, double a14, int a15, int a16, int a17, int a18, int a19, int a20, int a21, int a22, int a23, int a24)
	{
		// Quoting makes separators such as "|" or "." literal rather than regex syntax.
		String t = java.util.regex.Pattern.quote(trenner == null || trenner.equals("") ? ";" : trenner);
		Object[] k = knoepfe == null || knoepfe.equals("") ? new Object[] {getString("OK")} : knoepfe.split(t);
		// showOptionDialog returns -1 when the dialog is closed, which becomes 0. Button index 0
		// becomes 1.
		return 1 + JOptionPane.showOptionDialog(mainframe, (text == null ? "" : text).split(t), titel, JOptionPane.DEFAULT_OPTION,
			"ebusstop".equals(symbol) ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE, null, k, k[0]);
	}

	/**
	* Meldung (Titel und Textzeilen), ohne zu warten: nach stderr und, mit Hauptfenster, in ein Meldungsfenster.
	*/
	public void __mess(int zeile, int spalte, String titel, Vector text)
	{
		String s = titel == null ? "" : titel;
		for(int i = 0; text != null && i < text.size(); i++)
			s = s + "\n" + text.elementAt(i);
		meldung(s, false);
	}

	/**
	* Programmende auf Wunsch des Datenservers: schliessen beendet das Programm (programmEnde), beenden die JVM mit code.
	*/
	public void exit_from_client(int code, boolean schliessen, boolean beenden)
	{
		// Data server timers are stopped first so none fires during shutdown.
		for(int i = 0; i < datenserver.size(); i++)
			((EbusDataServerTimer)datenserver.elementAt(i)).timer.stop();
		if(schliessen)
			programmEnde();
		if(beenden)
			System.exit(code);
	}

}
