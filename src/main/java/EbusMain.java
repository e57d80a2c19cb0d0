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

	public String __chr(int a0) { throw new UnsupportedOperationException(); }

	public String __get_computername() { throw new UnsupportedOperationException(); }

	public String __get_username() { throw new UnsupportedOperationException(); }

	public String __str(int a0, int a1) { throw new UnsupportedOperationException(); }

	public Ebus ebus;

	public EbusIServer iserver;

	public String okMap_getErrortext() { throw new UnsupportedOperationException(); }

	public int okMap_getOk1() { throw new UnsupportedOperationException(); }

	public int okMap_getOk2() { throw new UnsupportedOperationException(); }

	public void okMap_put() { throw new UnsupportedOperationException(); }

	public void setErrorText(String a0) { throw new UnsupportedOperationException(); }


	// ---- Dateien, INI-Dateien, Drucken

	public String __oem_to_ansi(String a0) { throw new UnsupportedOperationException(); }

	public void __printcmd(int a0, String a1) { throw new UnsupportedOperationException(); }

	public String __unicode_to_oem(String a0) { throw new UnsupportedOperationException(); }

	public int conv_fl;

	public int eb_filemode;

	public int eb_seq_opmode;

	public EbusFile ebusFile;

	public Object getVar(int a0) { throw new UnsupportedOperationException(); }

	public int gr_gdiprint_fl;

	public String input_charset;

	public String output_charset;

	public static Object seek_sync = new Object();

	public void setVar(int a0, String a1) { throw new UnsupportedOperationException(); }


	// ---- Fenster, Masken, Felder

	public int __print(int a0, Object a1, String a2, int a3, int a4) { throw new UnsupportedOperationException(); }


	// ---- Macros, Unterprogramme, Tabcontrols

	public void __masken(int a0, Object a1, int a2, int a3, int a4) { throw new UnsupportedOperationException(); }

	public void __setAktMask(int a0, int a1) { throw new UnsupportedOperationException(); }

	public EbusOnEventData getOnEventMacro(int a0) { throw new UnsupportedOperationException(); }

	public EbusSubProg getSubProg(int a0) { throw new UnsupportedOperationException(); }

	public String getSubProgVar(int a0, int a1) { throw new UnsupportedOperationException(); }

	public EbusMacroRetcode starteMacro(int a0, EbusMacroData a1) { throw new UnsupportedOperationException(); }

	public EbusMacroRetcode starteSubProgMacro(int a0, int a1, EbusMacroData a2) { throw new UnsupportedOperationException(); }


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

	public String[] getStringArray(int a0, int a1) { throw new UnsupportedOperationException(); }

	public int rep_flag;

	public int rep_repeat;

	public void setStringArray(int a0, String[] a1, int a2) { throw new UnsupportedOperationException(); }

	public void writeLogDatei2(int a0, String a1) { throw new UnsupportedOperationException(); }


	// ---- Datenserver

	public String __ink() { throw new UnsupportedOperationException(); }

	public int __mesbox(Object a0, int a1, int a2, int a3, String a4, String a5, String a6, String a7, String a8, String a9, int a10, int a11, int a12, double a13, double a14, int a15, int a16, int a17, int a18, int a19, int a20, int a21, int a22, int a23, int a24) { throw new UnsupportedOperationException(); }

	public void __mess(int a0, int a1, String a2, Vector a3) { throw new UnsupportedOperationException(); }

	public void exit_from_client(int a0, boolean a1, boolean a2) { throw new UnsupportedOperationException(); }

}
