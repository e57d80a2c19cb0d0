/*
 * Per-user record holding user_nr, identity strings, the client and two Vectors of file names and
 * EbusIndexFile objects, each seeded by the constructor with one entry and an offen_anz of 1.
 */
import java.util.Vector;

public class EbusDataServerUser {
public int offen_anz;
public int user_nr;
public String progname;
public String computername;
public String username;
public Vector dateinamen;
public Vector indexdateien;
public EbusMain ebusmain;
public long letztesLebenszeichen = 0;
public EbusIDataClient client;

public EbusDataServerUser(int user_nr, String progname,
	String computername, String username,
	String dateiname, EbusIndexFile indexdatei, EbusMain ebusmain,
	EbusIDataClient client) {
	this.user_nr = user_nr;
	this.progname = progname;
	this.computername = computername;
	this.username = username;
	this.offen_anz = 1;
	// Both Vectors start with capacity 50 and grow by 10, and each gets its first entry at index
	// 0.
	this.dateinamen = new Vector(50, 10);
	this.dateinamen.add(dateiname);
	this.indexdateien = new Vector(50, 10);
	this.indexdateien.add(indexdatei);
	this.ebusmain = ebusmain;
	this.client = client;
	// Stamped with the current time in epoch milliseconds when the object is created.
	letztesLebenszeichen = System.currentTimeMillis();
}
}
