//-------------------------------------------------------------

//-------------------------------------------------- Class EbusSelect

public class EbusSelect
{
	/**
	 * Client object; its `client` member is checked before macro return codes are passed to
	 * `verarbeite_macroretcode`, and `start` uses it for `waitMapPut` while blocking.
	 */
	private Ebus			ebus;
	private EbusMain		ebusMain;
	/**
	 * Opaque client context handed unchanged to `__sela` in `start`.
	 */
	private Object			selectContext;

	private int				selectIndex = 0;
		//Index dieses EbusSelects in ebusMain.selects
	 
	private EbusDatenSatz	savedRecord = null;
		//Kopie des Datensatzes beim Start
	 
	private int				subProgNr,
							fixedRows, selectFlags, selectStyle, direction,
							waitResult, wrapMode, maxLines, scrollMode,
							lockNr,
							keyIndex, keyPrefixLen;
	/**
	 * `header` is built once in the constructor: one column per field, each column an optional
	 * prefixed title plus the text from `selects`, with columns joined by the first separator.
	 */
	private String			caption, header,
							selectTexts, hint, selectType,
							fieldSpec;
	private int				lineFlags,
							selectMode,
							selectOptions, markColumn;
	/**
	 * Index file whose records are listed; its current position, field values and `datensatz` are
	 * moved while rows are fetched and restored afterwards.
	 */
	private EbusIndexFile	indexFile;
	/**
	 * `fieldCount` is the number of ';'-separated entries in `fieldSpec`. `rowCount` is the number
	 * of visible rows and is set only in `start`.
	 */
	private int				fieldCount = 0,
							rowCount;
	private String			prompt = "", selectValues = "", separators = "", prefix = "",
							keyPrefix = "";
	/**
	 * Set by `beenden` under `waitLock`; `start` blocks until it becomes true when `waitResult` is
	 * not 0.
	 */
	private boolean			done = false;
	private Object			waitLock = new Object();
	/**
	 * The three row arrays are used from index 1 to `rowCount`, and index 0 stays unused. They are
	 * sized `rowCount + 1` in `start`.
	 */
	private String			rowTexts[] = null;
	private EbusIndexPointer	pointers[] = null;
	/**
	 * Raw record bytes per visible row. A row read while error 1901 was reported is stored as all
	 * bytes 63 ('?'), which later marks it unreadable.
	 */
	private byte			rowData[][] = null;
	/**
	 * Key bytes built from the field values current at construction. Each fetched row must match
	 * their first `keyPrefixLen` bytes.
	 */
	private byte			keyBytes[];
	private EbusMacroRetcode macroResult = null;

	/**
	 * Holds the `__sela` result only when `start` runs without waiting.
	 */
	public int				handle = 0;
	
	//---------------------------------------------------------------
	public EbusSelect (	Ebus client, EbusMain ebusMain,
						Object clientContext,
						int subProgNr,
						int fixedRows, int selectFlags, int selectStyle,
						int direction, String selectType, int waitResult, int wrapMode,
						int maxLines, int scrollMode,
						int lockNr, EbusIndexFile indexFile, int keyIndex,
						int keyPrefixLen, String caption, String selects, int lineFlags,
						String selectTexts, String hint, int selectOptions,
						int markColumn, int selectMode, String fieldSpec)
	{
		ebus = client;
		this.ebusMain = ebusMain;
		this.selectContext = clientContext;
		
		this.subProgNr = subProgNr;
		this.fixedRows = fixedRows;
		this.selectFlags = selectFlags;
		this.selectStyle = selectStyle;
		this.direction = direction;
		this.selectType = selectType;
		this.waitResult = waitResult;
		this.wrapMode = wrapMode;
		this.maxLines = maxLines;
		this.scrollMode = scrollMode;
		this.lockNr = lockNr;
		this.indexFile = indexFile;
		this.keyIndex = keyIndex;
		this.keyPrefixLen = keyPrefixLen;
		this.caption = caption;
		this.lineFlags = lineFlags;
		this.selectTexts = selectTexts;
		this.hint = hint;
		this.selectOptions = selectOptions;
		this.markColumn = markColumn;
		this.selectMode = selectMode;
		this.fieldSpec = fieldSpec;
		
		// One more field than semicolons. For example, "3;5;-1,2,4" has two semicolons and gives 3
		// columns; an empty spec still gives 1.
		fieldCount = EbusStatic.__instcount(this.fieldSpec, ";") + 1;
		// Four one-character separators from `__chr(1)` to `__chr(4)`. Index 0 joins columns,
		// index 1 prefixes numeric column texts, index 2 prefixes date column texts, and index 3
		// prefixes a row whose mark column is not blank.
		separators	= ebusMain.__chr(1) + ebusMain.__chr(2)
					+ ebusMain.__chr(3) + ebusMain.__chr(4);
		// Written before a column title in the header and before a colour code in each row column.
		prefix = ebusMain.__chr(5);
		
		int i, j, fieldNr, ia; 
		String field, text, tp, title;

		//Schlüssel
		keyBytes = new byte[indexFile.key[this.keyIndex].laenge_i1];
		// The prefix length is clamped to the key length, so the byte comparison in `fetchRows`
		// cannot run past the key.
		if (this.keyPrefixLen > indexFile.key[this.keyIndex].laenge)
			this.keyPrefixLen = indexFile.key[this.keyIndex].laenge;
		// The key is built from the current field values and copied out at once, because later
		// `keyAufbauen` calls in `fetchRows` overwrite the key array.
		indexFile.key[this.keyIndex].keyAufbauen(0, true);
		for (i = 0; i < indexFile.key[this.keyIndex].laenge_i1; i++)
			keyBytes[i] = indexFile.key[this.keyIndex].key[i];
		// `keyPrefix` is the concatenated values of the key fields, cut to `keyPrefixLen`
		// characters. Search case 20 puts it in front of the user's text.
		if (this.keyPrefixLen > 0) {
			for (i = 0; i < indexFile.key[this.keyIndex].keyfeld_anz; i++)
				keyPrefix += indexFile.feldwert[indexFile.key[this.keyIndex].keyfelder[i]];
			keyPrefix = keyPrefix.substring(0, this.keyPrefixLen);
		}
		
		//selectType
		if (this.selectType.length() > 1)
			this.selectType = this.selectType.substring(0, 1);
		//führendes Semikolon entfernen
		if (selects.length() > 0)
			if (selects.charAt(0) == ';')
				selects = selects.substring(1);
		
		selectValues = "";
		header = "";
		// A snapshot of the record is taken before anything is read. `start` restores it via
		// `holeFelder` when no row is found or the selection returns 0.
		indexFile.datensatzErzeugen();
		savedRecord = indexFile.datensatz.kopie();
		String sep_1 = separators.substring(0, 1);
		// Field positions are counted from 1, as `EbusStatic.substr` is called with 1 for the
		// first element.
		for (i = 1; i <= fieldCount; i++) {
			field = EbusStatic.substr(this.fieldSpec, ";", i);
			fieldNr = ebusMain.__atoi(EbusStatic.substr(field, ",", 1));
			text = EbusStatic.substr(selects, ";", i);
			// A field number of 0 or below, other than -1, is a constant column. -1 names a field
			// of another index file, and a positive number names a field of this index file.
			if (fieldNr <= 0 && fieldNr != -1) {
				//Konstante
				if (ebusMain.__atod(EbusStatic.substr(field, ",", 3)) == 0) {
					switch (fieldNr) {
					case -3:
						j = ebusMain.__atoi(EbusStatic.substr(field, ",", 2));
						selectValues += ebusMain.getSubProgVar(subProgNr, j);
						break;
						
					case -2:
						ia = EbusStatic.__instcount(field, ",");
						//Länge wird nicht ausgewertet
						ebusMain.__atod(EbusStatic.substr(field, ",", ia + 1));
						String konst_str = "";
						for (j = 1; j < ia; j++)
							konst_str += EbusStatic.substr(field, ",", j + 1);
						selectValues += konst_str;
						break;
					}
				}
				selectValues += sep_1;
			} else {
				//Feld
				EbusIndexFile ifile;
				// For an external field, the second component is a 1-based index into
				// `ebusMain.indexFiles` and the third is the field number in that file.
				if (fieldNr == -1) {
					//externes Feld
					fieldNr = ebusMain.__atoi(EbusStatic.substr(field, ",", 3));
					j = ebusMain.__atoi(EbusStatic.substr(field, ",", 2)); 
					ifile = (EbusIndexFile)ebusMain.indexFiles.elementAt(j - 1);
				} else {
					//eigenes Feld
					ifile = indexFile;
				}
				// Each field column contributes "type,length,decimals" followed by the first
				// separator, for example "N,8,2".
				selectValues += Character.toString(ifile.feldtyp[fieldNr]) + "," +
								ifile.feldlaenge[fieldNr] + "," +
								ifile.feldnks[fieldNr] + sep_1;
				// Date and numeric column headers carry a separator as a type marker in front of
				// their text.
				if (ifile.feldtyp[fieldNr] == 'D') 
					text = separators.substring(2, 3) + text;
				if (ifile.feldtyp[fieldNr] == 'N' || ifile.feldtyp[fieldNr] == 'P')
					text = separators.substring(1, 2) + text;
			}
			tp = "";
			// A title gets the prefix character only if it is non-empty after `__loeblank`;
			// otherwise the column header is the bare text.
			title = EbusStatic.__loeblank(EbusStatic.substr(selectTexts, ";", i));
			if (!title.equals(""))
				tp = prefix + title;
			// No separator follows the last column, so the header has exactly `fieldCount - 1`
			// separators.
			header += tp + text;
			if (i < fieldCount)
				header += separators.substring(0, 1);
		}
	} //EbusSelect

	//---------------------------------------------------------------
	public void beenden () {
		// `done` is set and waiters are woken inside the same monitor that `start` waits on. A
		// call made before `start` begins waiting is not lost, because `start` checks `done`
		// before each wait.
		synchronized(waitLock) {
			done = true;
			waitLock.notifyAll();
		}
	} //EbusSelect.beenden

	//---------------------------------------------------------------
	public void eintragenTabelle (String rowTexts[], int rowNr) {
		int fieldNr, feldnr_hilf, pos; 
		String field, text, tp;

		// The row is rebuilt from scratch out of the current field values of the index file(s), so
		// the record for this row must have been read just before.
		rowTexts[rowNr] = "";
		// The default colour is the first ';' entry of `eb_sel_color`. It is accepted only as one
		// character with a nonzero number or as '-' plus one character with a nonzero number. For
		// example, "3" and "-2" pass, while "12", "0" and "" fall back to "0".
		String ec = EbusStatic.substr(ebusMain.eb_sel_color, ";", 1);
		if ((ec.length() != 1 || ebusMain.__atoi(ec) == 0) &&
			(ec.length() != 2 || ec.charAt(0) != '-' || ebusMain.__atoi(ec) == 0))
			ec = "0";								//Default-Wert

		for (int i = 1; i <= fieldCount; i++) {
			field = EbusStatic.substr(fieldSpec, ";", i);
			fieldNr = ebusMain.__atoi(EbusStatic.substr(field, ",", 1));
			// The original field number is kept, because the external-field branch overwrites
			// `fieldNr`, and the mark column is compared against the number as written in
			// `fieldSpec`.
			feldnr_hilf = fieldNr;
			if (fieldNr <= 0 && fieldNr != -1) {
				//Konstante
				text = "";
				switch (fieldNr) {
					case -3:
						pos = ebusMain.__atoi (EbusStatic.substr (field, ",", 2));
						text = ebusMain.getSubProgVar (subProgNr, pos);
						break;
		
					case -2:
						pos = EbusStatic.__instcount (field, ",");
						text = "";
						for (int j = 1; j < pos; j++) {
							text += EbusStatic.substr (field, ",", j + 1);
						}
						break;
				}
			} else {
				//Feld
				EbusIndexFile ifile;
				if (fieldNr == -1) {
					//externes Feld
					fieldNr = ebusMain.__atoi(EbusStatic.substr(field, ",", 3));
					pos = ebusMain.__atoi(EbusStatic.substr(field, ",", 2));
					ifile = (EbusIndexFile)ebusMain.indexFiles.elementAt(pos - 1);
				} else {
					//eigenes Feld
					ifile = indexFile;
				}
				text = EbusStatic.__loeblank(ifile.feldwert[fieldNr]);
				//Datum ?
				if (ifile.feldtyp[fieldNr] == 'D') 
					text = ebusMain.__strdate(ebusMain.__atoi(text), 0);
				//Zahl ?
				if (ifile.feldtyp[fieldNr] == 'N' || ifile.feldtyp[fieldNr] == 'P') {
					//führende Nullen entfernen
					if (text.charAt(0) == '-') {
						while (text.length() > 2 && text.charAt(1) == '0') {
							text = "-" + text.substring(2);
						}
					} else {
						while (text.length() > 1 && text.charAt(0) == '0') {
							text = text.substring(1);
						}
					}
					//Dezimal- und Tausenderstellen
					if (ifile.feldnks[fieldNr] > 0) {
						// Zeros are padded so at least one digit stands before the decimal point.
						// For example, "5" with 2 decimals becomes "005" and then "0" + point +
						// "05".
						while (text.length() <= ifile.feldnks[fieldNr]) {
							text = "0" + text;
						}
						pos = text.length() - ifile.feldnks[fieldNr];
						text = text.substring(0, pos) + 
								Character.toString(ebusMain.dezimal_punkt) + 
								text.substring(pos);
							//Dezimalstelle einfuehren
						int vz = 0;
						if (text.charAt(0) == '-')
							vz = 1;
						//Anzahl Tausenderstellen
						int tcnt = (pos - vz) / 3;
						if (tcnt * 3 == pos - vz) 
							tcnt--;
						int tpos = pos - tcnt * 3;
						for (int k = 1; k <= tcnt; k++) {
							text = text.substring(0, tpos) +
									Character.toString(ebusMain.tausender_punkt) + 
									text.substring(tpos);
							// Step past the inserted separator and the next three digits.
							tpos += 4;
						}
					}
				}
			}
			
			//bei Fehler 1901 Platzhalter anzeigen
			if (ebusMain.okMap_getOk1() == 1901)
				text = "???";
			
			//select_color ermitteln
			String sc = EbusStatic.substr(ebusMain.eb_sel_color, ";", i + 1);
			if ((sc.length() != 1 || ebusMain.__atoi(sc) == 0) &&
				(sc.length() != 2 || sc.charAt(0) != '-' || ebusMain.__atoi(sc) == 0))
				sc = ec;				//Default-Wert
			
			//Kennzeichen in Markspalte ?
			if (feldnr_hilf == markColumn) {
				if (ebusMain.__isspace(text) == 0)
					rowTexts[rowNr] = separators.substring(3, 4) + rowTexts[rowNr];
			}
			
			tp = "";
			if (sc.length() != 0)
				tp = prefix + sc;
			text = tp + text;
			
			rowTexts[rowNr] += text;
			// Columns are joined by the first separator, with none after the last column.
			if (i < fieldCount)
				rowTexts[rowNr] += separators.substring(0, 1);
		}
	} //EbusSelect.eintragenTabelle

	//---------------------------------------------------------------
	public String[] getSelect (int suche_typ, String parameter) {
		String feld = "";
		
		// `suche_typ` selects the navigation: -2 page back, -1 one row back, 1 one row forward, 2
		// page forward, 10 refresh visible rows, 11 restart from current fields, 12 reread from
		// the first row, 20 key search, 25 read one row.
		switch (suche_typ) {
		case -2:
			// Reads backwards from the first displayed row, filling the page bottom-up.
			int n = fetchRows (0, pointers[1], -1, rowCount,
									rowTexts, suche_typ, 1);
			if (n < 1)
				return null;
			// When fewer than a full page was found before the start of the file, the page is
			// refilled forward from the topmost row found. The stored bytes are put back into the
			// record first when `c_protokoll` is set.
			if (n < rowCount) {
				indexFile.set_pointer(pointers[rowCount - n + 1]);
				if (!indexFile.c_protokoll.equals("")) {
					for (int i = 0; i < indexFile.satzlaenge; i++) 
						indexFile.datensatz.daten[i] = rowData[rowCount - n + 1][i];
				}
				synchronized(ebusMain.ok_sync) {		//multi-tasking
					indexFile.reRead(keyIndex, 0);
				}
				n = fetchRows (1, null, 1, rowCount,
											rowTexts, suche_typ, 1);
				if (n < 1)
					return null;
				// Rows past the last one found are blanked, and their pointers repeat the last
				// valid pointer so later paging still has a position.
				if (n < rowCount) {
					for (int i = n + 1; i <= rowCount; i++) {
						rowTexts[i] = "";
						pointers[i] = pointers[n];
					}
				}
			}
			return rowTexts;

		case -1:
			// A two-element array is used because `fetchRows` writes the single new row at index
			// 1. With a count of 1 it shifts `pointers` and `rowData` itself, so only `rowTexts`
			// is shifted here to match.
			String saetze[] = new String[2];
			if (fetchRows (0, pointers[1], -1, 1, saetze, suche_typ, 1) < 1)
				return null;
			System.arraycopy(rowTexts, 1, rowTexts, 2, rowCount - 1);	//Zeilen wie pointers verschieben
			rowTexts[1] = saetze[1];
			return saetze;

		case 1:
			saetze = new String[2];
			if (fetchRows (0, pointers[rowCount], 1, 1, saetze, suche_typ, 1) < 1)
				return null;
			System.arraycopy(rowTexts, 2, rowTexts, 1, rowCount - 1);	//Zeilen wie pointers verschieben
			rowTexts[rowCount] = saetze[1];
			return saetze;

		case 2:
			boolean ok = true;
			int i;
			// Paging continues from the last row that has a pointer.
			for (i = rowCount; i > 0; i--) {
				if (pointers[i] != null)
					break;
			}
			n = fetchRows (0, pointers[i], 1, rowCount,
									rowTexts, suche_typ, 1);
			if (n < 1)
				ok = false;
			else {
				if (n < rowCount) {
					for (i = n + 1; i <= rowCount; i++) {
						rowTexts[i] = "";
						pointers[i] = pointers[n];
					}
				}
			}
			return (ok ? rowTexts : null);

		// The visible rows are reread in place, and the select-line macro (event 93) is rerun for
		// each one. Rows with an empty text are skipped. Lock flag, `readlock`, `selectZugriff`
		// and the file position are saved first and restored afterwards; `rowData` is not updated
		// here.
		case 10:
			//angezeigte Zeilen neu lesen und aufbauen
			EbusIndexPointer record = indexFile.get_pointer();
			int lockFl = ebusMain.lock_fl;
			ebusMain.lock_fl = 0;
			indexFile.selectZugriff = true;
			int readlock = indexFile.readlock;
			indexFile.readlock = 1;
			int macro_no = ebusMain.getOnEventMacro(93).macroNummer;
			for (i = 1; i <= rowCount; i++) {
				if (!rowTexts[i].equals("")) {
					indexFile.set_pointer(pointers[i]);
					if (!indexFile.c_protokoll.equals("")) {
						for (int j = 0; j < indexFile.satzlaenge; j++) 
							indexFile.datensatz.daten[j] = rowData[i][j];
					}
					synchronized(ebusMain.ok_sync) {		//multi-tasking
						indexFile.reRead(keyIndex, 0);
					}
					// A row is rebuilt only when the reread succeeded or reported 1901, so a row
					// that fails otherwise keeps its old text.
					if (ebusMain.okMap_getOk1() == 0 || ebusMain.okMap_getOk1() == 1901) {
						ebusMain.eb_sel_color = "";
						if (macro_no > 0) {
							EbusMacroData macroData = new EbusMacroData(ebus, 0, -1, false);
							try {
								macroResult = ebusMain.starteSubProgMacro( subProgNr, macro_no, macroData );
								if (ebus.client != null) {
									ebus.verarbeite_macroretcode(macroResult);
								}
							} catch (Exception e) {
								ebusMain.exception(e);
								ebusMain.eb_sel_color = "";
							}
						}
						eintragenTabelle(rowTexts, i);
					}
				}
			}
			indexFile.set_pointer(record);
			ebusMain.lock_fl = lockFl;
			indexFile.selectZugriff = false;
			indexFile.readlock = readlock;
			return rowTexts;

		case 11:
			n = fetchRows (1, null, 1, rowCount,
									rowTexts, suche_typ, 1);
			if (n < 1)
				return null;
			if (n < rowCount) {
				for (i = n + 1; i <= rowCount; i++) {
					rowTexts[i] = "";
					pointers[i] = pointers[n];
				}
			}
			return rowTexts;

		case 12:
			//ab der ersten angezeigten Zeile neu lesen
			record = indexFile.get_pointer();
			lockFl = ebusMain.lock_fl;
			ebusMain.lock_fl = 0;
			indexFile.selectZugriff = true;
			readlock = indexFile.readlock;
			indexFile.readlock = 1;
			// A reread of the first displayed row follows. On success the code steps one record
			// against the fetch direction, so that `fetchRows`, which starts reading after the
			// given pointer, shows that row again. On failure it starts after the old first row.
			indexFile.set_pointer(pointers[1]);
			if (!indexFile.c_protokoll.equals("")) {
				for (i = 0; i < indexFile.satzlaenge; i++) 
					indexFile.datensatz.daten[i] = rowData[1][i];
			}
			synchronized(ebusMain.ok_sync) {		//multi-tasking
				indexFile.reRead(keyIndex, 1);
			}
			EbusIndexPointer eintrag;
			if (ebusMain.okMap_getOk1() != 0 && ebusMain.okMap_getOk1() != 1901)
				eintrag = pointers[1];
			else {
				synchronized(ebusMain.ok_sync) {		//multi-tasking
					if (direction == 1)
						indexFile.readPrevious(0, keyIndex);
					else
						indexFile.readNext(false, 0, keyIndex);
				}
				eintrag = indexFile.get_pointer();
			}
			ok = true;
			n = fetchRows (0, eintrag, 1, rowCount,
									rowTexts, suche_typ, 1);
			if (n < 1)
				ok = false;
			else {
				if (n < rowCount) {
					for (i = n + 1; i <= rowCount; i++) {
						rowTexts[i] = "";
						pointers[i] = pointers[n];
					}
				}
			}
			indexFile.set_pointer(record);
			ebusMain.lock_fl = lockFl;
			indexFile.selectZugriff = false;
			indexFile.readlock = readlock;
			return (ok ? rowTexts : null);

		case 20:
			// The prefix plus the search text are spread over the key fields in order, each field
			// taking its own length. Alpha fields are padded right with spaces and others left
			// with zeros. For example, with an alpha field of length 3 and a numeric field of
			// length 4, the text "ABC12" gives "ABC" and then "0012".
			feld = keyPrefix + parameter;
			indexFile.initialize();
			EbusIndexKey iKey = indexFile.key[keyIndex];
			int keyfeld_tab = -1;
			while (!feld.equals("")) {
				keyfeld_tab++;
				if (keyfeld_tab >= iKey.keyfeld_anz) {
					feld = "";
					break;
				}
				int f_len = indexFile.feldlaenge[iKey.keyfelder[keyfeld_tab]];
				if (indexFile.feldtyp[iKey.keyfelder[keyfeld_tab]] == 'A') {
					while (feld.length() < f_len) {
						feld += " ";
					}
				} else {
					while (feld.length() < f_len) {
						feld = "0" + feld;
					}
				}
				indexFile.feldwert[iKey.keyfelder[keyfeld_tab]] = feld.substring(0, f_len);
				feld = feld.substring(f_len);
			}
			// A start read that reports 1901 counts as a failure for this case (`ctype` 20). When
			// nothing is found, the old rows are returned unchanged rather than null.
			n = fetchRows (1, null, 1, rowCount,
									rowTexts, suche_typ, 1);
			if (n < 1)
				return rowTexts;
			if (n < rowCount) {
				for (i = n + 1; i <= rowCount; i++) {
					rowTexts[i] = "";
					pointers[i] = pointers[n];
				}
			}
			return rowTexts;

		case 25:
			boolean isUninit = true;
			// `parameter` is the 1-based row number. Null is returned on both paths; the outcome
			// is reported through `ebusMain`'s ok codes and the index file's fields.
			int satz_nr = ebus.__atoi(parameter);
			for (i = 0; i < indexFile.satzlaenge; i++) {
				if (rowData[satz_nr][i] != 63) {	//'?'
					isUninit = false;
					break;
				}
			}
			if (isUninit) {
				synchronized(ebusMain.ok_sync) {		//multi-tasking
					ebusMain.ok1 = 1901;
					ebusMain.ok2 = 0;
					indexFile.setErrortext();
					ebusMain.okMap_put();
				}
				return null;
			}
			for (i = 0; i < indexFile.satzlaenge; i++) {
				indexFile.datensatz.daten[i] = rowData[satz_nr][i];
			}
			indexFile.holeFelder(indexFile.datensatz.daten, true);
			synchronized(ebusMain.ok_sync) {		//multi-tasking
				indexFile.read(0, 1, 0, 1);
			}
			return null;
		} //switch

		return null;
	} //EbusSelect.getSelect

	//---------------------------------------------------------------
	private int fetchRows (int suche_typ, EbusIndexPointer eintrag,
							int direction, int rowCount, String rowTexts[],
							int ctype, int lock) {
		EbusIndexPointer record = indexFile.get_pointer();
		
		// The caller's lock flag, `readlock` and file position are saved and the select-access
		// settings applied. Both return paths restore them and release `lockNr`.
		int lockFl = ebusMain.lock_fl;
		ebusMain.lock_fl = 0;
		indexFile.selectZugriff = true;
		int readlock = indexFile.readlock;
		indexFile.readlock = 1;
		
		if (suche_typ == 1) {
			// After the key read, one record is stepped back because the fetch loop begins with
			// `readNext` when `this.direction` is 1.
			if (this.direction == 1) {
				synchronized(ebusMain.ok_sync) {		//multi-tasking
					indexFile.read(1, 0, keyIndex, lock);
				}
				// The early return repeats the full restore and unlock done at the normal end.
				if (ebusMain.okMap_getOk1() != 0 &&
									(ebusMain.okMap_getOk1() != 1901 ||
									ctype == 20)) {
					indexFile.set_pointer(record);
					ebusMain.lock_fl = lockFl;
					indexFile.selectZugriff = false;
					indexFile.readlock = readlock;
					ebusMain.__nounlock(lockNr, 0);
					return 0;
				}
				synchronized(ebusMain.ok_sync) {		//multi-tasking
					indexFile.readPrevious(0, keyIndex);
				}
			} else {
				// The key is saved before the read and compared after it. When the comparison
				// returns 1, the code steps one record forward, since the fetch loop reads
				// backward when `this.direction` is 0.
				indexFile.key[keyIndex].keyAufbauen(0, true);
				indexFile.key[keyIndex].keySichernSelect();
				synchronized(ebusMain.ok_sync) {		//multi-tasking
					indexFile.read(1, 0, keyIndex, lock);
				}
				if (ebusMain.okMap_getOk1() == 0) {
					indexFile.key[keyIndex].keyAufbauen(0, true);
					if (indexFile.key[keyIndex].vergleichenKeysSelect() == 1) {
						synchronized(ebusMain.ok_sync) {		//multi-tasking
							indexFile.readNext(false, 0, keyIndex);
						}
					}
				}
			}
		} else {
			// With `c_protokoll` set, the position is reached by walking record by record until
			// the primary key equals `eintrag`'s and the current key has reached it, or until a
			// read fails with a code other than 1901. Otherwise the pointer is set directly.
			if (!indexFile.c_protokoll.equals("")) {
				if ((this.direction == 1 && direction == 1) ||
						(this.direction == 0 && direction == -1)) {
					while (true) {
						if (indexFile.key[0].keyVergleich(indexFile.get_pointer().primkey, 
								eintrag.primkey, eintrag.primkey.length) == 0 &&
								indexFile.key[keyIndex].keyVergleich(indexFile.get_pointer().aktkey,
								eintrag.aktkey, eintrag.aktkey.length) >= 0)
							break;
						synchronized(ebusMain.ok_sync) {		//multi-tasking
							indexFile.readNext(false, 0, keyIndex);
						}
						if (ebusMain.okMap_getOk1() != 0 &&
								ebusMain.okMap_getOk1() != 1901)
							break;
					}
				} else {
					while (true) {
						if (indexFile.key[0].keyVergleich(indexFile.get_pointer().primkey, 
								eintrag.primkey, eintrag.primkey.length) == 0 &&
								indexFile.key[keyIndex].keyVergleich(indexFile.get_pointer().aktkey,
								eintrag.aktkey, eintrag.aktkey.length) <= 0)
							break;
						synchronized(ebusMain.ok_sync) {		//multi-tasking
							indexFile.readPrevious(0, keyIndex);
						}
						if (ebusMain.okMap_getOk1() != 0 &&
								ebusMain.okMap_getOk1() != 1901)
							break;
					}
				}
			} else {
				indexFile.set_pointer(eintrag);
			}
		}
		
		boolean ok = true;
		int n = 0;
		// Each pass reads one record forward when `this.direction` and `direction` are (1,1) or
		// (0,-1), and backward otherwise. Only an error other than 1901 ends the loop.
		while (n < rowCount) {
			int macro_no = ebusMain.getOnEventMacro(93).macroNummer;
			if ((this.direction == 1 && direction == 1) ||
					(this.direction == 0 && direction == -1)) {
				synchronized(ebusMain.ok_sync) {		//multi-tasking
					indexFile.readNext(false, 0, keyIndex);
				}
				if (ebusMain.okMap_getOk1() != 0 &&
									ebusMain.okMap_getOk1() != 1901)
					break;
			} else {
				synchronized(ebusMain.ok_sync) {		//multi-tasking
					indexFile.readPrevious(0, keyIndex);
				}
				if (ebusMain.okMap_getOk1() != 0 &&
									ebusMain.okMap_getOk1() != 1901)
					break;
			}
			
			//Schlüsselpräfix prüfen
			if (keyPrefixLen > 0 &&
									ebusMain.okMap_getOk1() != 1901) {
				indexFile.key[keyIndex].keyAufbauen(0, true);
				ok = true;
				for (int k = 0; k < keyPrefixLen; k++) {
					if (keyBytes[k] != indexFile.key[keyIndex].key[k]) {
						ok = false;
						break;
					}
				}
				if (!ok)
					break;
			}
			
			//SelectLine-Makro ausführen
			ebusMain.eb_sel = 1;
			ebusMain.eb_sel_color = "";
			if (macro_no > 0 &&
									ebusMain.okMap_getOk1() != 1901) {
				EbusMacroData macroData = new EbusMacroData(ebus, 0, -1, false);
				try {
					macroResult = ebusMain.starteSubProgMacro( subProgNr, macro_no, macroData );
					if (ebus.client != null) {
						ebus.verarbeite_macroretcode(macroResult);
					}
					if (ebusMain.eb_sel == 99)
						break;
				} catch (Exception e) {
					ebusMain.exception(e);
					ebusMain.eb_sel = 0;
				}
			}
			
			//Eintrag fuer Liste nur wenn eb_sel == 1
			if (ebusMain.eb_sel == 1) {
				n++;
				int indx = 0;
				// For a full page, rows fill from the top going forward or from the bottom going
				// back. Otherwise every row shifts by one and the new record enters at the bottom
				// or the top, with its text written at index 1 of the caller's array.
				if (rowCount == this.rowCount) {
					//Standard
					if (direction == 1)
						pointers[n] = indexFile.get_pointer();
					else
						pointers[rowCount - n + 1] = indexFile.get_pointer();
				} else {
					//neue Einträge
					if (direction == 1) {
						for (int k = 1; k < this.rowCount; k++) {
							pointers[k] = pointers[k + 1];
							for (int j = 0; j < indexFile.satzlaenge; j++) 
								rowData[k][j] = rowData[k + 1][j];
						}
						pointers[this.rowCount] = indexFile.get_pointer();
						indx = this.rowCount; 
					} else {
						for (int k = this.rowCount; k > 1; k--) {
							pointers[k] = pointers[k - 1];
							for (int j = 0; j < indexFile.satzlaenge; j++)
								rowData[k][j] = rowData[k - 1][j];
						}
						pointers[1] = indexFile.get_pointer();
						indx = 1;
					}
				}
				
				if (direction == 1) {
					eintragenTabelle(rowTexts, n);
					if (rowCount == this.rowCount)
						indx = n;
				} else {
					eintragenTabelle(rowTexts, rowCount - n + 1);
					if (rowCount == this.rowCount)
						indx = rowCount - n + 1;
				}
				
				//merken
				for (int k = 0; k < indexFile.satzlaenge; k++) {
					if (ebusMain.okMap_getOk1() == 1901)
						rowData[indx][k] = 63;			//'?'
					else
						rowData[indx][k] = indexFile.datensatz.daten[k];
				}
			}
		}
		
		// With `c_protokoll` set, the file stays on the last record read.
		if (indexFile.c_protokoll.equals("")) 
			indexFile.set_pointer(record);
		ebusMain.lock_fl = lockFl;
		indexFile.selectZugriff = false;
		indexFile.readlock = readlock;
		
		if (n == 0 && ctype == 20 &&
								indexFile.c_protokoll.equals("")
								)
			indexFile.set_pointer(record);

		//unlock
		ebusMain.__nounlock(lockNr, 0);

		return n;
	} //EbusSelect.fetchRows

	//---------------------------------------------------------------
	public void readSelect (int satz_nr, boolean freigeben) {
		// A row stored as all '?' bytes reports error 1901 instead of being read.
		boolean isUninit = true;
		int i;
		
		for (i = 0; i < indexFile.satzlaenge; i++) {
			if (rowData[satz_nr][i] != 63) {	//'?'
				isUninit = false;
				break;
			}
		}
		if (isUninit) {
			synchronized(ebusMain.ok_sync) {		//multi-tasking
				ebusMain.ok1 = 1901;
				ebusMain.ok2 = 0;
				indexFile.setErrortext();
				ebusMain.okMap_put();
			}
			return;
		}
		
		EbusIndexPointer record = indexFile.get_pointer();
		// The record is rebuilt from the stored row bytes, and `read(0, 1, 0, 0)` is done from its
		// fields. The lock is released only when `freigeben` is true, and the previous file
		// position is restored.
		for (i = 0; i < indexFile.satzlaenge; i++) {
			indexFile.datensatz.daten[i] = rowData[satz_nr][i];
		}
		indexFile.holeFelder(indexFile.datensatz.daten, true);
		synchronized(ebusMain.ok_sync) {		//multi-tasking
			indexFile.read(0, 1, 0, 0);
		}
		if (freigeben)
			ebusMain.__nounlock(lockNr, 0);
		indexFile.set_pointer(record);
	} //EbusSelect.readSelect

	//---------------------------------------------------------------
	public String seledit (Object clientHandle, int numFields, int mode, int lockNr,
							int first_field) {
		int spalte = 0;
		int i;
		String tp;
		
		// Only the select that owns `lockNr` handles the edit; any other gets "".
		if (lockNr != this.lockNr)
			return "";
	
		//EditFeldnummer in feldspec_array ermitteln
		cont:
    	{
    		// `spalte` is the 1-based column whose first `fieldSpec` component equals
    		// `first_field`. When there is no such column, "" is returned.
    		for (i = 1; i <= fieldCount; i++) {
    			tp = EbusStatic.substr(fieldSpec, ";", i);
    			int feldnummer = ebusMain.__atoi(EbusStatic.substr(tp, ",", 1));
    			if (feldnummer == first_field) {
    				spalte = i;
    				break cont;
    			}
    		}
    		return "";
    	}
		
		//Variable definieren
		if (indexFile.feldtyp[first_field] == 'P')
			tp = "N";
		else
			tp = Character.toString(indexFile.feldtyp[first_field]);
		// Descriptor "type,length,decimals,1", with type P sent as N and the numbers formatted by
		// `__str`.
		String variable = tp + "," + ebusMain.__str(0, indexFile.feldlaenge[first_field]) +
				"," + ebusMain.__str(0, indexFile.feldnks[first_field]) + ",1";
		
    	int fk = ebusMain.__selaedit (2, clientHandle,
							numFields, mode, ebusMain.__str(0, spalte), variable,
							ebusMain.dezimal_punkt_str, 0, -1, 0, 0);
		// A result of 0 stores the edited value into the field, through `__dalpha` for alpha
		// fields or `__dnum` otherwise, and returns `seledit_taste`.
		if (fk == 0) {
			//OK
	 		if (indexFile.feldtyp[first_field] == 'A') 
				indexFile.feldwert[first_field] = ebusMain.__dalpha(ebusMain.seledit_wert, 
														indexFile.feldlaenge[first_field]);
			else 
				indexFile.feldwert[first_field] = ebusMain.__dnum(ebusMain.seledit_wert, 
												indexFile.feldlaenge[first_field],
												indexFile.feldnks[first_field]);
	 		return ebusMain.seledit_taste;
		}
		
		return "";
	} //EbusSelect.seledit

	//---------------------------------------------------------------
	public int start() {
		int ret, i;
		
		// The header takes one line from the window height, and `fixedRows` above 0 overrides
		// both.
		rowCount = ebusMain.selectaGetMaxZeilen (ebusMain.wy, maxLines);
		if (header.length() > 0)
			rowCount--;
		if (fixedRows > 0)
			rowCount = fixedRows;
		rowTexts = new String[rowCount + 1];
		pointers = new EbusIndexPointer[rowCount + 1];
		rowData = new byte[rowCount + 1][];
		for (i = 1; i <= rowCount; i++) {
			rowTexts[i] = "";
			rowData[i] = new byte[indexFile.satzlaenge];
		}
		// The select is registered before fetching; `selectIndex` is its position, passed to
		// `__sela`.
		ebusMain.selects.add(this);
		selectIndex = ebusMain.selects.size() - 1;
		
		int n = fetchRows (1, null, 1, rowCount, 
									rowTexts, 0, 1);
		// When no row is found, the saved record is restored, the select is unregistered and -1 is
		// returned.
		if (n < 1) {
			indexFile.holeFelder(savedRecord.daten, false);
			ebusMain.selects.removeElementAt(selectIndex);
			return -1;
		}

		int select_mode = 2;
		// `scrollMode` 0 passes mode -2 to `__sela`, and any other value passes 2.
		if (scrollMode == 0)
			select_mode = -2;

		//sela
		ret = ebusMain.__sela (
						select_mode, subProgNr, selectContext,
						fixedRows, selectFlags, selectStyle,
						ebusMain.wy, ebusMain.wx, prompt,
						ebusMain.eb_on_selectline_columns, waitResult, wrapMode,
						maxLines, EbusStatic.zipObject(ebus, rowTexts), 0,
						"", rowCount, caption, header, lineFlags,
						0, 0, hint, selectOptions, separators + selectType,
						0, prefix, selectIndex, fieldSpec, selectValues,
						indexFile.dateiname, keyIndex, 0);
		
		// When `waitResult` is 0, the call does not block and the `__sela` result is kept in
		// `handle`.
		if (waitResult == 0) {
			handle = ret;
			return ret;
		}
		try {
			synchronized(waitLock) {
				// Waits until `beenden` sets `done`. The wait is marked in the client's wait map
				// only while blocked.
				while (done == false) {
					ebus.waitMapPut("EbusSelect");
					waitLock.wait();
					ebus.waitMapPut("");
				}
			}
		} catch (Exception e) {
			ebusMain.exception(e);
		}
		// A result of 0 restores the record saved at construction.
		if (ret == 0) {
			indexFile.holeFelder(savedRecord.daten, false);
			ebusMain.displayAll = 0;
		}
		
		//satz-lesen
		if (ret > 0) {
			boolean isUninit = true;
			for (i = 0; i < indexFile.satzlaenge; i++) {
				if (rowData[ret][i] != 63) {	//'?'
					isUninit = false;
					break;
				}
			}
			if (isUninit) {
				synchronized(ebusMain.ok_sync) {		//multi-tasking
					ebusMain.ok1 = 1901;
					ebusMain.ok2 = 0;
					indexFile.setErrortext();
					ebusMain.okMap_put();
				}
				return -1;
			}
			for (i = 0; i < indexFile.satzlaenge; i++) {
				indexFile.datensatz.daten[i] = rowData[ret][i];
			}
			indexFile.holeFelder(indexFile.datensatz.daten, true);
			synchronized(ebusMain.ok_sync) {		//multi-tasking
				indexFile.read(0, 1, 0, 1);
			}
			return 1;
		}
		// A negative result from `__sela` is passed back unchanged.
		return ret;
	} //EbusSelect.start

} //class EbusSelect
