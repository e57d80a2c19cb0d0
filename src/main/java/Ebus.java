import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

/**
* Die Bildschirmseite der Laufzeit: Hauptfenster, Fensterstapel, Metriken, Schriften und Farben,
* Tastatur und Maus, INI-Datei, Meldungen, Fehlerstatus, Texthilfen.
*/
public class Ebus
{
	// ---- Start, Hauptfenster, Texte, Status

	public String eb_fontname = "Monospaced";
	public int eb_fonthoehe = 14;
	public Font standard_font;
	public FontMetrics fontMetrics;
	public int pixel_zeile;
	public int pixel_spalte;
	public int zeilen_abstand = 2;

	// die 16 Grundfarben und die 10 Farbpaare (Vordergrund, Hintergrund) als Index in color
	public Color[] color = {Color.black, new Color(0, 0, 128), new Color(0, 128, 0), new Color(0, 128, 128),
		new Color(128, 0, 0), new Color(128, 0, 128), new Color(128, 128, 0), new Color(192, 192, 192),
		new Color(128, 128, 128), Color.blue, Color.green, Color.cyan, Color.red, Color.magenta, Color.yellow, Color.white};
	public EbusColor[] ebusColor = {new EbusColor(0, 0, 15), new EbusColor(1, 15, 1), new EbusColor(2, 0, 7), new EbusColor(3, 15, 4),
		new EbusColor(4, 14, 1), new EbusColor(5, 0, 11), new EbusColor(6, 15, 2), new EbusColor(7, 0, 14), new EbusColor(8, 15, 8), new EbusColor(9, 12, 15)};

	public JFrame mainframe;
	public JPanel mainframe_Panel;
	public JScrollPane mainframe_ScrollPane;
	public EbusWindow mainEbusWindow;
	public Vector windows = new Vector();
	public Object windows_sync = new Object();

	public boolean ist_client = false;   // der Client/Server-Betrieb ist nicht Teil der Laufzeit
	public Object client = null;
	public Object programmobject;
	public int user_nr = 0;
	public boolean ist_windows = System.getProperty("os.name", "").startsWith("Windows");
	public String e_file_separator = File.separator;
	public String e_mainprogname = "";
	public String ini_dateiname = "";
	public String sysdat;
	public String sysdat8;

	public int ok1 = 0;
	public int ok2 = 0;
	public String e_errortext = "";
	// Status je Thread (okMap_put, okMap_getOk1, ...)
	protected java.util.Map okMap = new java.util.concurrent.ConcurrentHashMap();

	// Bilder
	public String substitute_ohne = "gif";
	public String substitute_ico = "";
	public String substitute_bmp = "";
	public int java_transparent_color = -1;
	public int bmp_transparent_color = -1;
	public boolean jai_package_vorhanden;

	public Ebus()
	{
		standard_font = new Font(eb_fontname, Font.PLAIN, eb_fonthoehe);
		fontMetrics = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(standard_font);
		pixel_zeile = fontMetrics.getHeight();
		pixel_spalte = fontMetrics.charWidth('W');
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd.MM.yy");
		sysdat = f.format(new java.util.Date());
		f = new java.text.SimpleDateFormat("dd.MM.yyyy");
		sysdat8 = f.format(new java.util.Date());
		try
		{
			Class.forName("javax.media.jai.JAI");
			jai_package_vorhanden = true;
		}
		catch(Throwable t)
		{
			jai_package_vorhanden = false;
		}
	}

	/**
	* Liefert den Text der Oberflaeche (die Texte im Code sind die eigenen Texte der Laufzeit).
	*/
	public String getString(String text)
	{
		return text;
	}

	/**
	* Meldet eine unerwartete Ausnahme: Text nach e_errortext, Stacktrace nach stderr.
	*/
	public void exception(Exception e)
	{
		e_errortext = e.toString();
		e.printStackTrace();
	}

	public void setErrorText(Exception e)
	{
		e_errortext = e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public void okMap_remove()
	{
		okMap.remove(Thread.currentThread());
	}

	public int __atoi(String s)
	{
		return (int)__atod(s);
	}

	/**
	* Zahl am Anfang des Textes wie atof: fuehrende Blanks, Vorzeichen, Ziffern, Dezimalpunkt oder -komma.
	*/
	public double __atod(String s)
	{
		if(s == null)
			return 0;
		int i = 0, l = s.length();
		while(i < l && Character.isWhitespace(s.charAt(i)))
			i++;
		StringBuilder b = new StringBuilder();
		if(i < l && (s.charAt(i) == '-' || s.charAt(i) == '+'))
			b.append(s.charAt(i++));
		boolean punkt = false;
		for(; i < l; i++)
		{
			char c = s.charAt(i);
			if(c >= '0' && c <= '9')
				b.append(c);
			else if((c == '.' || c == ',') && !punkt)
			{
				punkt = true;
				b.append('.');
			}
			else
				break;
		}
		try
		{
			return Double.parseDouble(b.toString());
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	* 1, wenn der Text leer ist oder nur aus Leerzeichen besteht, sonst 0.
	*/
	public int __isspace(String s)
	{
		return (s == null || s.trim().length() == 0) ? 1 : 0;
	}

	public void __sleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException e)
		{
		}
	}

	/**
	* Datum JJJJMMTT als Text: mode 3 TT.MM.JJ, sonst TT.MM.JJJJ; 0 gibt Leerzeichen.
	*/
	public String __strdate(int datum, int mode)
	{
		if(datum <= 0)
			return mode == 3 ? "        " : "          ";
		String tt = String.valueOf(100 + datum % 100).substring(1);
		String mm = String.valueOf(100 + datum / 100 % 100).substring(1);
		String jj = String.valueOf(10000 + datum / 10000).substring(1);
		return tt + "." + mm + "." + (mode == 3 ? jj.substring(2) : jj);
	}

	public String __getpath()
	{
		return System.getProperty("user.dir");
	}

	/**
	* Name der INI-Datei: die Einstellung ebus.ini, sonst ebus.ini im Home-Verzeichnis.
	*/
	public void make_ini_dateiname()
	{
		if(ini_dateiname == null || ini_dateiname.equals(""))
			ini_dateiname = System.getProperty("ebus.ini", System.getProperty("user.home") + e_file_separator + "ebus.ini");
	}

	// ---- Dateien, INI-Dateien, Drucken

	public int __errmes(int a0, int a1, String a2, Vector a3) { throw new UnsupportedOperationException(); }

	public void __sysmes(String a0) { throw new UnsupportedOperationException(); }

	public int eb_editor_fontheight;

	public String eb_editor_fontname;

	public EbusPrintJob ebusPrintJob;

	public String euroString;

	public void writeIniFileData(String a0, String a1, String a2) { throw new UnsupportedOperationException(); }


	// ---- Fenster, Masken, Felder

	public int __doAddField(int a0, Object a1, Object a2, Object a3, char a4, double a5, double a6, double a7, double a8, int a9, String a10, String a11, String a12, String a13, String a14, String a15, String a16, int a17, int a18, int a19, int a20, int a21, int a22) { throw new UnsupportedOperationException(); }

	public Cursor __getCursor(int a0) { throw new UnsupportedOperationException(); }

	public void __ungetchar(int a0, Object a1, int a2, String a3, int a4) { throw new UnsupportedOperationException(); }

	public EbusMask.EbusField akt_ebusfield;

	public EbusMask akt_ebusmask;

	public EbusComponent aktuelles_eingabefeld;

	public Point berechneWindowpos(int a0, int a1, int a2, int a3) { throw new UnsupportedOperationException(); }

	public long blink_frequenz;

	public int button_fl;

	public int checkfields_fl;

	public int clear_fl;

	public String datum_tr;

	public int doMousePressed(MouseEvent a0) { throw new UnsupportedOperationException(); }

	public int doMouseReleased(MouseEvent a0) { throw new UnsupportedOperationException(); }

	public int e_mouse_in_field;

	public int e_splithandle;

	public int eb_box_extent_hori;

	public int eb_box_extent_verti;

	public int eb_check_depth;

	public String eb_check_name;

	public Color eb_disabled_backgroundcolor;

	public Color eb_disabled_textcolor;

	public int eb_edit_depth;

	public Color eb_field_backcolor;

	public Color eb_field_textcolor;

	public int eb_hilitemode;

	public int eb_insalpha;

	public int eb_list_depth;

	public int eb_num_field_mode;

	public int eb_push_depth;

	public String eb_push_name;

	public int eb_radio_depth;

	public String eb_radio_name;

	public int eb_standard_popup;

	public int eb_tabcon_depth;

	public int eb_tabstops;

	public int einrueck_x;

	public int fieldmark_fl;

	public Font fontErzeugen(double a0, int a1) { throw new UnsupportedOperationException(); }

	public EbusWindow getAktWindow() { throw new UnsupportedOperationException(); }

	public int getWindowTiefe() { throw new UnsupportedOperationException(); }

	public int getWindowTiefe(EbusWindow a0) { throw new UnsupportedOperationException(); }

	public Color hilite_background;

	public Color hilite_foreground;

	public boolean isMenuKey(KeyEvent a0) { throw new UnsupportedOperationException(); }

	public String keyPressedToString(KeyEvent a0) { throw new UnsupportedOperationException(); }

	public int mnr;

	public int mouse_status;

	public boolean no_mainframe;

	public int noasync_fl;

	public void reset_taste_pending(KeyEvent a0) { throw new UnsupportedOperationException(); }

	public void setIdle_start() { throw new UnsupportedOperationException(); }

	public void setKeyState(KeyEvent a0) { throw new UnsupportedOperationException(); }

	public void setWindowFocus(int a0) { throw new UnsupportedOperationException(); }

	public void startMaske(int a0, EbusMask a1, int a2) { throw new UnsupportedOperationException(); }

	public void tastaturPufferVerarbeiten(EbusComponent a0) { throw new UnsupportedOperationException(); }

	public boolean wartenGetchar;


	// ---- Macros, Unterprogramme, Tabcontrols

	public String eb_fadata;

	public double eb_fndata;

	public double eb_ndata;

	public int eb_trans;

	public EbusOnEvent getOnEvent(int a0) { throw new UnsupportedOperationException(); }

	public String getOnEventMacros() { return ""; }

	public int lfd_subprog_id;

	public EbusMacroRetcode menuRetcode;

	public int nowait_lfd_handle_nr;

	public Vector nowait_vector = new Vector();

	public EbusMacroRetcode onEventMacro_ausfuehren(int a0, int a1) { throw new UnsupportedOperationException(); }

	public int onKeySize;

	public void setEbusKey(char a0, int a1) { throw new UnsupportedOperationException(); }

	public Object subprog_sync = new Object();

	public Vector subprogs = new Vector(); // die angemeldeten Unterprogramme (EbusSubProg)

	public Vector tabcontrols = new Vector();

	public int variable_holen(int a0) { throw new UnsupportedOperationException(); }

	public double variable_holen_double(int a0) { throw new UnsupportedOperationException(); }

	public void verarbeite_macroretcode(EbusMacroRetcode a0) { throw new UnsupportedOperationException(); }

	public void waitMapPut(String a0) { throw new UnsupportedOperationException(); }


	// ---- Indexdateien

	public char dezimal_punkt;

	public int reorgAbbruch;

	public char tausender_punkt;


	// ---- Selects

	public double wx;

	public double wy;


	// ---- Reports

	public void datumLocale(int a0, int a1, int a2) { throw new UnsupportedOperationException(); }

	public int eb_propfont_stretch;

	public boolean report_laeuft;

	public Object sync_report = new Object();


	// ---- Grafik, Paint-Objekte

	public EbusPrintJob clientEbusPrintJob;

	public void doPaint(int a0, JPanel a1, Graphics a2, Object a3, EbusWindow a4) { throw new UnsupportedOperationException(); }


	// ---- Mail

	public void __errmesDialog(String a0, String a1) { throw new UnsupportedOperationException(); }

	public boolean ebusmail_ist_aktiv;

	public Object mail_sync = new Object();

	public int mail_threads;

	public int mainframe_spalten;


	// ---- Dialoge, Menues, Icons

	public String akt_look_and_feel = UIManager.getLookAndFeel().getClass().getName();

	public int eb_icon_type;  // 1: flach, 2: flach und grau bis die Maus darueber ist, sonst mit Rahmen

	public long eb_tooltip_delay = 750;

	public int gr_iconhelp_fl = 1;  // 1: Tooltips der Icons zeigen

	public Font help_font;

	public boolean[] menue_aktiv = new boolean[2];  // [1]: das Popup-Menue ist offen

	public boolean menue_ist_aktiv;

	/**
	* Schliesst die offenen Menues (Menueleiste und Popup-Menue).
	*/
	public void menueSchliessen(Object a0)
	{
		MenuSelectionManager.defaultManager().clearSelectedPath();
		menue_ist_aktiv = false;
	}

	public boolean mouse_in_icon;

	public EbusWindow mouse_in_icon_window;

	public boolean mouse_in_menue;

	public boolean popup_action;

	public boolean popup_aktiv;

	public JPopupMenu popupMenu;

	public boolean prog_ending;

	public JPanel split_Panel;

	public Object sync_action = new Object();

	public Object sync_popup = new Object();

}
