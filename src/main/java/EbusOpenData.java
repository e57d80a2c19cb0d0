/*
 * Gathers, from an EbusIndexFile and its ebusmain, what describes how one data file is opened:
 * computer, program and user names, record and key structure, ODBC connection settings, per-field
 * definitions, key definitions, and open and lock flags. The constructor copies the structure into
 * its own arrays and then calls setFlags for the mode and lock values. Because setFlags is public,
 * those values can be copied again from an index file without rebuilding the field and key arrays.
 */
import java.io.Serializable;

public class EbusOpenData implements Serializable {

	public int user_nr;
	public String computername;
	public String progname;

	public String username;
	public int filenr;
	public String dateiname;
	public String newname;
	public int feldanzahl;

	public int anzahl_keys;
	public boolean dbase;
	public boolean odbc;
	public int satzlaenge;
	public boolean create;
	public int openmode;
	public String keytyp;
	public int readwrite;
	public boolean dontopen;
	public int fileaccess;
	public String path;
	public int openmode1;
	public int holdlock;
	public int readlock;
	
	public int autoreorg_fl;
	public int reorg_abfrage;
	public String odbc_userid;
	public String odbc_passwort;
	public String odbc_database;
	public String odbc_table;
	
	public int fieldaccess[];
	public boolean rawmodus[];
	public String feldname[];
	public char feldtyp[];
	public int feldlaenge[];
	public int feldnks[];
	public char dbasetyp[];

	public char key_grossKey[];
	public int key_laenge[];
	public String key_felder[];


public EbusOpenData (EbusIndexFile idx) {
	
	computername=idx.ebusmain.__get_computername();
	progname=idx.ebusmain.e_mainprogname;
	
	username=idx.ebusmain.__get_username();
	filenr=idx.filenr;
	dateiname=idx.dateiname;
	feldanzahl=idx.feldanzahl;
	anzahl_keys=idx.anzahl_keys;
	dbase=idx.dbase;
	odbc=idx.odbc;
	satzlaenge=idx.satzlaenge;
	keytyp=idx.keytyp;
	odbc_userid=idx.odbc_userid;
	odbc_passwort=idx.odbc_passwort;
	odbc_database=idx.odbc_database;
	odbc_table=idx.odbc_table;
	
	// Field arrays get feldanzahl+1 slots because fields are numbered from 1 and slot 0 is left at
	// its default; with feldanzahl 3, indices 1 to 3 are filled. Key arrays are 0-based with
	// exactly anzahl_keys entries.
	feldname=new String[feldanzahl+1];
	feldtyp=new char[feldanzahl+1];
	feldlaenge=new int[feldanzahl+1];
	feldnks=new int[feldanzahl+1];
	dbasetyp=new char[feldanzahl+1];
	fieldaccess=new int[feldanzahl+1];
	rawmodus=new boolean[feldanzahl+1];
	key_grossKey=new char[anzahl_keys];
	key_laenge=new int[anzahl_keys];
	key_felder=new String[anzahl_keys];
	
	for (int i=1;i<=feldanzahl;i++) {
		feldname[i]=idx.feldname[i];
		feldtyp[i]=idx.feldtyp[i];
		feldlaenge[i]=idx.feldlaenge[i];
		feldnks[i]=idx.feldnks[i];
		dbasetyp[i]=idx.dbasetyp[i];
		fieldaccess[i]=idx.fieldaccess[i];
		rawmodus[i]=idx.rawmodus[i];
	}
	// Each key's grossKey, felder and laenge go into three parallel arrays, so index i names the
	// same key in all of them.
	for (int i=0;i<anzahl_keys;i++) {
		key_grossKey[i]=idx.key[i].grossKey;
		key_felder[i]=idx.key[i].felder;
		key_laenge[i]=idx.key[i].laenge;
	}
	setFlags(idx);
}

/**
 * Copies the data-server user number, open modes, locks, path, new name, read/write and create
 * settings, plus the reorg settings from ebusmain; user_nr is set only here.
 */
public void setFlags(EbusIndexFile idx) {
	user_nr=idx.user_nr_data_server;
	openmode=idx.openmode;
	dontopen=idx.dontopen;
	fileaccess=idx.fileaccess;
	path=idx.path;
	openmode1=idx.openmode1;
	holdlock=idx.holdlock;
	readlock=idx.readlock;
	newname=idx.newname;
	readwrite=idx.readwrite;
	create=idx.create;
	autoreorg_fl=idx.ebusmain.autoreorg_fl;
	reorg_abfrage=idx.ebusmain.reorg_abfrage;
}

}
