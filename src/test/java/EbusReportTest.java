/*
 * Tests reports built from a definition file over an indexed KUNDEN file. Each test calls kunden
 * to write five records, builds a definition with def, and runs EbusExtReport.start through
 * report. For character printing, drucken reads the printed file back. The nested Prog supplies
 * variables and macros whose effect depends on the NR of the current record: changing ZUSATZ,
 * inserting lines, skipping lines, fields or sections, repeating a line or ending the report.
 * Other checks cover error codes, p.fehler, the log entry and that p.report_laeuft is cleared
 * after a failed run.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
* Reports ueber eine Indexdatei (EbusExtReport, EbusReport) zum Zeichendrucker und in Seiten des Druckjobs.
*/
public class EbusReportTest
{
	/**
	 * Holds the index file, definition files and print output; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Programm mit der Hilfsvariablen ZUSATZ (1), der Fehlervariablen FEHLER (2), dem Feld LISTE (3) und den Macros M1..M4
	public static class Prog extends EbusMain
	{
		/**
		 * Opened by kunden; starteMacro reads its current NR, so the macros only work after kunden
		 * has run.
		 */
		EbusIndexFile f;
		String zusatz = "fest", fehler = "";
		/**
		 * Entry n names variable n, the id getVar and setVar use: ZUSATZ 1, FEHLER 2, LISTE 3.
		 * Index 0 is unused.
		 */
		String[] vars = {null, "ZUSATZ;A;5", "FEHLER;A;80", "LISTE;A;5"};
		/**
		 * Filled by macro 1 at record 4 with the running S total of BETRAG.
		 */
		List<Double> minmax = new ArrayList<Double>();
		/**
		 * aufrufe limits M3 to two repeats; fuss lets only the first M4 call end the report.
		 */
		int aufrufe, fuss;

		public String[] getStringArray(int id, int index) {return id == -2 ? vars : null;}

		/**
		 * LISTE has two elements, so LISTE(5) throws and LISTE(1) prints "b". Any id other than 1
		 * and 3 yields fehler.
		 */
		public Object getVar(int id) {return id == 1 ? zusatz : id == 3 ? new String[] {"a", "b"} : fehler;}

		/**
		 * The report writes its error text into FEHLER, which the tests read as p.fehler.
		 */
		public void setVar(int id, Object wert) {if(id == 2) fehler = (String)wert;}

		public EbusMacroRetcode starteMacro(int nr, EbusMacroData data)
		{
			// Each macro decides by the NR of the record being printed, kept in feldwert[1] as
			// formatted number text.
			int satz = __atoi(f.feldwert[1]);
			if(nr == 1)
			{
				zusatz = "X" + satz;                  // Wert aendern
				if(satz == 2)
				{
					// The inserted line comes before the line being built, so record 2 prints
					// "extra", "" and then its own line.
					akt_report.repline("extra");
					akt_report.newline();
				}
				if(satz == 3)
					rep_flag = 1;                     // Zeile auslassen
				if(satz == 4)
				{
					// In macrosAendern record 3 is skipped, so the total before record 4 is 10.50
					// + 100 = 110.5.
					minmax.add(akt_report.minmax('S', "KUNDEN.BETRAG"));
					akt_report.newPage();
					rep_flag = 3;                     // Feld auslassen (nach newPage: die Abschnitte setzen rep_flag zurueck)
				}
				if(satz == 5)
					rep_flag = 99;                    // Report beenden
			}
			if(nr == 2)
				rep_flag = 2;                         // Rest des Abschnitts auslassen
			// True for the first two calls, so NR 1 is printed three times.
			if(nr == 3 && aufrufe++ < 2)
				rep_repeat = 1;                       // Zeile wiederholen
			// True only on the first footer; later footers print normally.
			if(nr == 4 && fuss++ == 0)
				rep_flag = 99;                        // Report beim ersten Seitenende beenden
			return EbusStatic.standardEbusMacroRetcode();
		}
	}

	Prog p = new Prog();
	/**
	 * Index n is the name of macro n and index 0 is unused; an undefined name such as M9 gives
	 * error 5.
	 */
	String[] macros = {null, "M1", "M2", "M3", "M4"};

	@After
	public void schliessen()
	{
		// p.f stays null if a test fails before kunden opens it.
		if(p.f != null)
			p.f.close();
	}

	// KUNDEN: NR N5, ORT A10, BETRAG N7,2, DATUM D8; Schluessel NR und ORT+NR
	void kunden() throws Exception
	{
		// Field arrays are indexed from 1 with slot 0 unused. The key list puts NR in the first
		// key and ORT then NR in the second.
		p.f = new EbusIndexFile(p, 1, "KUNDEN", new String[] {null, "NR", "ORT", "BETRAG", "DATUM"},
			new char[] {' ', 'N', 'A', 'N', 'D'}, new int[] {0, 5, 10, 7, 8}, new int[] {0, 0, 0, 2, 0},
			new char[] {'N', 'J'}, new String[] {"1", "2,1"});
		// Must be set before open so that the file is created in the temporary folder.
		p.f.path = tmp.getRoot().getPath();
		p.f.open();
		String[][] s = {{"1", "Berlin", "10,50", "20240105"}, {"2", "Aachen", "100", "20231224"},
			{"3", "Berlin", "-2,25", "20240301"}, {"4", "Aachen", "7", "20240229"}, {"5", "Celle", "1234,56", "20240110"}};
		for(String[] z : s)
		{
			p.f.initialize();
			// Numbers are formatted with a decimal comma at the field width; the date is stored as
			// yyyyMMdd text.
			p.f.feldwert[1] = p.__dnum(z[0], 5, 0);
			p.f.feldwert[2] = p.__dalpha(z[1], 10);
			p.f.feldwert[3] = p.__dnum(z[2], 7, 2);
			p.f.feldwert[4] = z[3];
			p.f.write();
			// ok1 must be 0 after each write; e_errortext is shown if it is not.
			assertEquals(p.e_errortext, 0, p.ok1);
		}
		// Empties the record buffer; the backward run later puts 99999 into NR before starting.
		p.f.initialize();
	}

	// Definitionsdatei: Kopfzeile (lg Zeilen je Seite), Zeilen (Kontrollzeilen "0"), Attribute
	// "zeile;gruppe;datei;feld;nks;typ gw leer;macro" (gruppe: n-te Markenfolge der Zeile; die Laenge zaehlt die Marken)
	File def(int lg, String[] zeilen, String... attribute) throws Exception
	{
		List<String> d = new ArrayList<String>();
		// The line count goes in four digits and lg follows it; for example, 12 lines and lg 8
		// give "EREP0012;8;50;0;1;0;0;0".
		d.add(String.format("EREP%04d;%d;50;0;1;0;0;0", zeilen.length, lg));
		d.addAll(Arrays.asList(zeilen));
		d.add("" + attribute.length);
		for(String a : attribute)
		{
			// The -1 limit keeps trailing empty fields such as an empty macro name.
			String[] t = a.split(";", -1);
			// A group is a single marker or a run that starts and ends with a marker, with . or ,
			// allowed inside. The section digit is cut off, so m.start() + 1 is the column after
			// it; in "2$$$$# &&&&&" the second group starts at index 6, giving column 7.
			Matcher m = Pattern.compile("[#$^&][#$^&.,]*[#$^&]|[#$^&]").matcher(zeilen[Integer.parseInt(t[0]) - 1].substring(1));
			for(int i = 0; i < Integer.parseInt(t[1]); i++)
				m.find();
			d.add(String.format("%02d%03d%-8s%-20s%03d%02d%-4s%-32s   NNN%15s00000000N", Integer.parseInt(t[0]), m.start() + 1, t[2], t[3],
				m.group().replaceAll("[.,]", "").length(), Integer.parseInt(t[4]), t[5], t[6], ""));
		}
		File f = tmp.newFile();
		// Written in ISO-8859-1, the same encoding the tests use to read output back.
		Files.write(f.toPath(), d, StandardCharsets.ISO_8859_1);
		return f;
	}

	// K: Seite und Datum; D: NR, ORT (Gruppenwechsel), BETRAG, DATUM, ZUSATZ; W: Zwischensumme; E: Summe, Anzahl, Max, Min;
	// F: Seite und Zeile
	File liste() throws Exception
	{
		// With 8 lines per page, each printed page is exactly 8 lines, which the backward run
		// checks. ORT carries DJ00, the group-change field, so a "Summe" line follows each town.
		return def(8, new String[] {"0", "1KUNDENLISTE Seite $$#  &&&&&&&&", "1", "0", "2$$$$# &&&&&&&&&& $$$$#.## ^^^^^^^^^^ &&&&&",
			"0", "3  Summe $$$$#.##", "0", "4Gesamt $$$$$#.## Anzahl $$#", "4Max $$$$#.## Min $$$$#.##", "0", "5Seite $# Zeile $#"},
			"2;1;;PAGE;0;O;", "2;2;;DATE$;0;O;", "5;1;KUNDEN;NR;0;D;", "5;2;KUNDEN;ORT;0;DJ00;", "5;3;KUNDEN;BETRAG;2;D;",
			"5;4;KUNDEN;DATUM;0;D;", "5;5;;ZUSATZ;0;H;", "7;1;KUNDEN;BETRAG;2;Z;", "9;1;KUNDEN;BETRAG;2;S;", "9;2;KUNDEN;BETRAG;0;A;",
			"10;1;KUNDEN;BETRAG;2;X;", "10;2;KUNDEN;BETRAG;2;I;", "12;1;;PAGE;0;O;", "12;2;;LINES;0;O;");
	}

	int report(File def, int modus, int key) throws Exception
	{
		// Mode 0 reads forward and mode 1 backward; the key number counts from 0 (0 is NR, 1 is
		// ORT+NR). start returns 0 on success or an error number.
		return new EbusExtReport(modus, "TEST", macros, p.vars, p, 0, def.getPath(), "kunden", key, 2, -1).start();
	}

	// Report zum Zeichendrucker (Datei), zurueck die Zeilen ohne folgende Leerzeichen
	List<String> drucken(File def, int modus, int key) throws Exception
	{
		File aus = tmp.newFile();
		// Print output goes to the file until __printcmd(1, "") closes the job, so the file is
		// complete before it is read.
		p.__printcmd(0, aus.getPath());
		assertEquals(0, report(def, modus, key));
		p.__printcmd(1, "");
		List<String> z = new ArrayList<String>();
		for(String s : Files.readAllLines(aus.toPath(), StandardCharsets.ISO_8859_1))
			z.add(s.replaceAll(" +$", ""));
		return z;
	}

	@Test
	public void reportInSchluesselfolgeMitGruppenwechselSummenUndSeiten() throws Exception
	{
		kunden();
		// DATE$ in the header prints this value.
		p.date1 = "01.02.24";
		List<String> z = drucken(liste(), 0, 1);
		// Key 1 sorts by ORT then NR. The Berlin subtotal spans the page break: 10.50 - 2.25 =
		// 8.25. The total 1349.81 is the sum of all five BETRAG values.
		assertEquals(Arrays.asList("KUNDENLISTE Seite   1  01.02.24", "",
			"    2 Aachen       100,00 24.12.2023 fest",
			"    4 Aachen         7,00 29.02.2024 fest",
			"  Summe   107,00",
			"    1 Berlin        10,50 05.01.2024 fest",
			"",
			"Seite  1 Zeile  7",
			"KUNDENLISTE Seite   2  01.02.24", "",
			"    3 Berlin        -2,25 01.03.2024 fest",
			"  Summe     8,25",
			"    5 Celle       1234,56 10.01.2024 fest",
			"  Summe  1234,56",
			"",
			"Seite  2 Zeile  7",
			"KUNDENLISTE Seite   3  01.02.24", "",
			"Gesamt   1349,81 Anzahl   5",
			"Max  1234,56 Min    -2,25",
			"", "", "",
			"Seite  3 Zeile  7"), z);
		assertNull(p.akt_report);
		assertEquals(1, p.e_repend);

		// rueckwaerts im Schluessel NR ab dem Ende
		p.f.feldwert[1] = "99999";
		// Starting from NR 99999 on key 0 backward gives NR 5 down to 1.
		z = drucken(liste(), 1, 0);
		List<String> nr = new ArrayList<String>();
		for(String s : z)
			if(s.matches(" +\\d .*"))
				nr.add(s.trim().substring(0, 1));
		assertEquals(Arrays.asList("5", "4", "3", "2", "1"), nr);
		assertTrue(z.contains("Gesamt   1349,81 Anzahl   5"));
		assertEquals(0, z.size() % 8);
	}

	@Test
	public void seitendruckGibtSeitenDesDruckjobs() throws Exception
	{
		kunden();
		// With gr_gdiprint_fl set, output goes into ebusPrintJob.druckzeilen instead of a file.
		p.gr_gdiprint_fl = 1;
		p.__printcmd(0, "");
		assertEquals(0, report(liste(), 0, 1));
		List<String> b = new ArrayList<String>();
		for(Object o : p.ebusPrintJob.druckzeilen)
			b.add(o.toString());
		// Three pages give three "1;" entries and three header texts, the same as the character
		// output.
		assertEquals(3, b.stream().filter(s -> s.equals("1;")).count());
		assertEquals(3, b.stream().filter(s -> s.equals("S;0.0;0;KUNDENLISTE")).count());
		// E-Abschnitt in Zeile 3 der dritten Seite, Summe rechtsbuendig bis Spalte 16
		int e = b.indexOf("S;0.0;0;Gesamt");
		assertEquals("c;3;1", b.get(e - 1));
		assertEquals(2, b.subList(0, e).stream().filter(s -> s.equals("1;")).count());
		assertTrue(b.containsAll(Arrays.asList("M;1", "c;3;16", "S;9.0;0;  1349,81", "S;10.0;0;Celle", "S;10.0;0;24.12.2023")));
		assertEquals(0, p.eb_lpfontheight);
		// Cleared once the checks are done.
		p.ebusPrintJob.druckzeilen.clear();
	}

	@Test
	public void macrosAendernUeberspringenBeendenUndDrucken() throws Exception
	{
		kunden();
		// Six lines per page. Record 3 is skipped and record 4 starts page 2 with ZUSATZ blank.
		// Record 5 ends the report, so Summe is 10.50 + 100 + 7 = 117.50. M2 drops the Anzahl and
		// "nie" lines.
		File d = def(6, new String[] {"0", "1Liste", "0", "2$$$$# &&&&& $$$$#.##", "0", "4Summe $$$$#.##", "4Anzahl $$#", "4nie", "0", "5Seite $#"},
			"4;2;;ZUSATZ;0;H;M1", "4;1;KUNDEN;NR;0;D;", "4;3;KUNDEN;BETRAG;2;D;", "6;1;KUNDEN;BETRAG;2;S;", "7;1;KUNDEN;BETRAG;0;A;M2",
			"10;1;;PAGE;0;O;");
		assertEquals(Arrays.asList("Liste", "    1 X1       10,50", "extra", "", "    2 X2      100,00", "Seite  1",
			"Liste", "    4           7,00", "Summe   117,50", "", "", "Seite  2"), drucken(d, 0, 0));
		assertEquals(Arrays.asList(110.5), p.minmax);
	}

	@Test
	public void seitenendeMitAbbruchImFussDrucktDasEndeEinmal() throws Exception
	{
		kunden();
		// Four lines per page; M3 repeats NR 1 until the page is full, and M4 on the first footer
		// ends the report.
		File d = def(4, new String[] {"0", "1Kopf", "0", "2$$$$#", "0", "4Ende", "0", "5Fuss $#"},
			"4;1;KUNDEN;NR;0;D;M3", "8;1;;PAGE;0;O;M4");
		List<String> z = drucken(d, 0, 0);
		assertEquals(Arrays.asList("Kopf", "    1", "    1", "    1", ""), z.subList(0, 5));
		assertEquals(1, z.stream().filter(s -> s.equals("Ende")).count());
	}

	@Test
	public void replineEinesMacrosAmSeitenendeMitAbbruchImFussEndetEinmal() throws Exception
	{
		kunden();
		// The inserted line plus newline fills page 1, so after the first footer ends the report
		// only the end section follows on page 2.
		File d = def(4, new String[] {"0", "1Kopf", "0", "2$$$$# &&&&&", "0", "4Ende", "0", "5Fuss $#"},
			"4;1;KUNDEN;NR;0;D;", "4;2;;ZUSATZ;0;H;M1", "8;1;;PAGE;0;O;M4");
		assertEquals(Arrays.asList("Kopf", "    1 X1", "extra", "", "Fuss  1", "Kopf", "Ende", "", "Fuss  2"), drucken(d, 0, 0));
	}

	@Test
	public void fehlerDerDefinitionGebenNummerUndText() throws Exception
	{
		kunden();
		String[] z = {"0", "2$$$$# &&&&&"};
		// A missing definition file gives 1, with the file name in the text.
		assertEquals(1, report(new File(tmp.getRoot(), "fehlt.rep"), 0, 0));
		assertTrue(p.fehler, p.fehler.contains("fehlt.rep"));
		File f = def(6, z, "2;1;KUNDEN;NR;0;D;");
		List<String> l = Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1);
		// Keeping only the header and the first line gives error 2.
		Files.write(f.toPath(), l.subList(0, 2), StandardCharsets.ISO_8859_1);
		fehler(2, f, "Datei ist unvollst\u00e4ndig");
		// An attribute record cut short gives 3; the expected text is empty, so any non-empty text
		// passes.
		Files.write(f.toPath(), Arrays.asList("EREP0002;6;40;0;1", "0", "2$$$$#", "1", "0201KUNDEN  NR"), StandardCharsets.ISO_8859_1);
		fehler(3, f, "");
		// Zero lines per page gives 4.
		fehler(4, def(0, z, "2;1;KUNDEN;NR;0;D;"), "1. Zeile ist unvollst\u00e4ndig");
		fehler(5, def(6, z, "2;1;KUNDEN;NR;0;D;M9"), "Macro nicht vorhanden: M9");
		l = Files.readAllLines(def(6, z, "2;1;KUNDEN;NR;0;D;").toPath(), StandardCharsets.ISO_8859_1);
		// Moving the column to 006 points at the blank between the groups, which gives 6.
		Files.write(f.toPath(), Arrays.asList(l.get(0), l.get(1), l.get(2), l.get(3), l.get(4).substring(0, 2) + "006" + l.get(4).substring(5)),
			StandardCharsets.ISO_8859_1);
		fehler(6, f, "Feldattribut ist fehlerhaft");
		fehler(7, def(6, z, "2;1;LIEFER;NR;0;D;"), "Indexdatei wird im Programm nicht verwendet: LIEFER");
		fehler(8, def(6, z, "2;1;KUNDEN;PLZ;0;D;"), "Indexdateifeld nicht vorhanden: KUNDEN.PLZ");
		fehler(9, def(6, z, "2;2;;NAME;0;H;"), "Hilfsvariable nicht vorhanden: NAME");
		// Indexing the single variable ZUSATZ gives 11.
		fehler(11, def(6, z, "2;2;;ZUSATZ([1]);0;H;"), "Dimensionierung fehlerhaft bei Variable: ZUSATZ");
		f = def(6, z, "2;1;KUNDEN;NR;0;D;");
		// Only keys 0 and 1 exist, so key 2 gives 10.
		assertEquals(10, new EbusExtReport(0, "TEST", macros, p.vars, p, 0, f.getPath(), "KUNDEN", 2, 2, -1).start());
		assertEquals("Indexdateischl\u00fcssel nicht vorhanden: 2", p.fehler);
		assertEquals(7, new EbusExtReport(0, "TEST", macros, p.vars, p, 0, f.getPath(), "LIEFER", 0, 2, -1).start());
		assertFalse(p.report_laeuft);
		// Lesefehler waehrend des Reports: Eintrag in der Protokolldatei
		p.f.close();
		p.logdatei = new File(tmp.getRoot(), "ebus.log").getPath();
		assertEquals(0, report(f, 0, 0));
		String log = new String(Files.readAllBytes(new File(p.logdatei).toPath()));
		assertTrue(log, log.contains("Fehler im Report " + f.getPath() + " (TEST): 1003") && log.endsWith(System.lineSeparator()));
		assertFalse(p.report_laeuft);
	}

	// Ausnahme im Lauf (Index ausserhalb des Feldes): der Report gibt den Lauf frei, der naechste startet
	@Test
	public void ausnahmeImReportGibtIhnFrei() throws Exception
	{
		kunden();
		String[] z = {"0", "1Kopf", "0", "2$$$$# &&&&&"};
		try
		{
			drucken(def(6, z, "4;1;KUNDEN;NR;0;D;", "4;2;;LISTE(5);0;H;"), 0, 0);
			fail();
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
		}
		assertFalse(p.report_laeuft);
		// Index 1 of LISTE is "b"; the run succeeds after the exception.
		assertEquals(Arrays.asList("Kopf", "    1 b", "    2 b"), drucken(def(6, z, "4;1;KUNDEN;NR;0;D;", "4;2;;LISTE(1);0;H;"), 0, 0).subList(0, 3));
	}

	// Feld der Art D ohne Indexdatei (beim Aufbau nur gemeldet): bleibt leer
	@Test
	public void datenfeldOhneIndexdateiBleibtLeer() throws Exception
	{
		kunden();
		// The second field has type D but no index file, so it prints blank; the third shows NR
		// again in three places.
		File d = def(6, new String[] {"0", "2$$$$# &&&&& $$#"}, "2;1;KUNDEN;NR;0;D;", "2;2;;ZUSATZ;0;D;", "2;3;KUNDEN;NR;0;D;");
		assertEquals(Arrays.asList("    1         1", "    2         2"), drucken(d, 0, 0).subList(0, 2));
	}

	void fehler(int nr, File def, String text) throws Exception
	{
		// Cleared so that only this run's text is checked; fehler must be non-empty even when text
		// is "".
		p.fehler = "";
		assertEquals(nr, report(def, 0, 0));
		assertTrue(p.fehler, p.fehler.startsWith(text) && !p.fehler.equals(""));
	}
}
