import java.io.Serializable;

public class EbusClientVar implements Serializable {
public int feldnr;
public int wert = 0;
public String wert_str = null;

public EbusClientVar(int feldnr, int wert) {
	this.feldnr = feldnr;
	this.wert = wert;
}

public EbusClientVar(int feldnr, String wert_str) {
	this.feldnr = feldnr;
	this.wert_str = wert_str;
}

public EbusClientVar(Ebus ebus, String s) {
	String tk = Character.toString('\u0002');
	feldnr = ebus.__atoi(EbusStatic.substr(s, tk, 2));
	wert = ebus.__atoi(EbusStatic.substr(s, tk, 3));
	if(EbusStatic.__instcount(s, tk) > 3)
		wert_str = EbusStatic.substr(s, tk, 4);
}

public String getString() {
	String tk = Character.toString('\u0002');
	String s = "1" + tk + feldnr + tk + wert + tk;
	if(wert_str != null)
		s += wert_str + tk;
	return s;
}

}
