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
		// An offscreen image gives metrics before any window exists. The width of 'W' equals every
		// character's width in a monospaced font.
		fontMetrics = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(standard_font);
		pixel_zeile = fontMetrics.getHeight();
		pixel_spalte = fontMetrics.charWidth('W');
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd.MM.yy");
		sysdat = f.format(new java.util.Date());
		f = new java.text.SimpleDateFormat("dd.MM.yyyy");
		sysdat8 = f.format(new java.util.Date());
		try
		{
			// Throwable is caught because a missing class can also surface as
			// NoClassDefFoundError.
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
		// Truncates toward zero ("-3,9" gives -3) and clamps to the int range.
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
		// Example: "  -12,5kg" gives -12.5. Only the first '.' or ',' counts, so "1.234,5" gives
		// 1.234.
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
			// An empty text, a lone sign or a lone separator makes parseDouble throw, which gives
			// 0.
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
		// trim also removes control characters.
		return (s == null || s.trim().length() == 0) ? 1 : 0;
	}

	public void __sleep(int millis)
	{
		try
		{
			// The interrupt is swallowed and the thread's interrupt flag stays cleared.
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
		// 8 blanks for mode 3, otherwise 10, the widths of the two formats.
		if(datum <= 0)
			return mode == 3 ? "        " : "          ";
		// Adding 100 (or 10000) and dropping the first digit pads the value: day 5 gives "105",
		// then "05".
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

	/**
	* Fehlermeldung: Titel und Textzeilen; mit Hauptfenster in einem Meldungsfenster, das auf OK wartet.
	*/
	public int __errmes(int zeile, int spalte, String titel, Vector text)
	{
		String s = titel == null ? "" : titel;
		for(int i = 0; text != null && i < text.size(); i++)
			s = s + "\n" + text.elementAt(i);
		meldung(s, true);
		return 0;
	}

	/**
	* Systemmeldung: nach stderr und, mit Hauptfenster, in ein Meldungsfenster (das Programm laeuft weiter).
	*/
	public void __sysmes(String text)
	{
		meldung(text, false);
	}

	protected void meldung(final String text, final boolean warten)
	{
		System.err.println(text);
		if(mainframe == null)
			return;
		Runnable r = new Runnable()
		{
			public void run()
			{
				JDialog d = new JOptionPane(text, JOptionPane.ERROR_MESSAGE).createDialog(mainframe, getString("Meldung"));
				d.setModal(warten);
				d.setVisible(true);
			}
		};
		// A waiting message runs directly on the event thread, because invokeAndWait throws there.
		// Any other thread is blocked by invokeAndWait until the modal dialog is closed.
		// Non-waiting messages are queued.
		if(!warten)
			SwingUtilities.invokeLater(r);
		else if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			try
			{
				// Dropped here; the text has already gone to stderr.
				SwingUtilities.invokeAndWait(r);
			}
			catch(Exception e)
			{
			}
	}

	public int eb_editor_fontheight = 12;

	public String eb_editor_fontname = "Monospaced";

	public EbusPrintJob ebusPrintJob;

	public String euroString = "\u20ac";

	/**
	* Schreibt einen Eintrag in die INI-Datei der Laufzeit.
	*/
	public void writeIniFileData(String section, String key, String value)
	{
		make_ini_dateiname();
		EbusFile.writeProfileString(this, ini_dateiname, section, key, value, 0);
	}

	// Fensterstapel: windows.elementAt(0) ist das Hauptfenster, das letzte Element das aktive Fenster
	public Vector masken = new Vector();   // die offenen Masken (EbusMask), die neueste zuletzt
	public boolean no_mainframe = false;
	public int e_splithandle = 0;
	public int noasync_fl = 0;
	public boolean wartenGetchar = false;

	// Tastatur
	public Vector tastaturPuffer = new Vector();   // vorgemerkte Tasten (__ungetchar)
	public int key_state = 0;                      // Modifier der letzten Taste
	public boolean taste_pending = false;
	public long idle_start = System.currentTimeMillis();
	public EbusComponent aktuelles_eingabefeld;
	public int eb_insalpha = 0;    // 0 = Ueberschreiben, sonst Einfuegen
	public int fieldmark_fl = 0;   // 1 = Feldinhalt beim Anspringen nicht ersetzen
	public int clear_fl = 0;       // 1 = Feldinhalt beim ersten Zeichen nicht loeschen
	public String datum_tr = ".";  // Trennzeichen im Datum

	// Maus
	public int mouse_status;
	public int e_mouse_in_field;
	public int mnr;
	public EbusMask akt_ebusmask;
	public EbusMask.EbusField akt_ebusfield;
	public int checkfields_fl = 0;  // 1 = beim Sprung per Maus alle Felder bis zum Ziel pruefen
	public int button_fl = 0;       // 1 = Klick auf Buttons setzt den Fokus
	public int eb_standard_popup = 1;

	// Aussehen und Verhalten der Felder
	public Color eb_field_backcolor = null;
	public Color eb_field_textcolor = null;
	public Color eb_disabled_backgroundcolor = null;
	public Color eb_disabled_textcolor = null;
	public Color hilite_background = SystemColor.textHighlight;
	public Color hilite_foreground = SystemColor.textHighlightText;
	public int eb_tabstops = 0;
	public String eb_push_name = "";
	public String eb_check_name = "";
	public String eb_radio_name = "";
	public int eb_hilitemode = 0;
	public int eb_box_extent_hori = 0;
	public int eb_box_extent_verti = 0;
	public int eb_num_field_mode = 0;
	public int einrueck_x = 0;
	// Tiefe im Fensterstapel, bis zu der ein Klick in ein unteres Fenster wirkt
	public int eb_check_depth = 0;
	public int eb_radio_depth = 0;
	public int eb_push_depth = 0;
	public int eb_edit_depth = 0;
	public int eb_list_depth = 0;
	public int eb_tabcon_depth = 0;
	public long blink_frequenz = 500;
	public EbusBlinkThread blinkThread = new EbusBlinkThread(this);

	/**
	* Index des aktiven (obersten) Fensters im Fensterstapel, 0 = Hauptfenster.
	*/
	public int getWindowTiefe()
	{
		synchronized(windows_sync)
		{
			return windows.size() - 1;
		}
	}

	/**
	* Index des Fensters im Fensterstapel, -1 wenn es nicht darin ist.
	*/
	public int getWindowTiefe(EbusWindow w)
	{
		synchronized(windows_sync)
		{
			return windows.indexOf(w);
		}
	}

	/**
	* Legt ein neues Fenster oben auf den Fensterstapel: das bisher aktive Fenster wird sein parent_window,
	* das neue hat den Fokus.
	*/
	public void windowEintragen(EbusWindow ebusWindow)
	{
		EbusWindow parent = getAktWindow();
		ebusWindow.parent_window = parent;
		if(parent != null)
			parent.child_window = ebusWindow;
		synchronized(windows_sync)
		{
			for(int i = 0; i < windows.size(); i++)
				((EbusWindow)windows.elementAt(i)).hasFocus = false;
			ebusWindow.hasFocus = true;
			windows.add(ebusWindow);
		}
	}

	public EbusWindow getAktWindow()
	{
		synchronized(windows_sync)
		{
			if(windows.size() == 0)
				return null;
			return (EbusWindow)windows.lastElement();
		}
	}

	/**
	* Gibt dem aktiven Fenster den Fokus; modus 1: auch dem aktuellen Feld seiner Maske.
	*/
	public void setWindowFocus(final int modus)
	{
		// Off the event thread the call returns at once, before the focus has moved.
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setWindowFocus(modus);
				}
			});
			return;
		}
		EbusWindow w = getAktWindow();
		if(w == null || w.window == null || !w.window.isShowing())
			return;
		if(!w.window.isFocused())
		{
			w.window.toFront();
			w.window.requestFocus();
		}
		if(modus != 1)
			return;
		synchronized(masken)
		{
			for(int i = masken.size() - 1; i >= 0; i--)
			{
				EbusMask m = (EbusMask)masken.elementAt(i);
				if(m.ebusWindow == w && m.aktuelles_feld > 0)
				{
					m.feldFocus(m.aktuelles_feld, 0);
					break;
				}
			}
		}
	}

	/**
	* Zeigt die Maske: im eigenen Fenster (oben auf dem Fensterstapel) oder im Panel des aktiven Fensters.
	* feldnr: Feld, das den Fokus bekommt (0 = das erste). modus 0: wartet (ausser im Event-Thread) bis
	* zum Ende der Eingabe; sonst kehrt es sofort zurueck.
	*/
	public void startMaske(int modus, final EbusMask mask, final int feldnr)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				mask.anzeigen(feldnr);
			}
		};
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
		// Never waits on the event dispatch thread, since the mask's input is handled on that
		// thread.
		if(modus != 0 || SwingUtilities.isEventDispatchThread())
			return;
		synchronized(mask.syncObject)
		{
			// Loops on the flag so a wakeup for another reason cannot end the wait. An interrupt
			// ends it before the input has finished.
			while(mask.syncObject.wait)
			{
				try
				{
					mask.syncObject.wait();
				}
				catch(InterruptedException e)
				{
					return;
				}
			}
		}
	}

	/**
	* Position auf dem Bildschirm fuer ein Fenster der Groesse hoehe x breite (Pixel): an Zeile/Spalte
	* des Hauptfensters, bei 0 mittig ueber dem aktiven Fenster.
	*/
	public Point berechneWindowpos(int zeile, int spalte, int hoehe, int breite)
	{
		Point p = new Point(0, 0);
		Rectangle r;
		EbusWindow w = getAktWindow();
		if(w != null && w.window != null && w.window.isShowing())
			r = w.window.getBounds();
		else
			r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		if(zeile <= 0 || spalte <= 0 || mainframe_Panel == null || !mainframe_Panel.isShowing())
		{
			p.x = r.x + (r.width - breite) / 2;
			p.y = r.y + (r.height - hoehe) / 2;
		}
		else
		{
			p = mainframe_Panel.getLocationOnScreen();
			// Rows and columns count from 1. With pixel_spalte 8, pixel_zeile 17 and
			// zeilen_abstand 2, row 3, column 10 lies 72 px right and 38 px down.
			p.x += (spalte - 1) * pixel_spalte;
			p.y += (zeile - 1) * (pixel_zeile + zeilen_abstand);
		}
		// A window larger than the reference area would be centred at a negative position.
		if(p.x < 0)
			p.x = 0;
		if(p.y < 0)
			p.y = 0;
		return p;
	}

	/**
	* Mauszeiger: 0 der normale, sonst ein Cursor-Typ von java.awt.Cursor.
	*/
	public Cursor __getCursor(int typ)
	{
		// getPredefinedCursor throws outside 0..MOVE_CURSOR.
		if(typ <= 0 || typ > Cursor.MOVE_CURSOR)
			return Cursor.getDefaultCursor();
		return Cursor.getPredefinedCursor(typ);
	}

	/**
	* Schrift der Laufzeit mit faktor * eb_fonthoehe; stil: 2 fett, 4 kursiv.
	*/
	public Font fontErzeugen(double faktor, int stil)
	{
		int st = Font.PLAIN;
		if((stil & 2) != 0)
			st |= Font.BOLD;
		if((stil & 4) != 0)
			st |= Font.ITALIC;
		if(faktor <= 0)
			faktor = 1;
		// Example: faktor 1.5 with eb_fonthoehe 14 gives 21. Other bits of stil are ignored.
		return new Font(eb_fontname, st, (int)Math.round(faktor * eb_fonthoehe));
	}

	public void setKeyState(KeyEvent e)
	{
		key_state = e.getModifiersEx();
	}

	public void reset_taste_pending(KeyEvent e)
	{
		taste_pending = false;
	}

	public void setIdle_start()
	{
		idle_start = System.currentTimeMillis();
	}

	/**
	* Tasten, die dem Menue gehoeren (Alt+Taste, F10), gehen nicht in den Tastaturpuffer.
	*/
	public boolean isMenuKey(KeyEvent e)
	{
		return e.isAltDown() || e.getKeyCode() == KeyEvent.VK_F10;
	}

	/**
	* Die Taste als Text fuer den Tastaturpuffer: ihr Zeichen, Enter "\n", Esc "\033", Tab "\t"; sonst "".
	*/
	public String keyPressedToString(KeyEvent e)
	{
		switch(e.getKeyCode())
		{
			case KeyEvent.VK_ENTER:
				return "\n";
			case KeyEvent.VK_ESCAPE:
				return "\033";
			case KeyEvent.VK_TAB:
				return "\t";
			case KeyEvent.VK_BACK_SPACE:
				return "\b";
		}
		if(e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && e.getKeyChar() >= ' ')
			return String.valueOf(e.getKeyChar());
		return "";
	}

	/**
	* Merkt Tasten fuer die Eingabe vor: anzahl mal der Text tasten.
	*/
	public void __ungetchar(int a0, Object a1, int a2, String tasten, int anzahl)
	{
		if(tasten == null || tasten.length() == 0)
			return;
		synchronized(tastaturPuffer)
		{
			// anzahl below 1 still queues once; notifyAll wakes threads waiting on the buffer.
			for(int i = 0; i < (anzahl < 1 ? 1 : anzahl); i++)
				tastaturPuffer.add(tasten);
			taste_pending = true;
			tastaturPuffer.notifyAll();
		}
	}

	/**
	* Gibt die vorgemerkten Tasten an die Komponente (das Eingabefeld, das jetzt den Fokus hat).
	*/
	public void tastaturPufferVerarbeiten(EbusComponent c)
	{
		if(c == null || c.comp == null)
			return;
		String s = "";
		synchronized(tastaturPuffer)
		{
			// The buffer is emptied under its lock before dispatching, so keys queued meanwhile
			// wait for the next call.
			for(int i = 0; i < tastaturPuffer.size(); i++)
				s += (String)tastaturPuffer.elementAt(i);
			tastaturPuffer.removeAllElements();
			taste_pending = false;
		}
		for(int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			int code;
			switch(ch)
			{
				case '\n':
					code = KeyEvent.VK_ENTER;
					break;
				case '\033':
					code = KeyEvent.VK_ESCAPE;
					break;
				case '\t':
					code = KeyEvent.VK_TAB;
					break;
				case '\b':
					code = KeyEvent.VK_BACK_SPACE;
					break;
				default:
					code = KeyEvent.getExtendedKeyCodeForChar(ch);
			}
			long t = System.currentTimeMillis();
			KeyEvent kp = new KeyEvent(c.comp, KeyEvent.KEY_PRESSED, t, 0, code, ch);
			c.comp.dispatchEvent(kp);
			// KEY_TYPED follows only for printable characters and Backspace, and only when
			// KEY_PRESSED was not consumed.
			if(!kp.isConsumed() && (ch >= ' ' || ch == '\b'))
				c.comp.dispatchEvent(new KeyEvent(c.comp, KeyEvent.KEY_TYPED, t, 0, KeyEvent.VK_UNDEFINED, ch));
		}
	}

	/**
	* Mausdruck, den das Feld nicht selbst behandelt: rechte Taste in einem HTML- oder RTF-Feld
	* oeffnet das Standard-Popup. 1, wenn er behandelt wurde.
	*/
	public int doMousePressed(MouseEvent e)
	{
		if(akt_ebusmask != null && (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0 &&
			(e.getComponent() instanceof EbusHtmlBrowser || e.getComponent() instanceof EbusRTFBrowser))
		{
			new EbusStandardPopup(this, akt_ebusmask).doStandardPopup(e, 2);
			return 1;
		}
		return 0;
	}

	public int doMouseReleased(MouseEvent e)
	{
		mouse_status = 0;
		return 0;
	}

	/**
	* Fuegt einer offenen Maske ein Feld hinzu (ADD FIELD, Felder der Maske). Siehe EbusMask.feldHinzufuegen.
	* 0 oder der Fehlercode (6128: keine offene Maske mit der Nummer).
	*/
	public int __doAddField(int maske, Object kontext, Object liste, Object box, char typ, double breite, double hoehe, double faktor, double laenge, int stellen, String flags, String text, String variable, String bild, String wert, String codiert, String endfeld, int zeile, int spalte, int suchart, int keynr, int index, int feldnr)
	{
		EbusMask m = null;
		if(kontext instanceof EbusMask)
			m = (EbusMask)kontext;
		synchronized(masken)
		{
			// An EbusMask as kontext is used directly. Otherwise the newest mask with that number
			// owned by kontext is taken; null matches any owner.
			for(int i = masken.size() - 1; i >= 0 && m == null; i--)
			{
				EbusMask mm = (EbusMask)masken.elementAt(i);
				if(mm.masknr1 == maske && (kontext == null || kontext == mm.programmobject ||
					(mm.subprog != null && (kontext == mm.subprog.prog || kontext == mm.subprog.main))))
					m = mm;
			}
		}
		if(m == null)
		{
			ok1 = 6128;
			return 6128;
		}
		ok1 = 0;
		return m.feldHinzufuegen(liste, box, typ, breite, hoehe, faktor, stellen, flags, text, variable, bild, wert, zeile, spalte);
	}

	public String eb_fadata = "";   // Wert des Feldes vor dem Tastatur-Makro (Ereignis 191) als Text

	public double eb_fndata;   // ... und als Zahl

	public double eb_ndata;

	public int eb_trans;

	public String eb_adata = "";

	public int eb_key;   // Taste fuer das Tastatur-Makro bzw. vom Makro gelieferte Taste

	public int eb_keypos;   // Position der Taste im Feld

	/**
	* Die ON EVENT-Belegung des Ereignisses eventNr (aus getOnEventMacro des Hauptprogramms).
	*/
	public EbusOnEvent getOnEvent(int eventNr)
	{
		EbusOnEventData d = ((EbusMain)programmobject).getOnEventMacro(eventNr);
		if(d == null)
			d = new EbusOnEventData(0, -1);
		return new EbusOnEvent(eventNr, d.subProgID, d.macroNummer, "");
	}

	/**
	* Alle belegten ON EVENT-Makros (Ereignisse 1 bis 999) als Text: die EbusOnEvent-Saetze, getrennt durch \1.
	*/
	public String getOnEventMacros()
	{
		StringBuilder b = new StringBuilder();
		for(int i = 1; i < 1000; i++)
		{
			EbusOnEvent ev = getOnEvent(i);
			if(ev.macroNummer != 0)
				b.append(ev.getString()).append('\1');
		}
		return b.toString();
	}

	public int lfd_subprog_id;

	public EbusMacroRetcode menuRetcode;

	public int nowait_lfd_handle_nr;

	public Vector nowait_vector = new Vector();

	/**
	* Fuehrt das ON EVENT-Makro des Ereignisses eventNr aus (im Programm, dem es gehoert), uebernimmt sein
	* Ergebnis in die eb_*-Werte und liefert es; ohne Makro das Standardergebnis, die eb_*-Werte bleiben.
	*/
	public EbusMacroRetcode onEventMacro_ausfuehren(int eventNr, int feldnr)
	{
		EbusOnEvent ev = getOnEvent(eventNr);
		if(ev.macroNummer == 0)
			return EbusStatic.standardEbusMacroRetcode();
		EbusMacroRetcode ret;
		try
		{
			ret = ((EbusMain)programmobject).starteSubProgMacro(ev.subProgID, ev.macroNummer, new EbusMacroData(this, eventNr, feldnr, false));
		}
		catch(Exception e)
		{
			exception(e);
			ret = null;
		}
		// A failing macro counts as the standard result, which is then copied into the eb_*
		// values.
		if(ret == null)
			ret = EbusStatic.standardEbusMacroRetcode();
		verarbeite_macroretcode(ret);
		return ret;
	}

	public int onKeySize = 40;   // Anzahl der Eintraege einer ON KEY-Tabelle (EbusPutmacros)

	/**
	* Die Taste (und ihre Position im Feld) fuer das Tastatur-Makro; der Wert des Feldes, in das getippt wird,
	* kommt nach aktueller_wert (daraus eb_fadata, eb_fndata).
	*/
	public void setEbusKey(char taste, int pos)
	{
		eb_key = taste;
		eb_keypos = pos;
		EbusMask m = aktuelles_eingabefeld == null ? null : aktuelles_eingabefeld.ebusmask;
		if(m != null && m.aktuelles_feld > 0 && m.aktuelles_feld <= m.felder.size())
			m.feld(m.aktuelles_feld).aktueller_wert = m.getText(m.aktuelles_feld);
	}

	public Object subprog_sync = new Object();

	public Vector subprogs = new Vector(); // die angemeldeten Unterprogramme (EbusSubProg)

	public Vector tabcontrols = new Vector();

	public int lfd_tabcontrol_nr;

	public EbusTabControl getTabControl(int nr)
	{
		synchronized(tabcontrols)
		{
			for(int i = 0; i < tabcontrols.size(); i++)
				if(nr > 0 && ((EbusTabControl)tabcontrols.elementAt(i)).tabcontrolNr == nr)
					return (EbusTabControl)tabcontrols.elementAt(i);
		}
		return null;
	}

	/**
	* Oeffnet in der offenen Maske maske ein Tabcontrol an zeile/spalte (hoehe x breite Zeichen) mit einem
	* Reiter je Maske aus maskList (Nummern, durch ";" getrennt), die das __masken des Programms baut.
	* warten 1: es ist oben im Fensterstapel und kehrt erst zurueck, wenn es geschlossen ist (Esc, Ende des
	* letzten Reiters, ein Button); 0: es kehrt sofort zurueck (__close_tabcontrol schliesst es). macroNr:
	* Exit-Macro. Liefert die Nummer des Tabcontrols, -1 mit ok1 6128, wenn die Maske nicht offen ist, oder
	* 7804, wenn das Programm keine Maske baut.
	*/
	public int __tabcon(int maske, int warten, int macroNr, int tabPlacement, double zeile, double spalte, double hoehe, double breite, int reiter_pro_zeile, String maskList)
	{
		EbusMask m = null;
		synchronized(masken)
		{
			for(int i = masken.size() - 1; i >= 0 && m == null; i--)
				if(((EbusMask)masken.elementAt(i)).masknr1 == maske)
					m = (EbusMask)masken.elementAt(i);
		}
		// ok1 is preset before each check, so an early -1 leaves 6128 or 7804 in ok1.
		ok1 = 6128;
		if(m == null)
			return -1;
		final EbusMask parent = m;
		final EbusTabControl tc = new EbusTabControl(this, maske, m.subprog.id, warten, macroNr, 0, tabPlacement, zeile, spalte, hoehe, breite, reiter_pro_zeile, maskList);
		tc.setPreferredSize(new Dimension(tc.pixel_x, tc.pixel_y));
		int nr;
		synchronized(tabcontrols)
		{
			// Numbers start at 1; getTabControl treats 0 and below as none.
			nr = ++lfd_tabcontrol_nr;
			tabcontrols.add(tc);
		}
		tc.holeMasken(nr);
		tc.frame = m.frame;   // erst nach holeMasken: start() haengt den Focuslistener des Tabcontrols ein
		ok1 = 7804;
		if(tc.masken.size() == 0)
		{
			tabcontrols.remove(tc);
			return -1;
		}
		ok1 = 0;
		m.tabcontrol_aktiv = true;
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					// Index 0 is painted last among the children, so the tab control lies above
					// the mask's fields.
					parent.panel.add(tc, tc, 0);
					parent.panel.revalidate();
				}
			});
		}
		catch(Exception e)
		{
			exception(e);
		}
		tc.start(m);
		if(warten == 1)
		{
			synchronized(tc.beendet_sync)
			{
				while(!tc.beendet)
				{
					try
					{
						tc.beendet_sync.wait();
					}
					catch(InterruptedException e)
					{
						break;
					}
				}
			}
		}
		return nr;
	}

	/**
	* Reiter der Maske masknr1 im Tabcontrol nr: mode 0 sperren, 1 freigeben, 2 waehlen (feldnr bekommt den Fokus).
	* 0 oder der Fehler (auch in ok1): 7804 kein solcher Reiter, 7806 der Reiter ist gesperrt, 7811 der aktive
	* Reiter kann nicht gesperrt werden.
	*/
	public int __activateTabcon(int nr, int masknr1, int mode, int feldnr)
	{
		EbusTabControl tc = getTabControl(nr);
		ok1 = tc == null ? 7804 : tc.activate(mode, masknr1, feldnr);
		return ok1;
	}

	/**
	* Schliesst das Tabcontrol nr (Exit-Macro, seine Masken enden mit 0).
	*/
	public void __close_tabcontrol(int nr)
	{
		EbusTabControl tc = getTabControl(nr);
		if(tc != null)
			((EbusMask)tc.masken.elementAt(0)).tabcontrolEnde(0);
	}

	// ON KEY-Tasten, Reiterwechsel und Tasten, die auf ein Macro warten (macroTaste)
	public KeyEventDispatcher macroTasten = null;

	public void macroTastenAnmelden()
	{
		if(macroTasten != null)
			return;
		macroTasten = new KeyEventDispatcher()
		{
			public boolean dispatchKeyEvent(KeyEvent e)
			{
				return macroTaste(e);
			}
		};
		// The dispatcher sees key events before the focused component does; returning true stops
		// their delivery.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(macroTasten);
	}

	/**
	* Taste in einer Maske: eine Taste der ON KEY-Tabelle des Programms (Tastencode KeyEvent.VK_..., + 1000 mit
	* Umschalt, + 2000 mit Strg) startet ihr Macro (Grund: die Taste); Strg+Bild ab/auf wechselt den Reiter
	* eines Tabcontrols; solange ein Macro der Maske laeuft, wartet die Taste im Tastaturpuffer.
	* true: die Taste ist verbraucht.
	*/
	public boolean macroTaste(KeyEvent e)
	{
		EbusMask m = null;
		synchronized(masken)
		{
			for(int i = masken.size() - 1; i >= 0 && m == null && e.getComponent() != null; i--)
				if(SwingUtilities.isDescendingFrom(e.getComponent(), ((EbusMask)masken.elementAt(i)).panel))
					m = (EbusMask)masken.elementAt(i);
		}
		if(m == null)
			return false;
		if(e.getID() == KeyEvent.KEY_PRESSED)
		{
			// Modifiers are folded into the code, e.g. Ctrl+Shift+F5 gives KeyEvent.VK_F5 + 3000.
			int taste = e.getKeyCode() + (e.isShiftDown() ? 1000 : 0) + (e.isControlDown() ? 2000 : 0);
			EbusPutmacros p = new EbusPutmacros(this, m.getOnKeyMacros());
			for(int i = 0; p.onKey != null && i < p.onKey.length; i++)
			{
				if(p.onKey[i].onTasteNummer == taste && p.onKey[i].macroNummer != 0)
				{
					m.async_macro_ausfuehren(1, p.onKey[i].macroNummer, taste, m.aktuelles_feld);
					e.consume();
					return true;
				}
			}
			EbusTabControl tc = getTabControl(m.tabcontrolNr);
			if(tc != null && (taste == 2000 + KeyEvent.VK_PAGE_DOWN || taste == 2000 + KeyEvent.VK_PAGE_UP))
			{
				tc.nextTab(taste == 2000 + KeyEvent.VK_PAGE_DOWN ? 1 : -1);
				e.consume();
				return true;
			}
		}
		// While a macro runs, every key event is consumed, but only KEY_PRESSED is buffered, so
		// each key is queued once.
		if(!m.macro_laeuft)   // ohne macro_sync: der Event-Thread wartet nicht auf ein Macro
			return false;
		if(e.getID() == KeyEvent.KEY_PRESSED)
			__ungetchar(0, null, 0, keyPressedToString(e), 1);
		e.consume();
		return true;
	}

	/**
	* Variable nr des Hauptprogramms als Zahl (Einstellungen wie 3 Kopfhoehe, 4 Schriftgroesse, 7 Schriftstil,
	* 38 Lage der Reiter); 0 wenn sie fehlt.
	*/
	public int variable_holen(int nr)
	{
		return (int)variable_holen_double(nr);
	}

	public double variable_holen_double(int nr)
	{
		Object o = ((EbusMain)programmobject).getVar(nr);
		if(o instanceof Number)
			return ((Number)o).doubleValue();
		return o == null ? 0 : __atod(o.toString());
	}

	/**
	* Uebernimmt das Ergebnis eines Makros in die eb_*-Werte der Laufzeit.
	*/
	public void verarbeite_macroretcode(EbusMacroRetcode ret)
	{
		if(ret == null)
			return;
		eb_trans = ret.eb_trans;
		eb_ndata = ret.eb_ndata;
		eb_adata = ret.eb_adata;
		eb_key = ret.eb_key;
	}

	// worauf ein Thread gerade wartet (waitMapPut), fuer die Fehlersuche
	public java.util.Map waitMap = new java.util.concurrent.ConcurrentHashMap();

	public void waitMapPut(String worauf)
	{
		if(worauf == null || worauf.equals(""))
			waitMap.remove(Thread.currentThread());
		else
			waitMap.put(Thread.currentThread(), worauf);
	}

	public char dezimal_punkt = ',';

	public int reorgAbbruch;            // 1 = laufende Reorganisation abbrechen

	public char tausender_punkt = '.';

	public double wx;

	public double wy;

	/**
	* Datum nach der Landeseinstellung: die Laufzeit zeigt Daten immer als TT.MM.JJ bzw. TT.MM.JJJJ (__strdate),
	* es ist nichts umzustellen.
	*/
	public void datumLocale(int modus, int datum, int laenge)
	{
	}

	public int eb_propfont_stretch;

	public boolean report_laeuft;

	public Object sync_report = new Object();

	public EbusPrintJob clientEbusPrintJob;

	/**
	* Zeichnet, was das Fenster win auf dem Panel panel stehen hat: seine Paint-Objekte und Bilderfolgen.
	* modus 1 kommt vor, modus 2 nach dem eigenen Zeichnen des Panels (Hintergrund); gezeichnet wird bei 2,
	* damit der Hintergrund es nicht uebermalt und die Felder darueber liegen.
	*/
	public void doPaint(int modus, JPanel panel, Graphics g, Object o, EbusWindow win)
	{
		if(modus != 2 || win == null)
			return;
		// Copied first so the lists may change during painting.
		Object[] objekte = win.paintObjects.toArray();
		for(int i = 0; i < objekte.length; i++)
			if(((EbusPaintObject)objekte[i]).panel == panel)
				((EbusPaintObject)objekte[i]).paint(g);
		objekte = win.playPictures.toArray();
		for(int i = 0; i < objekte.length; i++)
			if(((EbusPlayPictures)objekte[i]).panel == panel)
				((EbusPlayPictures)objekte[i]).paint((Graphics2D)g);
	}

	/**
	* Fehlermeldung als modaler Dialog ueber dem aktiven Fenster (sonst dem Hauptfenster).
	*/
	public void __errmesDialog(String titel, String text)
	{
		// null when no window of the program has the focus.
		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		JOptionPane.showMessageDialog(w != null ? w : mainframe, text, titel, JOptionPane.ERROR_MESSAGE);
	}

	public boolean ebusmail_ist_aktiv; // der Mail-Dialog ist offen

	public Object mail_sync = new Object();

	public int mail_threads; // laufende Sende-Threads (unter mail_sync)

	public int mainframe_spalten = 80; // Spalten des Hauptfensters (EbusLayout in hauptfensterOeffnen)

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
		MenuElement[] pfad = MenuSelectionManager.defaultManager().getSelectedPath();
		// Leaves popups that do not belong to the program's menus alone.
		if(pfad.length > 0 && (pfad[0] instanceof JMenuBar || pfad[0] == popupMenu))   // nur die Menues des Programms
			MenuSelectionManager.defaultManager().clearSelectedPath();
		if(popupMenu != null)
			popupMenu.setVisible(false);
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
