/*
 * Holds the byte image of one index key and the operations around it: building the key from the
 * current field values, comparing it with buffered index data or saved copies, and rebuilding an
 * index during reorganisation. For reorganisation, sorted blocks from the sort array are appended
 * to a work file named after the index file and the key number (schreibenH), merged three runs at
 * a time until one sorted run remains (mergeH), then read back block by block and inserted
 * (verarbeitenH, verarbeitenInsert). arrayBloecke, arraySize and lastBlockCount describe that work
 * file's layout and are shared by all three steps, so every block must be written before merging
 * and reading back. Secondary keys carry a 4-byte record number, low byte first, after the field
 * bytes; the primary key (nr 0) has none.
 */
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Each instance is bound to one EbusIndexFile, from which it reads field types, lengths, values,
 * the index record buffer and the file path; that file's EbusMain supplies the abort flag, the
 * error fields and the seek_sync lock object.
 */
public class EbusIndexKey {
    public int nr;                         // Nr des Keys (0=Primärkey)
    public char grossKey;                  // 'J' = Key ohne Großschreibung
    public int laenge;                     // Key-Länge
    /**
     * Every key buffer except jnikey and hkey uses this length, so the copy and equality methods
     * always include the record number of a secondary key.
     */
    public int laenge_i1;                  // dito, + 4 Bytes Satznummer wenn nr != 0
    public String felder;                   // Felder des Index
    public int keyfeld_anz;                // Anzahl der Key-Felder
    private EbusIndexFile indexFile;                // Index-File-Objekt
    public byte[] key;                     // key-Abbild (key)
    /**
     * Stays null for secondary keys; verarbeitenInsert allocates it for the primary key and keeps
     * the last key of each block there, so a duplicate across a block boundary is still found.
     */
    public byte[] last_reorgkey;           // key-Abbild (last_reorgkey)
    /**
     * Sized to laenge only, so it never holds the record number that keyAufbauen appends.
     */
    public byte[] jnikey;                  // key-Abbild für JNI-Schnittstelle
    private byte[] savedKey;               // Key-Daten gesichert
    private byte[] selectKey;              // Key-Daten gesichert für Select-Verarbeitung
    public byte[] altkey;                  // gesicherte Key-Daten (altkeySichern)
    public int[] keyfelder;                // Array mit allen Feldnummern des Keys
    public char[] hkey;
    /**
     * Applies to the whole key: if any key field has type 'A', the alpha upper-casing and the
     * convert_tab translation affect every non-packed field of the key.
     */
    private int hasAlphaField = 0;         // 1 = Key enthält ein Alpha-Feld
    /**
     * Every entry is taken to have the key length of array[0]; the H-file methods use that length
     * for each record and for the block stride.
     */
    public EbusIndexSortKey[] array;              // bei Indexsort Verwendeter Key-array-temp. Key
    /**
     * Number of keys per block in the H file; block i (1-based) starts at byte (i-1) * arraySize *
     * key length.
     */
    public int arraySize;                  // bei Indexsort Verwendeter Key-array-Size
    public int arrayBelegt;
    /**
     * schreibenH writes at block index arrayBloecke, while mergeH and verarbeitenH treat it as the
     * number of the last block, so it must count the blocks already written during writing and the
     * total afterwards.
     */
    public int arrayBloecke;               // Anzahl der Blöcke
    /**
     * Set by each schreibenH call, so after the final call it holds the key count of the last
     * block; mergeH and verarbeitenH read only that many keys there.
     */
    private int lastBlockCount;            // Anzahl Sätze in letztem Block
    /**
     * Set in verarbeitenInsert after a duplicate primary key was marked deleted, and cleared when
     * the user cancels.
     */
    public boolean reorg_wiederholen = false; // Merker für Repeat REORGANISIEREN bei Doppelschlüssel

    private EbusMain ebusMain;              // Hauptklasse als Objekt

    /**
     * Sizes all key buffers from laenge and parses keyFelder, a comma-separated list of field
     * numbers such as "3,4,7", into keyfelder. Each number indexes the index file's feldtyp array,
     * so it must be in range; an empty entry or a space makes Integer.parseInt throw.
     */
    public EbusIndexKey(EbusIndexFile ebus_indexfile, int nr, char keyTyp, int laenge, String keyFelder) {
        // Konstruktor für Indexkey

        this.indexFile = ebus_indexfile;
        this.ebusMain = this.indexFile.ebusmain;
        this.nr = nr;
        this.grossKey = keyTyp;
        this.laenge = laenge;
        // For laenge 20 a secondary key gets laenge_i1 24, the extra 4 bytes holding the record
        // number that keyVergleich uses to order keys with equal field bytes; the primary key
        // keeps 20.
        if (this.nr == 0)
            this.laenge_i1 = this.laenge;
        else
            this.laenge_i1 = this.laenge + 4;

        this.felder = keyFelder;
        this.key = new byte[this.laenge_i1];
        this.jnikey = new byte[this.laenge];
        this.savedKey = new byte[this.laenge_i1];
        this.selectKey = new byte[this.laenge_i1];
        this.altkey = new byte[this.laenge_i1];
        this.hkey = new char[this.laenge];

	    this.last_reorgkey = null;

        // nun Key-Felder
        this.keyfeld_anz = 1;
        // Field count is commas plus one, e.g. "3,4,7" gives 3, exactly the number of values the
        // parsing loop below stores.
        for (int i = 0; i < this.felder.length(); i++) {
            if (this.felder.charAt(i) == ',')
                this.keyfeld_anz++;
        }
        // nun Arrays entsprechend ...
        this.keyfelder = new int[this.keyfeld_anz];

        // aktuelle Key-Felder als Integer merken
        int left = -1;
        int right = 0;
        int countKeyfelder = -1;
        boolean endOfKey = false;
        // left points at the previous comma, or -1 at the start, so each pass takes the text from
        // left+1 to the next comma; for "3,4,7" the passes read 3, 4 and 7, the last running to
        // the end of the string.
        while (!endOfKey) {
            right = this.felder.indexOf(",", left + 1);
            int zahl = 0;
            if (right == -1) {           // kein “,” mehr direkt
                endOfKey = true;
                zahl = Integer.parseInt(this.felder.substring(left + 1));
            } else {
                zahl = Integer.parseInt(this.felder.substring(left + 1, right));
            }
            countKeyfelder++;
            this.keyfelder[countKeyfelder] = zahl;
            // One alpha field is enough to switch the whole key to alpha handling in
            // jniKeyAufbauen and keyAufbauen.
            if (this.indexFile.feldtyp[zahl] == 'A')
                this.hasAlphaField = 1;
            left = right;
        }

    } // __init__

    /**
     * Copies the full key, including any record number, into altkey for later restoring with
     * altkeyWiederHerstellen or testing with vergleichenAltkey.
     */
    public void altkeySichern() {
        // altkey sichern
        System.arraycopy(key,0,altkey,0,laenge_i1);
    } // altkeySichern

    /**
     * Without a prior altkeySichern this copies the zeros altkey was created with.
     */
    public void altkeyWiederHerstellen() {
        // altkey wiederherstellen
        System.arraycopy(altkey,0,key,0,laenge_i1);
    } // altkeyWiederHerstellen

    /**
     * Describes the key as its length followed by one segment per run of consecutive field
     * numbers: char 127, the run's start position from getFieldPos, char 125, and the run's summed
     * byte length. Example: fields "2,3,5", field 2 of length 10, field 3 packed with length 7,
     * field 5 of length 6 give laenge, a segment for field 2's position with 14 (10 + 7/2+1), then
     * one for field 5's position with 6.
     */
    public String getKeyString() {
        // String erzeugen, der den Aufbau des Keys beschreibt (Länge, Feldpositionen und Teillängen)

        String keyString = String.valueOf(this.laenge);

        int left = -1;
        int right;
        boolean endOfKey = false;
        int teillaenge = 0;    // Keylänge aufsummiert
        int firstfeld = 0;
        int feld = 0;
        int nextfeld;
        while (!endOfKey) {
            right = this.felder.indexOf(",", left + 1);
            if (right == -1) {           // kein “,” mehr direkt
                endOfKey = true;
                feld = Integer.parseInt(this.felder.substring(left + 1));
                // With no following field, nextfeld 0 can never equal feld + 1 for a valid field
                // index, so the last run is always emitted.
                nextfeld = 0;
            } else {
                feld = Integer.parseInt(this.felder.substring(left + 1, right));
                // Looks one field ahead to decide whether the current field continues a run.
                int naechstes_komma = this.felder.indexOf(",", right + 1);
                if (naechstes_komma == -1)          // kein “,” mehr
                    nextfeld = Integer.parseInt(this.felder.substring(right + 1));
                else
                    nextfeld = Integer.parseInt(this.felder.substring(right + 1, naechstes_komma));
            }

            // teillaenge is 0 only at the start of a run, so this records the run's first field,
            // whose position opens the segment.
            if (teillaenge == 0)
                firstfeld = feld;

            // A packed field of length n counts as n/2+1 bytes in integer division, e.g. 7 gives 4
            // and 8 gives 5.
            if (this.indexFile.feldtyp[feld] == 'P')
                teillaenge += (this.indexFile.feldlaenge[feld] / 2) + 1; // gepackte Länge bei {P}
            else
                teillaenge += this.indexFile.feldlaenge[feld];

            // Only a gap in the field numbers or the end of the list closes a run, so "4,5,6"
            // yields a single segment covering all three fields.
            if (nextfeld != (feld + 1)) {
                // Sequenz endet
                keyString += Character.toString((char)127)
                        + String.valueOf(this.indexFile.getFieldPos(firstfeld))
                        + Character.toString((char)125)
                        + String.valueOf(teillaenge);
                teillaenge = 0;
            }
            left = right;
        }
        return keyString;
    } // getKeyString

    /**
     * Reads 4 bytes of key at pos as an int, low byte first, the layout setLong writes: bytes 2C
     * 01 00 00 give 300. A top byte of 0x80 or more yields a negative int.
     */
    private int readKeyLong(int pos) {
        // Lesen einer Long-Zahl aus Byte-Array (4)

        int zahl = (key[pos + 3] & 0xff);
        zahl = (zahl << 8);

        zahl += (key[pos + 2] & 0xff);
        zahl = (zahl << 8);

        zahl += (key[pos + 1] & 0xff);
        zahl = (zahl << 8);

        zahl += (key[pos] & 0xff);

        return zahl;
    } // readKeyLong

    /**
     * Copies the key at the 1-based slot indexsatz.pos of the buffered index record into key.
     * Slots follow an 11-byte prefix and are laenge_i1 + 4 bytes apart, so with laenge_i1 12 and
     * pos 3 the copy starts at 11 + 2*16 = 43; pos must be at least 1.
     */
    public void holenKey() {
        // key des aktuellen Satzes holen

        for (int i = 0; i < laenge_i1; i++)
            key[i] = this.indexFile.indexsatz.daten[i + 11 + ((this.indexFile.indexsatz.pos - 1) * (laenge_i1 + 4))];

    } // holenKey

    /**
     * Builds jnikey from the current feldwert values in key-field order, as keyAufbauen does but
     * always with the alpha conversions and without a record number. Each non-packed value needs
     * at least feldlaenge characters and the total bytes must fit laenge, or charAt or the array
     * store throws.
     */
    public void jniKeyAufbauen() {
        // jniKey aufbauen

        int pos = 0;
        for (int i = 0; i < keyfeld_anz; i++) {
            if (this.indexFile.feldtyp[keyfelder[i]] == 'P') {
                // Each char of the packed string is stored as one byte, keeping only its low 8
                // bits.
                String buf = this.indexFile.packen(this.indexFile.feldwert[keyfelder[i]],
                        this.indexFile.feldlaenge[keyfelder[i]]);
                for (int j = 0; j < buf.length(); j++) {
                    this.jnikey[pos] = (byte)buf.charAt(j);
                    pos++;
                }
            } else { // alle anderen Feldtypen .. Groß- und Konvertierung bei Alphainhalt durchführen
                for (int j = 0; j < this.indexFile.feldlaenge[keyfelder[i]]; j++) {
                    byte b;
                    // Characters are cut to their low 8 bits, so values are treated as single-byte
                    // characters.
                    b = (byte)this.indexFile.feldwert[keyfelder[i]].charAt(j);
                    // Großbuchstaben?
                    if (this.grossKey != 'J') {
                        // nein normal
                        if (this.hasAlphaField == 1 && !this.ebusMain.ansi) {
                            // Alpha keys outside ANSI mode upper-case only bytes 97 to 122 and
                            // replace three fixed byte values with fixed results; every other byte
                            // stays unchanged before the table translation below.
                            int zahl = b & 255;
                            if (zahl >= 97 && zahl <= 122) {
                                b = (byte) Character.toUpperCase((char)b);
                            } else if (zahl == 228){
                                b = (byte) 196; ;
                            } else if (zahl == 246){
                                b = (byte) 214; ;
                            } else if (zahl == 252){
                                b = (byte) 220; ;
                            }

                        } else {
                            // The unsigned byte is taken as a char and upper-cased with Java's
                            // Unicode rules; a result of 256 or more does not fit a byte, so the
                            // original byte is kept.
                            char c = Character.toUpperCase((char)(b & 255)); // immer konvertieren
                            if (c < 256) b = (byte) c; // (ÿ und µ haben keinen Großbuchstaben unter 256)
                        }

                    }
                    // Konvertieren ANSI --> OEM und noch zusätzlich bei Alpha nochmal von OEM --> convert_tab
                    if (!this.ebusMain.ansi) {
                        // Outside ANSI mode each non-packed byte goes through ansiToOem_tab and,
                        // for alpha keys, then through convert_tab; packed fields skip both
                        // tables. The & 255 keeps the table index in 0..255 for negative bytes.
                        b = (byte) EbusIndexFile.ansiToOem_tab[b & 255];
                        if (this.hasAlphaField == 1) {
                            b = (byte) EbusIndexFile.convert_tab[b & 255];
                        }

                    }
                    // pos advances one byte per character, so after the loop it equals the summed
                    // byte length of all fields.
                    this.jnikey[pos] = b;
                    pos++;
                }
            }
        } // for keys
    } // jniKeyAufbauen

    /**
     * Builds key from the current field values like jniKeyAufbauen. With mit_convert_tab false,
     * alpha keys lose both the alpha-only upper-casing and the convert_tab step, getting the
     * general upper-casing and only ansiToOem_tab. Secondary keys get the low 4 bytes of nummer
     * after the field bytes.
     */
    public void keyAufbauen(long nummer, boolean mit_convert_tab) {
        // key aufbauen

        int pos = 0;
        for (int i = 0; i < keyfeld_anz; i++) {
            if (this.indexFile.feldtyp[keyfelder[i]] == 'P') {
                String buf = this.indexFile.packen(this.indexFile.feldwert[keyfelder[i]],
                        this.indexFile.feldlaenge[keyfelder[i]]);
                for (int j = 0; j < buf.length(); j++) {
                    this.key[pos] = (byte) buf.charAt(j);
                    pos++;
                }
            } else { // alle anderen Feldtypen .. Groß- und Konvertierung bei Alphainhalt durchführen
                for (int j = 0; j < this.indexFile.feldlaenge[keyfelder[i]]; j++) {
                    byte b;
                    b = (byte)this.indexFile.feldwert[keyfelder[i]].charAt(j);
                    // Großbuchstaben?
                    if (this.grossKey != 'J') {
                        // nein normal
                        if (this.hasAlphaField == 1 && !this.ebusMain.ansi && mit_convert_tab) {
                            int zahl = b & 255;
                            if (zahl >= 97 && zahl <= 122) {
                                b = (byte) Character.toUpperCase((char)b);
                            } else if (zahl == 228){
                                b = (byte) 196; ;
                            } else if (zahl == 246){
                                b = (byte) 214; ;
                            } else if (zahl == 252){
                                b = (byte) 220; ;
                            }
                        } else {
                            // An alpha key also lands here when mit_convert_tab is false.
                            char c = Character.toUpperCase((char)(b & 255)); // immer konvertieren
                            if (c < 256) b = (byte) c; // (ÿ und µ haben keinen Großbuchstaben unter 256)
                        }
                    }
                    // Konvertieren ANSI --> OEM und noch zusätzlich bei Alpha nochmal von OEM --> convert_tab
                    if (!this.ebusMain.ansi) {
                        b = (byte) EbusIndexFile.ansiToOem_tab[b & 255];
                        // convert_tab runs only after the OEM table, and only for alpha keys with
                        // mit_convert_tab set.
                        if (this.hasAlphaField == 1 && mit_convert_tab) {
                            b = (byte) EbusIndexFile.convert_tab[b & 255];
                        }
                    }
                    this.key[pos] = b;
                    pos++;
                }
            }
        } // for keys

        // setLong writes where the field bytes end; the field lengths must sum to laenge so the
        // number lands in the last 4 bytes, where keyVergleich and vergleich read it.
        if (this.nr != 0) {
            // Uniquer Key, Satznummer anhängen
            setLong(pos, nummer);
        }
    } // keyAufbauen

    /**
     * keyWiederHerstellen restores this copy and vergleichenKeys tests key against it.
     */
    public void keySichern() {
        // key sichern

        System.arraycopy(key,0,savedKey,0,laenge_i1);
    } // keySichern

    /**
     * A separate copy in selectKey lets select processing compare with vergleichenKeysSelect
     * without disturbing savedKey.
     */
    public void keySichernSelect() {
        // key sichern für Select-Verarbeitung

        System.arraycopy(key,0,selectKey,0,laenge_i1);
    } // keySichernSelect

    /**
     * Orders two key images and returns -1, 0 or 1: field bytes compared unsigned from the left,
     * then, for secondary keys only, the record numbers read by EbusStatic.getLong after the field
     * bytes. laenge_key includes the 4 number bytes, so with 24 the first 20 bytes decide first.
     * mergeH sorts by this order.
     */
    public int keyVergleich(byte[] key1, byte[] key2, int laenge_key) {
        // Zwei Keys vergleichen

        int vergleichs_laenge = laenge_key;
        if (this.nr > 0) {
            vergleichs_laenge -= 4;
        }

        // werden Byte fuer Byte verglichen ...
        for (int i = 0; i < vergleichs_laenge; i++) {
            // Masking with 255 compares bytes unsigned, so 0xC4 sorts after 'Z' (0x5A) instead of
            // before it as a negative Java byte would.
            if ((key1[i] & 255) < (key2[i] & 255)) {
                return -1;
            } else if ((key1[i] & 255) > (key2[i] & 255)) {
                return 1;
            }
        }
        if (this.nr > 0) {
            // satznummern vergleichen
            int nr1 = EbusStatic.getLong(key1, vergleichs_laenge);
            int nr2 = EbusStatic.getLong(key2, vergleichs_laenge);
            if (nr1 < nr2) {
                return -1;
            } else if (nr1 > nr2) {
                return 1;
            }
        }
        return 0;
    } // keyVergleich

    /**
     * Undoes any change to key since the last keySichern.
     */
    public void keyWiederHerstellen() {
        // key wiederherstellen

        System.arraycopy(savedKey,0,key,0,laenge_i1);
    } // keyWiederHerstellen

    /**
     * Deletes the work file kleinname.h<nr> in the index file's path, or relative to the working
     * directory when that path is empty; whether the file existed or the delete worked is not
     * reported.
     */
    public void loeschenHDatei() {
        // H-Datei löschen

        try {
            String hName = this.indexFile.kleinname + ".h" + this.nr;
            File hFile;
            if (this.indexFile.path.equals(""))
                hFile = new File(hName);
            else
                hFile = new File(this.indexFile.path, hName);

            hFile.delete();
        } catch (Exception ignored) {}
        //nun erledigt!
    } // loeschenHDatei

    /**
     * Sorts the H file with repeated three-way merges. Each pass treats runs of sizeFiles blocks
     * as sorted, merges each three neighbouring runs into kleinname.h99 at the same block offsets,
     * replaces the H file with h99 and triples sizeFiles. With 10 blocks the passes use run
     * lengths 1, 3 and 9; with one block or none nothing is done and 1 is returned. Returns -1 on
     * abort, lock failure, read error, rename failure or exception.
     */
    public int mergeH() {
        // H-Datei sortieren

        int error = 0;
        // Declared outside the try so the cleanup after it can release whatever is still open.
        RandomAccessFile h1File = null;
        RandomAccessFile h3File = null;
        byte[] h1Buffer = null;
        byte[] h2Buffer = null;
        byte[] h3Buffer = null;
        byte[] h4Buffer = null;
        byte[] h1Key;
        byte[] h2Key;
        byte[] h3Key;
        FileLock lock1 = null;
        FileLock lock2 = null;
        // Starting at 1 means each block written by schreibenH must already be sorted on its own.
        int sizeFiles = 1;
        try {
            String hName = this.indexFile.kleinname + ".h" + this.nr;
            String h3Name = this.indexFile.kleinname + ".h99";
            File hFile;
            File h3File_ = null;
            if (this.indexFile.path.equals("")) {
                hFile = new File(hName);
                h3File_ = new File(h3Name);
            } else {
                hFile = new File(this.indexFile.path, hName);
                h3File_ = new File(this.indexFile.path, h3Name);
            }

            // The three read buffers and the write buffer each hold one block: arraySize keys of
            // array[0]'s key length.
            int keylaenge = this.array[0].laenge;
            int keySize = this.arraySize * keylaenge;
            h1Buffer = new byte[keySize];
            h2Buffer = new byte[keySize];
            h3Buffer = new byte[keySize];
            h4Buffer = new byte[keySize];

            //byte-Arrays erzeugen
            h1Key = new byte[keylaenge];
            h2Key = new byte[keylaenge];
            h3Key = new byte[keylaenge];

            // Zeiger auf akt. Block in h1, h2, h3
            int b1;
            int b2;
            int b3;
            // Anzahl der Sätze in h1, h2, h3
            int anz1;
            int anz2;
            int anz3;
            //Anzahl der Blöcke in h4, den Schreibbereich
            int anz4;
            // Passes continue until one run covers all blocks; an error ends the loop before
            // another pass.
            while (error == 0 && sizeFiles < this.arrayBloecke) {
                //Abbruch durch User?
                if (this.ebusMain.reorgAbbruch == 1) {
                    error = 1;
                    break;
                }
                //Lesefile aufmachen ... h1File
                h1File = new RandomAccessFile(hFile, "rw");
                // The H file is reopened each pass because the previous pass replaced it with h99.
                FileChannel channel = h1File.getChannel();
                // If the lock cannot be taken the method stops before h99 is opened.
                lock1 = this.indexFile.dateiSperren(channel, this.ebusMain, 50);
                if (lock1 == null) {
                    //kann die Datei nicht exklusiv aufmachen
                    this.ebusMain.ok1 = 1071;
                    this.ebusMain.ok2 = 913;
                    this.ebusMain.e_errortext = this.ebusMain.getString("Exklusiv-Open nicht m\u00f6glich f\u00fcr Datei") + hFile;
                    error = 1;
                    break;
                }

                // Output goes to a separate file so merged data never overwrites input blocks of
                // this pass that are still unread.
                h3File = new RandomAccessFile(h3File_, "rw");
                FileChannel channel2 = h3File.getChannel();
                lock2 = this.indexFile.dateiSperren(channel2, this.ebusMain, 50);
                if (lock2 != null) {
                    // Schreibfile ist h3File (Puffer h4Buffer)
                    this.indexFile.reorgMessage(this.ebusMain.getString("Merge Key-") + this.nr + " " + sizeFiles + " " + this.arrayBloecke);

                    // zaehler is the 0-based first block of a group of three runs; with sizeFiles
                    // 3 groups start at blocks 0, 9, 18 and so on.
                    for (int zaehler = 0; zaehler < this.arrayBloecke; zaehler += sizeFiles * 3) {
                        if (this.ebusMain.reorgAbbruch == 1) {
                            error = 1;
                            break;
                        }

                        // Block-Zeiger setzen
                        b1 = zaehler + 1;
                        // Block numbers are 1-based: run 1 starts at zaehler+1, run 2 at
                        // zaehler+1+sizeFiles and run 3 at zaehler+1+2*sizeFiles, e.g. 10, 13 and
                        // 16 for zaehler 9 and sizeFiles 3.
                        b2 = zaehler + 1 + sizeFiles;
                        b3 = zaehler + 1 + (2 * sizeFiles);
                        // Next output block of this group, 1-based; it is written as block zaehler
                        // + anz4 - 1 (0-based) of h99.
                        anz4 = 1;

                        //erste Sätze holen
                        anz1 = anz2 = anz3 = 0;

                        // A run whose first block lies past the end keeps count 0 and counts as
                        // empty, so the last group may merge fewer than three runs. Only the
                        // file's last block holds lastBlockCount keys.
                        if (b1 <= zaehler + sizeFiles && b1 <= this.arrayBloecke) {
                            // erster Block in File
                            int pointerh1File = (b1 - 1) * (this.arraySize) * keylaenge;
                            if (b1 < this.arrayBloecke) {
                                anz1 = this.arraySize;
                            } else {
                                anz1 = this.lastBlockCount;
                            }
                            //h1Buffer einlesen
                            if (this.readH(h1File, h1Buffer, pointerh1File, 0, anz1 * keylaenge) == -1) {
                                error = 1;
                                break;
                            }
                        }

                        // Runs 2 and 3 are read from the same H file as run 1, only at later block
                        // offsets.
                        if (b2 <= zaehler + (2 * sizeFiles) && b2 <= this.arrayBloecke) {
                            // erster Block in File
                            int pointerh2File = (b2 - 1) * (this.arraySize) * keylaenge;
                            if (b2 < this.arrayBloecke) {
                                anz2 = this.arraySize;
                            } else {
                                anz2 = this.lastBlockCount;
                            }
                            //h2Buffer einlesen
                            if (this.readH(h1File, h2Buffer, pointerh2File, 0, anz2 * keylaenge) == -1) {
                                error = 1;
                                break;
                            }
                        }

                        if (b3 <= zaehler + (3 * sizeFiles) && b3 <= this.arrayBloecke) {
                            // erster Block in File
                            int pointerh3File = (b3 - 1) * (this.arraySize) * keylaenge;
                            if (b3 < this.arrayBloecke) {
                                anz3 = this.arraySize;
                            } else {
                                anz3 = this.lastBlockCount;
                            }
                            //h3Buffer einlesen
                            if (this.readH(h1File, h3Buffer, pointerh3File, 0, anz3 * keylaenge) == -1) {
                                error = 1;
                                break;
                            }
                        }

                        //nun Bereich in h1, h2 und h3 abarbeiten bis in buffer4 >= Arraysize + 1
                        int keyMin = 0;
                        // zaehler1 to zaehler3 are 1-based positions of the current key in each
                        // run's buffer and zaehler4 the next free slot in h4Buffer; a run is
                        // exhausted once its position passes its count.
                        int zaehler1 = 1;
                        int zaehler2 = 1;
                        int zaehler3 = 1;
                        int zaehler4 = 1;
                        boolean nochvoll = true;
                        byte[] keyverg = null;
                        while (nochvoll && error == 0) {
                            if (this.ebusMain.reorgAbbruch == 1) {
                                error = 1;
                                break;
                            }

                            // Each non-exhausted run's current key is copied out so keyVergleich
                            // can compare whole keys.
                            if (zaehler1 <= anz1) {
                                int start = (zaehler1 - 1) * keylaenge;
                                for (int i = 0; i < keylaenge; i++)
                                    h1Key[i] = h1Buffer[i + start];
                            }

                            if (zaehler2 <= anz2) {
                                int start = (zaehler2 - 1) * keylaenge;
                                for (int i = 0; i < keylaenge; i++)
                                    h2Key[i] = h2Buffer[i + start];
                            }
                            if (zaehler3 <= anz3) {
                                int start = (zaehler3 - 1) * keylaenge;
                                for (int i = 0; i < keylaenge; i++)
                                    h3Key[i] = h3Buffer[i + start];
                            }
                            keyMin = 0;
                            keyverg = null;
                            // Takes the smallest current key; a later run wins only when strictly
                            // smaller, so equal keys leave in run order 1, 2, 3 and keep their
                            // order from earlier passes.
                            if (zaehler1 <= anz1) {
                                keyverg = h1Key;
                                keyMin = 1;
                            }
                            if (zaehler2 <= anz2) {
                                if (keyverg == null || keyVergleich(h2Key, keyverg, keylaenge) < 0) {
                                    keyverg = h2Key;
                                    keyMin = 2;
                                }
                            }
                            if (zaehler3 <= anz3) {
                                if (keyverg == null || keyVergleich(h3Key, keyverg, keylaenge) < 0) {
                                    keyverg = h3Key;
                                    keyMin = 3;
                                }
                            }

                            // keyMin 0 means all three runs are exhausted and the group is done.
                            if (keyMin == 0) {
                                //alles leer
                                nochvoll = false;
                                //Arbeit fertig, allerletzten Block evtl.noch putten
                                if (zaehler4 > 1) {
                                    //nun erst mal h4File positionieren ...
                                    synchronized (this.indexFile.ebusmain.seek_sync) {  // Dateizugriff synchronisieren
                                        // A partly filled buffer is written only for its used
                                        // keys, after the full blocks already written; this
                                        // happens only when the group's key count is not a
                                        // multiple of arraySize, i.e. in the group holding a short
                                        // last block.
                                        h3File.seek((zaehler + anz4 - 1) * (this.arraySize) * keylaenge);
                                        h3File.write(h4Buffer, 0, (zaehler4 - 1) * keylaenge);

                                    }
                                }

                            } else {
                                // aktuellen Key auf h4-Buffer stellen

                                int start = (zaehler4 - 1) * keylaenge;
                                for (int i = 0; i < keylaenge; i++)
                                    h4Buffer[i + start] = keyverg[i];
                                zaehler4++;

                                // A full buffer is flushed as a whole block and the slot counter
                                // restarts at 1; because output offsets start at the group's first
                                // block, the merged run takes the place its three input runs had.
                                if (zaehler4 == (this.arraySize + 1)) {
                                    // h4Buffer muss geschrieben werden ...
                                    // und nun Pointer wieder neu setzen

                                    zaehler4 = 1;
                                    //nun erst mal h4File positionieren ...
                                    synchronized (this.indexFile.ebusmain.seek_sync) {  // Dateizugriff synchronisieren
                                        h3File.seek((zaehler + anz4 - 1) * (this.arraySize) * keylaenge);
                                        h3File.write(h4Buffer);
                                        anz4++;
                                    }
                                }
                                //nun alten Satz ersetzen(aus 1, 2 oder 3 !)
                                switch (keyMin) {
                                    // Moving past a buffer's last key loads the run's next block
                                    // only while it still lies inside the run and the file;
                                    // otherwise the position stays past the count and the run
                                    // stays exhausted.
                                    case 1:
                                        zaehler1++;
                                        if (zaehler1 > anz1) {
                                            b1++;
                                            if (b1 <= zaehler + sizeFiles && b1 <= this.arrayBloecke) {
                                                int pointerh1File = (b1 - 1) * (this.arraySize) * keylaenge;
                                                if (b1 < this.arrayBloecke) {
                                                    anz1 = this.arraySize;
                                                } else {
                                                    anz1 = this.lastBlockCount;
                                                }
                                                //h1Buffer einlesen
                                                if (this.readH(h1File, h1Buffer, pointerh1File, 0, anz1 * keylaenge) == -1) {
                                                    error = 1;
                                                    // This break leaves only the switch; the error flag
                                                    // then ends the merge loop.
                                                    break;
                                                }
                                                zaehler1 = 1;
                                            }
                                        }
                                        break;
                                    case 2:
                                        zaehler2++;
                                        if (zaehler2 > anz2) {
                                            b2++;
                                            // Run 2 ends at block zaehler + 2*sizeFiles.
                                            if (b2 <= zaehler + 2 * sizeFiles && b2 <= this.arrayBloecke) {
                                                int pointerh2File = (b2 - 1) * (this.arraySize) * keylaenge;
                                                if (b2 < this.arrayBloecke) {
                                                    anz2 = this.arraySize;
                                                } else {
                                                    anz2 = this.lastBlockCount;
                                                }
                                                //h2Buffer einlesen
                                                if (this.readH(h1File, h2Buffer, pointerh2File, 0, anz2 * keylaenge) == -1) {
                                                    error = 1;
                                                    break;
                                                }
                                                zaehler2 = 1;
                                            }
                                        }
                                        break;
                                    case 3:
                                        zaehler3++;
                                        if (zaehler3 > anz3) {
                                            b3++;
                                            // Run 3 ends at block zaehler + 3*sizeFiles.
                                            if (b3 <= zaehler + 3 * sizeFiles && b3 <= this.arrayBloecke) {
                                                int pointerh3File = (b3 - 1) * (this.arraySize) * keylaenge;
                                                if (b3 < this.arrayBloecke) {
                                                    anz3 = this.arraySize;
                                                } else {
                                                    anz3 = this.lastBlockCount;
                                                }
                                                //h3Buffer einlesen
                                                if (this.readH(h1File, h3Buffer, pointerh3File, 0, anz3 * keylaenge) == -1) {
                                                    error = 1;
                                                    break;
                                                }
                                                zaehler3 = 1;
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    }

                } else {
                    // Datei nicht in Exklusiv-Mode bekommen, Abbruch und Meldung
                    this.ebusMain.ok1 = 1071;
                    this.ebusMain.ok2 = 913;
                    this.ebusMain.e_errortext = this.ebusMain.getString("Exklusiv-Open nicht m\u00f6glich f\u00fcr Datei") + h3File_;
                    error = 1;
                    break;
                }

                // Locks are released and both files closed before the H file is deleted and h99
                // renamed onto it.
                if (lock1 != null)
                    lock1.release();
                lock1 = null;
                h1File.close();
                if (lock2 != null)
                    lock2.release();
                lock2 = null;
                h3File.close();

                //ok, Datei neu aufmachen und umbenennen ...
                hFile.delete();
                // If the rename fails after the delete, the merged data stays only in h99 and the
                // method stops with ok1 set.
                if (!h3File_.renameTo(hFile)) {  //Umbenennung
                    this.ebusMain.ok1 = 1910;
                    this.indexFile.setErrortext();
                    error = 1;
                    break;
                }
                // Each pass triples the sorted run length: 1, 3, 9, 27 blocks.
                sizeFiles *= 3;

            } //Endeschleife while
            h1Buffer = null;
            h2Buffer = null;
            h3Buffer = null;
            h4Buffer = null;
        } catch (Exception e) {
            this.ebusMain.exception(e);
            error = 1;
            this.ebusMain.setErrorText(e);
        }

        //finally
        try {
            // On error the locks and files are released again, since an early break can leave them
            // open; -1 is returned either way.
            if (error == 1) {
                try {
                    if (lock1 != null)
                        lock1.release();
                    if (h1File != null)
                        h1File.close();
                    if (lock2 != null)
                        lock2.release();
                    if (h3File != null)
                        h3File.close();
                } catch (Exception e) {
                    return -1;
                }
                 return -1;
            }
            return 1;
        } catch (Exception e) {
            return -1;
        }

    } // mergeH

    /**
     * Reads laenge bytes at position into buffer from offset 0, in pieces of 65000 bytes while
     * more than 65500 remain, then the rest at once: 140000 bytes give reads of 65000, 65000 and
     * 10000, 65400 a single read. Holding seek_sync keeps the seeks of mergeH and schreibenH from
     * interleaving. Returns -1 after reporting an exception, else 1.
     */
    private int readH(RandomAccessFile hFile, byte[] buffer, int position, int from, int laenge) {
        // Satz(e) von der Platte einlesen, in Stücken von höchstens 65000 Bytes
        int fasst = 65000;
        int datlaenge = laenge;
        int dest = 0;

        try {
            synchronized (this.indexFile.ebusmain.seek_sync) {  // Dateizugriff synchronisieren
                hFile.seek(position);
                // The 500-byte margin means a remainder of up to 65500 bytes is read in one piece
                // rather than split into a full piece and a tiny tail.
                while (datlaenge > (fasst + 500)) {
                    hFile.read(buffer, dest, fasst);
                    datlaenge    -= fasst;
                    dest  += fasst;
                }
                if (datlaenge > 0) {
                    hFile.read(buffer, dest, datlaenge);
                }
            }
        } catch (Exception e) {
            this.ebusMain.exception(e);
            return -1;
        }
        return 1;
    } // readH

    /**
     * Writes the first anzahlHBloecke entries of array, array[0].laenge bytes each, as one block
     * at block index arrayBloecke, and stores that key count in lastBlockCount. The count must not
     * exceed array's length. Returns 1, or -1 on lock failure, abort or exception.
     */
    public int schreibenH(int anzahlHBloecke) {
        //Array mit Key-Folge in H-Datei schreiben

        RandomAccessFile hFile = null;
        FileLock lock = null;
        this.lastBlockCount = anzahlHBloecke;
        try {
            String hName = this.indexFile.kleinname + ".h" + this.nr;
            File hFile_;
            if (this.indexFile.path.equals(""))
                hFile_ = new File(hName);
            else
                hFile_ = new File(this.indexFile.path, hName);

            // file öffnen ...
            hFile = new RandomAccessFile(hFile_, "rw");
            FileChannel channel = hFile.getChannel();
            lock = this.indexFile.dateiSperren(channel, this.ebusMain, 50);
            if (lock == null) {
                //kann die Datei nicht exklusiv aufmachen
                this.ebusMain.ok1 = 1071;
                this.ebusMain.ok2 = 913;
                this.ebusMain.e_errortext = this.ebusMain.getString("Exklusiv-Open nicht m\u00f6glich f\u00fcr Datei") + hFile_;
                hFile.close();
                return -1;
            }

            // postionieren und schreiben
            byte[] bytebuf = new byte[anzahlHBloecke * this.array[0].laenge];
            // Keys are gathered into one buffer first so the file gets a single seek and write.
            for (int i = 0; i < anzahlHBloecke; i++) {
                if (this.ebusMain.reorgAbbruch == 1) {
                    hFile.close();
                    return -1;
                }

                int start = i * this.array[0].laenge;
                for (int j = 0; j < this.array[0].laenge; j++)
                    bytebuf[start + j] = this.array[i].key[j];
            }
            synchronized (this.indexFile.ebusmain.seek_sync) {  // Dateizugriff synchronisieren
                // The offset assumes blocks 0 to arrayBloecke-1 are full, e.g. arraySize 1000, key
                // length 24 and arrayBloecke 2 put the block at byte 48000.
                hFile.seek(this.arrayBloecke  * this.arraySize * this.array[0].laenge);
                hFile.write(bytebuf);
            }

            // file freigeben und zu.
            if (lock != null)
                lock.release();
            lock = null;
            hFile.close();
            hFile = null;
            return 1;
        } catch (Exception e) {
            this.ebusMain.setErrorText(e);
            try {
                if (lock != null)
                    lock.release();
                if (hFile != null)
                    hFile.close();
            } catch (Exception e1) {
                return -1;
            }
            return -1;
        }

    } // schreibenH

    /**
     * Stores the low 32 bits of val in key at pos, low byte first, as readKeyLong reads them back:
     * 300 becomes 2C 01 00 00 and bits above 32 are dropped. pos + 3 must lie inside key.
     */
    public void setLong(int pos, long val) {
        // setze Long-Zahl in Byte-Array hinein (5)

        this. key[pos] =(byte) (val & 0xff);
        // >> keeps the sign, but only the low 32 bits are written, so a negative value such as -1
        // still comes back unchanged from readKeyLong.
        val = (val >> 8);

        this.key[pos + 1] = (byte) (val & 0xff);
        val = (val >> 8);

        this.key[pos + 2] = (byte) (val & 0xff);
        val = (val >> 8);

        this.key[pos + 3] = (byte) (val & 0xff);
    } // setLong

    /**
     * Reads the merged H file block by block into array and passes each block to verarbeitenInsert
     * with the running key total for progress messages. Block arrayBloecke holds lastBlockCount
     * keys, every other block arraySize, so array needs at least arraySize entries. Returns 1, or
     * -1 on lock failure, abort, read error, insert failure or exception.
     */
    public int verarbeitenH() {
        // "Dateiname.h$i" verarbeiten und Key in Index hinzufügen

        RandomAccessFile hFile = null;
        FileLock lock = null;
        this.indexFile.reorgMessage(this.ebusMain.getString("Reorganisiert Key-")  + this.nr + " " + 0);

        try {
            String hName = this.indexFile.kleinname + ".h" + this.nr;
            File hFile_;
            if (this.indexFile.path.equals(""))
                hFile_ = new File(hName);
            else
                hFile_ = new File(this.indexFile.path, hName);

            // file öffnen ...
            hFile = new RandomAccessFile(hFile_, "rw");
            FileChannel channel = hFile.getChannel();
            lock = this.indexFile.dateiSperren(channel, this.ebusMain, 50);
            if (lock == null) {
                //kann die Datei nicht exklusiv aufmachen
                this.ebusMain.ok1 = 1071;
                this.ebusMain.ok2 = 913;
                this.ebusMain.e_errortext = this.ebusMain.getString("Exklusiv-Open nicht m\u00f6glich f\u00fcr Datei") + hFile_;
                hFile.close();
                return -1;
            }

            // One block-sized buffer is reused for every block.
            byte[] bytebuf = new byte[this.arraySize * this.array[0].laenge];

            int anzahlBlock;
            int umleseZaehler = 0;
            int posDatei;
            // Block i starts at (i-1)*arraySize*key length; with arrayBloecke 0 the loop does
            // nothing and 1 is returned.
            for (int i = 1; i <= this.arrayBloecke; i++) {
                if (this.ebusMain.reorgAbbruch == 1) {
                    hFile.close();
                    return -1;
                }

                // Pointer auf Datei setzen ...
                posDatei = (i - 1) * (this.arraySize) * this.array[0].laenge;

                if (i < this.arrayBloecke) {
                    anzahlBlock = this.arraySize;
                    if (this.readH(hFile, bytebuf, posDatei, 0, this.arraySize * this.array[0].laenge) == -1) {
                        hFile.close();
                        return -1;
                    }
                } else {
                    // letzter Block, weniger Werte aus Datei
                    anzahlBlock = this.lastBlockCount;
                    if (this.readH(hFile, bytebuf, posDatei, 0, this.lastBlockCount * this.array[0].laenge) == -1) {
                        hFile.close();
                        return -1;
                    }
                }
                //Nun Byte-Array wieder in Index-Sort-Key-Array erzeugen
                for (int j = 0; j < anzahlBlock; j++) {
                    int start = j * this.array[0].laenge;

                    // Only the first anzahlBlock entries are overwritten; later entries keep older
                    // data, which verarbeitenInsert does not read.
                    for (int k = 0; k < this.array[0].laenge; k++)
                        this.array[j].key[k] = bytebuf[k + start];
                }
                // Running total, e.g. 2500 after blocks of 1000, 1000 and 500 keys.
                umleseZaehler += anzahlBlock;

                int erg = this.verarbeitenInsert(anzahlBlock, umleseZaehler);
                if (erg == -1) {
                    if (lock != null)
                        lock.release();
                    lock = null;
                    hFile.close();
                    return -1;
                }
            }

            if (lock != null)
                lock.release();
            lock = null;
            hFile.close();
            hFile = null;
            return 1;
        } catch (Exception e) {
            this.ebusMain.setErrorText(e);
            try {
                if (lock != null)
                    lock.release();
                lock = null;
                if (hFile != null)
                    hFile.close();
            } catch (Exception e1) {
                return -1;
            }
            return -1;
        }

    } // verarbeitenH

    /**
     * Inserts the first anzahl keys of array through indexFile.insert, using each entry's record
     * number. For the primary key, duplicates lie next to each other after the merge: the first of
     * equal keys is inserted and each later one is reported, logged and, if the user agrees,
     * marked deleted in the data file. umlesezaehler is the key total up to the end of this block.
     * Returns 1, or -1 on abort, cancel, or a failed write or insert.
     */
    public int verarbeitenInsert(int anzahl, int umlesezaehler) {
        // array mit angegebener Anzahl in lineare Key-Datei sortiert einfügen

        int stand = 0;
        // Array der Reihe nach untersuchen und als Key einfügen
        for (int i = 0; i < anzahl; i++) {

            if (this.ebusMain.reorgAbbruch == 1)
                return -1;
            // The key bytes go into key, where the duplicate check and the messages below read
            // them.
            for (int j = 0; j < this.laenge_i1; j++)
                this.key[j] = this.array[i].key[j];

            long nummer = this.array[i].getLong();


            // prüfen, ob Primärkey doppelt ...
            boolean doppel_key = false;
            // Secondary keys are never treated as duplicates here.
            if (this.nr == 0) {
                // Primärindex
                doppel_key = true;
                // Inside a block the previous array entry is compared, all laenge_i1 bytes for
                // exact equality.
                if (i > 0) {
                    // gegen vorigen key prüfen
                    for (int j = 0; j < this.laenge_i1; j++) {
                        if (this.key[j] != this.array[i - 1].key[j]) {
                            doppel_key = false;
                            break;
                        }
                    }
                } else {
                    // gegen gemerkten key prüfen
                    if (this.last_reorgkey != null) {
                        // The first key of a later block is compared with the last key of the
                        // previous block, kept in last_reorgkey.
                        for (int j = 0; j < this.laenge_i1; j++) {
                            if (this.key[j] != this.last_reorgkey[j]) {
                                doppel_key = false;
                                break;
                            }
                        }
                    } else {
                        // On the very first block nothing precedes the key, so it is no duplicate;
                        // last_reorgkey is allocated here and refreshed at the end of each call.
                        doppel_key = false;
                        this.last_reorgkey = new byte[this.laenge_i1];
                        // Letzten Key-Wert sichern
                        for (int j = 0; j < this.laenge_i1; j++) {
                            this.last_reorgkey[j] = this.array[anzahl - 1].key[j];
                        }
                    }
                }
                if (doppel_key) {
                    // doppelter Primärkey
                    if (this.ebusMain.iserver != null)
                    {
                        //Log-Eintrag der Meldung
                        String logzeile = this.ebusMain.getString("Doppelter Prim\u00e4rkey in Datei") + " " + this.indexFile.dateiname + ": " + new String(key);
                        try {
                            this.ebusMain.iserver.writeLogDatei(logzeile);
                        } catch (Exception e) {
                            this.ebusMain.exception(e);
                        }
                    }
                    //Dialogbox "Fehler doppelter Primärkey, weiter? Satz geht verloren"

                    int antwort = this.indexFile.__mesbox(this.indexFile.ebusmain, this.indexFile.ebus_data_client, this.ebusMain.getString("Fehler"),
                            this.ebusMain.getString("Doppelter Prim\u00e4rkey in Datei") + " " + this.indexFile.dateiname + ": " + new String(key) + ";"
                                    + this.ebusMain.getString("Weiter? Satz geht verloren, wenn Ja!"), 3);
                    // Only an answer of 1 continues; any other answer cancels the whole
                    // reorganisation with an error text.
                    if (antwort != 1) {
                        //Meldung über Abbruch der Reorg in LOG-Datei
                        if (this.ebusMain.iserver != null) {
                            String logzeile = this.ebusMain.getString("Reorganisation der Datei") + " " + this.indexFile.dateiname + " " + this.ebusMain.getString("durch User") + " " + this.ebusMain.__get_username() + ". " + this.ebusMain.getString("Reorganisation wurde abgebrochen.");
                            try {
                                this.ebusMain.iserver.writeLogDatei(logzeile);
                            } catch (Exception e) {
                                this.ebusMain.exception(e);
                            }
                        }

                        //Reorg abgebrochen
                        this.ebusMain.e_errortext = this.ebusMain.getString("Reorganisation wurde abgebrochen.");
                        this.reorg_wiederholen = false;
                        return -1;
                    } else if (antwort == 1) {
                        //Meldung über Weitermachen bei Reorg der Datei trotz doppeltem Primärkey in LOG-Datei
                        if (this.ebusMain.iserver != null) {
                            String logzeile = this.ebusMain.getString("Reorganisation der Datei") + " " + this.indexFile.dateiname + " " + this.ebusMain.getString("durch User") + " " + this.ebusMain.__get_username() + ". " + this.ebusMain.getString("Weiter") + "=yes";
                            try {
                                this.ebusMain.iserver.writeLogDatei(logzeile);
                            } catch (Exception e) {
                                this.ebusMain.exception(e);
                            }
                        }
                    }

                    // satz löschen ...
                    byte[] buf = new byte[1];
                    // The duplicate record is marked deleted by overwriting its first byte, '*'
                    // for dBase files and 0 otherwise; record numbers are 1-based, so record 5
                    // with satzlaenge 100 is marked at byte 400.
                    if (this.indexFile.dbase)
                        buf[0] = '*';                // dBase: Löschmarker in Spalte 1
                    else
                        buf[0] = 0x00;               // binäre Dateien
                    int retval = this.indexFile.putR((nummer - 1) * this.indexFile.satzlaenge, 1L, buf);
                    if (retval == -1)
                        return -1;

                    // Records that a record was removed during this run.
                    this.reorg_wiederholen = true;

                }
            }

            // A duplicate is skipped for insertion but still counts toward the progress counter.
            if (!doppel_key) {
                if (this.indexFile.insert(this.nr, nummer, true) == -1) {
                    return -1;
                }
            }

            //nun Meldung ausgeben an ebusCli
            stand++;
            // Reports every 10000 keys of this call with the overall key number umlesezaehler -
            // anzahl + i + 1, e.g. 30000 - 10000 + 9999 + 1 = 30000 for the last key of a third
            // full block of 10000.
            if (stand == 10000) {
                stand = 0;
                this.indexFile.reorgMessage(this.ebusMain.getString("Reorganisiert Key-") + this.nr + " " + (umlesezaehler - anzahl + i + 1));
            }
        }

        // Carrying the block's last key forward lets the next call catch a duplicate spanning the
        // block boundary; only the primary key has last_reorgkey allocated.
        if (this.last_reorgkey != null && anzahl > 0) // letzten Key-Wert fuer den naechsten Block sichern
            System.arraycopy(this.array[anzahl - 1].key, 0, this.last_reorgkey, 0, this.laenge_i1);
        //nun Meldung ausgeben an ebusCli
        this.indexFile.reorgMessage(ebusMain.getString("Reorganisiert Key-") + this.nr + " " + umlesezaehler);

        return 1;
    } // verarbeitenInsert

    /**
     * Compares key with the index record buffer at pos and returns -1, 0 or 1: first laenge bytes
     * unsigned, then, if nr_vergleichen is set and the key is secondary, the record number at key
     * offset laenge against the one at pos + laenge. laenge is thus the field-byte length,
     * this.laenge for a full compare.
     */
    public int vergleich(int pos, int laenge, boolean nr_vergleichen ) {
        // key mit gepufferten daten vergleichen, 0 wenn gleich

        for (int i = 0; i < laenge; i++) {
            // Bytes are tested for inequality as signed values, then ordered unsigned, e.g. 0x41
            // against 0xC4 returns -1.
            if (this.key[i] != this.indexFile.indexsatz.daten[pos + i]) {
                if ((this.key[i] & 255) < (this.indexFile.indexsatz.daten[pos + i] & 255))
                    return -1;
                return 1;
            }
        }
        // The primary key has no record number, so only the field bytes decide.
        if (nr_vergleichen && this.nr != 0) {
            // Nr-Teil des Schlüssels
            int key_nr = this.readKeyLong(laenge);

            // Both numbers are compared as signed ints, the buffered value cast down from what
            // getLong returns.
            int daten_nr = (int)this.indexFile.indexsatz.getLong(pos + laenge);

            if (key_nr < daten_nr) {
                return -1;
            } else if (key_nr > daten_nr) {
                return 1;
            }
            return 0;
        }
        return 0;
    } // vergleich

    /**
     * Unlike vergleich and keyVergleich, this and the two methods below return 1 for equal and 0
     * for different, over all laenge_i1 bytes including any record number.
     */
    public int vergleichenAltkey() {
        // Vergleich Daten des Altkeys mit den Keydaten
        // 1 wenn gleich, 0 wenn ungleich

        for (int i = 0; i < laenge_i1; i++) {
            if (this.key[i] != this.altkey[i]) {
                return 0;
            }
        }
        return 1;
    } // vergleichenAltkey

    /**
     * Tests key against the copy made by keySichern.
     */
    public int vergleichenKeys() {
        // Gesicherte Keydaten mit gepufferten daten vergleichen
        // 1 wenn gleich, 0 wenn ungleich

        for (int i = 0; i < laenge_i1; i++) {
            if (this.key[i] != this.savedKey[i]) {
                return 0;
            }
        }
        return 1;
    } // vergleichenKeys

    /**
     * Tests key against the copy made by keySichernSelect.
     */
    public int vergleichenKeysSelect() {
        // Gesicherte Keydaten für Select-Verarbeitung mit gepufferten daten vergleichen
        // 1 wenn gleich, 0 wenn ungleich

        for (int i = 0; i < this.laenge_i1; i++) {
            if (this.key[i] != this.selectKey[i]) {
                return 0;
            }
        }
        return 1;
    } // vergleichenKeysSelect
} // end of class
