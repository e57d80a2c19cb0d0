import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

public class EbusIndexFile
{
	public int __mesbox(EbusMain a0, EbusIDataClient a1, String a2, String a3, int a4) { throw new UnsupportedOperationException(); }
	public static int[] ansiToOem_tab;
	public int anzahl_keys;
	public String c_protokoll;
	public static int[] convert_tab;
	public boolean create;
	public String dateiname;
	public java.nio.channels.FileLock dateiSperren(java.nio.channels.FileChannel a0, EbusMain a1, int a2) { throw new UnsupportedOperationException(); }
	public EbusDatenSatz datensatz;
	public void datensatzErzeugen() { throw new UnsupportedOperationException(); }
	public boolean dbase;
	public char[] dbasetyp;
	public boolean dontopen;
	public EbusIDataClient ebus_data_client;
	public EbusMain ebusmain;
	public int feldanzahl;
	public int[] feldlaenge;
	public String[] feldname;
	public int[] feldnks;
	public char[] feldtyp;
	public String[] feldwert;
	public int[] fieldaccess;
	public int fileaccess;
	public int filenr;
	public EbusIndexPointer get_pointer() { throw new UnsupportedOperationException(); }
	public int getFieldPos(int a0) { throw new UnsupportedOperationException(); }
	public int getI1(long a0) { throw new UnsupportedOperationException(); }
	public int holdlock;
	public void holeFelder(byte[] a0, boolean a1) { throw new UnsupportedOperationException(); }
	public EbusIndexSatz indexsatz;
	public void initialize() { throw new UnsupportedOperationException(); }
	public int insert(int a0, long a1, boolean a2) { throw new UnsupportedOperationException(); }
	public EbusIndexKey[] key;
	public String keytyp;
	public String kleinname;
	public int knoten_groesse;
	public String newname;
	public boolean odbc;
	public String odbc_database;
	public String odbc_passwort;
	public String odbc_table;
	public String odbc_userid;
	public static int[] oemToAnsi_tab;
	public int openmode;
	public int openmode1;
	public String packen(String a0, int a1) { throw new UnsupportedOperationException(); }
	public String path;
	public int putR(long a0, long a1, byte[] a2) { throw new UnsupportedOperationException(); }
	public boolean[] rawmodus;
	public void read(int a0, int a1, int a2, int a3) { throw new UnsupportedOperationException(); }
	public int readlock;
	public void readNext(boolean a0, int a1, int a2) { throw new UnsupportedOperationException(); }
	public void readPrevious(int a0, int a1) { throw new UnsupportedOperationException(); }
	public int readwrite;
	public void reorgMessage(String a0) { throw new UnsupportedOperationException(); }
	public void reRead(int a0, int a1) { throw new UnsupportedOperationException(); }
	public int satzlaenge;
	public boolean selectZugriff;
	public void set_pointer(EbusIndexPointer a0) { throw new UnsupportedOperationException(); }
	public void setErrortext() { throw new UnsupportedOperationException(); }
	public int user_nr_data_server;
	public double value(int a0) { throw new UnsupportedOperationException(); }
}
