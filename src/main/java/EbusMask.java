import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

/**
* Eine Maske des Programms mit ihren Feldern.
*/
public class EbusMask
{
	public boolean ist_client;

	public JPanel panel;

	public Object programmobject;


	public Ebus ebus;
	public int typ;                  // Fenstertyp (EbusWindow.typ), 1 = Maske
	public int warten;               // 1 = das Programm wartet auf das Ende der Eingabe
	public int zeile, spalte;        // Lage (im Hauptfenster bzw. des Fensters)
	public int hoehe, breite;        // Zeilen und Spalten
	public boolean eigenes_fenster;  // true: eigenes Fenster oben auf dem Fensterstapel
	public EbusSyncObject syncObject;  // Ende der Eingabe: returnCode (0 = Esc, sonst Nummer des letzten Feldes), wait = false
	public boolean eingabe_beendet = false;
	public JPanel parentPanel = null;  // Panel des Fensters, in dem die Maske ohne eigenes Fenster steht
	public JLabel meldungLabel = null;
	public int box_extent_hori, box_extent_verti, num_field_mode;

	/**
	* Maske mit ihrem Fenster. typ: Fenstertyp (1 = Maske); object: bei typ 1 das EbusSyncObject, auf das
	* das Programm wartet, sonst das Objekt des Fensters. Groesse hoehe x breite Zeichen; eigenes_fenster:
	* eigenes Fenster (an zeile/spalte, 0 = mittig) oder im aktiven Fenster an zeile/spalte.
	*/
	public EbusMask(String text, int zeile, int spalte, int typ, Object object, Ebus ebus, int menu, int warten, int intervall, int versatz, double faktor_x, double faktor_y, String titeltext, int masknr1, int subProgID, int tabcontrolNr, int hoehe, int breite, int a18, boolean eigenes_fenster, int a20, int a21, int a22, int a23, EbusWindowWindow windowWindow, int splithandle, int hilitemode, int box_extent_hori, int box_extent_verti, int num_field_mode)
	{
		this.ebus = ebus;
		this.zeile = zeile;
		this.spalte = spalte;
		this.typ = typ;
		this.warten = warten;
		this.masknr1 = masknr1;
		this.subProgID = subProgID;
		this.tabcontrolNr = tabcontrolNr;
		this.hoehe = hoehe;
		this.breite = breite;
		this.eigenes_fenster = eigenes_fenster;
		this.hilitemode = hilitemode;
		this.box_extent_hori = box_extent_hori;
		this.box_extent_verti = box_extent_verti;
		this.num_field_mode = num_field_mode;
		ist_client = ebus.ist_client;
		programmobject = ebus.programmobject;
		progname = ebus.e_mainprogname;
		// Without a given sync object a new one is created, so beenden can always set returnCode
		// and notify.
		syncObject = (object instanceof EbusSyncObject) ? (EbusSyncObject)object : new EbusSyncObject(0, true);
		Object fensterObjekt = (typ <= 1) ? this : object;

		EbusPanel p = new EbusPanel(ebus, null, zeile, spalte, hoehe * (ebus.pixel_zeile + ebus.zeilen_abstand) + 1, breite * ebus.pixel_spalte + 2);
		p.setLayout(new EbusLayout(hoehe, breite, ebus, 0));
		panel = p;
		mPanel = panel;
		if(eigenes_fenster)
		{
			JDialog d = new JDialog(ebus.mainframe, titeltext != null && titeltext.length() > 0 ? titeltext : text, false);
			d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			d.getContentPane().add(panel, BorderLayout.CENTER);
			d.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// Closing the window ends the mask only when it is the active window;
					// otherwise the click is ignored.
					if(ebus.getAktWindow() == ebusWindow)
						beenden(0);
				}
			});
			frame = d;
			ebusWindow = new EbusWindow(ebus, typ, warten, frame, fensterObjekt, panel, null);
		}
		else
		{
			// Without an own window, an active window must exist; the mask uses its frame and
			// panel.
			ebusWindow = ebus.getAktWindow();
			frame = ebusWindow.window;
			parentPanel = ebusWindow.panel;
		}
		p.ebusWindow = ebusWindow;   // Ebus.doPaint zeichnet die Paint-Objekte der Maske neu
		synchronized(ebus.masken)
		{
			ebus.masken.add(this);
		}
		macrosAnmelden(text);
	}

	public int aktuelles_feld;

	public int anzahl_felder;

	public EbusWindow ebusWindow;

	public boolean eingabeEnde;   // Sprung per Maus mit Pruefung der Felder bis eingabeEnde_feldnr

	public int eingabeEnde_feldnr;

	public MouseEvent eingabeEnde_mouseEvent;

	/**
	* Feldsprung: verlaesst das aktuelle Feld (mit Feldpruefung) und geht zum Feld ziel (in suchrichtung
	* das naechste, das den Fokus nehmen kann). ohnemove: Klick auf einen Button, ziel ist dann das Feld,
	* das den Fokus behaelt. Bei eingabeEnde werden alle Felder bis eingabeEnde_feldnr geprueft.
	*/
	public void feld_ansprung(int feldnr, boolean einzelfeld, boolean ohnemove, int ziel, int incr, int suchrichtung, Object o, MouseEvent mev, int a8, int a9, int a10)
	{
		if(eingabe_beendet)
			return;
		// A failed check keeps the focus in the current field and cancels a pending mouse jump.
		if(aktuelles_feld > 0 && ziel != aktuelles_feld && !feldPruefen(aktuelles_feld))
		{
			eingabeEnde = false;
			feldFocus(aktuelles_feld, 0);
			return;
		}
		if(eingabeEnde)
		{
			eingabeEnde = false;
			// Fields from ziel up to, but not including, eingabeEnde_feldnr are checked. The first
			// that fails gets the focus.
			for(int i = ziel; i < eingabeEnde_feldnr; i++)
			{
				if(fokussierbar(i) && !feldPruefen(i))
				{
					feldFocus(i, 1);
					return;
				}
			}
			ziel = eingabeEnde_feldnr;
			mev = eingabeEnde_mouseEvent;
		}
		// The search starts at ziel itself. If nothing is focusable, the focus stays on the
		// current field.
		int z = (ohnemove && ziel == aktuelles_feld) ? ziel : naechstesFeld(ziel, suchrichtung < 0 ? -1 : 1);
		if(z == 0)
			z = aktuelles_feld;
		// Refocusing the same field uses modus 0 so its content is not marked for replacement.
		feldFocus(z, z == aktuelles_feld ? 0 : 1);
		if(mev != null && mev.isPopupTrigger())
			new EbusStandardPopup(ebus, this).doStandardPopup(mev, 1);
	}

	public Vector felder = new Vector();

	/**
	* Gibt dem Feld feldnr den Fokus; modus 1: das Feld wird neu angesprungen (Cursor an den Anfang,
	* das erste Zeichen ersetzt den Inhalt).
	*/
	public void feldFocus(final int feldnr, final int modus)
	{
		// Calls from other threads are queued and return at once; setText instead waits.
		if(!SwingUtilities.isEventDispatchThread())
		{
			feldFocus_later(feldnr, modus);
			return;
		}
		if(eingabe_beendet || feldnr < 1 || feldnr > felder.size())
			return;
		// feldWechsel must run before aktuelles_feld changes, because it finds the field being
		// left through aktuelles_feld.
		feldWechsel(feldnr);
		if(aktuelles_feld > 0 && aktuelles_feld <= felder.size() && aktuelles_feld != feldnr)
		{
			EbusField alt = feld(aktuelles_feld);
			alt.has_focus = false;
			alt.feld_angesprungen = false;
			// The value of the field being left is saved before the focus moves.
			alt.aktueller_wert = getText(aktuelles_feld);
			alt.feldcomp2.repaint();
		}
		EbusField f = feld(feldnr);
		aktuelles_feld = feldnr;
		f.has_focus = true;
		if(modus == 1)
		{
			f.feld_angesprungen = true;
			if(f.tf != null)
			{
				if(ebus.fieldmark_fl == 1)
					f.tf.selectAll();
				else
					f.tf.setCaretPosition(0);
			}
		}
		if(meldungLabel != null)
			meldungLabel.setText(" ");
		f.feldcomp2.requestFocus();
		f.feldcomp2.repaint();
		ebus.aktuelles_eingabefeld = new EbusComponent(f.feldcomp2, this);
		// Keys buffered while macros ran are delivered to the newly focused field.
		ebus.tastaturPufferVerarbeiten(ebus.aktuelles_eingabefeld);
	}

	public void feldFocus_later(final int feldnr, final int modus)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				feldFocus(feldnr, modus);
			}
		});
	}

	public int feldFocus_param = 0;   // Feld, das nach dem laufenden Macro den Fokus bekommt

	/**
	* Fokus fuer ein Feld waehrend eines Macros: wird vorgemerkt und gesetzt, wenn kein Macro mehr laeuft.
	*/
	public void feldFocusParam(int feldnr, int modus)
	{
		// Only the last request made during a macro is kept, and macroLaufen applies it.
		synchronized(macro_sync)
		{
			if(macro_laeuft)
			{
				feldFocus_param = feldnr;
				return;
			}
		}
		feldFocus_later(feldnr, modus);
	}

	public Window frame;

	public int getFieldNumber(EbusMask.EbusField f)
	{
		// 1-based; a field not in this mask gives 0.
		return felder.indexOf(f) + 1;
	}

	public int hilitemode;

	public boolean istAktuellesFeld(EbusMask.EbusField f)
	{
		return aktuelles_feld > 0 && getFieldNumber(f) == aktuelles_feld;
	}

	public int masknr1;

	public JPanel mPanel;

	/**
	* Setzt den Wert des Feldes feldnr (Text, Haken "J", gewaehlter Radio-Wert oder Listeneintrag).
	*/
	public void setText(final int feldnr, final String text)
	{
		// From other threads this waits until the value is set.
		if(!SwingUtilities.isEventDispatchThread())
		{
			imEdt(new Runnable()
			{
				public void run()
				{
					setText(feldnr, text);
				}
			});
			return;
		}
		if(feldnr < 1 || feldnr > felder.size())
			return;
		EbusField f = feld(feldnr);
		switch(f.typ)
		{
			case 'C':
				f.cb.setSelected(text.equals("J"));
				break;
			case 'R':
				f.rb.setSelected(text.equals(f.wert));
				break;
			case 'M':
				f.comb.setSelectedItem(text);
				break;
			case 'L':
				f.lb.setSelectedValue(text, true);
				break;
			case 'F':
				f.ta.setText(text);
				break;
			case 'T':
				f.la.setText(text);
				break;
			case 'H':
				f.html_browser.laden(text);
				break;
			case 'W':
				f.rtf_browser.loadFile(text);
				break;
			case 'B':
			case 'P':
				f.bt.setButtonText(text);
				break;
			default:
				f.tf.setText(text);
		}
		f.aktueller_wert = getText(feldnr);
	}

	/**
	* Der Wert des Feldes feldnr: Text, "J"/"N" bei Check-Boxen, der Wert des gewaehlten Radio-Buttons
	* (sonst ""), der gewaehlte Eintrag bei Combo- und List-Boxen.
	*/
	public String getText(int feldnr)
	{
		if(feldnr < 1 || feldnr > felder.size())
			return "";
		EbusField f = feld(feldnr);
		Object o;
		switch(f.typ)
		{
			case 'C':
				return f.cb.isSelected() ? "J" : "N";
			case 'R':
				return f.rb.isSelected() ? f.wert : "";
			case 'M':
				o = f.comb.getSelectedItem();
				return o == null ? "" : o.toString();
			case 'L':
				o = f.lb.getSelectedValue();
				return o == null ? "" : o.toString();
			case 'F':
				return f.ta.getText();
			case 'T':
				return f.la.getText();
			case 'H':
			case 'W':
			case 'B':
			case 'P':
				return "";
			default:
				return f.tf.getText();
		}
	}

	public EbusField feld(int feldnr)
	{
		// feldnr is 1-based and not range-checked here; callers check it.
		return (EbusField)felder.elementAt(feldnr - 1);
	}

	/**
	* Laesst das Textfeld feldnr blinken (an) oder hoert damit auf.
	*/
	public void setBlink(int feldnr, boolean an)
	{
		if(feldnr < 1 || feldnr > felder.size() || feld(feldnr).tf == null)
			return;
		if(an)
			ebus.blinkThread.add(feld(feldnr));
		else
			ebus.blinkThread.remove(feld(feldnr));
	}

	/**
	 * Runs the code directly when already on the EDT, because invokeAndWait throws an Error when
	 * called from the EDT.
	 */
	private void imEdt(Runnable r)
	{
		if(SwingUtilities.isEventDispatchThread())
		{
			r.run();
			return;
		}
		try
		{
			SwingUtilities.invokeAndWait(r);
		}
		catch(Exception e)
		{
			ebus.exception(e);
		}
	}

	/**
	* Zeigt die Maske (im Event-Thread, von Ebus.startMaske): eigenes Fenster oben auf den Fensterstapel
	* oder das Panel in das Fenster; feldnr (0 = das erste Eingabefeld) bekommt den Fokus.
	*/
	public void anzeigen(int feldnr)
	{
		if(eigenes_fenster)
		{
			// The position is computed from the preferred size before pack().
			Point pos = ebus.berechneWindowpos(zeile, spalte, frame.getPreferredSize().height, frame.getPreferredSize().width);
			ebus.windowEintragen(ebusWindow);
			frame.setLocation(pos);   // vor pack(): wie im Hauptfenster (EbusMain.hauptfensterOeffnen)
			frame.pack();
			frame.setVisible(true);
		}
		else
		{
			parentPanel.add(panel, panel, 0);
			parentPanel.revalidate();
			parentPanel.repaint();
		}
		// feldnr 0 means the first focusable field. If there is none, no field gets the focus.
		int z = feldnr > 0 ? feldnr : naechstesFeld(1, 1);
		if(z > 0)
			feldFocus_later(z, 1);
	}

	/**
	* Ende der Eingabe mit dem Returncode rc: Werte sichern, Fenster schliessen, das wartende Programm wecken.
	*/
	public void beenden(int rc)
	{
		// Only a still-running mask outside a tab control leaves its field here (value and exit
		// macro). A tab mask does this in tabcontrolEnde.
		if(rc != 0 && leerlauf() && tabcontrolNr == 0)
			feldWechsel(0);   // das aktuelle Feld wird verlassen wie beim Feldwechsel (Reiter: beim Reiterwechsel oder in tabcontrolEnde)
		// true from tabcontrolEnde means the tab control took over, such as switching tab or
		// closing all its masks.
		if(eingabe_beendet || (tabcontrolNr > 0 && tabcontrolEnde(rc)))
			return;
		// Set before cleanup so re-entrant calls return at the check above.
		eingabe_beendet = true;
		for(int i = 1; i <= felder.size(); i++)
		{
			feld(i).aktueller_wert = getText(i);
			ebus.blinkThread.remove(feld(i));
		}
		synchronized(ebus.masken)
		{
			ebus.masken.remove(this);
		}
		if(eigenes_fenster)
		{
			synchronized(ebus.windows_sync)
			{
				ebus.windows.remove(ebusWindow);
			}
			ebusWindow.window_beendet = true;
			// The parent's child link is cleared only if it still points to this window.
			if(ebusWindow.parent_window != null && ebusWindow.parent_window.child_window == ebusWindow)
				ebusWindow.parent_window.child_window = null;
			frame.dispose();
		}
		else
		{
			parentPanel.remove(panel);
			parentPanel.revalidate();
			parentPanel.repaint();
		}
		// returnCode is set before wait is cleared, so the woken program reads the final code.
		synchronized(syncObject)
		{
			syncObject.returnCode = rc;
			syncObject.wait = false;
			syncObject.notifyAll();
		}
		ebus.setWindowFocus(1);
	}

	// das naechste Feld ab nr in richtung, das den Fokus nehmen kann, 0 wenn keines
	public int naechstesFeld(int nr, int richtung)
	{
		for(int i = nr; i >= 1 && i <= felder.size(); i += richtung)
			if(fokussierbar(i))
				return i;
		return 0;
	}

	public boolean fokussierbar(int nr)
	{
		EbusField f = feld(nr);
		// Labels and disabled fields never take the focus.
		return f.typ != 'T' && f.feldcomp2 != null && f.feldcomp2.isEnabled();
	}

	/**
	* Pruefung beim Verlassen des Feldes: ein Datum muss gueltig oder leer sein.
	*/
	public boolean feldPruefen(int nr)
	{
		if(nr < 1 || nr > felder.size())
			return true;
		EbusField f = feld(nr);
		f.aktueller_wert = getText(nr);
		// Only enabled date fields are checked.
		if(f.typ == 'E' && f.feldcomp2.isEnabled() && !datumGueltig(f.aktueller_wert))
		{
			meldung(ebus.getString("Ungültiges Datum:") + " " + f.aktueller_wert);
			return false;
		}
		return true;
	}

	// TT.MM.JJ oder TT.MM.JJJJ (Trenner datum_tr) oder nur Ziffern TTMMJJ(JJ); leer ist gueltig
	public boolean datumGueltig(String s)
	{
		if(s.trim().length() == 0)
			return true;
		// Only the first character of datum_tr is the separator.
		String tr = ebus.datum_tr.substring(0, 1);
		String t, m, j;
		if(s.indexOf(tr) >= 0)
		{
			t = EbusStatic.substr(s, tr, 1);
			m = EbusStatic.substr(s, tr, 2);
			j = EbusStatic.substr(s, tr, 3);
		}
		else if(s.length() == 6 || s.length() == 8)
		{
			t = s.substring(0, 2);
			m = s.substring(2, 4);
			j = s.substring(4);
		}
		else
			return false;
		if(t.length() == 0 || m.length() == 0 || (j.length() != 2 && j.length() != 4))
			return false;
		int jahr = ebus.__atoi(j);
		// Two-digit years always mean 2000-2099. "290223" is 29.02.2023, which is invalid, so the
		// result is false.
		if(j.length() == 2)
			jahr += 2000;
		try
		{
			java.time.LocalDate.of(jahr, ebus.__atoi(m), ebus.__atoi(t));
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	// Tasten in einem Feld: Tab, Enter und Pfeile wechseln das Feld, Esc beendet, Einfg schaltet um
	private void tasteGedrueckt(EbusField f, KeyEvent e)
	{
		ebus.setKeyState(e);
		ebus.setIdle_start();
		f.last_key_pressed = e.getKeyCode();
		if(eingabe_beendet)
			return;
		int nr = getFieldNumber(f);
		// Lists, combos, text areas, HTML and RTF fields keep the arrow keys for their own
		// navigation.
		boolean pfeile = "LMFHW".indexOf(f.typ) < 0;
		switch(e.getKeyCode())
		{
			case KeyEvent.VK_ESCAPE:
				e.consume();
				beenden(0);
				break;
			case KeyEvent.VK_INSERT:
				e.consume();
				ebus.eb_insalpha = ebus.eb_insalpha == 0 ? 1 : 0;
				break;
			case KeyEvent.VK_TAB:
				e.consume();
				weiter(nr, e.isShiftDown() ? -1 : 1);
				break;
			case KeyEvent.VK_ENTER:
				// Enter in a text area inserts a line break.
				if(f.typ == 'F')
					break;
				e.consume();
				if(f.bt != null)
					f.bt.doClick();
				else
					weiter(nr, 1);
				break;
			case KeyEvent.VK_UP:
				if(pfeile)
				{
					e.consume();
					weiter(nr, -1);
				}
				break;
			case KeyEvent.VK_DOWN:
				if(pfeile)
				{
					e.consume();
					weiter(nr, 1);
				}
				break;
		}
	}

	// zum naechsten/vorigen Feld; hinter dem letzten Feld endet die Eingabe
	private void weiter(int nr, int richtung)
	{
		// Moving backwards skips the field check.
		if(richtung > 0 && !feldPruefen(nr))
			return;
		int z = naechstesFeld(nr + richtung, richtung);
		if(z > 0)
			feldFocus(z, 1);
		else if(richtung > 0)
			beenden(nr);
	}

	/**
	* Legt ein Feld an (von Ebus.__doAddField). typ: A alpha, N numerisch, E Datum, a Passwort, F Textbereich,
	* H HTML, W RTF, M Combo-Box, L List-Box, R Radio-Button, C Check-Box, B/P Push-Button, T Text;
	* mit box (EbusBoxData) statt dessen eine Box mit Ueberschrift. breite/hoehe in Spalten/Zeilen an
	* zeile/spalte, faktor: Schriftgroesse, stellen: Eingabelaenge ohne Bild. flags: Eingabe J/N,
	* Gross/Klein/Alle, Sonderzeichen J/N. text: Anfangswert, Beschriftung, Eintraege (durch ; getrennt, oder
	* liste), HTML-Datei oder -Text, RTF-Datei. gruppe: Radio-Gruppe. bild: Bild (& Zeichen, # $ Ziffern,
	* ^ Datum). wert: Wert des Radio-Buttons, sonst die zulaessigen Zeichen. buttatt: Button-Attribute.
	*/
	public int feldHinzufuegen(final Object liste, final Object box, final char ftyp, final double fbreite, final double fhoehe, final double faktor, final int stellen, final String flags, final String text, final String gruppe, final String bild, final String wert, final int fzeile, final int fspalte)
	{
		// 6101 is returned for an unknown field type. With a box, the type is not checked.
		if(box == null && "ANEaFHWMLRCBPT".indexOf(ftyp) < 0)
			return 6101;
		imEdt(new Runnable()
		{
			public void run()
			{
				if(box instanceof EbusBoxData)
					boxErzeugen((EbusBoxData)box, fzeile, fspalte, (int)fhoehe, (int)fbreite);
				else
					feldErzeugen(liste, ftyp, fbreite, fhoehe, faktor, stellen, flags == null ? "" : flags, text == null ? "" : text, gruppe == null ? "" : gruppe, bild == null ? "" : bild, wert == null ? "" : wert, fzeile, fspalte);
			}
		});
		return 0;
	}

	private void boxErzeugen(EbusBoxData bd, int bz, int bs, int bh, int bb)
	{
		String attr = bd.boxattr == null ? "" : bd.boxattr;
		String ausr = EbusStatic.substr(attr, ";", 2).toUpperCase();
		EbusBox b = new EbusBox(bz, bs, bh, bb, bd.boxueb == null ? "" : bd.boxueb, ausr.length() > 0 ? ausr.charAt(0) : 'L',
			attr.length() > 0 ? ebus.__atoi(EbusStatic.substr(attr, ";", 1)) : 12, 0, 0, 0, 0, 100, -1, -1, -1, ebus, this, -1, 0, 0, bd.varNr);
		panel.add(b, b);
		panel.revalidate();
		panel.repaint();
	}

	private ButtonGroup radioGruppe(String gruppe)
	{
		for(int i = 1; i <= felder.size(); i++)
			if(feld(i).rb != null && feld(i).gruppe.equals(gruppe))
				return feld(i).radio_gruppe;
		return new ButtonGroup();
	}

	private void feldErzeugen(Object liste, char ftyp, double fbreite, double fhoehe, double faktor, int stellen, String flags, String text, String gruppe, String bild, String wert, int fzeile, int fspalte)
	{
		final EbusField f = new EbusField();
		f.parent_ebusmask = this;
		f.typ = ftyp;
		f.name = text;
		f.buttatt = "";
		f.gruppe = gruppe;
		f.wert = wert;
		f.feldstyle = 1;
		f.feld_hoehe = (int)fhoehe;
		// flags: position 0 input J/N, 1 case (default 'A'), 2 special characters (default 'J').
		f.gross_klein = flags.length() > 1 ? flags.charAt(1) : 'A';
		f.sonderzeichen = flags.length() > 2 ? flags.charAt(2) : 'J';
		// Example with pixel_spalte 8, pixel_zeile 16, zeilen_abstand 2: column 1 gives x = 1, and
		// row 3 gives y = 2 * 18 + 1 = 37.
		f.x = (fspalte - 1) * ebus.pixel_spalte + 1;
		f.y = (fzeile - 1) * (ebus.pixel_zeile + ebus.zeilen_abstand) + 1;
		f.breite = (int)(fbreite * ebus.pixel_spalte);
		// The last line gap is subtracted: a one-line field is pixel_zeile high.
		f.hoehe = (int)(fhoehe * (ebus.pixel_zeile + ebus.zeilen_abstand)) - ebus.zeilen_abstand;
		f.feldfont = faktor == 1 || faktor <= 0 ? ebus.standard_font : ebus.fontErzeugen(faktor, 0);
		// Input length comes from the picture, else stellen, else the field width.
		int laenge = bild.length() > 0 ? bild.length() : (stellen > 0 ? stellen : (int)fbreite);
		String muster = bild;
		if(muster.length() == 0)
			for(int i = 0; i < laenge; i++)
				muster += "&";
		Component comp;   // die Komponente im Panel
		JTextField tf = null;
		switch(ftyp)
		{
			case 'E':
			{
				EbusListenDateField doc = new EbusListenDateField(ebus, f, this, laenge);
				tf = new EbusTextField(f, ebus, doc, "", laenge);
				doc.setTextField(tf);
				break;
			}
			case 'A':
			case 'N':
			case 'a':
			{
				String zul = wert;
				if(ftyp == 'N')
				{
					// Numeric fields treat '#' and '$' like '&' and allow only digits and '-'.
					muster = muster.replace('#', '&').replace('$', '&');
					zul = "0123456789-";
				}
				EbusListenAlphaField doc = new EbusListenAlphaField(ebus, this, f, laenge, muster, zul);
				tf = ftyp == 'a' ? new EbusPasswordField(f, ebus, doc, "", laenge) : new EbusTextField(f, ebus, doc, "", laenge);
				doc.setTextField(tf);
				break;
			}
		}
		if(tf != null)
		{
			f.tf = tf;
			f.breite += 4;
			comp = tf;
		}
		else switch(ftyp)
		{
			case 'F':
				f.ta = new EbusTextArea(new javax.swing.text.PlainDocument());
				f.ta.setLineWrap(true);
				f.feldcomp2 = f.ta;
				comp = new JScrollPane(f.ta);
				break;
			case 'H':
				f.html_browser = new EbusHtmlBrowser(ebus, text);
				f.feldcomp2 = f.html_browser;
				comp = new JScrollPane(f.html_browser);
				break;
			case 'W':
				f.rtf_browser = new EbusRTFBrowser(ebus);
				f.rtf_browser.loadFile(text);
				f.rtf_browser.setEditable(false);
				f.feldcomp2 = f.rtf_browser;
				comp = new JScrollPane(f.rtf_browser);
				break;
			case 'M':
				f.comb = new EbusComboBox(this, f, ebus, f.feldfont);
				f.editor = f.comb.getEditor().getEditorComponent();
				comp = f.comb;
				break;
			case 'L':
				f.lb = new EbusListBox(new DefaultListModel(), this, f, ebus, f.feldfont);
				f.feldcomp2 = f.lb;
				comp = new JScrollPane(f.lb);
				break;
			case 'C':
				f.cb = new EbusCheckBox(ebus, this, text);
				comp = f.cb;
				break;
			case 'R':
				f.rb = new EbusRadioButton(ebus, this, text, f.buttatt, ebus.pixel_zeile);
				// Radio fields with the same gruppe share one ButtonGroup. The first creates it.
				f.radio_gruppe = radioGruppe(gruppe);
				f.radio_gruppe.add(f.rb);
				comp = f.rb;
				break;
			case 'B':
			case 'P':
				f.bt = new EbusButton(ebus, this, text, f.buttatt, f.x, f.y, f.breite, f.hoehe, faktor <= 0 ? 1 : faktor, felder.size() + 1, "");
				f.bt.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						buttonGedrueckt(f);
					}
				});
				comp = f.bt;
				break;
			default:   // 'T'
				f.textfeld = 1;
				f.la = new EbusLabel(this, f, ebus, text, faktor <= 0 ? 1 : faktor);
				f.la.berechneFont("", ebus.eb_fonthoehe);
				comp = f.la.la != null ? f.la.la : f.la.ta;
				f.feldcomp2 = comp;
				break;
		}
		if(f.comb != null)
		{
			f.feldcomp2 = f.comb;
			f.y -= 2;
			f.hoehe += 4;
		}
		if(f.cb != null)
			f.feldcomp2 = f.cb;
		if(f.rb != null)
			f.feldcomp2 = f.rb;
		if(f.bt != null)
			f.feldcomp2 = f.bt;
		if(tf != null)
			f.feldcomp2 = tf;
		// Buttons and labels keep the font they were built with.
		if(ftyp != 'B' && ftyp != 'P' && ftyp != 'T')
			f.feldcomp2.setFont(f.feldfont);
		f.default_background = f.feldcomp2.getBackground();
		f.default_foreground = f.feldcomp2.getForeground();
		if(ftyp == 'M' || ftyp == 'L')
		{
			Vector v = new Vector();
			if(liste instanceof Vector)
				v = (Vector)liste;
			else
				for(int i = 1; i <= EbusStatic.__instcount(text, ";") + 1 && text.length() > 0; i++)
					v.add(EbusStatic.substr(text, ";", i));
			for(int i = 0; i < v.size(); i++)
				if(f.comb != null)
					f.comb.addItem(v.elementAt(i).toString());
				else
					((DefaultListModel)f.lb.getModel()).addElement(v.elementAt(i).toString());
		}
		// Added before setText, which ignores numbers beyond felder.size().
		felder.add(f);
		anzahl_felder = felder.size();
		if(flags.length() > 0 && flags.charAt(0) == 'N')
			f.feldcomp2.setEnabled(false);
		if(f.tf != null || f.ta != null)
			setText(anzahl_felder, text);
		f.aktueller_wert = getText(anzahl_felder);
		f.feldcomp2.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				tasteGedrueckt(f, e);
			}

			public void keyTyped(KeyEvent e)
			{
				// Consuming these characters keeps Tab, Enter (outside text areas) and Esc out of
				// the document.
				if(e.getKeyChar() == '\t' || (e.getKeyChar() == '\n' && f.typ != 'F') || e.getKeyChar() == '\033')
					e.consume();
			}
		});
		f.feldcomp2.addMouseListener(new EbusMouseAdapter(ebus, this, f, ebusWindow));
		panel.add(comp, f, 0);
		panel.revalidate();
		panel.repaint();
		if(eigenes_fenster && frame.isShowing())   // ADD FIELD in die offene Maske
		{
			frame.pack();
			if(aktuelles_feld == 0 && fokussierbar(anzahl_felder))
				feldFocus(anzahl_felder, 1);
		}
	}

	// Push-Button: beendet die Eingabe mit seiner Feldnummer (nach der Pruefung des aktuellen Feldes)
	private void buttonGedrueckt(EbusField f)
	{
		// Buttons of a window that is not active are ignored.
		if(eingabe_beendet || ebus.getAktWindow() != ebusWindow)
			return;
		int nr = getFieldNumber(f);
		if(aktuelles_feld != nr && !feldPruefen(aktuelles_feld))
		{
			feldFocus(aktuelles_feld, 0);
			return;
		}
		beenden(nr);
	}

	/**
	* Die Maske bei ihrem Programm anmelden (vom Konstruktor): Unterprogramm (subProgID, 0 oder unbekannt: das
	* Hauptprogramm), Tasten fuer ON KEY und die Macros, mit tabcontrolNr als Reiter (Titel text) in ihr Tabcontrol.
	*/
	public void macrosAnmelden(final String text)
	{
		subprog = ((EbusMain)ebus).getSubProg(subProgID);
		// An unknown or 0 subProgID falls back to subprogram 1, the main program.
		if(subprog == null)
			subprog = ((EbusMain)ebus).getSubProg(1);
		progname = subprog.name;
		ebus.macroTastenAnmelden();
		final EbusTabControl tc = ebus.getTabControl(tabcontrolNr);
		if(tc == null)
			return;
		imEdt(new Runnable()
		{
			public void run()
			{
				tc.tabbedPane.addTab(text, panel);
				tc.masken.add(EbusMask.this);   // erst nach addTab: der ChangeListener sucht die Maske in masken
			}
		});
	}

	/**
	* true, wenn Ereignisse des Feldes ihre Macros asynchron starten: die Maske wartet nicht (das Programm
	* laeuft weiter), ein Klick bleibt im Feld und wartet auf ein laufendes Macro.
	*/
	public boolean async_aufruf(EbusMask.EbusField f)
	{
		return warten == 0;
	}

	/**
	* Startet Macro macroNr in einem eigenen Thread (nach den Macros, die schon warten) und kehrt sofort zurueck.
	* grund: Grund des Aufrufs, feldnr: das Feld, das er betrifft (modus wird nicht ausgewertet).
	*/
	public void async_macro_ausfuehren(int modus, final int macroNr, final int grund, final int feldnr)
	{
		if(macroNr == 0)
			return;
		// The ticket is drawn in the calling thread, so macros run in call order, whatever order
		// their threads start in.
		final int nr = macroAnmelden();
		new EbusThread(new Runnable()
		{
			public void run()
			{
				macroLaufen(nr, macroNr, grund, feldnr, true);
				ebus.okMap_remove();
			}
		}).start();
	}

	/**
	* Schliesst das Feld feldnr ab: sein Wert geht in seine Variable.
	*/
	public void feldAbschliessen(int feldnr)
	{
		if(feldnr >= 1 && feldnr <= felder.size())
			feld(feldnr).feldvar_zuweisen();
	}

	/**
	* Feldwechsel (von feldFocus) zum Feld feldnr: das alte Feld gibt seinen Wert in seine Variable und startet
	* sein Macro nach der Eingabe mit dem Grund, mit dem es verlassen wurde (die Taste KeyEvent.VK_ENTER,
	* VK_TAB, VK_UP, VK_DOWN, sonst 0: Mausklick oder Programm); danach laeuft das Macro vor der Eingabe des
	* neuen Feldes. Bis die Macros fertig sind, warten Tasten im Tastaturpuffer (Ebus.macroTaste).
	* feldnr 0 (Ende der Eingabe, von beenden): nur das alte Feld wird verlassen.
	*/
	public void feldWechsel(int feldnr)
	{
		if(feldnr == aktuelles_feld)
			return;
		if(aktuelles_feld >= 1 && aktuelles_feld <= felder.size())
		{
			EbusField alt = feld(aktuelles_feld);
			int t = alt.last_key_pressed;
			alt.feldvar_zuweisen();
			// A key is passed as the reason only for the four navigation keys.
			async_macro_ausfuehren(0, alt.macro_nach, t == KeyEvent.VK_ENTER || t == KeyEvent.VK_TAB || t == KeyEvent.VK_UP || t == KeyEvent.VK_DOWN ? t : 0, aktuelles_feld);
		}
		if(feldnr == 0)
			return;
		// Reset so that leaving this field by mouse or program gives reason 0.
		feld(feldnr).last_key_pressed = 0;
		async_macro_ausfuehren(0, feld(feldnr).macro_vor, 0, feldnr);
	}

	public String getOnKeyMacros()
	{
		return subprog.prog != null ? subprog.prog.getOnKeyMacros() : subprog.main.getOnKeyMacros();
	}

	/**
	* true, solange die Eingabe der Maske laeuft (das Programm wartet darauf); ob gerade ein Macro laeuft,
	* sagt macro_laeuft.
	*/
	public boolean leerlauf()
	{
		return !eingabe_beendet && !maske_beendet;
	}

	/**
	* Fuehrt Macro macroNr aus und wartet darauf (nach den Macros, die schon warten). feldnr: das Feld
	* (-1: alte_feld), grund: Grund des Aufrufs, async: wie EbusMacroData.async; a4, a5, a7 bis a11 kommen
	* vom Feldsprung und werden nicht ausgewertet.
	*/
	public void macro_ausfuehren(int modus, int macroNr, int feldnr, int grund, int a4, int a5, boolean async, int a7, int a8, int a9, int a10, int a11, int alte_feld)
	{
		if(macroNr != 0)
			macroLaufen(macroAnmelden(), macroNr, grund, feldnr > 0 ? feldnr : alte_feld, async);
	}

	public volatile boolean macro_laeuft;   // ein Macro der Maske laeuft oder wartet

	public Object macro_sync = new Object();

	// Reihenfolge der Macros: jedes zieht beim Start eine Nummer und laeuft, wenn sie dran ist
	public int macro_anmeldungen = 0;

	public int macro_dran = 0;

	/**
	 * macro_laeuft is set at registration, before the macro runs, so feldFocusParam already defers
	 * the focus.
	 */
	private int macroAnmelden()
	{
		synchronized(macro_sync)
		{
			macro_laeuft = true;
			return macro_anmeldungen++;
		}
	}

	/**
	* Laesst das Macro mit der Nummer nr (macroAnmelden) im Programm der Maske laufen, wenn es dran ist, und
	* uebernimmt sein Ergebnis in die eb_*-Werte. Ist es das letzte, bekommt das vorgemerkte Feld
	* (feldFocusParam) den Fokus oder das aktuelle Feld die wartenden Tasten.
	*/
	private EbusMacroRetcode macroLaufen(int nr, int macroNr, int grund, int feldnr, boolean async)
	{
		EbusMacroRetcode ret = null;
		try
		{
			synchronized(macro_sync)
			{
				// Each macro waits until its ticket number is due.
				while(nr != macro_dran)
					macro_sync.wait();
			}
			ret = ((EbusMain)ebus).starteSubProgMacro(subprog.id, macroNr, new EbusMacroData(ebus, grund, feldnr, async));
			ebus.verarbeite_macroretcode(ret);
		}
		catch(Exception e)
		{
			ebus.exception(e);
		}
		int z;
		synchronized(macro_sync)
		{
			// The counter advances even after an exception, so later macros are never blocked.
			macro_dran++;
			macro_laeuft = macro_dran < macro_anmeldungen;
			macro_sync.notifyAll();
			// Only the last macro in the queue applies the pending focus or the buffered keys.
			if(macro_laeuft)
				return ret;
			z = feldFocus_param;
			feldFocus_param = 0;
		}
		if(z > 0)
			feldFocus_later(z, 1);
		else if(ebus.taste_pending && aktuelles_feld > 0)
			feldFocus_later(aktuelles_feld, 0);
		return ret;
	}

	/**
	* Die Maske ist (wieder) der aktive Reiter ihres Tabcontrols tc: mit aktivieren bekommt ihr aktuelles Feld
	* (sonst feldnr bzw. das erste) den Fokus, ein neu betretenes Feld startet sein Macro vor der Eingabe.
	* Danach nimmt das Tabcontrol wieder Reiterwechsel an.
	*/
	public void macroNachMaske(int feldnr, boolean aktivieren, EbusTabControl tc)
	{
		synchronized(ebus.masken)
		{
			// die Maske des aktiven Reiters ist die neueste (Ebus.setWindowFocus sucht von hinten)
			if(ebus.masken.remove(this))
				ebus.masken.add(this);
		}
		((EbusPanel)panel).ebusWindow = ebusWindow;   // das Fenster, das EbusTabControl.start der Maske gab
		int z = aktuelles_feld > 0 ? aktuelles_feld : naechstesFeld(feldnr > 0 ? feldnr : 1, 1);
		if(aktivieren && z > 0)
			feldFocus_later(z, z == aktuelles_feld ? 0 : 1);
		synchronized(tc.macroNachMaske_sync)
		{
			tc.macroNachMaske_laeuft = false;
		}
	}

	public boolean maske_beendet;   // das Tabcontrol der Maske ist geschlossen

	public String onKeyMacros = "";   // eigene ON KEY-Tabelle einer nicht wartenden Maske, solange sie keinen Fokus hat

	public String progname;

	public void setOnKeyMacros(String tabelle)
	{
		if(subprog.prog != null)
			subprog.prog.setOnKeyMacros(tabelle);
		else
			subprog.main.setOnKeyMacros(tabelle);
	}

	public String sich_onKeyMacros = "";   // ON KEY-Tabelle des Programms, solange die Maske den Fokus hat

	public EbusSubProg subprog;

	public int subProgID;

	public boolean tabcontrol_aktiv;   // in der Maske ist ein Tabcontrol offen

	public int tabcontrolNr;   // Nummer des Tabcontrols, dessen Reiter die Maske ist (0: keines)

	/**
	* Ende der Eingabe in einer Maske eines Tabcontrols (von beenden): nach dem letzten Feld eines Reiters
	* (kein Button) geht es zum naechsten Reiter; sonst schliesst das Tabcontrol (Exit-Macro) und alle seine
	* Masken enden mit rc. false: kein offenes Tabcontrol, die Maske endet allein.
	*/
	public boolean tabcontrolEnde(final int rc)
	{
		final EbusTabControl tc = ebus.getTabControl(tabcontrolNr);
		if(tc == null || maske_beendet)
			return false;
		// A non-button field number that is not on the last tab moves to the next tab, and the
		// mask stays open.
		if(rc > 0 && rc <= felder.size() && feld(rc).bt == null && !tc.isLastTab())
		{
			tc.nextTab(1);
			return true;
		}
		if(rc != 0)
			feldWechsel(0);
		// Every mask is marked first, so their beenden calls below find maske_beendet and end on
		// their own.
		for(int i = 0; i < tc.masken.size(); i++)
			((EbusMask)tc.masken.elementAt(i)).maske_beendet = true;
		// Closing runs on a separate thread, and the masks end back on the EDT.
		new EbusThread(new Runnable()
		{
			public void run()
			{
				tc.ebusmask.tabcontrol_aktiv = false;
				tc.close();
				imEdt(new Runnable()
				{
					public void run()
					{
						for(int i = 0; i < tc.masken.size(); i++)
							((EbusMask)tc.masken.elementAt(i)).beenden(rc);
					}
				});
				ebus.okMap_remove();
			}
		}).start();
		return true;
	}

	/**
	* Meldung an den Benutzer (z.B. unzulaessige Zeichen): Ton und Text in der Meldungszeile des Fensters.
	*/
	public void meldung(String text)
	{
		Toolkit.getDefaultToolkit().beep();
		if(meldungLabel == null)
		{
			meldungLabel = new JLabel(" ");
			// The label is attached only if the frame has a content pane.
			if(frame instanceof RootPaneContainer)
			{
				((RootPaneContainer)frame).getContentPane().add(meldungLabel, BorderLayout.SOUTH);
				if(eigenes_fenster)
					frame.pack();
				else
					frame.validate();
			}
		}
		meldungLabel.setText(text);
	}

	/**
	* Ein Feld der Maske.
	*/
	public class EbusField
	{
		public String aktueller_wert;
		public int breite;
		public String buttatt;
		public EbusCheckBox cb;
		public EbusComboBox comb;
		public Color default_background;
		public Color default_foreground;
		public boolean editierbar;
		public Component editor;
		public boolean feld_angesprungen;
		public int feld_hoehe;
		public Component feldcomp2;
		public Font feldfont;
		public int feldstyle;
		/**
		* Der Wert des Feldes in seine Variable varNr des Programms der Maske (ein Radio-Button nur, wenn er gewaehlt ist).
		*/
		public void feldvar_zuweisen()
		{
			aktueller_wert = getText(getFieldNumber(this));
			// varNr 0 has no variable. An unselected radio button does not overwrite its group's
			// variable.
			if(varNr <= 0 || (typ == 'R' && !rb.isSelected()))
				return;
			if(subprog.prog != null)
				subprog.prog.setVar(varNr, aktueller_wert);
			else
				subprog.main.setVar(varNr, aktueller_wert);
		}
		public int varNr;   // Variable des Feldes im Programm (0: keine)
		public Color field_background;
		public Color field_foreground;
		public char gross_klein;
		public boolean has_focus;
		public int hoehe;
		public EbusHtmlBrowser html_browser;
		public int last_key_pressed;
		public int macro_nach;   // Macro nach der Eingabe (0: keines)
		public int macro_vor;    // Macro vor der Eingabe (0: keines)
		public String name;
		public EbusMask parent_ebusmask;
		public EbusRadioButton rb;
		public EbusRTFBrowser rtf_browser;
		public char sonderzeichen;
		public EbusTextArea ta;
		public int textfeld;
		public JTextField tf;
		public char typ;
		public int x;
		public int y;
		public String gruppe = "";          // Radio-Gruppe
		public String wert = "";            // Wert des Radio-Buttons
		public ButtonGroup radio_gruppe;
		public EbusListBox lb;
		public EbusButton bt;
		public EbusLabel la;
	}
}
