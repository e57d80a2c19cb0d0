/**
 * Holds one record's bytes, sized by idatei.satzlaenge, with its satznr, and can clear, fill,
 * print and copy them.
 */
public class EbusDatenSatz {
public EbusIndexFile idatei;
public byte[] daten;
public long satznr; // Satznummer dieses Datensatzes.

public EbusDatenSatz(EbusIndexFile idatei) {
	this.idatei = idatei;
	daten = new byte[this.idatei.satzlaenge];
}

public void loeschen() {
	for(int i = 0; i < idatei.satzlaenge; i++) {
		daten[i] = 0;
	}
}

@Override
public String toString() {
	return new String(daten);
}

public void copy(byte[] byte_array) {
	// A byte_array shorter than satzlaenge throws ArrayIndexOutOfBoundsException.
	for(int i = 0; i < idatei.satzlaenge; i++) {
		daten[i] = byte_array[i];
	}
}

public EbusDatenSatz kopie() {
	// The copy shares idatei but owns a separate daten array.
	EbusDatenSatz datensatz = new EbusDatenSatz(idatei);
	System.arraycopy(daten, 0, datensatz.daten, 0, idatei.satzlaenge);
	datensatz.satznr = satznr;
	return datensatz;
}
}
