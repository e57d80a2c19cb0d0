import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EbusFileTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Hauptprogramm mit Variablen (FIELD-Eigentuemer)
	public static class Prog extends EbusMain
	{
		public String[] var = new String[10];

		public Object getVar(int varid)
		{
			return var[varid];
		}

		public void setVar(int varid, Object value)
		{
			var[varid] = (String)value;
		}
	}

	private String pfad(String name)
	{
		return new File(tmp.getRoot(), name).getPath();
	}

	private static String lesen(String pfad) throws Exception
	{
		return new String(Files.readAllBytes(new File(pfad).toPath()), "ISO-8859-1");
	}

	// PRINT, WRITE und PRINT USING schreiben; LINE INPUT und INPUT bis EOF lesen; anhaengen
	@Test
	public void textdateiSchreibenLesenAnhaengen() throws Exception
	{
		Prog p = new Prog();
		EbusFile f = p.ebusFile;
		String d = pfad("text.txt");
		String maske = "Name: \\      \\ Nr: ### Betrag: #####,.## Ort: & Kz: ! Ende";
		assertEquals(0, f.open(1, d, "o", 0, p));
		f.outputAlpha(0, p, 1, "", 0, "Kopfzeile", " ", p, 0);                  // PRINT #1, "Kopfzeile"
		f.outputAlpha(0, p, 1, maske, 1, "Meierhofer", ";", p, 0);              // PRINT #1, USING maske; ...
		f.outputNumerisch(0, p, 1, maske, 2, 42, ";", 0, 1, p, 0);
		f.outputNumerisch(0, p, 1, maske, 3, 1234.5, ";", 0, 1, p, 0);
		f.outputAlpha(0, p, 1, maske, 4, "Bonn", ";", p, 0);
		f.outputAlpha(0, p, 1, maske, 5, "Xy", " ", p, 0);
		f.outputAlpha(0, p, 1, "", 0, "\"Meier, Hans\",", ";", p, 0);         // WRITE #1, "Meier, Hans", 7
		f.outputNumerisch(0, p, 1, "", 0, 7, " ", 0, 1, p, 0);
		f.outputAlpha(0, p, 1, "", 0, "a", ",", p, 0);                          // PRINT #1, "a", 2.5, "b"
		f.outputNumerisch(0, p, 1, "", 0, 2.5, ",", 0, 1, p, 0);
		f.outputAlpha(0, p, 1, "", 0, "b", " ", p, 0);
		assertEquals(0, f.close(1, p));
		String nl = System.lineSeparator();
		assertEquals("Kopfzeile" + nl + "Name: Meierhof Nr:  42 Betrag:  1,234.50 Ort: Bonn Kz: X Ende" + nl
			+ "\"Meier, Hans\", 7 " + nl + "a              2.5          b" + nl, lesen(d));

		assertEquals(0, f.open(1, d, "a", 0, p));
		f.outputAlpha(0, p, 1, "", 0, "\"x\",\"y\"", " ", p, 0);
		f.close(1, p);

		assertEquals(0, f.open(2, d, "i", 0, p));
		assertEquals("Kopfzeile", f.lineInput(2, p));
		assertEquals("Name: Meierhof Nr:  42 Betrag:  1,234.50 Ort: Bonn Kz: X Ende", f.lineInput(2, p));
		StringBuilder b = new StringBuilder();
		while(f.eof(2) == 0)
			b.append("<" + f.input(2, p) + ">");
		assertEquals(0, p.ok1);
		assertEquals("<Meier, Hans>< 7 ><a              2.5          b><x><y>", b.toString());
		f.close(2, p);
	}

	// eb_filemode 0: Text und Zahlen byteweise in der Reihenfolge der Ausgabe
	@Test
	public void bytemodusHaeltDieReihenfolge() throws Exception
	{
		Prog p = new Prog();
		p.eb_filemode = 0;
		String d = pfad("roh.txt");
		p.ebusFile.open(1, d, "o", 0, p);
		p.ebusFile.outputAlpha(0, p, 1, "", 0, "Wert:", ";", p, 0);
		p.ebusFile.outputNumerisch(0, p, 1, "", 0, 5, ";", 0, 1, p, 0);
		p.ebusFile.outputAlpha(0, p, 1, "", 0, "Grüße", " ", p, 0);
		p.ebusFile.close(1, p);
		assertEquals("Wert: 5 Grüße\n", lesen(d));
		p.ebusFile.open(1, d, "i", 0, p);
		assertEquals("Wert: 5 Grüße", p.ebusFile.lineInput(1, p));
		assertEquals(1, p.ebusFile.eof(1));
	}

	// Fehlercodes 2001 bis 2008
	@Test
	public void fehlercodes() throws Exception
	{
		Prog p = new Prog();
		EbusFile f = p.ebusFile;
		String d = pfad("f.txt");
		assertEquals(2001, f.open(0, d, "o", 0, p));
		assertEquals(2001, f.open(255, d, "o", 0, p));
		assertEquals(0, f.open(1, d, "o", 0, p));
		assertEquals(2002, f.open(1, d, "i", 0, p));
		assertTrue(p.e_errortext.startsWith("Fehler 2002"));
		f.lineInput(1, p);
		assertEquals(2006, p.ok1);
		assertEquals(2005, f.get(1, 1, p));
		assertEquals(-1, f.open(2, pfad("fehlt.txt"), "i", 0, p));        // Eingabe aus fehlender Datei
		assertTrue(p.e_errortext.contains("fehlt.txt"));
		assertEquals("", f.input(2, p));
		assertEquals(2003, p.ok1);
		assertEquals(2003, f.close(2, p));
		f.close(1, p);
		f.open(1, d, "i", 0, p);
		f.outputAlpha(0, p, 1, "", 0, "x", " ", p, 0);
		assertEquals(2007, p.ok1);
		assertEquals(2004, f.open(3, pfad("r.dat"), "r", 0, p));
		f.open(3, pfad("r.dat"), "r", 10, p);
		assertEquals(2008, f.put(3, 1, p));
		f.closeAll(p);
	}

	// Random-Datei: FIELD auf Programmvariablen, PUT Satz n, GET Satz n
	@Test
	public void randomdateiFieldPutGet() throws Exception
	{
		Prog p = new Prog();
		EbusFile f = p.ebusFile;
		String d = pfad("kunden.dat");
		assertEquals(0, f.open(1, d, "r", 15, p));
		assertEquals(1, f.field(1, 10, 1, p, p));
		assertEquals(1, f.field(1, 5, 2, p, p));
		assertEquals("          ", p.var[1]);
		String[][] saetze = {{"Meier", "12,50"}, {"Müller€", "7"}, {"Schulze", "100"}};
		for(int i = 0; i < saetze.length; i++)
		{
			p.var[1] = saetze[i][0];
			p.var[2] = saetze[i][1];
			assertEquals(0, f.put(1, i + 1, p));
		}
		assertEquals(45, new File(d).length());
		assertEquals(0, f.get(1, 2, p));
		assertEquals("Müller€   ", p.var[1]);
		assertEquals("7    ", p.var[2]);
		assertEquals(0, f.eof(1));
		assertEquals(0, f.get(1, 3, p));
		assertEquals("Schulze   ", p.var[1]);
		assertEquals(1, f.eof(1));
		f.close(1, p);
		assertEquals((byte)0x80, Files.readAllBytes(new File(d).toPath())[21]);   // Euro als 0x80
	}

	// GET eines kurzen letzten Satzes und hinter dem Dateiende: der Rest ist leer, nicht der vorige Satz
	@Test
	public void getHinterDemDateiendeLiefertBlanks() throws Exception
	{
		Prog p = new Prog();
		String d = pfad("kurz.dat");
		Files.write(new File(d).toPath(), "AAAAABBBBBCCC".getBytes("ISO-8859-1"));
		p.ebusFile.open(1, d, "r", 5, p);
		p.ebusFile.field(1, 5, 1, p, p);
		assertEquals(0, p.ebusFile.get(1, 2, p));
		assertEquals("BBBBB", p.var[1]);
		assertEquals(0, p.ebusFile.get(1, 3, p));
		assertEquals("CCC  ", p.var[1]);
		p.ebusFile.get(1, 9, p);
		assertEquals("     ", p.var[1]);
		p.ebusFile.close(1, p);
	}

	// sperrt die Datei args[0], bis die Standardeingabe endet (ein anderes Programm)
	public static class Sperre
	{
		public static void main(String[] args) throws Exception
		{
			java.io.RandomAccessFile r = new java.io.RandomAccessFile(args[0], "rw");
			r.getChannel().lock();
			System.out.println("gesperrt");
			System.out.flush();
			while(System.in.read() >= 0)
				;
			r.close();
		}
	}

	// OPEN OUTPUT mit Sperre (eb_seq_opmode), waehrend ein anderes Programm die Datei sperrt: Fehler, Inhalt bleibt
	@Test
	public void ausgabeAufGesperrteDateiBleibtUnberuehrt() throws Exception
	{
		Prog p = new Prog();
		p.eb_seq_opmode = 1;
		String d = pfad("gesperrt.txt");
		Files.write(new File(d).toPath(), "alt".getBytes("ISO-8859-1"));
		Process sperre = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), Sperre.class.getName(), d).redirectErrorStream(true).start();
		try
		{
			assertEquals("gesperrt", new java.io.BufferedReader(new java.io.InputStreamReader(sperre.getInputStream())).readLine());
			assertEquals(-1, p.ebusFile.open(1, d, "o", 0, p));
			assertEquals("alt", lesen(d));
		}
		finally
		{
			sperre.getOutputStream().close();
			sperre.waitFor();
		}
		assertEquals(0, p.ebusFile.open(1, d, "o", 0, p));
		p.ebusFile.outputAlpha(0, p, 1, "", 0, "neu", " ", p, 0);
		p.ebusFile.close(1, p);
		assertEquals("neu" + System.lineSeparator(), lesen(d));
	}

	// INI-Datei: schreiben, lesen, Sections und Schluessel auflisten, Eintrag und Section loeschen
	@Test
	public void iniDatei() throws Exception
	{
		Prog p = new Prog();
		String ini = pfad("test.ini");
		EbusFile.writeProfileString(p, ini, "Drucker", "name", "PDF", 0);
		EbusFile.writeProfileString(p, ini, "Drucker", "Vorschau", "1", 0);
		EbusFile.writeProfileString(p, ini, "Pfade", "daten", "/tmp/daten", 0);
		EbusFile.writeProfileString(p, ini, "drucker", "NAME", "Laser", 0);
		assertEquals("Laser", EbusFile.getProfileString(p, ini, "DRUCKER", "Name", 0));
		assertEquals("[Drucker]\u0001[Pfade]", EbusFile.getProfileString(p, ini, "", "", 0));
		assertEquals("name\u0001Vorschau", EbusFile.getProfileString(p, ini, "Drucker", "", 0));
		EbusFile.writeProfileString(p, ini, "Drucker", "vorschau", "", 0);
		assertEquals("name", EbusFile.getProfileString(p, ini, "Drucker", "", 0));
		EbusFile.writeProfileString(p, ini, "Drucker", "", "", 0);
		assertEquals("[Pfade]", EbusFile.getProfileString(p, ini, "", "", 0));
		assertEquals("[Pfade]\ndaten=/tmp/daten\n", lesen(ini));
		assertEquals("", EbusFile.getProfileString(p, pfad("fehlt.ini"), "a", "b", 0));

		p.ini_dateiname = ini;
		p.writeIniFileData("Ebus", "directorychooser_width", "640");
		assertEquals("640", EbusFile.getProfileString(null, ini, "Ebus", "directorychooser_width", 0));
		EbusFile.writeProfileString(p, ini, "Umlaute", "grüße", "äöü", 1);     // als OEM (Codepage 850)
		assertTrue(lesen(ini).endsWith("gr\u0081\u00e1e=\u0084\u0094\u0081\n"));
		assertEquals("äöü", EbusFile.getProfileString(p, ini, "Umlaute", "grüße", 1));
	}

	// PRINT #1, "A", "B" auf der ersten Zeile einer neuen Datei: B in der zweiten Zone (Spalte 15)
	@Test
	public void kommaZoneAufDerErstenZeile() throws Exception
	{
		Prog p = new Prog();
		String d = pfad("zone.txt");
		p.ebusFile.open(1, d, "o", 0, p);
		p.ebusFile.outputAlpha(0, p, 1, "", 0, "A", ",", p, 0);
		p.ebusFile.outputAlpha(0, p, 1, "", 0, "B", " ", p, 0);
		p.ebusFile.close(1, p);
		assertEquals("A             B" + System.lineSeparator(), lesen(d));
	}

	// Ende des Programms: closeAll schliesst auch die Druckerdatei #256
	@Test
	public void closeAllSchliesstDenZeichendrucker() throws Exception
	{
		Prog p = new Prog();
		String d = pfad("drucker.prn");
		p.__printcmd(0, d);
		p.ebusFile.outputAlpha(0, p, -2, "", 0, "Zeile", " ", p, 0);
		assertEquals("", lesen(d));
		p.ebusFile.closeAll(p);
		assertEquals("Zeile" + System.lineSeparator(), lesen(d));
	}
}
