import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.text.*;

/**
* Die Select-Liste (SELECT ueber eine Indexdatei): eine JTable in einem Fenster des Fensterstapels
* (EbusWindow typ 2). Sie zeigt die Zeilen, die EbusSelect aufbaut: Spalten durch chr(1) getrennt,
* chr(4) vorn = markierte Zeile, chr(5) + Farbe vor einer Zelle; im Kopf chr(2) numerisch, chr(3) Datum,
* chr(5) + Titel. Weitere Zeilen holt sie mit getSelect: -1/1 eine Zeile, -2/2 eine Seite zurueck/vor,
* 20 Suchen nach Schluesseltext, 10 angezeigte Zeilen neu lesen, 12 ab der ersten Zeile neu aufbauen,
* 25 Ende mit der gewaehlten Zeile.
*/
public class EbusSelecta
{
	public JCheckBox checkbox;        // Eingabefeld von __selaedit fuer Ja/Nein (EbusSelect editiert nur A, N, D: bleibt null)
	public JTable jtable;
	public int last_key_pressed;
	public EbusSelecta.OnSelectlineElement on_selectline_element = new OnSelectlineElement();
	public boolean selaedit_laeuft;   // __selaedit laeuft: textField hat den Fokus
	public JTextField textField;      // Eingabefeld von __selaedit ueber der Zelle

	public EbusMain ebusmain;
	public EbusWindow ebusWindow;
	public JDialog dialog;
	public JLabel meldungLabel;
	public Object kontext;            // Kontext des Selects (fuer __selaedit)
	public int handle;                // Handle der nicht wartenden Liste (Index in selects + 1)
	public int selectIndex, subProgNr, zeilen_anz, spalten_anz;
	public int bild_spalten;          // Breite (Zeichen) der Spalte, in die das SELECTLINE-Makro zeichnet, 0 = keine
	public boolean blaettern;         // false: nur die angezeigten Zeilen
	public double wy, wx;             // Lage (Zeile, Spalte im Hauptfenster), 0 = mittig
	public String[] zeilen;           // 1..zeilen_anz wie EbusSelect sie liefert, "" = leer
	public OnSelectlineElement[] elemente;
	public String kopf, hinweis, typen, titel, suchtext = "";
	public boolean[] numerisch;
	public int ergebnis = -1;         // -1 laeuft, 0 Abbruch, sonst die gewaehlte Zeile
	private Object ende_sync = new Object();
	private SecondaryLoop loop;
	private int edit_ret = -1;

	/**
	* Zeichenflaeche einer Zeile fuer das SELECTLINE-Makro (Ereignis 93): g2 zeichnet in bild, solange das
	* Makro fuer die Zeile laeuft (PRINT im Makro schreibt ueber EbusWindow.getGraphics() hinein), sonst null.
	*/
	public class OnSelectlineElement
	{
		public Graphics2D g2;
		public BufferedImage bild;
	}

	public EbusSelecta(EbusMain ebusmain, int subProgNr, Object kontext, double wy, double wx, int bild_spalten, String[] zeilen,
		int zeilen_anz, String titel, String kopf, String hinweis, String typen, int selectIndex, boolean blaettern)
	{
		this.ebusmain = ebusmain;
		this.wy = wy;
		this.wx = wx;
		this.subProgNr = subProgNr;
		this.kontext = kontext;
		this.bild_spalten = bild_spalten;
		this.zeilen_anz = zeilen_anz;
		// Index 0 stays unused so rows match the 1-based numbers EbusSelect uses; missing or null
		// input rows become "", which counts as an empty row.
		this.zeilen = new String[zeilen_anz + 1];
		for(int i = 1; i <= zeilen_anz; i++)
			this.zeilen[i] = zeilen != null && i < zeilen.length && zeilen[i] != null ? zeilen[i] : "";
		this.titel = titel;
		this.kopf = kopf == null ? "" : kopf;
		this.hinweis = hinweis == null ? "" : hinweis;
		this.typen = typen == null ? "" : typen;
		this.selectIndex = selectIndex;
		this.blaettern = blaettern;
		handle = selectIndex + 1;
		// One more column than chr(1) separators, so an empty header still gives one column.
		spalten_anz = EbusStatic.__instcount(this.kopf, "\1") + 1;
		elemente = new OnSelectlineElement[zeilen_anz + 1];
	}

	// im Event-Thread ausfuehren (und darauf warten)
	static void edt(Runnable r)
	{
		// invokeAndWait throws when called on the event thread itself, so the runnable is run
		// directly there.
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			try
			{
				SwingUtilities.invokeAndWait(r);
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
	}

	/**
	* Baut das Fenster und legt es oben auf den Fensterstapel; die erste Zeile ist gewaehlt.
	*/
	public void anzeigen()
	{
		edt(new Runnable()
		{
			public void run()
			{
				fensterBauen();
			}
		});
	}

	private void fensterBauen()
	{
		Ebus ebus = ebusmain;
		numerisch = new boolean[spalten_anz];
		final String[] koepfe = new String[spalten_anz];
		int[] breiten = new int[spalten_anz];
		for(int i = 0; i < spalten_anz; i++)
		{
			String k = EbusStatic.substr(kopf, "\1", i + 1);
			numerisch[i] = k.indexOf('\2') >= 0;
			koepfe[i] = k.replace("\5", "").replace('\2', ' ').replace('\3', ' ').trim();
			String t = EbusStatic.substr(typen, "\1", i + 1);
			int l = t.length();
			if(t.length() >= 5 && t.charAt(1) == ',' && "ANPD".indexOf(t.charAt(0)) >= 0)
			{
				int laenge = ebus.__atoi(EbusStatic.substr(t, ",", 2)), nks = ebus.__atoi(EbusStatic.substr(t, ",", 3));
				// Display width in characters. D is 10, A is the length, N adds one character, one
				// more when there are decimals, and one per three integer digits. Example: "N,9,2"
				// gives 9 + 1 + 1 + (9 - 2 - 1) / 3 = 13.
				l = t.charAt(0) == 'D' ? 10 : t.charAt(0) == 'A' ? laenge : laenge + 1 + (nks > 0 ? 1 : 0) + (laenge - nks - 1) / 3;
			}
			// One spare character beyond the wider of the type width and the header text,
			// converted to pixels.
			breiten[i] = (Math.max(l, koepfe[i].length()) + 1) * ebus.pixel_spalte;
		}
		// With an image column the model inserts one leading column, so every model column index
		// is shifted by bs.
		final int bs = bild_spalten > 0 ? 1 : 0;
		jtable = new JTable(new AbstractTableModel()
		{
			public int getRowCount() {return zeilen_anz;}
			public int getColumnCount() {return spalten_anz + bs;}
			public String getColumnName(int c) {return c < bs ? "" : koepfe[c - bs];}
			public Object getValueAt(int r, int c) {return c < bs ? "" : zelle(r + 1, c - bs + 1);}
		});
		jtable.setFont(ebus.standard_font);
		jtable.getTableHeader().setFont(ebus.standard_font);
		jtable.getTableHeader().setReorderingAllowed(false);
		jtable.setRowHeight(ebus.pixel_zeile + ebus.zeilen_abstand);
		jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Tab must reach taste instead of moving the focus.
		jtable.setFocusTraversalKeysEnabled(false);
		jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jtable.setDefaultRenderer(Object.class, new Renderer());
		for(int i = 0; i < spalten_anz + bs; i++)
			jtable.getColumnModel().getColumn(i).setPreferredWidth(i < bs ? bild_spalten * ebus.pixel_spalte + 2 : breiten[i - bs]);
		jtable.setPreferredScrollableViewportSize(jtable.getPreferredSize());
		jtable.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				taste(e);
			}

			public void keyTyped(KeyEvent e)
			{
				char c = e.getKeyChar();
				if(c >= ' ' && c != 127 && !e.isControlDown() && !e.isAltDown())
				{
					e.consume();
					suchen(suchtext + c);
				}
			}
		});
		jtable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int r = jtable.rowAtPoint(e.getPoint());
				// Only filled rows can be chosen, and never while an __selaedit field is open.
				if(e.getClickCount() == 2 && r >= 0 && !zeilen[r + 1].equals("") && !selaedit_laeuft)
					waehlen(r + 1);
			}
		});
		jtable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener()
		{
			public void valueChanged(javax.swing.event.ListSelectionEvent e)
			{
				int r = jtable.getSelectedRow();
				// Empty rows only trail the filled ones, so selecting one jumps back to the last
				// filled row.
				if(r >= 0 && zeilen[r + 1].equals("") && gefuellt() > 0)
					waehle(gefuellt());
			}
		});
		jtable.addMouseWheelListener(new MouseWheelListener()
		{
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				if(e.getWheelRotation() != 0)
					zeileWechseln(e.getWheelRotation() < 0 ? -1 : 1, true);
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		if(!kopf.equals(""))
			panel.add(jtable.getTableHeader(), BorderLayout.NORTH);
		panel.add(jtable, BorderLayout.CENTER);
		meldungLabel = new JLabel(hinweis.equals("") ? " " : hinweis);
		meldungLabel.setFont(ebus.standard_font);
		panel.add(meldungLabel, BorderLayout.SOUTH);
		dialog = new JDialog(ebus.mainframe, titel == null ? "" : titel, false);
		// Closing the window must go through abbrechen so EbusSelect is ended too; it is ignored
		// while __selaedit runs.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				if(!selaedit_laeuft)
					abbrechen();
			}
		});
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		dialog.pack();
		ebusWindow = new EbusWindow(ebus, 2, 1, dialog, this, panel, null);
		ebusWindow.ebusSelecta = this;
		ebus.windowEintragen(ebusWindow);
		dialog.setLocation(ebus.berechneWindowpos((int)wy, (int)wx, dialog.getHeight(), dialog.getWidth()));
		// Images are drawn before the first row is selected.
		zeichnen(1, zeilen_anz);
		if(gefuellt() > 0)
			waehle(1);
		dialog.setVisible(true);
		jtable.requestFocus();
	}

	/**
	* Text der Zelle (Zeile 1.., Spalte 1..) ohne die Kennzeichen.
	*/
	public String zelle(int zeile, int spalte)
	{
		String t = EbusStatic.substr(zeilen[zeile].startsWith("\4") ? zeilen[zeile].substring(1) : zeilen[zeile], "\1", spalte);
		if(t.startsWith("\5"))
			t = t.substring(t.length() > 2 && t.charAt(1) == '-' ? 3 : Math.min(2, t.length()));
		return t;
	}

	// Farbe der Zelle: die Zahl hinter chr(5), 0 = keine
	private int farbe(int zeile, int spalte)
	{
		String t = EbusStatic.substr(zeilen[zeile].startsWith("\4") ? zeilen[zeile].substring(1) : zeilen[zeile], "\1", spalte);
		if(!t.startsWith("\5") || t.length() < 2)
			return 0;
		// Only one digit is read, so colours range from -9 to 9.
		return ebusmain.__atoi(t.substring(1, t.length() > 2 && t.charAt(1) == '-' ? 3 : 2));
	}

	/**
	* Zellen: numerische Spalten rechtsbuendig, markierte Zeilen fett, Farbpaar n (1..9) der Zelle als Vorder- und
	* Hintergrund, -n nur als Schriftfarbe; die Spalte des SELECTLINE-Makros zeigt das Bild der Zeile.
	*/
	class Renderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable t, Object wert, boolean gewaehlt, boolean fokus, int r, int c)
		{
			// The renderer component is reused for every cell, so colours are reset first or they
			// would carry over to the next cell.
			setForeground(null);
			setBackground(null);
			// fokus is passed as false, so no cell ever gets a focus border.
			super.getTableCellRendererComponent(t, wert, gewaehlt, false, r, c);
			int s = c - (bild_spalten > 0 ? 1 : 0);
			setIcon(s < 0 && elemente[r + 1] != null ? new ImageIcon(elemente[r + 1].bild) : null);
			setHorizontalAlignment(s >= 0 && numerisch[s] ? RIGHT : LEFT);
			setFont(zeilen[r + 1].startsWith("\4") ? t.getFont().deriveFont(Font.BOLD) : t.getFont());
			int f = s < 0 ? 0 : farbe(r + 1, s + 1);
			// Colour numbers outside the ebusColor table are ignored.
			if(f != 0 && Math.abs(f) < ebusmain.ebusColor.length)
			{
				EbusColor ec = ebusmain.ebusColor[Math.abs(f)];
				setForeground(ebusmain.color[ec.v]);
				// A selected row keeps the selection background; only the foreground is coloured.
				if(f > 0 && !gewaehlt)
					setBackground(ebusmain.color[ec.h]);
			}
			return this;
		}
	}

	// Anzahl der gefuellten Zeilen
	int gefuellt()
	{
		int n = 0;
		// Counts only the leading run of filled rows and stops at the first empty one.
		while(n < zeilen_anz && !zeilen[n + 1].equals(""))
			n++;
		return n;
	}

	// Zeile (1..) waehlen
	void waehle(int zeile)
	{
		jtable.setRowSelectionInterval(zeile - 1, zeile - 1);
	}

	// getSelect des Programms, dem der Select gehoert
	private String[] getSelect(int fnkt, String text)
	{
		EbusSubProg sp = ebusmain.getSubProg(subProgNr);
		if(sp != null && sp.prog != null)
			return sp.prog.getSelect(selectIndex, fnkt, text);
		return ebusmain.getSelect(selectIndex, fnkt, text);
	}

	/**
	* Eine Taste in der Liste: Pfeile, Bild auf/ab, Strg+Pos1 an den Anfang, F5 neu lesen, Strg+F5 neu aufbauen,
	* Rueckschritt im Suchtext, Enter waehlt, Esc bricht ab (nicht, solange __selaedit laeuft).
	*/
	void taste(KeyEvent e)
	{
		last_key_pressed = e.getKeyCode();
		ebusmain.setKeyState(e);
		ebusmain.setIdle_start();
		switch(e.getKeyCode())
		{
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
				zeileWechseln(e.getKeyCode() == KeyEvent.VK_UP ? -1 : 1, false);
				break;
			case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_PAGE_DOWN:
				seite(e.getKeyCode() == KeyEvent.VK_PAGE_UP ? -2 : 2);
				break;
			case KeyEvent.VK_HOME:
				if(!e.isControlDown())
					return;
				suchen("");
				break;
			case KeyEvent.VK_F5:
				neuLesen(e.isControlDown() ? 12 : 10);
				break;
			case KeyEvent.VK_BACK_SPACE:
				if(suchtext.length() > 0)
					suchen(suchtext.substring(0, suchtext.length() - 1));
				break;
			case KeyEvent.VK_ENTER:
				if(jtable.getSelectedRow() >= 0 && !selaedit_laeuft)
					waehlen(jtable.getSelectedRow() + 1);
				break;
			case KeyEvent.VK_ESCAPE:
				if(!selaedit_laeuft)
					abbrechen();
				break;
			default:
				return;
		}
		e.consume();
	}

	// eine Zeile weiter (richtung 1) oder zurueck; am Rand eine Zeile nachladen; ansicht: nur die Zeilen schieben
	void zeileWechseln(int richtung, boolean ansicht)
	{
		// Any movement ends the incremental search.
		suchtext = "";
		int r = jtable.getSelectedRow() + 1, n = gefuellt();
		if(n == 0)
			return;
		// Inside the page the selection just moves; a new record is fetched only at the edge, or
		// always when scrolling the view.
		if(!ansicht && (richtung < 0 ? r > 1 : r < n))
		{
			waehle(r + richtung);
			return;
		}
		// A page that is not full means no further records forward, so nothing is fetched.
		// Backwards, a fetch is always tried.
		if(!blaettern || (richtung > 0 && n < zeilen_anz))
			return;
		String[] neu = getSelect(richtung, "");
		if(neu == null)
			return;
		if(richtung < 0)
		{
			// System.arraycopy handles the overlap correctly. The last row drops off and the new
			// record, neu[1], takes row 1; its image moves with it.
			System.arraycopy(zeilen, 1, zeilen, 2, zeilen_anz - 1);
			System.arraycopy(elemente, 1, elemente, 2, zeilen_anz - 1);
			zeilen[1] = neu[1];
			zeichnen(1, 1);
		}
		else
		{
			System.arraycopy(zeilen, 2, zeilen, 1, zeilen_anz - 1);
			System.arraycopy(elemente, 2, elemente, 1, zeilen_anz - 1);
			zeilen[zeilen_anz] = neu[1];
			zeichnen(zeilen_anz, zeilen_anz);
		}
		((AbstractTableModel)jtable.getModel()).fireTableDataChanged();
		// The wheel keeps the selected row number, clamped to the filled rows; keys select the
		// newly loaded edge row.
		waehle(ansicht ? Math.max(1, Math.min(r, gefuellt())) : richtung < 0 ? 1 : zeilen_anz);
	}

	// eine Seite zurueck (-2) oder vor (2)
	void seite(int fnkt)
	{
		suchtext = "";
		int r = jtable.getSelectedRow() + 1;
		// Without a new page (null, or no paging) the selection goes to the first or last filled
		// row.
		if(blaettern && gefuellt() > 0 && uebernehmen(getSelect(fnkt, "")))
			waehle(Math.max(1, Math.min(r, gefuellt())));
		else if(gefuellt() > 0)
			waehle(fnkt < 0 ? 1 : gefuellt());
	}

	// angezeigte Zeilen neu lesen (10) oder ab der ersten neu aufbauen (12)
	void neuLesen(int fnkt)
	{
		int r = jtable.getSelectedRow() + 1;
		if(gefuellt() > 0 && uebernehmen(getSelect(fnkt, "")))
			waehle(Math.max(1, Math.min(r, gefuellt())));
	}

	// zum ersten Satz mit Schluessel >= Praefix + text
	void suchen(String text)
	{
		suchtext = text;
		meldungLabel.setText(text.equals("") ? (hinweis.equals("") ? " " : hinweis) : ebusmain.getString("Suchen") + ": " + text);
		if(blaettern && gefuellt() > 0 && uebernehmen(getSelect(20, text)))
			waehle(1);
	}

	// neue Seite uebernehmen und ihre Zeichnungen machen
	private boolean uebernehmen(String[] neu)
	{
		if(neu == null)
			return false;
		for(int i = 1; i <= zeilen_anz; i++)
			zeilen[i] = i < neu.length && neu[i] != null ? neu[i] : "";
		zeichnen(1, zeilen_anz);
		((AbstractTableModel)jtable.getModel()).fireTableDataChanged();
		return true;
	}

	/**
	* Laesst das SELECTLINE-Makro (Ereignis 93) in die Zeilen von..bis zeichnen: der Satz der Zeile wird gelesen
	* (EbusSelect.readSelect, ohne Sperre), on_selectline_element.g2 zeichnet in das Bild der Zeile
	* (Textcursor des Fensters oben links); das Makro erkennt diesen Aufruf an EbusMacroData grund 93, feldnr
	* = Zeile (EbusSelect ruft es beim Lesen mit grund 0). Gesperrte ("???") und leere Zeilen bekommen kein Bild.
	*/
	void zeichnen(int von, int bis)
	{
		int macro = ebusmain.getOnEventMacro(93).macroNummer;
		for(int i = von; i <= bis; i++)
		{
			elemente[i] = null;
			if(bild_spalten <= 0 || macro <= 0 || zeilen[i].equals(""))
				continue;
			// The record is read without a lock: lock_fl is set to 0 only for this read and then
			// restored.
			int lock_fl = ebusmain.lock_fl;
			ebusmain.lock_fl = 0;
			((EbusSelect)ebusmain.selects.elementAt(selectIndex)).readSelect(i, false);
			ebusmain.lock_fl = lock_fl;
			// A non-zero ok1 means the read failed, as for locked "???" rows, so the row gets no
			// image.
			if(ebusmain.okMap_getOk1() != 0)
				continue;
			OnSelectlineElement el = new OnSelectlineElement();
			el.bild = new BufferedImage(bild_spalten * ebusmain.pixel_spalte, jtable.getRowHeight(), BufferedImage.TYPE_INT_ARGB);
			el.g2 = el.bild.createGraphics();
			el.g2.setFont(ebusmain.standard_font);
			el.g2.setColor(Color.black);
			// g2 is only set while the macro runs for this row; afterwards a fresh element with g2
			// null takes its place.
			on_selectline_element = el;
			ebusWindow.cursx = 1;
			ebusWindow.cursy = 0;
			ebusmain.eb_sel = 1;
			try
			{
				ebusmain.starteSubProgMacro(subProgNr, macro, new EbusMacroData(ebusmain, 93, i, false));
			}
			catch(Exception e)
			{
				ebusmain.exception(e);
			}
			el.g2.dispose();
			el.g2 = null;
			on_selectline_element = new OnSelectlineElement();
			elemente[i] = el;
		}
	}

	// Ende mit Zeile zeile: EbusSelect liest ihren Satz (getSelect 25) und ist beendet
	void waehlen(int zeile)
	{
		// EbusSelect must read the chosen record (25) before the window closes.
		getSelect(25, String.valueOf(zeile));
		beenden(zeile);
	}

	void abbrechen()
	{
		EbusSubProg sp = ebusmain.getSubProg(subProgNr);
		if(sp != null && sp.prog != null)
			sp.prog.selectBeenden(selectIndex);
		else
			ebusmain.selectBeenden(selectIndex);
		beenden(0);
	}

	// Fenster schliessen, den Wartenden wecken
	private void beenden(int ret)
	{
		// Order: leave the window stack, close the window, then set ergebnis under ende_sync, wake
		// any waiting thread and leave a secondary loop on the event thread.
		synchronized(ebusmain.windows_sync)
		{
			ebusmain.windows.remove(ebusWindow);
		}
		ebusWindow.window_beendet = true;
		ebusWindow.beendet = true;
		if(ebusWindow.parent_window != null && ebusWindow.parent_window.child_window == ebusWindow)
			ebusWindow.parent_window.child_window = null;
		dialog.dispose();
		synchronized(ende_sync)
		{
			ergebnis = ret;
			ende_sync.notifyAll();
		}
		if(loop != null)
			loop.exit();
		ebusmain.setWindowFocus(1);
	}

	/**
	* Wartet auf das Ende der Liste: die gewaehlte Zeile oder 0.
	*/
	public int warten()
	{
		warteAufEnde(false);
		return ergebnis;
	}

	// wartet auf das Ende der Liste oder (edit) der Eingabe, im Event-Thread mit einer zweiten Ereignisschleife
	private void warteAufEnde(boolean edit)
	{
		// On the event thread a blocking wait would freeze the UI, so a secondary loop keeps
		// dispatching events until beenden or editTaste calls exit. It is re-entered while the
		// awaited result is still unset.
		if(SwingUtilities.isEventDispatchThread())
			while(edit ? edit_ret < 0 : ergebnis < 0)
			{
				loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
				loop.enter();
			}
		else
			synchronized(ende_sync)
			{
				while(edit ? edit_ret < 0 : ergebnis < 0)
					try
					{
						ende_sync.wait();
					}
					catch(InterruptedException e)
					{
						// An interrupt ends the wait early; warten then returns -1.
						return;
					}
			}
	}

	/**
	* __selaedit: Eingabefeld ueber der Zelle in Spalte spalte (1..) der gewaehlten Zeile fuer eine Variable
	* "Typ,Laenge,Nachkommastellen,.." (A, N, D). Enter, Tab, Pfeil auf/ab beenden: 0, ebusmain.seledit_wert (ein
	* Datum als JJJJMMTT) und seledit_taste (Name der Taste); Esc: 1; -1 ohne gewaehlte Zeile.
	*/
	public int editieren(final int spalte, final String variable, final String dezimal)
	{
		edit_ret = -1;
		edt(new Runnable()
		{
			public void run()
			{
				editStarten(spalte, variable, dezimal);
			}
		});
		// editStarten leaves selaedit_laeuft false when a precondition fails; in that case there
		// is nothing to wait for.
		if(!selaedit_laeuft)
			return -1;
		warteAufEnde(true);
		return edit_ret;
	}

	private void editStarten(final int spalte, String variable, String dezimal)
	{
		final int r = jtable.getSelectedRow() + 1;
		// A filled row must be selected, the column must be within 1..spalten_anz, and the
		// variable must not be empty.
		if(r < 1 || spalte < 1 || spalte > spalten_anz || zeilen[r].equals("") || variable == null || variable.equals(""))
			return;
		final char typ = variable.charAt(0);
		int laenge = ebusmain.__atoi(EbusStatic.substr(variable, ",", 2)), nks = ebusmain.__atoi(EbusStatic.substr(variable, ",", 3));
		String wert = zelle(r, spalte).trim();
		if(wert.equals("???"))
			wert = "";
		if(typ == 'N')
			wert = wert.replace(String.valueOf(ebusmain.tausender_punkt), "");
		JTextField tf = new JTextField();
		// N gets 2 extra characters, D 10 characters; A accepts any character.
		EbusListenAlphaField doc = new EbusListenAlphaField(ebusmain, this, this, typ == 'N' ? laenge + 2 : typ == 'D' ? 10 : laenge, "",
			typ == 'N' ? "0123456789-" + (nks > 0 ? dezimal : "") : typ == 'D' ? "0123456789" + ebusmain.datum_tr : "");
		tf.setDocument(doc);
		tf.setText(wert);
		doc.setTextField(tf);
		tf.setFont(jtable.getFont());
		// The image column shifts the cell position by one.
		tf.setBounds(jtable.getCellRect(r - 1, spalte - 1 + (bild_spalten > 0 ? 1 : 0), false));
		// Tab must reach editTaste as an ending key.
		tf.setFocusTraversalKeysEnabled(false);
		tf.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				editTaste(e, typ, r, spalte);
			}
		});
		jtable.add(tf);
		textField = tf;
		selaedit_laeuft = true;
		tf.selectAll();
		tf.requestFocus();
		selaedit_tastaturpuffer_verarbeiten(textField);
	}

	private void editTaste(KeyEvent e, char typ, int r, int spalte)
	{
		int k = e.getKeyCode();
		last_key_pressed = k;
		if(k != KeyEvent.VK_ENTER && k != KeyEvent.VK_TAB && k != KeyEvent.VK_UP && k != KeyEvent.VK_DOWN && k != KeyEvent.VK_ESCAPE)
			return;
		e.consume();
		String text = textField.getText().trim(), wert = text;
		if(k != KeyEvent.VK_ESCAPE && typ == 'D' && !text.equals(""))
		{
			String[] t = text.split(java.util.regex.Pattern.quote(ebusmain.datum_tr));
			// The date is day, month and year split by datum_tr; years below 100 get 2000 added.
			// Example: "05.03.24" with "." gives 20240305.
			int jj = t.length == 3 ? ebusmain.__atoi(t[2]) : 0;
			try
			{
				java.time.LocalDate d = java.time.LocalDate.of(jj < 100 ? jj + 2000 : jj, ebusmain.__atoi(t[1]), ebusmain.__atoi(t[0]));
				wert = String.valueOf(d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth());
			}
			catch(Exception ex)
			{
				// On an invalid date the field stays open and nothing is returned.
				meldung(ebusmain.getString("Ung\u00fcltiges Datum"));
				return;
			}
		}
		if(k != KeyEvent.VK_ESCAPE)
		{
			ebusmain.seledit_wert = wert;
			ebusmain.seledit_taste = KeyEvent.getKeyText(k);
			// die Zelle zeigt den neuen Wert (Kennzeichen bleiben)
			String[] z = zeilen[r].split("\1", -1);
			int i = spalte - 1;
			String alt = z[i].startsWith("\4") ? z[i].substring(1) : z[i];
			String vor = z[i].substring(0, z[i].length() - alt.length());
			if(alt.startsWith("\5"))
				vor += alt.substring(0, alt.length() > 2 && alt.charAt(1) == '-' ? 3 : 2);
			z[i] = vor + text;
			zeilen[r] = String.join("\1", z);
		}
		jtable.remove(textField);
		textField = null;
		selaedit_laeuft = false;
		jtable.repaint();
		jtable.requestFocus();
		synchronized(ende_sync)
		{
			// Set under ende_sync before notifying: Esc gives 1, every other ending key gives 0.
			edit_ret = k == KeyEvent.VK_ESCAPE ? 1 : 0;
			ende_sync.notifyAll();
		}
		if(loop != null)
			loop.exit();
	}

	/**
	* Meldung an den Benutzer: Ton und Text in der Meldungszeile.
	*/
	public void meldung(String text)
	{
		Toolkit.getDefaultToolkit().beep();
		meldungLabel.setText(text);
	}

	/**
	* Gibt vorgemerkte Tasten an das Eingabefeld von __selaedit.
	*/
	public void selaedit_tastaturpuffer_verarbeiten(Component c)
	{
		ebusmain.tastaturPufferVerarbeiten(new EbusComponent(c));
	}
}
