import java.io.Serializable;

/**
 * Cursor into an index file. It keeps its own copies of the current, next and previous leaf, so
 * moving to a neighbor needs no new read. idatei is transient, so it is null after deserialization
 * and must be set again before use.
 */
public class EbusIndexPointer implements Serializable {
	public transient EbusIndexFile idatei; // aktuelle Indexdatei
	public byte[] aktuelles_blatt; // aktuelles Blatt (Satz)
	public byte[] next_blatt; // Daten Nachfolger-Blatt (Satz)
	public byte[] prev_blatt; // Daten Vorgaenger-Blatt (Satz)
	public long akt_satznr_blatt; // Satznummer Blatt, das den aktuellen Satz
							// enthaelt
	public long aktuelle_satznr; // aktuelle Satznummer
	public int aktuelle_pos = -1; // aktuelle Key-Position im Blatt
	public long next_satznr; // Satznummer des Nachfolgeobjekts
	public int next_pos = -1; // Key-Nr. des Nachfolgeobjekts
	public long prev_satznr; // Satznummer des Vorgaengerobjekts
	public int prev_pos = -1; // Keynr. des Vorgaengerobjekts
	public int keyNr = -1; // Schluesselnummer des Index, zu dem der Zeiger gehoert
	public byte[] primkey = null; // Primaerschluessel des aktuellen Satzes
	public byte[] letzter_key = null; // zuletzt gesicherter Key
	public byte[] aktkey = null; // aktuellen Keywert sichern
	public int aktkey_keyNr = -1;

	/**
	 * iDatei must not be null; all three leaf buffers take its knoten_groesse.
	 */
	public EbusIndexPointer(EbusIndexFile iDatei) {
		idatei = iDatei;
		keyNr = -1;
		aktuelles_blatt = new byte[idatei.knoten_groesse];
		next_blatt = new byte[idatei.knoten_groesse];
		prev_blatt = new byte[idatei.knoten_groesse];
	}

	public int set(int keyNr, EbusIndexSatz satz, EbusIndexKey key) {
		// Zeiger auf den aktuellen Satz setzen, samt Vorgaenger- und
		// Nachfolgerposition
		EbusIndexSatz indexsatz;
		this.keyNr = keyNr;
		aktuelle_satznr = satz.satznr;
		akt_satznr_blatt = satz.satznr;
		// All three buffers start as the current leaf, so a neighbor in the same leaf already
		// finds its data in next_blatt or prev_blatt.
		System.arraycopy(satz.daten, 0, aktuelles_blatt, 0, idatei.knoten_groesse);
		System.arraycopy(satz.daten, 0, next_blatt, 0, idatei.knoten_groesse);
		System.arraycopy(satz.daten, 0, prev_blatt, 0, idatei.knoten_groesse);
		// An empty leaf has no neighbors. aktuelle_pos and letzter_key keep their old values.
		if (satz.anzahl <= 0) {
			next_pos = -1;
			prev_pos = -1;
			next_satznr = 0;
			prev_satznr = 0;
			return (1);
		} else {
			// A position past the last key is clamped to the last key.
			if (satz.pos > satz.anzahl) {
				aktuelle_pos = satz.anzahl;
			} else {
				aktuelle_pos = satz.pos;
			}
		}
		// den Schluessel an der aktuellen Position sichern
		if (letzter_key == null || letzter_key.length != key.key.length) {
			letzter_key = new byte[key.key.length];
		}
		for (int i = 0; i < key.key.length; i++) {
			if (aktuelle_pos == 0) {
				letzter_key[i] = 0;
			} else {
				// Leaf entries start at byte 11 and are laenge_i1 + 4 bytes long (key plus
				// pointer). For example, laenge_i1 = 8 and position 3 give offset 11 + 2 * 12 =
				// 35.
				letzter_key[i] = satz.daten[12 - 1 + i + (aktuelle_pos - 1) * (key.laenge_i1 + 4)];
			}
		}
		// Tests the unclamped satz.pos, so a position past the end also goes to the successor
		// leaf.
		if (satz.pos < satz.anzahl) {
			// das naechste Objekt befindet sich im selben Blatt
			next_satznr = aktuelle_satznr;
			next_pos = satz.pos + 1;
		} else {
			// der Nachfolger befindet sich in einem separaten Indexsatz
			next_satznr = satz.getLong(7);
			next_pos = -1;
			if (next_satznr > 0) {
				indexsatz = satz;
				// The neighbor is read into a new idatei.indexsatz, so the satz passed in keeps
				// its data. A failed read returns -1 with next_satznr already set and next_blatt
				// still holding the current leaf.
				idatei.indexsatz = new EbusIndexSatz(idatei);
				if (idatei.getI1(next_satznr) == -1) {
					return (-1);
				}
				if (idatei.indexsatz.anzahl > 0) {
					// The successor is the first key of the next leaf. If that leaf is empty,
					// next_pos stays -1.
					next_pos = 1;
				}
				System.arraycopy(idatei.indexsatz.daten, 0, next_blatt, 0, idatei.knoten_groesse);
				satz = indexsatz;
			}
		}
		if (satz.pos > 1) {
			// das vorige Objekt befindet sich im selben Blatt
			prev_satznr = aktuelle_satznr;
			prev_pos = satz.pos - 1;
		} else {
			// der Vorgaenger befindet sich in einem separaten Indexsatz
			prev_satznr = satz.getLong(3);
			prev_pos = -1;
			if (prev_satznr > 0) {
				indexsatz = satz;
				idatei.indexsatz = new EbusIndexSatz(idatei);
				if (idatei.getI1(prev_satznr) == -1) {
					return (-1);
				}
				if (idatei.indexsatz.anzahl > 0) {
					// The predecessor is the last key of the previous leaf.
					prev_pos = idatei.indexsatz.anzahl;
				}
				System.arraycopy(idatei.indexsatz.daten, 0, prev_blatt, 0, idatei.knoten_groesse);
			}
		}
		return (1);
	}

	// wie set, uebernimmt jedoch den uebergebenen Key als letzten Key
	public int setd(int keyNr, EbusIndexSatz satz, EbusIndexKey key) {
		EbusIndexSatz indexsatz;
		this.keyNr = keyNr;
		if (letzter_key == null || letzter_key.length != key.key.length) {
			letzter_key = new byte[key.key.length];
		}
		for (int i = 0; i < key.key.length; i++) {
			letzter_key[i] = key.key[i];
		}
		aktuelle_satznr = satz.satznr;
		akt_satznr_blatt = satz.satznr;
		System.arraycopy(satz.daten, 0, aktuelles_blatt, 0, idatei.knoten_groesse);
		System.arraycopy(satz.daten, 0, next_blatt, 0, idatei.knoten_groesse);
		System.arraycopy(satz.daten, 0, prev_blatt, 0, idatei.knoten_groesse);
		if (satz.anzahl <= 0) {
			next_pos = -1;
			prev_pos = -1;
			next_satznr = 0;
			prev_satznr = 0;
			return (1);
		} else {
			aktuelle_pos = satz.pos;
		}
		if (satz.pos <= satz.anzahl) {
			// das naechste Objekt befindet sich im selben Blatt
			next_satznr = aktuelle_satznr;
			next_pos = satz.pos;
		} else {
			// der Nachfolger befindet sich in einem separaten Indexsatz
			next_satznr = satz.getLong(7);
			next_pos = -1;
			if (next_satznr > 0) {
				indexsatz = satz;
				idatei.indexsatz = new EbusIndexSatz(idatei);
				if (idatei.getI1(next_satznr) == -1) {
					return (-1);
				}
				if (idatei.indexsatz.anzahl > 0) {
					next_pos = 1;
				}
				System.arraycopy(idatei.indexsatz.daten, 0, next_blatt, 0, idatei.knoten_groesse);
				satz = indexsatz;
			}
		}
		if (satz.pos > 1) {
			// das vorige Objekt befindet sich im selben Blatt
			prev_satznr = aktuelle_satznr;
			prev_pos = satz.pos - 1;
		} else {
			// der Vorgaenger befindet sich in einem separaten Indexsatz
			prev_satznr = satz.getLong(3);
			prev_pos = -1;
			if (prev_satznr > 0) {
				indexsatz = satz;
				idatei.indexsatz = new EbusIndexSatz(idatei);
				if (idatei.getI1(prev_satznr) == -1) {
					return (-1);
				}
				if (idatei.indexsatz.anzahl > 0) {
					prev_pos = idatei.indexsatz.anzahl;
				}
				System.arraycopy(idatei.indexsatz.daten, 0, prev_blatt, 0, idatei.knoten_groesse);
			}
		}
		return (1);
	}

	// Primkey und aktuellen Key fuer die uebergebene Schluesselnummer aufbauen
	public void setPrimkey(int aktkey_keyNr, long Satznr) {
		// aktkey is reallocated only when the key number changes. primkey is allocated once, at
		// the length of key 0.
		if (this.aktkey_keyNr != aktkey_keyNr) {
			this.aktkey_keyNr = aktkey_keyNr;
			aktkey = new byte[idatei.key[this.aktkey_keyNr].laenge_i1];
		}
		// Each key is saved before keyAufbauen and restored after it, so the key objects in idatei
		// keep their state. The primary key is built with record number 0, the current key with
		// Satznr.
		idatei.key[0].keySichern();
		idatei.key[0].keyAufbauen(0L, true);
		// den Primkey besorgen
		if (primkey == null) {
			primkey = new byte[idatei.key[0].laenge_i1];
		}
		System.arraycopy(idatei.key[0].key, 0, primkey, 0, idatei.key[0].laenge_i1);
		idatei.key[0].keyWiederHerstellen();
		idatei.key[this.aktkey_keyNr].keySichern();
		idatei.key[this.aktkey_keyNr].keyAufbauen(Satznr, true);
		// aktkey besorgen
		System.arraycopy(idatei.key[this.aktkey_keyNr].key, 0, aktkey, 0, idatei.key[this.aktkey_keyNr].laenge_i1);
		idatei.key[this.aktkey_keyNr].keyWiederHerstellen();
	}

	/**
	 * The copy gets its own arrays but shares idatei. aktkey_keyNr is not copied and stays -1 in
	 * the copy, so the next setPrimkey on the copy allocates a new aktkey.
	 */
	public EbusIndexPointer kopie() {
		// Kopie eines bestehenden Zeigers zurueckgeben
		EbusIndexPointer ip;
		ip = new EbusIndexPointer(idatei);
		System.arraycopy(aktuelles_blatt, 0, ip.aktuelles_blatt, 0, idatei.knoten_groesse);
		System.arraycopy(next_blatt, 0, ip.next_blatt, 0, idatei.knoten_groesse);
		System.arraycopy(prev_blatt, 0, ip.prev_blatt, 0, idatei.knoten_groesse);
		if (primkey != null) {
			ip.primkey = new byte[primkey.length];
			System.arraycopy(primkey, 0, ip.primkey, 0, primkey.length);
		}
		if (aktkey != null) {
			ip.aktkey = new byte[aktkey.length];
			System.arraycopy(aktkey, 0, ip.aktkey, 0, aktkey.length);
		}
		if (letzter_key != null) {
			ip.letzter_key = new byte[letzter_key.length];
			System.arraycopy(letzter_key, 0, ip.letzter_key, 0, letzter_key.length);
		}
		ip.akt_satznr_blatt = this.akt_satznr_blatt;
		ip.aktuelle_satznr = this.aktuelle_satznr;
		ip.aktuelle_pos = this.aktuelle_pos;
		ip.next_satznr = this.next_satznr;
		ip.next_pos = this.next_pos;
		ip.prev_satznr = this.prev_satznr;
		ip.prev_pos = this.prev_pos;
		ip.keyNr = keyNr;
		return (ip);
	}
}
