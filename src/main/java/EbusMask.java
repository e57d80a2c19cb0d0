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
	// ---- Start, Hauptfenster, Texte, Status

	public boolean ist_client;

	public JPanel panel;

	public Object programmobject;


	// ---- Fenster, Masken, Felder

	public EbusMask(String a0, int a1, int a2, int a3, Object a4, Ebus a5, int a6, int a7, int a8, int a9, double a10, double a11, String a12, int a13, int a14, int a15, int a16, int a17, int a18, boolean a19, int a20, int a21, int a22, int a23, EbusWindowWindow a24, int a25, int a26, int a27, int a28, int a29) { throw new UnsupportedOperationException(); }

	public int aktuelles_feld;

	public int anzahl_felder;

	public EbusWindow ebusWindow;

	public boolean eingabeEnde;

	public int eingabeEnde_feldnr;

	public MouseEvent eingabeEnde_mouseEvent;

	public void feld_ansprung(int a0, boolean a1, boolean a2, int a3, int a4, int a5, Object a6, MouseEvent a7, int a8, int a9, int a10) { throw new UnsupportedOperationException(); }

	public Vector felder = new Vector();

	public void feldFocus(int a0, int a1) { throw new UnsupportedOperationException(); }

	public void feldFocus_later(int a0, int a1) { throw new UnsupportedOperationException(); }

	public void feldFocusParam(int a0, int a1) { throw new UnsupportedOperationException(); }

	public Window frame;

	public int getFieldNumber(EbusMask.EbusField a0) { throw new UnsupportedOperationException(); }

	public int hilitemode;

	public boolean istAktuellesFeld(EbusMask.EbusField a0) { throw new UnsupportedOperationException(); }

	public int masknr1;

	public JPanel mPanel;

	public void setText(int a0, String a1) { throw new UnsupportedOperationException(); }


	// ---- Macros, Unterprogramme, Tabcontrols

	public boolean async_aufruf(EbusMask.EbusField a0) { throw new UnsupportedOperationException(); }

	public void async_macro_ausfuehren(int a0, int a1, int a2, int a3) { throw new UnsupportedOperationException(); }

	public void feldAbschliessen(int a0) { throw new UnsupportedOperationException(); }

	public String getOnKeyMacros() { throw new UnsupportedOperationException(); }

	public boolean leerlauf() { throw new UnsupportedOperationException(); }

	public void macro_ausfuehren(int a0, int a1, int a2, int a3, int a4, int a5, boolean a6, int a7, int a8, int a9, int a10, int a11, int a12) { throw new UnsupportedOperationException(); }

	public boolean macro_laeuft;

	public Object macro_sync = new Object();

	public void macroNachMaske(int a0, boolean a1, EbusTabControl a2) { throw new UnsupportedOperationException(); }

	public boolean maske_beendet;

	public String onKeyMacros;

	public String progname;

	public void setOnKeyMacros(String a0) { throw new UnsupportedOperationException(); }

	public String sich_onKeyMacros;

	public EbusSubProg subprog;

	public int subProgID;

	public boolean tabcontrol_aktiv;

	public int tabcontrolNr;


	// ---- Selects

	public void meldung(String a0) { throw new UnsupportedOperationException(); }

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
		public void feldvar_zuweisen() { throw new UnsupportedOperationException(); }
		public Color field_background;
		public Color field_foreground;
		public char gross_klein;
		public boolean has_focus;
		public int hoehe;
		public EbusHtmlBrowser html_browser;
		public int last_key_pressed;
		public int macro_nach;
		public int macro_vor;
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
	}
}
