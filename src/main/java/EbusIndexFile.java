import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Vector;

/**
* Indexdatei (ISAM): die Datendatei <name>.dat mit Saetzen fester Laenge (Byte 0 ist der Satzstatus,
* 0 = geloescht, danach die Felder) und <name>.i1 mit einem B-Baum je Schluessel (Knoten 0 ist der Kopf,
* 'B' Blaetter mit Vorgaenger und Nachfolger, 'K' innere Knoten P0 K1 P1 ...).
* Jede Operation hinterlaesst ok1, ok2 und e_errortext (und die Kopie des Threads, okMap_put).
*/
public class EbusIndexFile
{
	// ANSI (Latin-1) <-> OEM (Codepage 850) und die Sortiergewichte der OEM-Zeichen fuer Alpha-Schluessel
	public static int[] ansiToOem_tab = new int[256];
	public static int[] oemToAnsi_tab = new int[256];
	public static int[] convert_tab = new int[256];
	// die im Programm offenen Dateien, gemeinsam fuer alle Halter (EbusIndexFile) derselben Datei
	private static Vector offeneDateien = new Vector();
	/**
	 * Record locks are 1-byte ranges at SPERRBASIS + record number, far beyond any record data, so
	 * they never overlap real bytes. SPERRBASIS - 1 is the per-operation lock of beginn: shared
	 * for reading, exclusive for writing. Java allows locks past the end of a file.
	 */
	private static final long SPERRBASIS = 1L << 40; // Byte-Bereiche der Satzsperren in der Datendatei

	static
	{
		for(int i = 0; i < 256; i++)
			ansiToOem_tab[i] = oemToAnsi_tab[i] = i;
		byte[] b = new byte[256];
		for(int i = 0; i < 256; i++)
			b[i] = (byte)i;
		String oem = new String(b, java.nio.charset.Charset.forName("IBM850"));
		// Only codes 128..255 are remapped. Going downward means that when two OEM codes decode to
		// the same character, the lower code is the one kept in ansiToOem_tab. Characters decoding
		// outside Latin-1 keep the identity mapping.
		for(int i = 255; i >= 128; i--)
		{
			if(oem.charAt(i) < 256)
			{
				oemToAnsi_tab[i] = oem.charAt(i);
				ansiToOem_tab[oem.charAt(i)] = i;
			}
		}
		// Sortierfolge: Zeichen unter 'A', dann je Buchstabe gross, klein, Umlaute und Akzente (sz bei s), dann der Rest
		int[] folge = new int[256]; // Gewicht * 256 + Zeichen, sortiert
		for(int i = 0; i < 256; i++)
		{
			char c = (char)oemToAnsi_tab[i];
			String n = java.text.Normalizer.normalize(String.valueOf(c), java.text.Normalizer.Form.NFD);
			char g = c == '\u00df' ? 's' : n.charAt(0);
			char gross = Character.toUpperCase(g);
			// Codes below 'A' keep their own code as weight. Letters get 1000 + 10 per letter, +1
			// for lower case and +2 for a diacritic or sz, e.g. A 1000, a 1001, Ä 1002, ä 1003, B
			// 1010. Everything else gets 2000 + code.
			int gewicht = 2000 + i;
			if(i < 'A')
				gewicht = i;
			else if(gross >= 'A' && gross <= 'Z')
				gewicht = 1000 + (gross - 'A') * 10 + (g == gross ? 0 : 1) + (n.length() > 1 || c == '\u00df' ? 2 : 0);
			// The code in the low byte makes every value distinct, so after sorting convert_tab
			// maps each OEM code to its rank 0..255.
			folge[i] = gewicht * 256 + i;
		}
		Arrays.sort(folge);
		for(int i = 0; i < 256; i++)
			convert_tab[folge[i] & 255] = i;
	}

	public int anzahl_keys;
	public String c_protokoll = ""; // Datenserver "//host:port/name" (wie Naming.lookup), "" = lokale Datei
	public boolean create;          // beim Oeffnen neu anlegen
	public String dateiname;
	public EbusDatenSatz datensatz;
	public boolean dbase;
	public char[] dbasetyp;
	public boolean dontopen;
	public EbusIDataClient ebus_data_client;
	public EbusMain ebusmain;
	public int feldanzahl;
	public int[] feldlaenge;
	public String[] feldname;
	public int[] feldnks;
	public char[] feldtyp;          // 'A' alpha, 'N' numerisch, 'P' gepackt, 'D' Datum JJJJMMTT
	public String[] feldwert;       // Feldinhalte (1..feldanzahl), Zahlen mit impliziten Nachkommastellen
	public int[] fieldaccess;
	public int fileaccess;
	public int filenr;
	public int holdlock;
	public EbusIndexSatz indexsatz;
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
	public int openmode;
	public int openmode1;
	public String path = "";
	public boolean[] rawmodus;
	public int readlock;            // 1 = auch Lesen ohne Sperre meldet 1901 fuer fremd gesperrte Saetze
	public int readwrite;
	public int satzlaenge;
	public boolean selectZugriff;
	public int user_nr_data_server;
	public int reorg_blockgroesse = 10000; // Schluessel je sortiertem Block beim Reorganisieren

	private EbusRandomIndexFile daten;   // Datendatei
	private EbusRandomIndexFile i1;      // Indexdatei
	private EbusIndexSatz kopf;          // Knoten 0
	private EbusIndexPointer zeiger;     // aktuelle Position
	private long[] pfad = new long[64];  // innere Knoten des letzten Abstiegs
	private int[] pfadPos = new int[64]; // und der Index des Kindes je Ebene
	private int pfadTiefe;
	private int datId = -1;              // Nummer der Datei auf dem Datenserver

	/**
	* Felder 1..n (Index 0 unbenutzt): Name, Typ, Laenge (Stellen), Nachkommastellen; Schluessel 0..k-1
	* (0 = Primaerschluessel): Grossschreibungs-Kennzeichen ('J' = ohne) und Feldnummern ("2,1").
	*/
	public EbusIndexFile(EbusMain ebusmain, int filenr, String dateiname, String[] feldname, char[] feldtyp, int[] feldlaenge, int[] feldnks, char[] grossKey, String[] keyfelder)
	{
		this.ebusmain = ebusmain;
		this.filenr = filenr;
		this.dateiname = dateiname;
		this.feldname = feldname;
		this.feldtyp = feldtyp;
		this.feldlaenge = feldlaenge;
		this.feldnks = feldnks;
		feldanzahl = feldname.length - 1;
		feldwert = new String[feldanzahl + 1];
		dbasetyp = new char[feldanzahl + 1];
		fieldaccess = new int[feldanzahl + 1];
		rawmodus = new boolean[feldanzahl + 1];
		satzlaenge = getFieldPos(feldanzahl + 1);
		anzahl_keys = keyfelder.length;
		key = new EbusIndexKey[anzahl_keys];
		int groesse = 0;
		for(int k = 0; k < anzahl_keys; k++)
		{
			int l = 0;
			for(String f : keyfelder[k].split(","))
				l += speicherLaenge(Integer.parseInt(f));
			key[k] = new EbusIndexKey(this, k, grossKey[k], l, keyfelder[k]);
			groesse = Math.max(groesse, key[k].laenge_i1 + 4);
		}
		// Each entry is the key plus a 4-byte pointer. A node holds at least four of the longest
		// entries and is never under 1024 bytes. Example: laenge_i1 40 gives 1024; laenge_i1 300
		// gives 11 + 4 * 304 = 1227.
		knoten_groesse = Math.max(1024, 11 + 4 * groesse);
		indexsatz = new EbusIndexSatz(this);
		kopf = new EbusIndexSatz(this);
		zeiger = new EbusIndexPointer(this);
		datensatz = new EbusDatenSatz(this);
		initialize();
	}

	// ---- Oeffnen, Schliessen

	/**
	* Oeffnet (oder legt an) <path>/<name>.dat und .i1 (name = newname, sonst dateiname, klein) und traegt die
	* Datei unter filenr in ebusmain.indexFiles ein. Fehlt die .i1 oder passt sie nicht, wird sie mit
	* autoreorg_fl aus der Datendatei neu aufgebaut (mit reorg_abfrage erst nach Rueckfrage), sonst 1061.
	*/
	public void open()
	{
		close();
		ebusmain.ok1 = ebusmain.ok2 = 0;
		kleinname = (newname != null && !newname.equals("") ? newname : dateiname).toLowerCase();
		if(remote())
			anServer(OEFFNEN, 0, 0, 0, 0);
		else synchronized(offeneDateien)
		{
			try
			{
				File df = datei(".dat");
				boolean neu = create || !df.exists();
				daten = gemeinsam(df, neu);
				if(daten != null)
					i1 = gemeinsam(datei(".i1"), neu);
			}
			catch(Exception e)
			{
				fehler(e);
			}
		}
		if(ebusmain.ok1 == 0 && daten != null)
		{
			synchronized(daten.sync_object)
			{
				FileLock fl = beginn(true);
				// An empty data file with an unfitting index just gets a fresh header instead of a
				// reorganisation.
				if(ebusmain.ok1 == 1061 && laenge(daten) == 0 && kopfNeu('H') == 1)
					ebusmain.ok1 = 0;
				freigeben(fl);
			}
			if(ebusmain.ok1 == 1061 && ebusmain.autoreorg_fl != 0 && (ebusmain.reorg_abfrage == 0 || __mesbox(ebusmain, ebus_data_client, ebusmain.getString("Reorganisation"),
				ebusmain.getString("Indexdatei fehlt oder ist defekt") + ": " + dateiname + ";" + ebusmain.getString("Jetzt reorganisieren?"), 3) == 1))
				reorganisieren();
		}
		if(ebusmain.ok1 == 0)
		{
			// indexFiles is indexed by filenr - 1 and padded with null up to that index.
			while(ebusmain.indexFiles.size() < filenr)
				ebusmain.indexFiles.add(null);
			ebusmain.indexFiles.setElementAt(this, filenr - 1);
		}
		else
		{
			// close can change ok1 (the server's answer), so the failure code is kept across it.
			int ok1 = ebusmain.ok1;
			close();
			ebusmain.ok1 = ok1;
		}
		setErrortext();
		ebusmain.okMap_put();
	}

	/**
	* Schliesst die Datei und gibt ihre Satzsperren frei (die Dateien selbst, wenn kein anderer Halter sie offen hat).
	*/
	public void close()
	{
		if(remote())
		{
			if(datId >= 0)
				anServer(SCHLIESSEN, 0, 0, 0, 0);
			try
			{
				if(ebus_data_client != null)
					UnicastRemoteObject.unexportObject(ebus_data_client, true);
			}
			catch(Exception e)
			{
			}
			ebus_data_client = null;
			return;
		}
		synchronized(offeneDateien)
		{
			if(daten != null)
			{
				entsperren(0);
				schliessen(daten);
				if(i1 != null)
					schliessen(i1);
			}
			daten = i1 = null;
		}
	}

	private File datei(String endung)
	{
		return path == null || path.equals("") ? new File(kleinname + endung) : new File(path, kleinname + endung);
	}

	// die Datei mit anderen Haltern teilen oder neu oeffnen
	private EbusRandomIndexFile gemeinsam(File f, boolean neu) throws Exception
	{
		f = f.getAbsoluteFile();
		for(int i = 0; i < offeneDateien.size(); i++)
		{
			EbusRandomIndexFile r = (EbusRandomIndexFile)offeneDateien.elementAt(i);
			if(r.file.equals(f))
			{
				r.anzahl++;
				return r;
			}
		}
		EbusRandomIndexFile r = new EbusRandomIndexFile(f, new EbusRandomAccessFile(f, "rw"), ebusmain, 0);
		if(ebusmain.exklusiv_open && f.getName().endsWith(".dat"))
		{
			r.lock = dateiSperren(r.channel, ebusmain, 1);
			if(r.lock == null)
			{
				r.raf.close();
				ebusmain.ok1 = 1071;
				return null;
			}
			r.exklusiv_geoeffnet = true;
		}
		// Only a file opened here is truncated. One already held by another holder is shared as it
		// is, even with neu.
		if(neu)
			r.raf.setLength(0);
		offeneDateien.add(r);
		return r;
	}

	private void schliessen(EbusRandomIndexFile r)
	{
		// The file is closed only when its last holder leaves.
		if(--r.anzahl > 0)
			return;
		offeneDateien.remove(r);
		try
		{
			if(r.lock != null)
				r.lock.release();
			r.raf.close();
		}
		catch(Exception e)
		{
		}
	}

	/**
	* Sperrt die ganze Datei; versuche Versuche im Abstand von 100 ms, null wenn es nicht gelingt.
	*/
	public FileLock dateiSperren(FileChannel channel, EbusMain main, int versuche)
	{
		for(int i = 0; i < versuche; i++)
		{
			try
			{
				// tryLock gives null while another program holds the file. An exception, e.g. when
				// this program already holds it, also counts as failure.
				FileLock fl = channel.tryLock();
				if(fl != null)
					return fl;
			}
			catch(Exception e)
			{
			}
			// The sleep comes only between attempts, so 50 attempts take up to about 4.9 s.
			if(i + 1 < versuche)
				main.__sleep(100);
		}
		return null;
	}

	// ---- Status und Meldungen

	// Beginn einer Operation: Sperre gegen andere Programme, Kopf lesen
	private FileLock beginn(boolean schreiben)
	{
		ebusmain.ok1 = ebusmain.ok2 = 0;
		if(daten == null)
		{
			ebusmain.ok1 = 1003;
			return null;
		}
		FileLock fl = null;
		try
		{
			if(!daten.exklusiv_geoeffnet)
				fl = daten.channel.lock(SPERRBASIS - 1, 1, !schreiben);
		}
		catch(Exception e)
		{
		}
		try
		{
			// The index is accepted only with a full header marked 'H' that has the current node
			// size and definition hash; otherwise 1061 is set. A header left as 'R' by an aborted
			// reorganisation fails here too.
			if(i1.raf.length() < knoten_groesse || knotenLesen(kopf, 0) == -1 || kopf.daten[0] != 'H'
				|| kopf.getLong(7) != knoten_groesse || (int)kopf.getLong(11) != kennung())
				ebusmain.ok1 = 1061;
		}
		catch(Exception e)
		{
			fehler(e);
		}
		return fl;
	}

	private void freigeben(FileLock fl)
	{
		try
		{
			if(fl != null)
				fl.release();
		}
		catch(Exception e)
		{
		}
	}

	private void ende(FileLock fl)
	{
		freigeben(fl);
		setErrortext();
		ebusmain.okMap_put();
	}

	private Object sync()
	{
		// All holders of one data file share one monitor; while the file is closed, the list of
		// open files serves instead.
		return daten != null ? daten.sync_object : offeneDateien;
	}

	private int fehler(Exception e)
	{
		ebusmain.ok1 = 1001;
		ebusmain.setErrorText(e);
		return -1;
	}

	/**
	* Text zu ok1 nach e_errortext (bei einem Ein-/Ausgabefehler bleibt der Text der Ausnahme).
	*/
	public void setErrortext()
	{
		String t;
		switch(ebusmain.ok1)
		{
			case 0: ebusmain.e_errortext = ""; return;
			case 1003: t = "Datei ist nicht offen"; break;
			case 1051: t = "Satz nicht gefunden bzw. Dateiende"; break;
			case 1052: t = "Schl\u00fcssel ist bereits vorhanden"; break;
			case 1061: t = "Indexdatei fehlt oder ist defekt, Reorganisation n\u00f6tig"; break;
			case 1071: t = "Exklusiv-Open nicht m\u00f6glich"; break;
			case 1090: t = "Reorganisation wurde abgebrochen."; break;
			case 1901: t = "Satz ist gesperrt"; break;
			case 1910: t = "Datei kann nicht umbenannt werden"; break;
			// Other codes, such as 1001, keep the text set with them.
			default: return;
		}
		ebusmain.e_errortext = ebusmain.getString("Fehler") + " " + ebusmain.ok1 + ": " + ebusmain.getString(t) + " (" + dateiname + ")";
	}

	/**
	* Fragt den Benutzer (Zeilen des Textes durch ';' getrennt); art 3: Ja/Nein, sonst OK.
	* Liefert 1 fuer Ja/OK, 2 fuer Nein, 0 wenn der Dialog geschlossen wurde.
	*/
	public int __mesbox(EbusMain main, EbusIDataClient client, String titel, String text, int art)
	{
		if(client != null) // auf dem Datenserver: der Client fragt
		{
			try
			{
				return client.clientMesbox(titel, text, art == 3 ? main.getString("Ja") + ";" + main.getString("Nein") : main.getString("OK"), "");
			}
			catch(Exception e)
			{
				main.exception(e);
				return 0;
			}
		}
		return main.__mesbox(null, 1, 0, 0, titel, text, art == 3 ? main.getString("Ja") + ";" + main.getString("Nein") : main.getString("OK"), "", ";",
			"ebusstop", 0, 1, 2, 1.00, 1.50, 15, 0, 0, 1, -1, -1, -1, -1, -1, -1);
	}

	/**
	* Fortschritt der Reorganisation im Dialog.
	*/
	public void reorgMessage(String text)
	{
		ebusmain.reorgDialog(3, text, null, null);
	}

	// ---- Satzbereich und Felder

	private int speicherLaenge(int feld)
	{
		// One nibble per digit plus a sign nibble: 7 digits and 6 digits both take 4 bytes.
		return feldtyp[feld] == 'P' ? feldlaenge[feld] / 2 + 1 : feldlaenge[feld];
	}

	/**
	* Byte-Position des Feldes im Satz (Byte 0 ist der Satzstatus).
	*/
	public int getFieldPos(int feld)
	{
		int pos = 1;
		for(int i = 1; i < feld; i++)
			pos += speicherLaenge(i);
		return pos;
	}

	/**
	* Alle Felder leer: Alpha Leerzeichen, sonst Nullen.
	*/
	public void initialize()
	{
		for(int i = 1; i <= feldanzahl; i++)
			feldwert[i] = feldtyp[i] == 'A' ? ebusmain.__dalpha("", feldlaenge[i]) : ziffern("", feldlaenge[i]);
	}

	// Feldinhalte auf ihre Laenge bringen
	private void normieren()
	{
		for(int i = 1; i <= feldanzahl; i++)
		{
			String w = feldwert[i] == null ? "" : feldwert[i];
			if(feldtyp[i] == 'A')
				feldwert[i] = ebusmain.__dalpha(w, feldlaenge[i]);
			else if(w.length() != feldlaenge[i])
				feldwert[i] = w.startsWith("-") ? "-" + ziffern(w.substring(1), feldlaenge[i] - 1) : ziffern(w, feldlaenge[i]);
		}
	}

	private static String ziffern(String s, int laenge)
	{
		StringBuilder b = new StringBuilder(s.trim());
		while(b.length() < laenge)
			b.insert(0, '0');
		// ("123", 5) gives "00123"; ("123456", 4) gives "3456".
		return b.substring(b.length() - laenge);
	}

	/**
	* Zahl (Ziffern, '-' fuer negativ) gepackt: laenge/2+1 Bytes, zwei Ziffern je Byte, zuletzt das Vorzeichen (C +, D -).
	*/
	public String packen(String wert, int laenge)
	{
		char[] p = new char[laenge / 2 + 1];
		// Example: "-123" with laenge 5 gives digits "00123" and bytes 0x00 0x12 0x3D.
		String z = ziffern(wert.replaceAll("[^0-9]", ""), p.length * 2 - 1);
		for(int i = 0; i < p.length; i++)
			p[i] = (char)(((z.charAt(2 * i) - '0') << 4) + (2 * i + 1 < z.length() ? z.charAt(2 * i + 1) - '0' : wert.indexOf('-') >= 0 ? 13 : 12));
		return new String(p);
	}

	private String entpacken(byte[] d, int pos, int laenge)
	{
		StringBuilder b = new StringBuilder();
		int n = laenge / 2 + 1;
		for(int i = 0; i < n; i++)
		{
			b.append((char)('0' + ((d[pos + i] >> 4) & 15)));
			if(i + 1 < n)
				b.append((char)('0' + (d[pos + i] & 15)));
		}
		String z = b.toString();
		// 0x00 0x12 0x3D with laenge 5 gives "-0123". Any sign nibble other than 13 counts as
		// positive.
		return (d[pos + n - 1] & 15) == 13 ? "-" + ziffern(z, laenge - 1) : ziffern(z, laenge);
	}

	/**
	* Felder aus einem Satz holen (Alpha-Felder OEM -> ANSI, ausser mit ansi oder rawmodus);
	* uebernehmen: der Satz wird auch der aktuelle Datensatz.
	*/
	public void holeFelder(byte[] d, boolean uebernehmen)
	{
		for(int i = 1; i <= feldanzahl; i++)
		{
			int pos = getFieldPos(i);
			if(feldtyp[i] == 'P')
				feldwert[i] = entpacken(d, pos, feldlaenge[i]);
			else
			{
				char[] c = new char[feldlaenge[i]];
				for(int j = 0; j < c.length; j++)
					c[j] = (char)(feldtyp[i] == 'A' && !ebusmain.ansi && !rawmodus[i] ? oemToAnsi_tab[d[pos + j] & 255] : d[pos + j] & 255);
				feldwert[i] = new String(c);
			}
		}
		if(uebernehmen && d != datensatz.daten)
			datensatz.copy(d);
	}

	/**
	* Den Datensatz aus den Feldern aufbauen (Satzstatus, gepackte Felder, Alpha-Felder ANSI -> OEM).
	*/
	public void datensatzErzeugen()
	{
		normieren();
		datensatz.daten[0] = ' ';
		for(int i = 1; i <= feldanzahl; i++)
		{
			String w = feldtyp[i] == 'P' ? packen(feldwert[i], feldlaenge[i]) : feldwert[i];
			int pos = getFieldPos(i);
			for(int j = 0; j < w.length(); j++)
				datensatz.daten[pos + j] = (byte)(feldtyp[i] == 'A' && !ebusmain.ansi && !rawmodus[i] ? ansiToOem_tab[w.charAt(j) & 255] : w.charAt(j));
		}
	}

	/**
	* Zahlenwert des Feldes (mit seinen Nachkommastellen).
	*/
	public double value(int feld)
	{
		double d = ebusmain.__atod(feldwert[feld]);
		// Example: "012345" in an N field with 2 decimals is 123.45.
		return feldtyp[feld] == 'N' || feldtyp[feld] == 'P' ? d / Math.pow(10, feldnks[feld]) : d;
	}

	// Schluesselbild k des aktuellen Datensatzes (die Felder bleiben)
	private byte[] satzKey(int k)
	{
		// holeFelder overwrites the fields, so they are saved around it.
		String[] f = feldwert.clone();
		holeFelder(datensatz.daten, false);
		key[k].keyAufbauen(datensatz.satznr, true);
		System.arraycopy(f, 0, feldwert, 0, f.length);
		return key[k].key.clone();
	}

	// Schluessel vor allen (oben false) oder hinter allen (oben true)
	private byte[] grenze(EbusIndexKey ik, boolean oben)
	{
		byte[] g = new byte[ik.laenge_i1];
		Arrays.fill(g, oben ? (byte)0xff : 0);
		if(ik.nr != 0)
			g[ik.laenge + 3] = (byte)(oben ? 0x7f : 0);
		return g;
	}

	// ---- Datendatei

	private long laenge(EbusRandomIndexFile r)
	{
		try
		{
			return r.raf.length();
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	private int datenLesen(byte[] d, long satznr)
	{
		try
		{
			synchronized(EbusMain.seek_sync)
			{
				// Records count from 1: with satzlaenge 50, record 3 starts at byte 100. seek_sync
				// keeps each seek and its read together.
				daten.raf.seek((satznr - 1) * satzlaenge);
				daten.raf.readFully(d, 0, satzlaenge);
			}
			return 1;
		}
		catch(Exception e)
		{
			return fehler(e);
		}
	}

	/**
	* Schreibt laenge Bytes von buf an Byte-Position pos der Datendatei.
	*/
	public int putR(long pos, long laenge, byte[] buf)
	{
		try
		{
			synchronized(EbusMain.seek_sync)
			{
				daten.raf.seek(pos);
				daten.raf.write(buf, 0, (int)laenge);
			}
			return 1;
		}
		catch(Exception e)
		{
			return fehler(e);
		}
	}

	// ---- Knoten der .i1

	/**
	* Liest Knoten satznr der .i1 nach indexsatz.
	*/
	public int getI1(long satznr)
	{
		return knotenLesen(indexsatz, satznr);
	}

	private int knotenLesen(EbusIndexSatz s, long nr)
	{
		try
		{
			synchronized(EbusMain.seek_sync)
			{
				i1.raf.seek(nr * knoten_groesse);
				i1.raf.readFully(s.daten);
			}
			s.lesen(nr);
			return 1;
		}
		catch(Exception e)
		{
			return fehler(e);
		}
	}

	private int knotenSchreiben(EbusIndexSatz s)
	{
		try
		{
			synchronized(EbusMain.seek_sync)
			{
				i1.raf.seek(s.satznr * knoten_groesse);
				i1.raf.write(s.daten);
			}
			s.lesen(s.satznr);
			return 1;
		}
		catch(Exception e)
		{
			return fehler(e);
		}
	}

	// Kennung der Definition im Kopf: passt sie nicht, wird die .i1 neu aufgebaut
	private int kennung()
	{
		String s = satzlaenge + ";";
		for(int k = 0; k < anzahl_keys; k++)
			s += key[k].felder + key[k].grossKey + ";";
		// A changed record length or key definition changes this hash, so beginn reports 1061 and
		// the index gets rebuilt.
		return s.hashCode();
	}

	// neue .i1: Kopf (Kennzeichen 'H', waehrend der Reorganisation 'R'), je Schluessel ein leeres Blatt als Wurzel
	private int kopfNeu(char kennz)
	{
		try
		{
			i1.raf.setLength(0);
		}
		catch(Exception e)
		{
			return fehler(e);
		}
		kopf.loeschen();
		kopf.satznr = 0;
		// Node 0 holds the marker at byte 0, the next free node number at 3, the node size at 7,
		// the definition hash at 11, and the root of key k at 15 + 4k. The roots become nodes
		// 1..k, and the header is written after them.
		kopf.daten[0] = (byte)kennz;
		kopf.setLong(3, 1);
		kopf.setLong(7, knoten_groesse);
		kopf.setLong(11, kennung());
		for(int k = 0; k < anzahl_keys; k++)
		{
			EbusIndexSatz s = neuerKnoten('B');
			kopf.setLong(15 + 4 * k, s.satznr);
			if(knotenSchreiben(s) == -1)
				return -1;
		}
		return knotenSchreiben(kopf);
	}

	private EbusIndexSatz neuerKnoten(char typ)
	{
		EbusIndexSatz s = new EbusIndexSatz(this);
		// The number is taken only from the header in memory; the counter persists only once the
		// header is written.
		s.satznr = kopf.getLong(3);
		kopf.setLong(3, s.satznr + 1);
		s.daten[0] = (byte)typ;
		// Bytes 1-2 hold the entry count. A leaf keeps its predecessor at 3 and its successor at
		// 7, with entries from 11; an inner node holds P0 at 3 and K1 P1 ... from 7.
		s.setShort(1, 0);
		if(typ == 'B')
		{
			s.setLong(3, 0);
			s.setLong(7, 0);
		}
		s.lesen(s.satznr);
		return s;
	}

	private static int eintrag(EbusIndexKey ik, int pos)
	{
		return 11 + (pos - 1) * (ik.laenge_i1 + 4);
	}

	// Abstieg im Baum des Schluessels k zu key[k].key: indexsatz = Blatt, pos = erster Eintrag >= key (1..anzahl+1)
	private int abstieg(int k)
	{
		EbusIndexKey ik = key[k];
		int el = ik.laenge_i1 + 4;
		long nr = kopf.getLong(15 + 4 * k);
		pfadTiefe = 0;
		while(true)
		{
			if(getI1(nr) == -1)
				return -1;
			if(indexsatz.typ == 'B')
				break;
			int i = 0;
			// i is the number of keys passed. Child P_i lies at 3 + i * el, since each K P pair
			// follows P0 in steps of el bytes.
			while(i < indexsatz.anzahl && ik.vergleich(7 + i * el, ik.laenge, true) >= 0)
				i++;
			pfad[pfadTiefe] = nr;
			pfadPos[pfadTiefe++] = i;
			nr = indexsatz.getLong(3 + i * el);
		}
		int p = 1;
		// pos may be anzahl + 1, meaning past the last entry of the leaf.
		while(p <= indexsatz.anzahl && ik.vergleich(eintrag(ik, p), ik.laenge, true) > 0)
			p++;
		indexsatz.pos = p;
		return 1;
	}

	// erster Eintrag >= key[k].key (strikt: > key) in indexsatz/pos; 0 wenn es keinen gibt
	private int suchen(int k, boolean strikt)
	{
		if(abstieg(k) == -1)
			return -1;
		EbusIndexKey ik = key[k];
		int p = indexsatz.pos;
		if(strikt && p <= indexsatz.anzahl && ik.vergleich(eintrag(ik, p), ik.laenge, true) == 0)
			p++;
		// Emptied leaves stay in the chain, so the search follows successors until it finds an
		// entry or the chain ends.
		while(p > indexsatz.anzahl)
		{
			if(indexsatz.nachfolger == 0)
				return 0;
			if(getI1(indexsatz.nachfolger) == -1)
				return -1;
			p = 1;
		}
		indexsatz.pos = p;
		return 1;
	}

	// letzter Eintrag < key[k].key in indexsatz/pos; 0 wenn es keinen gibt
	private int vorgaenger(int k)
	{
		if(abstieg(k) == -1)
			return -1;
		int p = indexsatz.pos - 1;
		// Walks back over empty leaves the same way.
		while(p < 1)
		{
			if(indexsatz.vorgaenger == 0)
				return 0;
			if(getI1(indexsatz.vorgaenger) == -1)
				return -1;
			p = indexsatz.anzahl;
		}
		indexsatz.pos = p;
		return 1;
	}

	/**
	* Fuegt key[k].key mit der Satznummer in den Baum des Schluessels k ein, volle Knoten werden geteilt.
	* sortiert (Reorganisation): die Schluessel kommen aufsteigend, der linke Knoten bleibt voll, keine
	* Pruefung auf doppelte Primaerschluessel. 1 ok, 0 doppelter Primaerschluessel (1052), -1 Fehler.
	*/
	public int insert(int k, long satznr, boolean sortiert)
	{
		EbusIndexKey ik = key[k];
		int el = ik.laenge_i1 + 4;
		if(abstieg(k) == -1)
			return -1;
		int p = indexsatz.pos;
		if(!sortiert && k == 0 && p <= indexsatz.anzahl && ik.vergleich(eintrag(ik, p), ik.laenge, false) == 0)
		{
			ebusmain.ok1 = 1052;
			return 0;
		}
		byte[] schl = Arrays.copyOf(ik.key, ik.laenge_i1);
		long z = satznr;
		EbusIndexSatz s = indexsatz, b = new EbusIndexSatz(this);
		for(int ebene = pfadTiefe; ; ebene--)
		{
			// der Knoten mit dem neuen Eintrag (Schluessel, Zeiger) an Position p, auch ueber die Knotengroesse hinaus
			int anf = s.anfpos, n = s.anzahl + 1, dp = anf + (p - 1) * el;
			// The buffer is one entry longer than a node, so the new entry can be put in place
			// before deciding whether it still fits.
			b.daten = Arrays.copyOf(s.daten, knoten_groesse + el);
			System.arraycopy(b.daten, dp, b.daten, dp + el, anf + (n - 1) * el - dp);
			System.arraycopy(schl, 0, b.daten, dp, schl.length);
			b.setLong(dp + schl.length, z);
			if(anf + n * el <= knoten_groesse)
			{
				System.arraycopy(b.daten, 0, s.daten, 0, knoten_groesse);
				s.setShort(1, n);
				// The header is written only when a split below has allocated new nodes (ebene
				// below pfadTiefe), which moves the free-node counter.
				return knotenSchreiben(s) == -1 || (ebene < pfadTiefe && knotenSchreiben(kopf) == -1) ? -1 : 1;
			}
			// teilen: links bleiben m Eintraege; Eintrag m+1 wird Trennschluessel (im inneren Knoten mit P0 des neuen)
			boolean blatt = s.typ == 'B';
			// Normally the node is split in half. When sorted keys arrive at the end, the left
			// node keeps n - 1 entries, so a bulk load leaves full nodes. Example with n = 5: a
			// leaf keeps 2 and moves 3; an inner node keeps 2, passes key 3 up and moves 2.
			int m = sortiert && p == n ? n - 1 : n / 2, von = anf + (blatt ? m : m + 1) * el;
			EbusIndexSatz t = neuerKnoten((char)s.typ);
			System.arraycopy(b.daten, von, t.daten, t.anfpos, anf + n * el - von);
			t.setShort(1, blatt ? n - m : n - m - 1);
			// The new leaf goes between s and its old successor in the chain: t points back to s
			// and on to the old successor, whose back pointer is updated, and s points on to t
			// through b.
			if(blatt)
			{
				t.setLong(3, s.satznr);
				t.setLong(7, s.nachfolger);
				if(s.nachfolger != 0)
				{
					EbusIndexSatz u = new EbusIndexSatz(this);
					if(knotenLesen(u, s.nachfolger) == -1)
						return -1;
					u.setLong(3, t.satznr);
					if(knotenSchreiben(u) == -1)
						return -1;
				}
				b.setLong(7, t.satznr);
			}
			else
				t.setLong(3, b.getLong(anf + m * el + ik.laenge_i1));
			System.arraycopy(b.daten, 0, s.daten, 0, anf + m * el);
			Arrays.fill(s.daten, anf + m * el, knoten_groesse, (byte)32);
			s.setShort(1, m);
			schl = Arrays.copyOfRange(b.daten, anf + m * el, anf + m * el + ik.laenge_i1);
			z = t.satznr;
			if(knotenSchreiben(s) == -1 || knotenSchreiben(t) == -1)
				return -1;
			if(ebene == 0)
			{
				// neue Wurzel: P0 = alter Knoten, K1 = Trennschluessel, P1 = neuer Knoten
				EbusIndexSatz r = neuerKnoten('K');
				r.setShort(1, 1);
				r.setLong(3, s.satznr);
				System.arraycopy(schl, 0, r.daten, 7, schl.length);
				r.setLong(7 + schl.length, z);
				kopf.setLong(15 + 4 * k, r.satznr);
				return knotenSchreiben(r) == -1 || knotenSchreiben(kopf) == -1 ? -1 : 1;
			}
			s = new EbusIndexSatz(this);
			if(knotenLesen(s, pfad[ebene - 1]) == -1)
				return -1;
			// The separator goes into the parent just after the child pointer followed on the way
			// down.
			p = pfadPos[ebene - 1] + 1;
		}
	}

	// entfernt key[k].key mit der Satznummer aus dem Baum (ein leer gewordenes Blatt bleibt in der Kette)
	private int entfernen(int k, long satznr)
	{
		EbusIndexKey ik = key[k];
		if(abstieg(k) == -1)
			return -1;
		int p = indexsatz.pos;
		if(p > indexsatz.anzahl || ik.vergleich(eintrag(ik, p), ik.laenge, true) != 0 || indexsatz.getLong(eintrag(ik, p) + ik.laenge_i1) != satznr)
			return 0;
		indexsatz.keyLoeschen(p, ik.laenge_i1 + 4);
		return knotenSchreiben(indexsatz);
	}

	// ---- Satzsperren (Halter ist das EbusIndexFile; zwischen Programmen ueber Byte-Bereiche der Datendatei)

	private boolean sperren(long satznr, int nr)
	{
		synchronized(daten.locksaetze)
		{
			for(int i = 0; i < daten.locksaetze.size(); i++)
			{
				Object[] s = (Object[])daten.locksaetze.elementAt(i);
				// A record already locked in this program is decided without the file: its holder
				// gets true again, any other holder false.
				if(((Long)s[1]).longValue() == satznr)
					return s[0] == this;
			}
			FileLock fl = null;
			if(!daten.exklusiv_geoeffnet)
			{
				try
				{
					fl = daten.channel.tryLock(SPERRBASIS + satznr, 1, false);
				}
				catch(Exception e)
				{
				}
				if(fl == null)
					return false;
			}
			// Layout of an entry: holder, record number, lock number, file lock (null with
			// exclusive open).
			daten.locksaetze.add(new Object[] {this, Long.valueOf(satznr), Integer.valueOf(nr), fl});
			return true;
		}
	}

	// ist der Satz von einem anderen Halter gesperrt?
	private boolean gesperrt(long satznr)
	{
		synchronized(daten.locksaetze)
		{
			for(int i = 0; i < daten.locksaetze.size(); i++)
			{
				Object[] s = (Object[])daten.locksaetze.elementAt(i);
				if(((Long)s[1]).longValue() == satznr)
					return s[0] != this;
			}
			if(!daten.exklusiv_geoeffnet)
			{
				try
				{
					// The shared test lock is released at once; null means another program holds
					// the record.
					FileLock fl = daten.channel.tryLock(SPERRBASIS + satznr, 1, true);
					if(fl == null)
						return true;
					fl.release();
				}
				catch(Exception e)
				{
				}
			}
			return false;
		}
	}

	/**
	* Gibt die Satzsperren dieses Halters mit der Sperrnummer nr frei (0 = alle).
	*/
	public void entsperren(int nr)
	{
		if(remote())
			anServer(ENTSPERREN, nr, 0, 0, 0);
		if(daten == null)
			return;
		synchronized(daten.locksaetze)
		{
			for(int i = daten.locksaetze.size() - 1; i >= 0; i--)
			{
				Object[] s = (Object[])daten.locksaetze.elementAt(i);
				if(s[0] == this && (nr == 0 || ((Integer)s[2]).intValue() == nr))
				{
					daten.locksaetze.removeElementAt(i);
					freigeben((FileLock)s[3]);
				}
			}
		}
	}

	// ---- Lesen

	// den Satz des Eintrags indexsatz/pos holen: sperren (lock > 0 und lock_fl) oder Sperre pruefen (readlock), Zeiger, Felder
	private void satzHolen(int k, int lock, boolean zeiger_setzen)
	{
		EbusIndexKey ik = key[k];
		long nr = indexsatz.getLong(eintrag(ik, indexsatz.pos) + ik.laenge_i1);
		// 1901 is only reported; the record is still read and the position still set.
		if(lock > 0 && ebusmain.lock_fl != 0 ? !sperren(nr, lock) : readlock != 0 && gesperrt(nr))
			ebusmain.ok1 = 1901;
		if(zeiger_setzen)
			zeiger.set(k, indexsatz, ik);
		if(datenLesen(datensatz.daten, nr) == 1)
		{
			datensatz.satznr = nr;
			holeFelder(datensatz.daten, false);
		}
	}

	// Zeiger zwischen die Eintraege legen (nach einem erfolglosen Lesen)
	private void zeigerSetzen(int k, byte[] schl)
	{
		zeiger.keyNr = k;
		zeiger.letzter_key = schl;
		zeiger.aktuelle_pos = zeiger.next_pos = zeiger.prev_pos = -1;
	}

	/**
	* Liest nach Schluessel keyNr aus den Feldern: ungefaehr 1 den ersten Satz mit Schluessel >= dem der Felder
	* (auch Teilschluessel), sonst den mit gleichem Schluessel; lock > 0 sperrt ihn unter dieser Sperrnummer
	* (1901, wenn ein anderer ihn gesperrt hat); zeiger_setzen 0 laesst die Position wie sie ist. 1051: keiner.
	*/
	public void read(int ungefaehr, int lock, int keyNr, int zeiger_setzen)
	{
		if(remote())
		{
			anServer(LESEN, keyNr, ungefaehr, lock, zeiger_setzen);
			return;
		}
		synchronized(sync())
		{
			FileLock fl = beginn(false);
			if(ebusmain.ok1 == 0)
			{
				EbusIndexKey ik = key[keyNr];
				normieren();
				ik.keyAufbauen(0L, true);
				// The searched key is kept so that a failed read can leave the position there.
				byte[] such = ik.key.clone();
				int r = suchen(keyNr, false);
				if(r == 1 && (ungefaehr != 0 || ik.vergleich(eintrag(ik, indexsatz.pos), ik.laenge, false) == 0))
					satzHolen(keyNr, lock, zeiger_setzen != 0);
				else if(r != -1)
				{
					ebusmain.ok1 = 1051;
					if(zeiger_setzen != 0)
						zeigerSetzen(keyNr, such);
				}
			}
			ende(fl);
		}
	}

	/**
	* Naechster Satz in der Folge des Schluessels keyNr (1051 hinter dem letzten). Steht die Position in einem
	* anderen Schluessel, geht es mit ab_anfang beim ersten Satz weiter, sonst nach dem aktuellen Satz.
	*/
	public void readNext(boolean ab_anfang, int lock, int keyNr)
	{
		weiter(ab_anfang, lock, keyNr, true);
	}

	/**
	* Voriger Satz in der Folge des Schluessels keyNr (1051 vor dem ersten).
	*/
	public void readPrevious(int lock, int keyNr)
	{
		weiter(false, lock, keyNr, false);
	}

	private void weiter(boolean ab_anfang, int lock, int k, boolean vor)
	{
		if(remote())
		{
			anServer(vor ? WEITER : ZURUECK, k, ab_anfang ? 1 : 0, lock, 0);
			return;
		}
		synchronized(sync())
		{
			FileLock fl = beginn(false);
			if(ebusmain.ok1 == 0)
			{
				EbusIndexKey ik = key[k];
				if(zeiger.keyNr != k || zeiger.letzter_key == null)
					zeigerSetzen(k, ab_anfang || datensatz.satznr == 0 ? grenze(ik, !vor) : satzKey(k));
				System.arraycopy(zeiger.letzter_key, 0, ik.key, 0, ik.laenge_i1);
				int r = vor ? suchen(k, true) : vorgaenger(k);
				if(r == 1)
					satzHolen(k, lock, true);
				else if(r == 0)
				{
					ebusmain.ok1 = 1051;
					// At either end the position moves to that end's bound. Another step the same
					// way gives 1051 again, and a step back returns the record last reached.
					zeigerSetzen(k, grenze(ik, vor));
				}
			}
			ende(fl);
		}
	}

	/**
	* Liest den Satz an der Position (Schluessel keyNr) neu; ist er nicht mehr da, mit ungefaehr 1 den naechsten.
	*/
	public void reRead(int keyNr, int ungefaehr)
	{
		if(remote())
		{
			anServer(NEU_LESEN, keyNr, ungefaehr, 0, 0);
			return;
		}
		synchronized(sync())
		{
			FileLock fl = beginn(false);
			if(ebusmain.ok1 == 0)
			{
				EbusIndexKey ik = key[keyNr];
				if(zeiger.keyNr != keyNr || zeiger.letzter_key == null)
					zeigerSetzen(keyNr, satzKey(keyNr));
				System.arraycopy(zeiger.letzter_key, 0, ik.key, 0, ik.laenge_i1);
				int r = suchen(keyNr, false);
				if(r == 1 && (ungefaehr != 0 || ik.vergleich(eintrag(ik, indexsatz.pos), ik.laenge, true) == 0))
					satzHolen(keyNr, 0, true);
				else if(r != -1)
					ebusmain.ok1 = 1051;
			}
			ende(fl);
		}
	}

	public EbusIndexPointer get_pointer()
	{
		if(remote())
			anServer(ZEIGER_HOLEN, 0, 0, 0, 0);
		return zeiger.kopie();
	}

	public void set_pointer(EbusIndexPointer p)
	{
		if(p != null)
			zeiger = p.kopie();
		if(p != null && remote())
			anServer(ZEIGER_SETZEN, 0, 0, 0, 0);
	}

	// ---- Schreiben, Loeschen

	/**
	* Schreibt die Felder: gibt es den Primaerschluessel, wird dieser Satz geaendert (die Eintraege der
	* geaenderten Schluessel wandern), sonst ein neuer Satz angefuegt. 1901, wenn ein anderer ihn gesperrt hat.
	*/
	public void write()
	{
		if(remote())
		{
			anServer(SCHREIBEN, 0, 0, 0, 0);
			return;
		}
		synchronized(sync())
		{
			FileLock fl = beginn(true);
			if(ebusmain.ok1 == 0)
			{
				long nr = primaerSuchen();
				// Only another holder's lock blocks the write; the caller's own lock does not.
				if(nr > 0 && gesperrt(nr))
					ebusmain.ok1 = 1901;
				else if(nr != -1)
					schreiben(nr);
			}
			ende(fl);
		}
	}

	// Satznummer zum Primaerschluessel der Felder, 0 wenn es ihn nicht gibt, -1 bei Fehler
	private long primaerSuchen()
	{
		normieren();
		EbusIndexKey ik = key[0];
		ik.keyAufbauen(0L, true);
		int r = suchen(0, false);
		if(r == 1 && ik.vergleich(eintrag(ik, indexsatz.pos), ik.laenge, false) == 0)
			return indexsatz.getLong(eintrag(ik, indexsatz.pos) + ik.laenge_i1);
		return r == -1 ? -1 : 0;
	}

	private void schreiben(long nr)
	{
		byte[] alt = null;
		if(nr == 0)
			nr = laenge(daten) / satzlaenge + 1;
		else
		{
			alt = new byte[satzlaenge];
			if(datenLesen(alt, nr) == -1)
				return;
			// die Schluessel des alten Satzes (altkey)
			String[] f = feldwert.clone();
			holeFelder(alt, false);
			for(int k = 0; k < anzahl_keys; k++)
			{
				key[k].keyAufbauen(nr, true);
				key[k].altkeySichern();
			}
			System.arraycopy(f, 0, feldwert, 0, f.length);
		}
		datensatzErzeugen();
		if(putR((nr - 1) * satzlaenge, satzlaenge, datensatz.daten) == -1)
			return;
		datensatz.satznr = nr;
		for(int k = 0; k < anzahl_keys; k++)
		{
			EbusIndexKey ik = key[k];
			ik.keyAufbauen(nr, true);
			if(alt != null && ik.vergleichenAltkey() == 1)
				continue;
			if(alt != null)
			{
				// entfernen works on ik.key, so the new key is set aside while the old entry is
				// removed.
				ik.keySichern();
				ik.altkeyWiederHerstellen();
				if(entfernen(k, nr) == -1)
					return;
				ik.keyWiederHerstellen();
			}
			if(insert(k, nr, false) != 1)
				return;
		}
	}

	/**
	* Loescht den Satz mit dem Primaerschluessel der Felder (1051, wenn es ihn nicht gibt; 1901, wenn gesperrt).
	*/
	public void delete()
	{
		if(remote())
		{
			anServer(LOESCHEN, 0, 0, 0, 0);
			return;
		}
		synchronized(sync())
		{
			FileLock fl = beginn(true);
			if(ebusmain.ok1 == 0)
			{
				long nr = primaerSuchen();
				byte[] alt = new byte[satzlaenge];
				if(nr == 0)
					ebusmain.ok1 = 1051;
				else if(nr > 0 && gesperrt(nr))
					ebusmain.ok1 = 1901;
				else if(nr > 0 && datenLesen(alt, nr) == 1)
				{
					String[] f = feldwert.clone();
					holeFelder(alt, false);
					for(int k = 0; k < anzahl_keys; k++)
					{
						key[k].keyAufbauen(nr, true);
						if(entfernen(k, nr) == -1)
							break;
					}
					System.arraycopy(f, 0, feldwert, 0, f.length);
					// The status byte is cleared only when every key entry was removed: to 0, or
					// to '*' for dBase files. Reorganisation skips both.
					if(ebusmain.ok1 == 0)
						putR((nr - 1) * satzlaenge, 1, new byte[] {(byte)(dbase ? '*' : 0)});
					// Without a current record, the next readNext or readPrevious without a
					// position starts at a bound.
					if(datensatz.satznr == nr)
						datensatz.satznr = 0;
				}
			}
			ende(fl);
		}
	}

	// ---- Reorganisation

	/**
	* Baut die .i1 aus der Datendatei neu auf: je Schluessel sortierte Bloecke in .h-Dateien, Mischen, Einfuegen
	* (EbusIndexKey), mit dem Fortschritt im Reorganisationsdialog. Ein doppelter Primaerschluessel wird erfragt
	* (Ja: der Satz wird geloescht und die Reorganisation wiederholt). reorgAbbruch bricht ab (1090); die .i1
	* bleibt dann als defekt markiert.
	*/
	public void reorganisieren()
	{
		if(remote())
		{
			anServer(REORGANISIEREN, 0, 0, 0, 0);
			return;
		}
		synchronized(sync())
		{
			ebusmain.ok1 = ebusmain.ok2 = 0;
			FileLock fl = null;
			if(daten == null)
				ebusmain.ok1 = 1003;
			else
			{
				entsperren(0);
				// Requires being the only holder in this program and getting the whole-file lock
				// against other programs (50 tries about 100 ms apart); otherwise 1071 is set.
				if(daten.anzahl == 1 && !daten.exklusiv_geoeffnet)
					fl = dateiSperren(daten.channel, ebusmain, 50);
				if(daten.anzahl > 1 || (fl == null && !daten.exklusiv_geoeffnet))
					ebusmain.ok1 = 1071;
				else
					reorg();
			}
			ende(fl);
		}
	}

	private void reorg()
	{
		String[] f = feldwert.clone();
		ebusmain.reorgAbbruch = 0;
		long anzahl = laenge(daten) / satzlaenge;
		ebusmain.reorgDialog(1, dateiname, "0", String.valueOf(anzahl_keys));
		int r;
		// Confirming deletion of a duplicate primary key sets reorg_wiederholen, and the whole
		// pass runs again.
		do
			r = reorgLauf(anzahl);
		while(r == 1 && key[0].reorg_wiederholen);
		ebusmain.reorgDialog(0, null, null, null);
		for(int k = 0; k < anzahl_keys; k++)
		{
			key[k].loeschenHDatei();
			key[k].array = null;
		}
		System.arraycopy(f, 0, feldwert, 0, f.length);
		zeiger = new EbusIndexPointer(this);
		if(r == 1)
		{
			// The header becomes 'H' only after a complete pass. After an abort it stays 'R', and
			// the next open reports 1061.
			kopf.daten[0] = 'H';
			knotenSchreiben(kopf);
		}
		else if(ebusmain.ok1 == 0)
			ebusmain.ok1 = 1090;
	}

	private int reorgLauf(long anzahl)
	{
		if(kopfNeu('R') == -1)
			return -1;
		int bl = Math.max(2, reorg_blockgroesse);
		for(int k = 0; k < anzahl_keys; k++)
		{
			EbusIndexKey ik = key[k];
			ik.reorg_wiederholen = false;
			ik.last_reorgkey = null;
			ik.arraySize = bl;
			ik.arrayBelegt = ik.arrayBloecke = 0;
			ik.array = new EbusIndexSortKey[bl];
			for(int i = 0; i < bl; i++)
				ik.array[i] = new EbusIndexSortKey(k, ik.laenge + 4);
			ik.loeschenHDatei();
		}
		byte[] d = new byte[satzlaenge];
		for(long n = 1; n <= anzahl; n++)
		{
			if(ebusmain.reorgAbbruch == 1 || datenLesen(d, n) == -1)
				return -1;
			if(n % 1000 == 0)
				ebusmain.reorgDialog(2, null, String.valueOf(n), null);
			if(d[0] == 0 || (dbase && d[0] == '*'))
				continue;
			holeFelder(d, false);
			for(int k = 0; k < anzahl_keys; k++)
			{
				EbusIndexKey ik = key[k];
				ik.keyAufbauen(n, true);
				EbusIndexSortKey s = ik.array[ik.arrayBelegt++];
				System.arraycopy(ik.key, 0, s.key, 0, ik.laenge_i1);
				s.setLong(n);
				if(ik.arrayBelegt == bl && blockSchreiben(ik) == -1)
					return -1;
			}
		}
		ebusmain.reorgDialog(2, null, String.valueOf(anzahl), null);
		for(int k = 0; k < anzahl_keys; k++)
		{
			EbusIndexKey ik = key[k];
			if(ik.arrayBelegt > 0 && blockSchreiben(ik) == -1)
				return -1;
			if(ik.arrayBloecke > 0 && (ik.mergeH() == -1 || ik.verarbeitenH() == -1))
				return -1;
			// A requested repeat ends the pass at once; the remaining keys are left unfinished.
			if(ik.reorg_wiederholen)
				return 1;
		}
		return 1;
	}

	// den vollen (oder letzten) Block sortiert in die .h-Datei
	private int blockSchreiben(EbusIndexKey ik)
	{
		// array[0] serves as the comparator, and only the filled part is sorted.
		Arrays.sort(ik.array, 0, ik.arrayBelegt, ik.array[0]);
		if(ik.schreibenH(ik.arrayBelegt) == -1)
			return -1;
		ik.arrayBloecke++;
		ik.arrayBelegt = 0;
		return 1;
	}

	// ---- Datenserver: jede Operation einer Datei mit c_protokoll geht dorthin

	private static final int OEFFNEN = 0, SCHLIESSEN = 1, LESEN = 2, WEITER = 3, ZURUECK = 4, NEU_LESEN = 5, SCHREIBEN = 6, LOESCHEN = 7,
		REORGANISIEREN = 8, ENTSPERREN = 9, ZEIGER_HOLEN = 10, ZEIGER_SETZEN = 11;

	private boolean remote()
	{
		return c_protokoll != null && !c_protokoll.equals("");
	}

	// der Datenserver c_protokoll des Programms; beim ersten Mal verbinden, der Timer sendet alle 5 s ein Lebenszeichen
	private EbusDataServerTimer datenserver() throws Exception
	{
		// One connection per server name is shared by all files of the program.
		synchronized(ebusmain.datenserver)
		{
			for(int i = 0; i < ebusmain.datenserver.size(); i++)
				if(((EbusDataServerTimer)ebusmain.datenserver.elementAt(i)).data_server_name.equals(c_protokoll))
					return (EbusDataServerTimer)ebusmain.datenserver.elementAt(i);
			EbusDataServerTimer t = new EbusDataServerTimer(c_protokoll, (EbusIDataServer)Naming.lookup(c_protokoll), -1, ebusmain);
			ebusmain.datenserver.add(t);
			return t;
		}
	}

	/**
	* Schickt die Operation op an den Datenserver (die Felder als Satz bei lesen, schreiben, loeschen) und uebernimmt
	* ok1, ok2, e_errortext und den gelesenen Satz aus dem EbusDataServerRetcode. ungefaehr: bei WEITER ab_anfang,
	* lock: Sperrnummer (gilt nur mit lock_fl), keyNr beim Entsperren die Sperrnummer (0 = alle).
	* Entsperren und der Zeiger lassen den Status.
	*/
	private void anServer(int op, int keyNr, int ungefaehr, int lock, int zeiger_setzen)
	{
		EbusDataServerRetcode r = null;
		if(ebusmain.lock_fl == 0)
			lock = 0;
		try
		{
			EbusDataServerTimer t = datenserver();
			EbusIDataServer s = t.ebus_data_server;
			// Before a successful open, unlocking and pointer calls do nothing; the other
			// operations give 1003.
			if(op != OEFFNEN && datId < 0)
			{
				if(op >= ENTSPERREN)
					return;
				ebusmain.ok1 = 1003;
				ebusmain.ok2 = 0;
			}
			else switch(op)
			{
				case OEFFNEN:
					synchronized(t)
					{
						ebus_data_client = new EbusIndexFileClient(ebusmain, s);
						user_nr_data_server = t.user_nr;
						r = s.open(ebus_data_client, new EbusOpenData(this));
						user_nr_data_server = t.user_nr = r.user_nr;
					}
					datId = r.ok1 == 0 ? r.filenr : -1;
					break;
				case SCHLIESSEN: r = s.close(datId, 0); datId = -1; break;
				case REORGANISIEREN: r = s.close(datId, 1); break;
				case LESEN: datensatzErzeugen(); r = s.read2(datId, null, datensatz.daten, keyNr, ungefaehr, lock, zeiger_setzen, 0, 0, 0, 0, false); break;
				case WEITER: r = s.readNext1(datId, keyNr, 0, 0, 0, ungefaehr != 0, lock, 0, 0, false, 0); break;
				case ZURUECK: r = s.readPrevious1(datId, keyNr, 0, 0, 0, lock, 0, 0, false); break;
				case NEU_LESEN: r = s.reRead(datId, keyNr, 0, 0, 0, ungefaehr, 0, 0, false); break;
				case SCHREIBEN: datensatzErzeugen(); r = s.write(datId, datensatz.daten, 0, 0, 0, 0, 0, 0); break;
				case LOESCHEN: datensatzErzeugen(); r = s.delete(datId, datensatz.daten, 0, 0, 0, 0, 0, 0); break;
				case ENTSPERREN: s.unlockDat(datId, keyNr); return;
				case ZEIGER_HOLEN: zeiger = s.get_pointer(datId); zeiger.idatei = this; return;
				case ZEIGER_SETZEN: s.set_pointer(datId, zeiger); return;
			}
		}
		catch(Exception e)
		{
			fehler(e);
		}
		if(r != null)
		{
			ebusmain.ok1 = r.ok1;
			ebusmain.ok2 = r.ok2;
			ebusmain.e_errortext = r.e_errortext;
			if(r.daten != null)
			{
				datensatz.copy(r.daten);
				holeFelder(r.daten, false);
			}
		}
		else
			setErrortext();
		ebusmain.okMap_put();
	}
}
