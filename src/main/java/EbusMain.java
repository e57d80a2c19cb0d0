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

	public String __oem_to_ansi(String a0) { throw new UnsupportedOperationException(); }

	public void __printcmd(int a0, String a1) { throw new UnsupportedOperationException(); }

	public String __unicode_to_oem(String a0) { throw new UnsupportedOperationException(); }

	public int conv_fl;

	public int eb_filemode;

	public int eb_seq_opmode;

	public EbusFile ebusFile;

	public Object getVar(int varid) {return(null);} // ueberschrieben

	public int gr_gdiprint_fl;

	public String input_charset;

	public String output_charset;

	public static Object seek_sync = new Object();

	public void setVar(int varid, Object value) {} // ueberschrieben


	// ---- Fenster, Masken, Felder

	public int __print(int a0, Object a1, String a2, int a3, int a4) { throw new UnsupportedOperationException(); }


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

	public String __dalpha(String a0, int a1) { throw new UnsupportedOperationException(); }

	public String __dnum(String a0, int a1, int a2) { throw new UnsupportedOperationException(); }

	public void __nounlock(int a0, int a1) { throw new UnsupportedOperationException(); }

	public boolean ansi;

	public int autoreorg_fl;

	public boolean exklusiv_open;

	public Vector indexFiles = new Vector();

	public int lock_fl;

	public Object ok_sync = new Object();

	public EbusReorgDialog rDialog;

	public int reorg_abfrage;

	public void reorgDialog(int a0, String a1, String a2, String a3) { throw new UnsupportedOperationException(); }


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
