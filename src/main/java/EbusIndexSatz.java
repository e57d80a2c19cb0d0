import java.util.Arrays;

// ********* INDEX-SATZ ************************************************
public class EbusIndexSatz {
	public EbusIndexFile idatei; // zugehoerige Index-Datei
	public byte[] daten; // Satzinhalt
	public byte typ; // Satzart 'B' = Blatt, sonst Indexknoten
	public int anzahl; // Anzahl Keys
	public int anfpos; // Position 1. Feld
	public long satznr; // Satznummer innerhalb der Indexdatei
	public int pos; // akt. Position innerhalb des Satzes
	public int vorgaenger; // Feld Vorgaenger
	public int nachfolger; // Feld Nachfolger

	public EbusIndexSatz(EbusIndexFile iDatei) {
		idatei = iDatei;
		daten = new byte[idatei.knoten_groesse];
		// New and cleared records are filled with spaces, not zeros.
		Arrays.fill(daten, 0, idatei.knoten_groesse, (byte) 32);
	}

	/**
	 * Unsigned 4-byte little-endian value. For example, the bytes 01 02 00 00 give 513.
	 */
	public long getLong(int pos) {
		return ((((((long) (daten[pos + 3] & 0xff) << 8) + (daten[pos + 2] & 0xff)) << 8) + (daten[pos + 1] & 0xff)) << 8)
				+ (daten[pos] & 0xff);
	}

	public int getShort(int pos) {
		return ((daten[pos + 1] & 0xff) << 8) + (daten[pos] & 0xff);
	}

	/**
	 * Shifts the rest of the node right by one entry, and bytes pushed past knoten_groesse are
	 * lost. anzahl and the count bytes are not updated here.
	 */
	public void keyEinfuegen(int key_nr, byte[] key, long ind_satznr, long za) {
		// Key und Zeiger in Knoten einfuegen
		int dp1, dp2;
		int len = key.length + 4;
		dp1 = anfpos + (key_nr - 1) * len;
		for (dp2 = idatei.knoten_groesse - 1; dp2 >= dp1 + len; dp2--) {
			daten[dp2] = daten[dp2 - len];
		}
		for (int i = 0; i < key.length; i++) {
			daten[dp1 + i] = key[i];
		}
		if (daten[0] == 'B') {
			setLong(dp1 + key.length, ind_satznr);
		} else {
			// Outside a leaf, the pointer before the key gets ind_satznr and the pointer after it
			// gets za.
			setLong(dp1 - 4, ind_satznr);
			setLong(dp1 + key.length, za);
		}
	}

	/**
	 * len is the full entry length. The last len bytes of the node are left as they were.
	 */
	public void keyLoeschen(int key_nr, int len) {
		for (int dp = anfpos + (key_nr - 1) * len; dp < idatei.knoten_groesse - len; dp++) {
			daten[dp] = daten[dp + len];
		}
		anzahl--;
		setShort(1, anzahl);
	}

	public EbusIndexSatz kopie() {
		// einen Index-Satz kopieren
		EbusIndexSatz indexsatz;
		indexsatz = new EbusIndexSatz(idatei);
		System.arraycopy(daten, 0, indexsatz.daten, 0, idatei.knoten_groesse);
		// Re-reads the header fields from the copied bytes; pos is copied separately.
		indexsatz.lesen(satznr);
		indexsatz.pos = pos;
		return (indexsatz);
	}

	public void lesen(long satznr) {
		this.satznr = satznr;
		typ = daten[0];
		anzahl = getShort(1); // Anzahl Keys
		if (typ == 'B') { // Blattsatz
			anfpos = 11; // Position 1. Feld
			vorgaenger = (int) getLong(3); // Feld Vorgaenger
			nachfolger = (int) getLong(7); // Feld Nachfolger
		} else {
			anfpos = 7;
			vorgaenger = 0;
			nachfolger = 0;
		}
	}

	public void loeschen() {
		Arrays.fill(daten, 0, idatei.knoten_groesse, (byte) 32);
	}

	/**
	 * long-Feld (4 Byte) im Indexsatz eintragen.
	 * 
	 * @param pos
	 *            : Byte-Position des long.
	 * @param l
	 *            : long.
	 * @see #getLong(int).
	 */
	public void setLong(int pos, long l) {
		// Only the low 32 bits of l are stored.
		daten[pos] = (byte) (l & 0xff);
		l >>= 8;
		daten[pos + 1] = (byte) (l & 0xff);
		l >>= 8;
		daten[pos + 2] = (byte) (l & 0xff);
		l >>= 8;
		daten[pos + 3] = (byte) (l & 0xff);
	}

	public void setPos(int pos_) {
		pos = pos_;
	}

	/**
	 * short-Feld im Indexsatz eintragen.
	 * 
	 * @param pos
	 *            : Byte-Position des short.
	 * @param i
	 *            : int.
	 * @see #getShort(int).
	 */
	public void setShort(int pos, int i) {
		daten[pos] = (byte) (i & 0xff);
		i >>= 8;
		daten[pos + 1] = (byte) (i & 0xff);
	}
}
