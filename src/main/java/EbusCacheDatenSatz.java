/**
 * Builds one EbusIndexKey for each key slot of the record's idatei, copying that slot's grossKey,
 * laenge and felder, then builds it from satznr.
 */
public class EbusCacheDatenSatz {
public EbusDatenSatz datensatz;
public EbusIndexKey[] key;

public EbusCacheDatenSatz(EbusDatenSatz datensatz) {
	this.datensatz = datensatz;
	// The array is sized by anzahl_keys, so key[i] lines up with idatei.key[i].
	key = new EbusIndexKey[this.datensatz.idatei.anzahl_keys];
	for(int i = 0; i < this.datensatz.idatei.anzahl_keys; i++) {
		key[i] = new EbusIndexKey(this.datensatz.idatei, i, this.datensatz.idatei.key[i].grossKey,
			this.datensatz.idatei.key[i].laenge,
			this.datensatz.idatei.key[i].felder);
		key[i].keyAufbauen(this.datensatz.satznr, true);
	}
}
}
