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
	// ---- Start, Hauptfenster, Texte, Status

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
		final EbusMain prog = (EbusMain)Class.forName(args[0]).getDeclaredConstructor().newInstance();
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
		mainframe.pack();
		mainframe.setLocationRelativeTo(null);
		mainframe.setVisible(true);
	}

	/**
	* Ende des Programms: Dateien schliessen, Fenster freigeben.
	*/
	public void programmEnde()
	{
		if(ebusFile != null)
			ebusFile.closeAll(this);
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

	// ---- Dateien, INI-Dateien, Drucken

	/**
	* OEM-Text (Zeichen 0..255 fuer die Bytes der Codepage 850) als Unicode-Text.
	*/
	public String __oem_to_ansi(String text)
	{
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
			if(ebusPrintJob != null)
				ebusPrintJob.flush();
			ebusPrintJob = mode == 0 ? new EbusPrintJob(this, text, false) : null;
			return;
		}
		if(ebusPrintJob == null)
			__printcmd(0, "");
		EbusPrintJob j = ebusPrintJob;
		if(mode == 2)
			j.preview = __atoi(text) != 0;
		else if(mode == 3 && __atod(text) >= 20)
		{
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


	// ---- Fenster, Masken, Felder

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
		g.drawString(text, w.cursx, w.cursy + fontMetrics.getAscent());
		g.dispose();
		w.cursx += fontMetrics.stringWidth(text);
		return 0;
	}


	// ---- Macros, Unterprogramme, Tabcontrols

	public void __masken(int notification_id, EbusSyncObject _EbusObject, int maske, int Zeile, int Spalte) throws Exception {} // ueberschrieben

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
		Object o = sp == null ? getVar(varid) : sp.prog != null ? sp.prog.getVar(varid) : sp.main.getVar(varid);
		return o == null ? "" : o.toString();
	}

	public String getOnKeyMacros() {return("");} // ueberschrieben

	public void setOnKeyMacros(String getOnKeyMacros) {} // ueberschrieben

	public EbusMacroRetcode starteMacro(int _EbusProgID, EbusMacroData data) throws Exception {return EbusStatic.standardEbusMacroRetcode();} // ueberschrieben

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


	// ---- Indexdateien

	/**
	* Alpha-Wert auf laenge Stellen (mit Leerzeichen aufgefuellt oder abgeschnitten).
	*/
	public String __dalpha(String s, int laenge)
	{
		StringBuilder b = new StringBuilder(s == null ? "" : s);
		while(b.length() < laenge)
			b.append(' ');
		return b.substring(0, laenge);
	}

	/**
	* Eingegebene Zahl (dezimal_punkt, tausender_punkt) als Feldinhalt: laenge Ziffern mit nks impliziten
	* Nachkommastellen, fuehrende Nullen, '-' vorn bei negativen Zahlen.
	*/
	public String __dnum(String s, int laenge, int nks)
	{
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
	* zeigen, 0 schliessen. Der Dialog steht ueber dem Hauptfenster; ohne sichtbares Hauptfenster keiner.
	*/
	public void reorgDialog(int modus, String dateiname, String anzahl, String anzkeys)
	{
		if(modus == 1 && mainframe != null && mainframe.isShowing())
			rDialog = new EbusReorgDialog(this, dateiname, anzahl, anzkeys);
		else if(modus == 2 && rDialog != null)
			rDialog.setAnzahl(anzahl);
		else if(modus == 0 && rDialog != null)
		{
			rDialog.dispose();
			rDialog = null;
		}
	}


	// ---- Selects

	public int __sela(int a0, int a1, Object a2, int a3, int a4, int a5, double a6, double a7, String a8, int a9, int a10, int a11, int a12, byte[] a13, int a14, String a15, int a16, String a17, String a18, int a19, int a20, int a21, String a22, int a23, String a24, int a25, String a26, int a27, String a28, String a29, String a30, int a31, int a32) { throw new UnsupportedOperationException(); }

	public int __selaedit(int a0, Object a1, int a2, int a3, String a4, String a5, String a6, int a7, int a8, int a9, int a10) { throw new UnsupportedOperationException(); }

	public String dezimal_punkt_str;

	public int displayAll;

	public int eb_on_selectline_columns;

	public int eb_sel;

	public String eb_sel_color;

	public int selectaGetMaxZeilen(double a0, int a1) { throw new UnsupportedOperationException(); }

	public Vector selects = new Vector();

	public String seledit_taste;

	public String seledit_wert;


	// ---- Reports

	public String __dtoa(int a0, int a1, double a2) { throw new UnsupportedOperationException(); }

	public double __ebround(int a0, double a1) { throw new UnsupportedOperationException(); }

	public void __fieldvalueAlpha(String a0, String a1) { throw new UnsupportedOperationException(); }

	public void __gr_lpgridsetting(int a0, int a1) { throw new UnsupportedOperationException(); }

	public String __strnum(int a0, int a1, int a2, String a3, String a4, int a5, int a6) { throw new UnsupportedOperationException(); }

	public String __time() { throw new UnsupportedOperationException(); }

	public EbusReport akt_report;

	public String date1;

	public String date2;

	public String dateg8;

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

	public void writeLogDatei2(int a0, String a1) { throw new UnsupportedOperationException(); }


	// ---- Datenserver

	public String __ink() { throw new UnsupportedOperationException(); }

	public int __mesbox(Object a0, int a1, int a2, int a3, String a4, String a5, String a6, String a7, String a8, String a9, int a10, int a11, int a12, double a13, double a14, int a15, int a16, int a17, int a18, int a19, int a20, int a21, int a22, int a23, int a24) { throw new UnsupportedOperationException(); }

	public void __mess(int a0, int a1, String a2, Vector a3) { throw new UnsupportedOperationException(); }

	public void exit_from_client(int a0, boolean a1, boolean a2) { throw new UnsupportedOperationException(); }

}
