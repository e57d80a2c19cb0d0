/*
 * Fills a page-oriented report from section lines whose first character names a block ('K', 'D',
 * 'W', 'E', 'F') and from fixed-column field definitions, either as text lines or as print-job
 * commands when gdiprint_fl is 1. The caller registers field definitions with addAttribut and
 * template lines with addText, then calls start, which lays out the grid, resets totals, positions
 * an optional index file and loops one 'D' pass per record. Each pass goes through runSection,
 * which runs field macros, formats values through a mask and tracks page fill in ebusMain.eb_line,
 * calling finishPage when the footer zone is reached. When a 'D' field carries a group-change
 * flag, 'D' output is buffered in outputLines so the 'W' block can print before the record that
 * changed the group. The shared lock ebus.sync_report and ebus.report_laeuft allow only one report
 * at a time; releaseReport clears that state on every exit path of start.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Vector;

/**
 * class EbusReport.java: Hilfsfunktionen fuer Report: Ablauf-Report, in Reportdefinitionsdatei definiert
 */

public class EbusReport
{
	/**
	 * Text shown in logError next to the report name so a failing report can be identified.
	 */
	private String			reportId;
	private int			kind;
	private	Ebus				ebus;
	private	EbusMain			ebusMain;
	private	String				reportName;
	private	String				printParam = "";
	private	EbusIndexFile			indexFile = null;
	/**
	 * keyIndex picks the key of indexFile; keyMode 1 makes start walk the file with readPrevious
	 * instead of readNext.
	 */
	private	int				keyIndex = 0, keyMode = 0;
	private	int				kLines = 0;
	/**
	 * Counts of 'D', 'E' and 'W' lines, filled by start and used to test whether a whole block
	 * still fits before the footer.
	 */
	public	int				daten_zeilen = 0;
	public	int				ende_zeilen = 0, grpw_zeilen = 0;
	/**
	 * Number of 'F' lines; eb_rep_lg - footerLines is the last line body output may reach before
	 * finishPage is needed.
	 */
	private	int				footerLines = 0;
	/**
	 * Set by a 'D' pass when a flagged field's trimmed value differs from the previous record;
	 * start then prints the 'W' block.
	 */
	private	boolean				changed = false;
	/**
	 * Blank lines to emit after a group change, taken from positions 36-38 of the changed field's
	 * definition; 99 forces a new page instead.
	 */
	private	int				skipLines = 0;
	private Object				owner;
	/**
	 * Section currently run by runSection; newPage and repline read it to decide between buffering
	 * and direct output.
	 */
	private	char				sectionType = ' ';
	/**
	 * Indexed like fieldDefs: totals holds running aggregates, savedTotals the values before the
	 * current 'D' pass, and tempTotals the values after it while 'W' prints.
	 */
	private double []			totals = null, savedTotals = null,
				tempTotals = null;
	/**
	 * Last trimmed value of each group-change field, indexed like fieldDefs; allocated only when
	 * collecting is switched on.
	 */
	private	String [] 			previousValues = null;
	/**
	 * fieldDefs, fieldNames, indexFiles and fieldIndices are parallel lists filled together by
	 * addAttribut. outputLines buffers a 'D' block in collecting mode, and printCommands holds
	 * Strings and EbusReportData for the current line.
	 */
	private	Vector				lines = new Vector(10, 10),
				fieldDefs = new Vector(10, 10),
				fieldNames = new Vector(10, 10),
				indexFiles = new Vector(10, 10),
				fieldIndices = new Vector(10, 10),
				outputLines = new Vector (100, 100),
				printCommands = new Vector (100, 100);
	/**
	 * collecting is set by start when any 'D' field has the group-change flag; firstPass stays
	 * true until a 'D' pass returns nonzero, so the first record only seeds previousValues.
	 */
	private boolean				collecting = false,
				firstPass = false;
	private	String []			reportLines = null;
	private	int				lastBlockCount = 0;

	/**
	 * owner must be an EbusMain or an EbusProg; any other type fails on the cast, because
	 * variables and macros are always reached through one of the two.
	 */
	public EbusReport(String reportId, Object owner, Ebus ebus, EbusMain ebusMain,
		int kind, String reportName)
	{
		this.reportId = reportId;
		this.owner = owner;
		this.ebus = ebus;
		this.ebusMain = ebusMain;
		this.kind = kind;
		this.reportName = reportName;

		// reportLines is the owner's string array -2, searched by addAttribut to map 'H' field
		// names to variable numbers.
		if (this.owner instanceof EbusMain)
		{
			reportLines = ((EbusMain)this.owner).getStringArray(-2, 0);
		}
		else
		{
			reportLines = ((EbusProg)this.owner).getStringArray(-2, 0);
		}
	}

	/**
	 * Position 11 of the definition holds the field kind. Every call adds exactly one entry to
	 * each of the four parallel lists, a null file and index 0 when nothing is resolved, so list
	 * positions stay aligned with fieldDefs.
	 */
	public void addAttribut(String definition, String name)
	{
		fieldDefs.add(definition);
		fieldNames.add(name);

		EbusIndexFile file = null;
		int index = 0;

		// For kind 'D' the name has the form file.field; a name without a dot, or one starting
		// with it, never resolves and is reported below.
		if (definition.charAt(11) == 'D')
		{
			int idx = name.indexOf('.');
			if (idx > 0)
			{
				String ind = name.substring(0, idx);
				String feldname = name.substring(idx + 1);

				// only the first index file with a matching name is searched
				for (int ii = 0; ii < ebusMain.indexFiles.size(); ii++)
				{
					EbusIndexFile inf = (EbusIndexFile)ebusMain.indexFiles.elementAt(ii);
					if (!ind.equals(inf.dateiname)) continue;
					// Index-file fields are numbered from 1 to feldanzahl; the loop does not stop
					// at a hit, so if a name appears twice the later field number is kept.
					for (int nn = 1; nn <= inf.feldanzahl; nn++)
					{
						if (feldname.equals(inf.feldname[nn]))
						{
							file = inf;
							index = nn;
						}
					}
					break;
				}
			}

			// The missing field is reported once here; runSection later prints an empty value for
			// it because its file entry stays null.
			if (file == null)
			{
				ebus.__sysmes(ebus.getString("Indexdateifeld nicht vorhanden") + ": " + name);
			}
		}

		// For kind 'H' a subscript such as "(2,3)" is stripped, and the base name is looked up as
		// the first ';'-field of reportLines, starting at entry 1; the matching position becomes
		// the variable number passed to getVar.
		if ((definition.charAt(11) == 'H'))
		{
			int idx = name.indexOf('(');
			String headerName = name;
			if (idx > 0) headerName = name.substring(0, idx);

			for (int ii = 1; ii < reportLines.length; ii++)
			{
				if (EbusStatic.substr(reportLines[ii], ";", 1).equals(headerName))
				{
					index = ii;
					break;
				}
			}
		}

		indexFiles.add(file);
		fieldIndices.add(new Integer(index));
	}

	/**
	 * Character 12 in a template line is replaced by character 6 before storing, so the stored
	 * line contains no code 12 and character 6 is later translated by mapControlChars like the
	 * other control codes.
	 */
	public void addText(String text)
	{
		for (int ii = 0; ii < text.length(); ii++)
		{
			// Replacing one character keeps the length unchanged, so the loop index stays valid
			// while text is rebuilt.
			if (text.charAt(ii) != 12) continue;
			text = text.substring(0, ii) + Character.toString((char)6) +
				text.substring(ii + 1);
		}

		lines.add(text);
	}

	/**
	 * Every character below 32 is swapped for the value in the table; codes not listed, such as 10
	 * or 12, keep their own value but are still written back unchanged.
	 */
	private String mapControlChars(String text)
	{
		for (int ii = 0; ii < text.length(); ii++)
		{
			if (text.charAt(ii) < 32)
			{
				int chr = text.charAt(ii);
				switch (chr)
				{
					case 6: chr = 191; break;
					case 7: chr = 179; break;
					case 8: chr = 196; break;
					case 9: chr = 218; break;
					case 11: chr = 192; break;
					case 14: chr = 217; break;
					case 15: chr = 195; break;
					case 16: chr = 180; break;
					case 17: chr = 194; break;
					case 18: chr = 193; break;
					case 19: chr = 197; break;
					case 20: chr = 186; break;
					case 21: chr = 205; break;
					case 22: chr = 201; break;
					case 23: chr = 200; break;
					case 24: chr = 187; break;
					case 25: chr = 188; break;
					case 27: chr = 185; break;
					case 28: chr = 203; break;
					case 29: chr = 202; break;
					case 30: chr = 204; break;
					case 31: chr = 206; break;
				}

				text = text.substring(0, ii) +
					Character.toString((char)chr) +
					text.substring(ii + 1);
			}
		}
		return text;
	}

	/**
	 * Runs every template line whose first character equals abschnitt, filling its fields. Returns
	 * 1 when the section completed, 0 when a macro ended it early with rep_flag 2, and -1 when the
	 * report must stop (rep_flag 99, a released report, or a failing page break).
	 */
	private int runSection(char abschnitt)
	{
		int kk, ia2;
		String zeile, puffer, puffer2;
		boolean tryAgain;

		int pageInit = 0;
		sectionType = abschnitt;

		// Each 'D' pass starts with an empty buffer, so outputLines holds exactly one record's
		// block when start replays it.
		if (collecting && abschnitt == 'D')
		{
			outputLines.removeAllElements();
		}

		for (int an = 0; an < lines.size(); an++)
		{
			tryAgain = true;

			// If akt_report has been cleared, as releaseReport does, the pass stops with -1 and
			// start ends the report.
			if (abschnitt == 'D')
			{
				synchronized(ebus.sync_report)
				{
					if (ebusMain.akt_report == null) return -1;
				}
			}

			zeilenLoop:
			while (tryAgain)
			{
				tryAgain = false;
				zeile = (String)lines.elementAt(an);

				// Lines of other sections are skipped; this leaves the retry loop and the for loop
				// moves to the next line.
				if (zeile.charAt(0) != abschnitt) break;

				int defanz = 0;
				boolean druckzeile = true;

				lastBlockCount = outputLines.size();
				puffer = (String)lines.elementAt(an);
				// Characters 1-2 of a template line give its line number; fields join a line when
				// their definition starts with the same number and holds the same section letter
				// at position 17.
				int zeilenr = ebus.__atoi(puffer.substring(1, 3));
				zeile = puffer.substring(3);

				// In text mode the template itself is converted here; later output resets conv_fl
				// to 1 so the line is not converted a second time.
				if (ebusMain.ebusPrintJob.gdiprint_fl == 0)
				{
					zeile = mapControlChars(zeile);
					if (ebusMain.conv_fl == 0) zeile = EbusStatic.convertString(ebusMain, zeile);
				}


				// Commands are collected per line and emitted only after all of its fields, so a
				// line suppressed by a macro leaves no partial output.
				printCommands.removeAllElements();
				feldLoop:
				for (int ia = 0; ia < fieldDefs.size(); ia++)
				{	
					puffer = (String)fieldDefs.elementAt(ia);
					if (puffer.charAt(17) != abschnitt ||
						ebus.__atoi(puffer.substring(0,2)) != zeilenr)
					{
						continue;
					}
					++defanz;
					kk = ebus.__atoi(puffer.substring(29,32));
					ebusMain.rep_flag = 0;


					// Positions 29-32 name a macro run before the field is placed; the macro sees
					// the field column and length through e_repcolumn and e_repfieldlen and
					// answers through rep_flag and rep_repeat.
					if (kk != 0)
					{
						ebusMain.e_repcolumn = ebus.__atoi(puffer.substring(18,21));
						ebusMain.e_repfieldlen = ebus.__atoi(puffer.substring(4,7));
						ebusMain.rep_repeat = 0;

						EbusMacroData macroData = new EbusMacroData(ebus, 0, -1, false);
						EbusMacroRetcode retcode = null;
						try
						{
						    if (owner instanceof EbusMain)
						    {
							retcode = ((EbusMain)owner).starteMacro(kk, macroData);
						    }
						    else
						    {
							retcode = ((EbusProg)owner).starteMacro(kk, macroData);
						    }
						}
						catch (Exception mae)
						{
							ebus.exception(mae);
							ebus.setErrorText(mae);
							ebus.__sysmes("Fehler beim Macroausführung" + " : " + ebus.e_errortext);
						}

						if (ebus.client != null)
						{
							ebus.verarbeite_macroretcode(retcode);
						}
	
						// Repeating a line is honoured in every section except 'K' and 'F'.
						if (abschnitt != 'K' && abschnitt != 'F')
						{
							if (ebusMain.rep_repeat == 1) tryAgain = true;
						}

						// rep_flag 1 drops the line (in 'F' an empty line keeps the page count) or
						// reruns it when repeat was asked; 3 drops only this field; 2 ends the
						// section with 0; 99 aborts with -1. Sections 'F' fill to eb_rep_lg on 2
						// and 99.
						switch (ebusMain.rep_flag)
						{
							case 1:
								if (abschnitt == 'F') emptyLine();
								if (tryAgain) continue zeilenLoop;
								druckzeile = false;
								ebusMain.rep_flag = 0;
								break feldLoop;
							// A continue inside this switch moves feldLoop to the next field, so
							// the field is not placed on the line.
							case 3: continue;
							case 2:
								if (abschnitt == 'F')
								{
									while (ebusMain.eb_line < ebusMain.eb_rep_lg)
									{
										emptyLine();
									}
								}
								ebusMain.rep_flag = 0;
								return 0;
							case 99:
								if (abschnitt == 'F')
								{
									while (ebusMain.eb_line < ebusMain.eb_rep_lg)
									{
										emptyLine();
									}
								}
								return -1;
						}
					}

					// Before the first field of a 'D' block the whole block must fit: with eb_line
					// 55, daten_zeilen 4, eb_rep_lg 60 and footerLines 2, 59 > 58 starts a new
					// page first. Collected blocks are checked when start replays them instead.
					if (abschnitt == 'D' && collecting == false && pageInit == 0)
					{
							pageInit = 1;
							if (ebusMain.eb_line + daten_zeilen > ebusMain.eb_rep_lg - footerLines)
							{
								if (finishPage() == -1) return -1;
							}
					}
	
					// 'E' lines are checked one by one, so an end block may be split across pages.
					if (abschnitt == 'E' && ebusMain.eb_line >= ebusMain.eb_rep_lg - footerLines)
					{
						if (finishPage() == -1) return -1;
					}

					// Positions 18-20 give the 1-based column, 4-6 the output length and 7-8 the
					// number of decimals; the mask starts at position 38.
					int rpal = ebus.__atoi(puffer.substring(18,21));
					int rpfl = ebus.__atoi(puffer.substring(4,7));
					int rpfl_nk = ebus.__atoi(puffer.substring(7,9));
					int ix;
					String inhalt = "";
					String symbolFull = puffer.substring(38);
					String symbol = "";
					String symbole = "";
					boolean fuellen = true;

					// Kind 'O' fields take page, line, date or time values kept by ebusMain; an
					// unknown name leaves the content empty.
					if (puffer.charAt(11) == 'O')
					{
						if ("PAGE".equals(fieldNames.elementAt(ia)))
						{
							inhalt = "" + ebusMain.eb_page;
						}

						if ("LINES".equals(fieldNames.elementAt(ia)))
						{
							inhalt = "" + ebusMain.eb_line;
						}

						if ("DATE$".equals(fieldNames.elementAt(ia)))
						{
							inhalt = ebusMain.date1;
						}

						if ("DATEG$".equals(fieldNames.elementAt(ia)))
						{
							inhalt = ebusMain.date2;
						}

						if ("DATEG8$".equals(fieldNames.elementAt(ia)))
						{
							inhalt = ebusMain.dateg8;
						}

						if ("TIME$".equals(fieldNames.elementAt(ia)))
						{
							inhalt = ebusMain.__time();
						}
					}
					else
					{
						// Every other kind except 'H' and 'D' prints a running aggregate from
						// totals.
						if ((puffer.charAt(11) != 'H') && (puffer.charAt(11) != 'D'))
						{
							double wert = totals[ia];
							char typ = ((String)fieldDefs.elementAt(ia)).charAt(11);
							// The max and min start values are printed as 0 when no value was ever
							// added.
							if (typ == 'X' && wert == -Double.MAX_VALUE) wert = 0.0;
							if (typ == 'I' && wert == Double.MAX_VALUE) wert = 0.0;
							// A 'Z' total is reset to 0 after being read, so each print shows only
							// the values added since the previous print.
							if (typ == 'Z') totals[ia] = 0.0;
							inhalt = ebusMain.__dtoa(rpfl, rpfl_nk, wert);
						}
						else
						{
							ix = ((Integer)fieldIndices.elementAt(ia)).intValue();
							if (puffer.charAt(11) == 'D')
							{
								EbusIndexFile inf = (EbusIndexFile)indexFiles.elementAt(ia);

								if (inf == null)
								{
									inhalt = "";	// Feld nicht in der Indexdatei (beim Aufbau gemeldet)
								}
								else if (inf.feldtyp[ix] == 'A')
								{
									inhalt = inf.feldwert[ix];
								}
								else
								{
									// BigDecimal.toPlainString keeps numeric index fields out of
									// exponent notation: 1.0E7 prints as 10000000.
									inhalt = java.math.BigDecimal.valueOf(inf.value(ix)).toPlainString();
								}
							}
							else
							{
								Object feld;

								feld = null;
								try
								{
									if (owner instanceof EbusMain)
									{
										feld = ((EbusMain)owner).getVar(ix);
									}
									else
									{
										feld = ((EbusProg)owner).getVar(ix);
									}
								}
								catch (Exception evg)
								{
									ebus.exception(evg);
									ebus.setErrorText(evg);
									ebus.__sysmes(ebus.e_errortext);
									inhalt = "";
								}

								// A subscripted name such as V(3,2) gives its first index after
								// '(' and each further index after the next comma; the array's
								// runtime type decides how many indexes are read, up to six.
								ix = ((String)fieldNames.elementAt(ia)).indexOf('(');
								if (ix > 0)
								{
									int ix1 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ix + 1));
									if (feld instanceof double [])
									{
										inhalt = new Double(((double [])feld)[ix1]).toString();
									}
									else if (feld instanceof String [])
									{
										inhalt = ((String [])feld)[ix1];
									}
									else if (feld instanceof double [][])
									{
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ix + 1);
										int ix2 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										inhalt = new Double(((double [][])feld)[ix1][ix2]).toString();
									}
									else if (feld instanceof double [][][])
									{
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ix + 1);
										int ix2 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix3 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										inhalt = new Double(((double [][][])feld)[ix1][ix2][ix3]).toString();
									}
									else if (feld instanceof double [][][][])
									{
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ix + 1);
										int ix2 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix3 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix4 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										inhalt = new Double(((double [][][][])feld)[ix1][ix2][ix3][ix4]).toString();
									}
									else if (feld instanceof double [][][][][])
									{
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ix + 1);
										int ix2 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix3 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix4 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix5 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										inhalt = new Double(((double [][][][][])feld)[ix1][ix2][ix3][ix4][ix5]).toString();
									}
									else if (feld instanceof double [][][][][][])
									{
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ix + 1);
										int ix2 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix3 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix4 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix5 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix6 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										inhalt = new Double(((double [][][][][][])feld)[ix1][ix2][ix3][ix4][ix5][ix6]).toString();
									}
									else if (feld instanceof String [][])
									{
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ix + 1);
										int ix2 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										inhalt = ((String [][])feld)[ix1][ix2];
									}
									else if (feld instanceof String [][][])
									{
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ix + 1);
										int ix2 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix3 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										inhalt = ((String [][][])feld)[ix1][ix2][ix3];
									}
									else if (feld instanceof String [][][][])
									{
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ix + 1);
										int ix2 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix3 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix4 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										inhalt = ((String [][][][])feld)[ix1][ix2][ix3][ix4];
									}
									else if (feld instanceof String [][][][][])
									{

										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ix + 1);
										int ix2 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix3 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix4 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix5 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										inhalt = ((String [][][][][])feld)[ix1][ix2][ix3][ix4][ix5];
									}
									else if (feld instanceof String [][][][][][])
									{

										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ix + 1);
										int ix2 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix3 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix4 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix5 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										ia2 = ((String)fieldNames.elementAt(ia)).indexOf(',', ia2 + 1);
										int ix6 = ebus.__atoi(((String)fieldNames.elementAt(ia)).substring(ia2 + 1));
										inhalt = ((String [][][][][][])feld)[ix1][ix2][ix3][ix4][ix5][ix6];
									}
								}
								else
								{
									// Unsubscripted variables are either a Double shown with
									// Double.toString or a String taken as is; a null variable
									// leaves the content empty.
									if (feld instanceof Double)
									{
										inhalt = ((Double)feld).toString();
									}
									else if (feld != null)
									{
										inhalt = (String)feld;
									}
								}
							}

							double dd;
							// Position 35 selects the format: 'A' keeps the text, 'D' turns the
							// number into a date of rpfl - 5 characters, and anything else is
							// reformatted with rpfl length and rpfl_nk decimals.
							if (puffer.charAt(35) != 'A')
							{
								dd = ebus.__atod(inhalt);
								if (puffer.charAt(35) == 'D')
								{
									inhalt = ebus.__strdate((int)dd, rpfl - 5);
								}
								else
								{
									inhalt = ebusMain.__dtoa(rpfl, rpfl_nk, dd);
								}

								// Each other field with the same name accumulates this value by
								// its kind: 'X' keeps the maximum, 'I' the minimum, 'S' and 'Z'
								// add and round to rpfl_nk decimals, and 'A' counts occurrences.
								for (int ii = 0; ii < fieldNames.size(); ii++)
								{
									if (ii == ia) continue;
									if (fieldNames.elementAt(ia).equals(fieldNames.elementAt(ii)))
									{
										switch (((String)fieldDefs.elementAt(ii)).charAt(11))
										{
											case 'X':
												if (dd > totals[ii]) totals[ii] = dd;
												break;
											case 'I':
												if (dd < totals[ii]) totals[ii] = dd;
												break;
											case 'S':
											case 'Z':
												totals[ii] += dd;
												totals[ii] = ebusMain.__ebround(-rpfl_nk, totals[ii]);
												break;
											case 'A':
												totals[ii] += 1;
												break;
										}
									}
								}
							}

							// Only 'D' fields with position 12 'J' take part in group-change
							// detection; values are compared after EbusStatic.__loeblank.
							if (collecting && abschnitt == 'D' && puffer.charAt(12) == 'J')
							{
								String vergleich = EbusStatic.__loeblank(inhalt);

								// The first record only records the value, so no group break is
								// raised before any group has been printed.
								if (firstPass)
								{
									previousValues[ia] = vergleich;
								}
								else if (!vergleich.equals(previousValues[ia]))
								{
									changed = true;
									skipLines = ebus.__atoi(puffer.substring(36,38));
									previousValues[ia] = vergleich;
								}
							}
						}
					}

					// Text after the first blank in the mask is extra print data used only in
					// print-job mode; for 'N' format the mask's '.' and ',' are first replaced by
					// the configured decimal and thousands characters.
					String extraData = "";
					if (puffer.charAt(35) == 'N')
					{
						StringBuffer szs = new StringBuffer(symbolFull);
						int ps = szs.length();
						for (int ii = 0; ii < ps; ii++)
						{
							if (szs.charAt(ii) == '.')
							{
								szs.setCharAt(ii, ebus.dezimal_punkt);
							}
							else
							{
								if (szs.charAt(ii) == ',')
								{
									szs.setCharAt(ii, ebus.tausender_punkt);
								}
							}
						}

						symbolFull = szs.toString();
					}

					if ((ia2 = symbolFull.indexOf(' ')) >= 0)
					{
						extraData = symbolFull.substring(ia2 + 1);
						symbolFull = symbolFull.substring(0, ia2);
					}

					symbol = symbolFull;

					// For 'D' format the content is used without the mask; every other format is
					// padded to rpfl, with trailing blanks for 'A' and leading zeros otherwise.
					if (puffer.charAt(35) == 'D')
					{
						ebus.datumLocale(1, ebus.__atoi(inhalt), rpfl);
						symbole = inhalt;
					}
					else
					{
						while (inhalt.length() < rpfl)
						{
							if (puffer.charAt(35) == 'A')
							{
								inhalt += " ";
							}
							else
							{
								inhalt = "0" + inhalt;
							}
						}

						ia2 = 0;
						fuellen = true;
						// Only numeric formats suppress leading zeros. For 'N' the content is cut
						// to its last characters so it matches the count of '$' and '#'
						// placeholders in the mask.
						if (puffer.charAt(35) == 'A')
						{
							fuellen = false;
						}
						else
						{
							if (puffer.charAt(35) == 'N')
							{
								int ekl = 0;
								for (int ii = 0; ii < symbol.length(); ii++)
								{
									if (symbol.charAt(ii) == '$' ||
									symbol.charAt(ii) == '#')
									{
										ekl++;
									}
								}

								if (inhalt.length() > ekl)
								{
									inhalt = inhalt.substring(inhalt.length() - ekl);
								}
							}
						}

						// nurNullen marks an all-zero value, which lets '$' positions blank out
						// even inside the decimals when the mask has no '#'.
						boolean nurNullen = false;
						if (fuellen)
						{
							nurNullen = true;
							for (int ii = 0; ii < inhalt.length(); ii++)
							{
								if (inhalt.charAt(ii) != '0')
								{
									nurNullen = false;
									break;
								}
							}
						}

						// Each '&', '#' or '$' takes the next content character; other mask
						// characters are blanks while leading zeros are still suppressed and
						// copied once a digit was placed. With mask "$$$#", no decimals and
						// content "0042", the result is "  42".
						for (int ii = 0; ii < symbol.length(); ii++)
						{
							if (symbol.charAt(ii) == '&' ||
								symbol.charAt(ii) == '#' ||
								symbol.charAt(ii) == '$')
							{
								// A '$' turns a leading '0' into a blank only in the integer part,
								// or anywhere when there are no decimals or the value is all
								// zeros.
								if (symbol.charAt(ii) == '$' &&
									fuellen &&
									inhalt.charAt(ia2) == 48 &&
									(ia2 < inhalt.length()-1 - rpfl_nk || rpfl_nk == 0 ||
										nurNullen &&
										(symbol.indexOf('#') < 0)
									) &&
									ii < symbol.length())
								{
									symbole += " ";
								}
								else
								{
									if (Character.isDigit(inhalt.charAt(ia2)))
									{
										fuellen = false;
									}
									symbole += inhalt.substring(ia2, ia2 + 1);
								}
								++ia2;
							}
							else
							{
								if (fuellen)
								{
									symbole += " ";
								}
								else
								{
									symbole += Character.toString(symbol.charAt(ii));
								}
							}
						}

						// A leading minus is moved right, next to the first non-blank: "-  42"
						// becomes "  -42".
						if (puffer.charAt(35) == 'N')
						{
							if (symbole.charAt(0) == '-')
							{
								ia2 = 0;
								for (int ii = 1; ii < symbole.length()-1; ii++)
								{
									if (symbole.charAt(ii) != ' ') break;
									ia2 = ii;
								}
								if (ia2 > 0)
								{
									char [] zz = symbole.toCharArray();
									zz[0] = ' ';
									zz[ia2] = '-';
									symbole = new String(zz);
								}
							}
						}

						// Alphas sind Rohdaten!
						if (ebusMain.ebusPrintJob.gdiprint_fl == 1)
						{
							if (puffer.charAt(35) == 'A')
							{
								if (ia2 < inhalt.length() - 1)
								{
									symbole += inhalt.substring(ia2);
								}
							}
						}
					}

					// Print-job mode sends each field as its own positioned command, while text
					// mode splices the formatted value into the template line.
					if (ebusMain.ebusPrintJob.gdiprint_fl == 1)
					{
						int ra, rmax;
						double rdfl;
						String ra_txt, j_fl, s_fl, k_fl;
						ra_txt = ""; j_fl = ""; s_fl = ""; k_fl = "";
						rmax = 0; rdfl = 0; ra = 0;

						// Flags at positions 32, 33 and 34 add 1, 2 and 4 to a style code passed
						// on in the "Z" command.
						int csts = 0;
						if (puffer.charAt(32) == 'J')
						{
							csts = 1;
						}

						if (puffer.charAt(33) == 'J')
						{
							csts = csts + 2;
						}

						if (puffer.charAt(34) == 'J')
						{
							csts = csts + 4;
						}

						String cfs = "";

						if (csts != 0 || !extraData.equals(""))
						{
							if (!extraData.equals("")) // Extra-Data
							{
								while (extraData.length() < 11)
								{
									extraData += " ";
								}

								// Extra data is padded to 11 characters: 4 digits divided by 20
								// and rounded, 4 digits divided by 20.0, three J flags for right
								// alignment, centring and justification, then free text.
								rmax = ebus.__atoi(extraData.substring(0,4));
								rdfl = ebus.__atoi(extraData.substring(4,8))/20.0;
								j_fl = extraData.substring(8,9);
								s_fl = extraData.substring(9,10);
								k_fl = extraData.substring(10,11);
								ra_txt = EbusStatic.__loeblank(extraData.substring(11));

								rmax = Math.round(rmax / 20.0f);
							}

							if (rmax != 0 || rdfl != 0 || csts != 0 ||
								!ra_txt.equals(""))
							{
								cfs = rmax + ";" + rdfl + ";" + csts + ";" + ra_txt;
							}
						}

						if (puffer.charAt(35) == 'A')
						{
							if (ebusMain.conv_fl == 0)
							{
								symbole = EbusStatic.convertString(ebusMain, symbole);
							}
							symbole = EbusStatic.__noblank(1, symbole);
						} // Adata nur fuer Druckausgabe

						if (puffer.charAt(35) == 'N') j_fl = "J";

						// Buffered commands carry prefix 0 for control and 1 for text, and the
						// cursor line holds the template index an, which start replaces with the
						// real line when replaying.
						if (collecting && abschnitt == 'D') // Satz durchkopieren
						{
							if (!cfs.equals(""))
							{
								printCommands.add("0;Z;" + cfs + ";" +
									ebus.eb_propfont_stretch);
							}

							if (j_fl.equals("J"))
							{
								printCommands.add("0;M;1");
							}

							// Right-aligned output, always used for 'N', places the cursor on the
							// field's last column and is bracketed by "M;1" and "M;0".
							if (j_fl.equals("J"))
							{
								printCommands.add("0;c;" + an +
									";" + (rpal + symbol.length()-1));
							}
							else
							{
								printCommands.add("0;c;" + an +
									";" + rpal);
							}

							// 'j' asks for justified and 's' for centred text; the number after it
							// is the mask length, the width the print job may use.
							if (k_fl.equals("J"))
							{
								printCommands.add("1;j;" + symbol.length() + ";" +
									symbole);
							}
							else if (s_fl.equals("J"))
							{
								printCommands.add("1;s;" + symbol.length() + ";" +
									symbole);
							}
							else
							{
								printCommands.add("1;S;" + symbol.length() + ";" +
									symbole);
							}

							if (!cfs.equals(""))
							{
								printCommands.add("0;z;" +
									ebus.eb_propfont_stretch);
							}

							if (j_fl.equals("J"))
							{
								printCommands.add("0;M;0");
							}
						}
						else
						{
							// Direct output uses eb_line + 1 as the cursor line, since eb_line
							// counts lines already finished on the page.
							if (!cfs.equals(""))
							{
								printCommands.add("Z;" + cfs + ";" + ebus.eb_propfont_stretch);
							}

							if (j_fl.equals("J"))
							{
								printCommands.add("M;1");
							}

							if (j_fl.equals("J"))
							{
								printCommands.add("c;" + (ebusMain.eb_line + 1) +
									";" + (rpal + symbol.length()-1));
							}
							else
							{
								printCommands.add("c;" + (ebusMain.eb_line + 1) +
									";" + rpal);
							}
							int konv_save = ebusMain.conv_fl;
							ebusMain.conv_fl = 1;

							if (k_fl.equals("J"))
							{
								printCommands.add(new EbusReportData(symbole, symbol.length(), false, true));
							}
							else if (s_fl.equals("J"))
							{
								printCommands.add(new EbusReportData(symbole, symbol.length(), true, false));
							}
							else
							{
								printCommands.add(new EbusReportData(symbole, symbol.length(), false, false));
							}

							ebusMain.conv_fl = konv_save;

							if (!cfs.equals(""))
							{
								printCommands.add("z;" + ebus.eb_propfont_stretch);
							}

							if (j_fl.equals("J"))
							{
								printCommands.add("M;0");
							}
						}
					}
					else
					{
						if (ebusMain.conv_fl == 0)
						{
							if (puffer.charAt(35) == 'A')
							{
								symbole = EbusStatic.convertString(ebusMain, symbole);

								if (symbole.length() > symbol.length())
								{
									symbole = symbole.substring(0, symbol.length());
								}
							}
						}

						// The template is padded so a field placed past its end can still be
						// spliced at the 1-based column rpal.
						while (zeile.length() < rpal + symbol.length())
						{
							zeile += " ";
						}

						zeile = zeile.substring(0, rpal-1) + symbole + zeile.substring(rpal-1 + symbol.length());
					}
				}

				// A line dropped by a macro is neither output nor counted.
				if (!druckzeile)
				{
					break;
				}

				if (ebusMain.ebusPrintJob.gdiprint_fl == 0) // Satz ausgeben.
				{
					if (collecting && abschnitt == 'D')
					{
						outputLines.add(zeile);
					}
					else
					{
						// conv_fl is held at 1 only for this call and restored afterwards.
						kk = ebusMain.conv_fl;
						ebusMain.conv_fl = 1;
						ebusMain.ebusFile.outputAlpha(0, owner, -2, "", 0, zeile, " ", ebusMain, -1);
						ebusMain.conv_fl = kk;
					}
				}

				// In print-job mode the template's fixed text is sent after the field commands,
				// split into pieces placed by column.
				if (ebusMain.ebusPrintJob.gdiprint_fl == 1) // Satz ausgeben.
				{
					if (collecting && abschnitt == 'D')
					{
						for (kk = 0; kk < printCommands.size(); kk++)
						{
							puffer = (String)printCommands.elementAt(kk);
							outputLines.add(puffer);
						}
					}
					else
					{
						for (kk = 0; kk < printCommands.size(); kk++)
						{
							if (printCommands.elementAt(kk) instanceof EbusReportData)
							{
								EbusReportData reportData = (EbusReportData)printCommands.elementAt(kk);

								ebusMain.ebusPrintJob.out(reportData.text,
									reportData.maxlen,
									reportData.zentriert,
									reportData.blocksatz);
							}
							else
							{
								puffer = (String)printCommands.elementAt(kk);
								ebusMain.ebusPrintJob.add(0, puffer);
							}
						}
					}

					// Spezialcharacter ausgeben.
					puffer = ""; puffer2 = ""; kk = 0;
					// Each run of control characters is sent on its own at its 1-based column and
					// replaced by character 0, which the split below treats as a break.
					for (int ii = 0; ii < zeile.length(); ii++)
					{
						if (zeile.charAt(ii) < 32)
						{
							kk = ii + 1;
							puffer2 = "";
							while (ii < zeile.length() &&
								zeile.charAt(ii) < 32)
							{
								puffer2 += zeile.substring(ii, ii+1);
								zeile = zeile.substring(0, ii) +
									Character.toString((char)0) +
									zeile.substring(ii + 1);
								++ii;
							}

							if (collecting && abschnitt == 'D')
							{
								outputLines.add("0;c;" + an + ";" + kk);
								outputLines.add("1;S;0;" + puffer2);
							}
							else
							{
								ebusMain.ebusPrintJob.add(0, "c;" + (ebusMain.eb_line + 1) + ";" + kk);
								ebusMain.ebusPrintJob.out(puffer2,
									0.0, false, false);
							}
						}
					}
	
					int pos = 1;
					int postest;

					// A run of eb_repformat blanks (at least one) separates pieces; with
					// eb_repformat 2 the text "AB  CD" is sent as "AB" at column 1 and "CD" at
					// column 5.
					String tabzeichen = " ";
					while (tabzeichen.length() < ebusMain.eb_repformat)
					{
						tabzeichen += " ";
					}

					// Tabs ausgeben.
					while (!zeile.equals(""))
					{
						// fuehrende Blanks überspringen
						ia2 = 0;
						while (ia2 < zeile.length())
						{
							if ((zeile.charAt(ia2) == ' ') || (zeile.charAt(ia2) == (char)0))
							{
								ia2++;
							}
							else
							{
								break;
							}
						}

						if (ia2 > 0)
						{
							zeile = zeile.substring(ia2);
							pos = pos + ia2;
						}

						if (zeile.length() == 0) break;

						// Bei 'bbbb' trennen
						ia2 = zeile.indexOf(tabzeichen);
						// A character 0 earlier than the blank run ends the piece there instead.
						postest = zeile.indexOf(0);

						if (ia2 < 0 || postest >= 0 && postest < ia2)
						{
							ia2 = postest;
						}

						// Without any separator the rest of the line forms the last piece.
						if (ia2 > 0)
						{
							puffer = zeile.substring(0, ia2);
							zeile = zeile.substring(ia2);
						}
						else
						{
							puffer = zeile;
							zeile = "";
						}

						if (collecting && abschnitt == 'D')
						{
							outputLines.add("0;c;" + an + ";" + pos);
							outputLines.add("1;S;0;" + puffer);
						}
						else
						{
							ebusMain.ebusPrintJob.add(0, "c;" + (ebusMain.eb_line + 1) + ";" + pos);
							ebusMain.ebusPrintJob.out(puffer, 0.0, false, false);
						}
						pos = pos + ia2;
					}
				}

				// Repeats the block-fit check for 'D' lines that had no fields, since only the
				// field loop above could have done it.
				if (abschnitt == 'D' && collecting == false && pageInit == 0)
				{
						pageInit = 1;
						if (ebusMain.eb_line + daten_zeilen > ebusMain.eb_rep_lg - footerLines)
						{
							if (finishPage() == -1) return -1;
						}
				}

				// A page is finished only when the line reached the footer zone and the section is
				// not 'K' or 'F', which are written while a page change is already in progress.
				if (ebusMain.eb_line < ebusMain.eb_rep_lg - footerLines)
				{
				}
				else if (abschnitt == 'K' || abschnitt == 'F')
				{
				}
				else
				{
					if (finishPage() == -1)
					{
						return -1;
					}
				}

				// Collected 'D' lines are counted when start replays them, not while they are
				// buffered.
				if (!collecting || abschnitt != 'D')
				{
					++ebusMain.eb_line;
				}

				// "\r" marks the end of one buffered print-job line, so the replay knows when to
				// advance eb_line.
				if (collecting && abschnitt == 'D' && ebusMain.ebusPrintJob.gdiprint_fl == 1)
				{
					outputLines.add("\r");
				}
			}
		}

		// Pages collected by the print job are flushed after any section once more than 50000
		// entries are pending.
		if (ebusMain.ebusPrintJob.druckzeilen.size() > 50000)
		{
			ebusMain.ebusPrintJob.flush();
		}

		return 1;
	}

	/**
	 * Counts a blank line; a blank line is written only in text mode, while print-job mode just
	 * advances eb_line.
	 */
	private void emptyLine()
	{
	        if (ebusMain.ebusPrintJob.gdiprint_fl == 0)
	        {
			ebusMain.ebusFile.outputAlpha(0, owner, -2, "", 0, "", " ", ebusMain, -1);
		}
		++ebusMain.eb_line;
	}

	/**
	 * Returns the total of the first field matching both kind and name, or 0.0 when none matches;
	 * totals exists only after start has run.
	 */
	public double minmax(char type, String name)
	{
		for (int ii = 0; ii < fieldNames.size(); ii++)
		{
			if (type != ((String)fieldDefs.elementAt(ii)).charAt(11)) continue;
			if (fieldNames.elementAt(ii).equals(name))
			{
				return totals[ii];
			}
		}

		return 0.0;
	}

	/**
	 * Fills the page with blank lines down to the footer zone, prints 'F', starts a new page and
	 * prints 'K'; -1 from either section is passed back.
	 */
	private int finishPage()
	{
		while (ebusMain.eb_line < ebusMain.eb_rep_lg - footerLines)
		{
			emptyLine();
		}

		if (runSection('F') == -1) return -1;
		if (ebusMain.ebusPrintJob.gdiprint_fl == 1)
		{
			ebusMain.ebusPrintJob.add(1, "1;");
			++ebusMain.ebusPrintJob.druck_seite;
		}
		// Line count restarts at 0 before 'K' runs, so header lines are counted on the new page.
		ebusMain.eb_line = 0;
		++ebusMain.eb_page;
		return runSection('K');
	}

	public void newline()
	{
		repline("");
	}

	/**
	 * Ignored while the footer runs. During a collected 'D' block a "\f" marker is buffered and
	 * start breaks the page when it replays that marker.
	 */
	public void newPage()
	{
		if (sectionType == 'F') return;

		if (collecting && sectionType == 'D')
		{
			outputLines.add("\f");
		}
		else
		{
			if (finishPage() == -1)
			{
				ebusMain.rep_flag = 99;
			}
		}
	}

	/**
	 * Breaks the page first when the footer zone is reached; failure sets rep_flag 99 so the
	 * running section stops.
	 */
	public void repline(String text)
	{
		if (ebusMain.eb_line >= ebusMain.eb_rep_lg - footerLines)
		{
			if (finishPage() == -1)
			{
				ebusMain.rep_flag = 99;
				return;
			}
		}

		// Lines written during a collected 'D' block are buffered and counted at replay; print-job
		// mode places them at column 1 of their own line.
		if (collecting && sectionType == 'D')
		{
			if (ebusMain.ebusPrintJob.gdiprint_fl == 0)
			{
				outputLines.add(text);
			}
			else
			{
				outputLines.add("0;c;1;1");
				outputLines.add("1;S;0;" + text);
				outputLines.add("\r");
			}
		}
		else
		{
			if (ebusMain.ebusPrintJob.gdiprint_fl == 0)
			{
				ebusMain.ebusFile.outputAlpha(0, owner, -2, "", 0, text, " ", ebusMain, -1);
			}
			else
			{
				ebusMain.ebusPrintJob.add(0, "c;" + (ebusMain.eb_line + 1) + ";" +
						1);
				ebusMain.ebusPrintJob.out(text, 0.0, false, false);
			}

			++ebusMain.eb_line;
		}
	}

	/**
	 * Prints the 'W' and 'E' blocks if they exist, each after a new page when it would not fit,
	 * then fills the last page and prints 'F'. Page-break failures are not checked here, because
	 * the report ends anyway.
	 */
	private void finishReport()
	{
		ebusMain.e_repend = 1;

		if (grpw_zeilen > 0)
		{
			if (ebusMain.eb_line + grpw_zeilen > ebusMain.eb_rep_lg - footerLines)
			{
				finishPage();
			}
			runSection('W');
		}

		if (ende_zeilen > 0)
		{
			if (ebusMain.eb_line + ende_zeilen > ebusMain.eb_rep_lg - footerLines)
			{
				finishPage();
			}
			runSection('E');
		}

		// 'F' is skipped when the page is already complete, which avoids a second footer.
		if (ebusMain.eb_line < ebusMain.eb_rep_lg)
		{
			while (ebusMain.eb_line < ebusMain.eb_rep_lg - footerLines)
			{
				emptyLine();
			}
			runSection('F');
		}

                if (ebusMain.ebusPrintJob.gdiprint_fl == 1)
                {
               		ebusMain.ebusPrintJob.add(1, "1;");
	       	        ++ebusMain.ebusPrintJob.druck_seite;
               	}

		releaseReport();
		return;
	}

	/**
	 * Clears the running flags and akt_report under sync_report, so a later start may begin and a
	 * running 'D' pass sees the release.
	 */
	private void releaseReport()
	{
		synchronized(ebus.sync_report)
		{
			ebus.report_laeuft = false;
			ebusMain.ebusPrintJob.report_laeuft = false;
			ebusMain.akt_report = null;
		}
		
		if (ebusMain.ebusPrintJob.gdiprint_fl == 1)
		{
			ebusMain.eb_lpfontheight = 0;
			ebusMain.eb_lpfontwidth = 0;
		}
	}

	/**
	 * Runs the whole report. Only one report may run at a time; a second call while one runs only
	 * reports an error. With an index file each 'D' pass handles one record, otherwise passes
	 * repeat until a section returns -1.
	 */
	public void start(String printerparam, EbusIndexFile index,
	int keyIndex, int keyMode)
	{
		int ii, nn, kk;
		String puffer, zeile;

		ebusMain.e_repend = 0;

		// A non-blank printer parameter, or a missing print job, opens or reconfigures the print
		// job through __printcmd before output.
		printerparam = EbusStatic.__noblank(1, printerparam);

		this.printParam = printerparam;
		this.indexFile = index;
		this.keyIndex = keyIndex;
		this.keyMode = keyMode;

		// Checking and setting report_laeuft under the same lock keeps two calls from both
		// starting.
		synchronized(ebus.sync_report)
		{
			if (ebus.report_laeuft)
			{
				ebus.__sysmes(ebus.getString("Fehler: Ein Report kann nicht gestartet wenn ein anderer Report läuft."));
				return;
			}
	
			ebus.report_laeuft = true;
			ebusMain.akt_report = this;
		}

		try	// bei einer Ausnahme (Macro, Indexdatei) den Report freigeben, sonst startet keiner mehr
		{
		// Any RuntimeException below releases the report before being rethrown, so the running
		// flag is not left set.
		if (ebusMain.ebusPrintJob == null || !printerparam.equals(""))
		{
			ebusMain.__printcmd(0, printerparam);
		}

		ebusMain.ebusPrintJob.report_laeuft = true;

		// The character grid uses the larger of the report size and the configured minimum in each
		// direction: with eb_rep_lg 60 and eb_repminsize_y 66, 66 lines are used.
		if (ebusMain.ebusPrintJob.gdiprint_fl == 1)	// Fuer Gdiprint Zeilen-Spalten 
		{						// aus Papier-Paramter berechnen.
			ebusMain.ebusPrintJob.ignore_chr12 = true;
			double h = ebusMain.ebusPrintJob.getPageHeight(1);
			double w = ebusMain.ebusPrintJob.getPageWidth(1);
							
			int ebLine = ebusMain.eb_rep_lg>ebusMain.eb_repminsize_y?ebusMain.eb_rep_lg:ebusMain.eb_repminsize_y;
			int ebCol = ebusMain.e_rep_br>ebusMain.eb_repminsize_x?ebusMain.e_rep_br:ebusMain.eb_repminsize_x;
			ebusMain.__gr_lpgridsetting( ebLine, ebCol);
			ebusMain.__printcmd(4, "" + w/ebCol);
			// The line height is cut down to a multiple of 20: a page height of 2000 over 66 lines
			// gives 30.3, then 1.5, truncated to 1 and multiplied back to 20.
			ebusMain.__printcmd(3, "" + (int)(h/ebLine/20)*20);

			ebusMain.ebusPrintJob.zeilen = ebLine;
			ebusMain.ebusPrintJob.spalten = ebCol;
			ebusMain.ebusPrintJob.pixel_pro_zeile = (int)(ebusMain.ebusPrintJob.groesse_y/ebLine);
			ebusMain.ebusPrintJob.pixel_pro_spalte = ebusMain.ebusPrintJob.groesse_x/ebCol;
			ebusMain.ebusPrintJob.fontHoehe = ebusMain.ebusPrintJob.pixel_pro_zeile;
			ebusMain.ebusPrintJob.fontBreite = ebusMain.ebusPrintJob.pixel_pro_spalte;
		}

		// Max fields start at -Double.MAX_VALUE and min fields at Double.MAX_VALUE, so the first
		// value always replaces them.
		totals = new double [fieldNames.size()];
		savedTotals = new double [fieldNames.size()];
		tempTotals = new double [fieldNames.size()];

		for (ii = 0; ii < fieldNames.size(); ii++)
		{
			switch (((String)fieldDefs.elementAt(ii)).charAt(11))
			{
				case 'S':
				case 'A':
				case 'Z':
					totals[ii] = 0.0; break;
				case 'X':
					totals[ii] = -Double.MAX_VALUE; break;
				case 'I':
					totals[ii] = Double.MAX_VALUE; break;
			}
		}

		
		// Counts lines per section; the counters are only ever increased, and are published to
		// ebusMain as block lengths.
		for (ii = 0; ii < lines.size(); ii++)
		{
			String pp = (String)lines.elementAt(ii);
			switch (pp.charAt(0))
			{
				case 'K': ++kLines; break;
				case 'D': ++daten_zeilen; break;
				case 'E': ++ende_zeilen; break;
				case 'W': ++grpw_zeilen; break;
				case 'F': ++footerLines; break;
			}
		}
                
                ebusMain.e_datablocklength = daten_zeilen;
                ebusMain.e_groupblocklength = grpw_zeilen;
                ebusMain.e_endblocklength = ende_zeilen;

		// One flagged 'D' field is enough to switch the whole report to buffered 'D' output.
		for (ii = 0; ii < fieldDefs.size(); ii++)
		{
			puffer = (String)fieldDefs.elementAt(ii);
			if (puffer.charAt(17) == 'D' && puffer.charAt(12) == 'J')
			{
				collecting = true;
				previousValues = new String [fieldNames.size()];
				break;
			}
		}

		if (indexFile != null)
		{
			// Mode 1 builds a key from 0L and reads with it; if that read succeeds but the rebuilt
			// key differs from the one saved before it, or the read fails, the file steps back one
			// record before the backward walk starts.
			if (keyMode == 1)
			{
				EbusIndexKey ik = indexFile.key[keyIndex];
				ik.keyAufbauen(0L, true);

				byte [] kpuffer = new byte [ik.laenge];
				for (ii = 0; ii < ik.laenge; ii++)
				{
					kpuffer[ii] = ik.key[ii];
				}

				synchronized(ebusMain.ok_sync)
				{
					indexFile.read(1, 0, keyIndex, 1);
				}

				if (ebusMain.okMap_getOk1() == 0)
				{
					ik.keyAufbauen(0L, true);
					for (ii = 0; ii < ik.laenge; ii++)
					{
						if (kpuffer[ii] != ik.key[ii])
						{
							synchronized(ebusMain.ok_sync)
							{
								indexFile.readPrevious(0, keyIndex);
							}
							break;
						}
					}
				}
	                     	else		// Leer -> Ende
     		             	{
                        		synchronized(ebusMain.ok_sync)
        	                	{
	                        		indexFile.readPrevious(0, keyIndex);
        	                	}
				}
			}
			else
			{
	                        synchronized(ebusMain.ok_sync)
        	                {
					indexFile.read(1, 0, keyIndex, 1);
				}
			}

			// A nonzero status ends the report before any page is printed; every status other than
			// 1051 is also logged.
			if (ebusMain.okMap_getOk1() != 0)
			{
				if (ebusMain.okMap_getOk1() != 1051)
				{
					logError();
				}
                		releaseReport();
				return;
			}
		}

		// Page numbering and line count restart, then 'K' prints the first page header.
		ebusMain.eb_page = 1;
		ebusMain.eb_line = 0;
		firstPass = true;
		if (runSection('K') == -1)
		{
			finishReport();
			return;
		}

		while (true)
		{
			for (ii = 0; ii < fieldNames.size(); ii++)
			{
				// Totals are saved before the pass so a group change can print them without the
				// current record.
				savedTotals[ii] = totals[ii];
			}

                        changed = false;
			nn = runSection('D');
			// A pass ended with 0 by a macro does not end the first pass, so the next record still
			// only seeds the group values.
			if (nn != 0) firstPass = false;

			// On a group change 'W' must see the totals of the finished group. If 'W' resets a 'Z'
			// total saved at 100 to 0 while the record raised it to 130, the result is 130 + 0 -
			// 100 = 30, the current record's share.
			if (nn != -1 && changed == true)
			{
				if (ebusMain.eb_line + grpw_zeilen > ebusMain.eb_rep_lg - footerLines)
				{
					if (finishPage() == -1)
					{
						finishReport();
						return;
					}
				}

				for (ii = 0; ii < fieldNames.size(); ii++)
				{
					tempTotals[ii] = totals[ii];
					totals[ii] = savedTotals[ii];
				}

				if (runSection('W') == -1)
				{
					finishReport();
					return;
				}

				for (ii = 0; ii < fieldNames.size(); ii++)
				{
					totals[ii] = tempTotals[ii] + totals[ii] - savedTotals[ii];
				}

				// Group spacing: 99, or more lines than fit before the footer, starts a new page;
				// otherwise blank lines are written.
				if (skipLines != 0)
				{
					if (skipLines == 99 || ebusMain.eb_line + skipLines > ebusMain.eb_rep_lg - footerLines)
					{
						if (finishPage() == -1)
						{
							finishReport();
							return;
						}
					}
					else
					{
						for (ii = 0; ii < skipLines; ii++)
						{
							emptyLine();
						}
					}
				}
			}

			// The buffered record is printed after 'W', so the group total appears before the
			// record that opened the new group; 'W' lines are kept free at the page end.
			if (collecting)
			{
				for (ii = 0; ii < outputLines.size(); ii++)
				{
					if (ebusMain.eb_line >= ebusMain.eb_rep_lg - footerLines - grpw_zeilen)
					{
						if (finishPage() == -1)
						{
							finishReport();
							return;
						}
					}

					puffer = (String)outputLines.elementAt(ii);

					if (puffer.equals("\f"))
					{
						if (finishPage() == -1)
						{
							finishReport();
							return;
						}
					}
					else
					{
						if (ebusMain.ebusPrintJob.gdiprint_fl == 0)
						{
							kk = ebusMain.conv_fl;
							ebusMain.conv_fl = 1;
        						ebusMain.ebusFile.outputAlpha(0, owner, -2, "", 0, puffer, " ", ebusMain, -1);
							ebusMain.conv_fl = kk ;
							
							++ebusMain.eb_line;
						}
						else
						{
							// In print-job mode only "\r" advances eb_line; other entries start
							// with a digit, 1 for text and 0 for commands, followed by ';'.
							if (puffer.equals("\r"))
							{
							++ebusMain.eb_line;
							}
							else
							{
								boolean druckzeile = false;
								if (puffer.charAt(0) == '1') // drucken
								{
									druckzeile = true;
								}

								zeile = puffer.substring(2);
								if (zeile.charAt(0) == 'c')
								{
									// The template index stored in the buffered cursor command is
									// replaced by the real page line.
									zeile = "c;" + (ebusMain.eb_line + 1) + ";" + EbusStatic.substr(zeile, ";", 3);
								}

								// Text commands hold kind, width and text separated by ';'; the
								// width is field 2 and the text starts after the second ';'.
								if (zeile.charAt(0) == 'S' || zeile.charAt(0) == 'j' || zeile.charAt(0) == 's')
								{
									kk = ebusMain.conv_fl;
									ebusMain.conv_fl = 1;
									int ix2 = zeile.indexOf(';');
									int ix3;

									ix3 = zeile.indexOf(';', ix2 + 1);
									int as = ebusMain.__atoi(EbusStatic.substr(zeile, ";", 2));

									if (zeile.charAt(0) == 'j')	// Blocksatz
									{
										ebusMain.ebusPrintJob.out(zeile.substring(ix3 + 1),
											as, false, true);
									}

									else if (zeile.charAt(0) == 's') // Zentriert
									{
										ebusMain.ebusPrintJob.out(zeile.substring(ix3 + 1),
											as, true, false);
									}

									else
									{
										ebusMain.ebusPrintJob.out(zeile.substring(ix3 + 1),
											as, false, false);
									}

									ebusMain.conv_fl = kk;
								}
								else
								{
									ebusMain.ebusPrintJob.add( 0, zeile);
								}
							}
						}
					}
				}
			}

			// The buffered block is printed before the report ends, so a pass stopped with -1
			// still shows what it collected.
			if (nn == -1)
			{
				finishReport();
				return;
			}

			// Moves to the next record, backwards in mode 1; any nonzero status ends the report,
			// and a status other than 1051 is logged first.
			if (indexFile != null)
			{
				synchronized(ebusMain.ok_sync)
				{
					if (keyMode == 1)
					{
						indexFile.readPrevious(0, keyIndex);
					}
					else
					{
						indexFile.readNext(true, 0, keyIndex);
					}
				}

				if (ebusMain.okMap_getOk1() != 0)
				{
					if (ebusMain.okMap_getOk1() != 1051)
					{
						logError();
					}
					finishReport();
					return;
				}
			}
		}
		}
		catch (RuntimeException e)
		{
			releaseReport();
			throw e;
		}
	}

	/**
	 * Builds one message from the report name and id, both status codes and the error text, writes
	 * it with the user name to the server log when a server is present or to the local log
	 * otherwise, and shows it through __errmes.
	 */
	private void logError()
	{
		String ts = ebusMain.getString("Fehler im Report") +
			" " + reportName +
			" (" + reportId +
			"): " + ebusMain.okMap_getOk1() +
			" " + ebusMain.okMap_getOk2() +
			" " + ebusMain.okMap_getErrortext();

		String logText = ts + " " + ebusMain.getString("User") + "=" + ebusMain.__get_username();
		
		if (ebusMain.ebus_2t_server != null)
		{
			((Ebus_2T_Server)ebusMain.ebus_2t_server).writeLogDatei(logText);
		}
		else
		{
			ebusMain.writeLogDatei2(0, logText);
		}
		ebusMain.__errmes(0, 9, ts, null);
	}

	/**
	 * Writes the template lines, a blank line and the field definitions to xx.dat in the working
	 * directory, replacing the file; write errors are ignored.
	 */
	private void dumpToFile() // only for Debug
	{
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter("xx.dat", false));

			for (int ii = 0; ii < lines.size(); ii++)
			{
				out.write((String)lines.elementAt(ii));
				out.newLine();
			}

			out.newLine();
			for (int ii = 0; ii < fieldDefs.size(); ii++)
			{
				out.write((String)fieldDefs.elementAt(ii));
				out.newLine();
			}

			out.close();
		} catch (Exception e)
		{
		}
	}
}
