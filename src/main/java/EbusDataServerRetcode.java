/*
 * Serializable result record that takes ok1, ok2 and e_errortext from an Ebus when built, while
 * every other field starts at the default given below.
 */
import java.io.Serializable;
import java.util.Vector;

public class EbusDataServerRetcode implements Serializable {
public int ok1;
public int ok2;
public String e_errortext;
public int retcode = 0;
public int filenr = 0;
public byte[] daten = null;
public Vector daten2 = null;
public String e_indexkey = "";
public int user_nr = -1;
public int anzahl = 0;

public EbusDataServerRetcode(Ebus ebus) {
	this.ok1 = ebus.ok1;
	this.ok2 = ebus.ok2;
	this.e_errortext = ebus.e_errortext;
}
}
