/*
 * Runs the index-file client against a real data server started as a child JVM on a free loopback
 * port, and checks the results. The checks cover: results identical to local files, a second
 * program reading the same data, record locks (1901), releasing locks at program end,
 * reorganisation dialogs on the client with abort, and removal of silent users. Each test
 * registers its programs and server processes so that aufraeumen can stop heartbeat timers, end
 * programs and destroy the server after every test.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
* Indexdateien auf dem Datenserver (RMI auf der Loopback-Adresse, freier Port): dieselben Ergebnisse wie lokal,
* ein zweites Programm, Sperren, Reorganisation mit Dialog und Abbruch beim Client, Benutzer ohne Lebenszeichen.
*/
public class EbusDataServerTest
{
	static final String ADRESSE = InetAddress.getLoopbackAddress().getHostAddress();

	static
	{
		// Set in a static block so it is in place before any client exports a remote object; the
		// server's callbacks (dialogs, questions) must reach the clients at the loopback address.
		System.setProperty("java.rmi.server.hostname", ADRESSE); // fuer die Rueckrufe des Servers an die Clients
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	List<Process> server = new ArrayList<Process>();
	List<EbusMain> programme = new ArrayList<EbusMain>();

	@After
	public void aufraeumen()
	{
		// Heartbeat timers are stopped first so no program keeps calling a server that is about to
		// be destroyed; programmEnde runs only for programs that opened a main window.
		for(EbusMain m : programme)
		{
			for(Object t : m.datenserver)
				((EbusDataServerTimer)t).timer.stop();
			if(m.mainframe != null)
				m.programmEnde();
		}
		for(Process p : server)
			p.destroy();
	}

	// startet den Datenserver (Befehl des README) im Ordner srv; liefert sein c_protokoll
	String server(long timeout) throws Exception
	{
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// server can bind that number.
		ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		int port = s.getLocalPort();
		s.close();
		File srv = new File(tmp.getRoot(), "srv");
		srv.mkdir();
		// The server runs with the test's classpath in the folder srv, so relative file names such
		// as KUNDEN end up as srv/kunden.dat; its stderr is shown in the test output.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"-Debus.datenserver.adresse=" + ADRESSE, "-Debus.datenserver.port=" + port, "-Debus.datenserver.timeout=" + timeout,
			"Ebus_Data_Server").directory(srv).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		server.add(p);
		// Ebus_Data_Server.main prints this line only after the registry is created and the server
		// is bound, so reading it also waits until the server accepts calls.
		String zeile = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		assertEquals("Datenserver //" + ADRESSE + ":" + port + "/EbusDataServer", zeile);
		return "//" + ADRESSE + ":" + port + "/EbusDataServer";
	}

	EbusMain programm()
	{
		EbusMain m = new EbusMain();
		programme.add(m);
		return m;
	}

	// KUNDEN: 1 NR N5, 2 NAME A20, 3 BETRAG P9,2; Schluessel NR und NAME+NR; auf dem Server, wenn protokoll nicht leer
	static EbusIndexFile kunden(EbusMain m, String protokoll, String pfad)
	{
		// Slot 0 of every field array is unused; key "1" is NR alone, key "2,1" is NAME then NR.
		EbusIndexFile f = new EbusIndexFile(m, 1, "KUNDEN", new String[] {null, "NR", "NAME", "BETRAG"}, new char[] {' ', 'N', 'A', 'P'},
			new int[] {0, 5, 20, 9}, new int[] {0, 0, 0, 2}, new char[] {'N', 'N'}, new String[] {"1", "2,1"});
		// An empty protocol means a local file under pfad; otherwise the file is opened on the
		// server and pfad "" is relative to the server's folder.
		f.c_protokoll = protokoll;
		f.path = pfad;
		f.open();
		return f;
	}

	static void setzen(EbusIndexFile f, int nr, String name, int betrag)
	{
		f.initialize();
		f.feldwert[1] = f.ebusmain.__dnum(String.valueOf(nr), 5, 0);
		f.feldwert[2] = f.ebusmain.__dalpha(name, 20);
		f.feldwert[3] = f.ebusmain.__dnum(String.valueOf(betrag), 9, 2);
	}

	// Ablauf eines Programms: Schreiben, Lesen nach Schluessel, Wandern, Aendern, Loeschen; je Schritt Status und Felder
	static String ablauf(EbusIndexFile f)
	{
		EbusMain m = f.ebusmain;
		StringBuilder s = new StringBuilder(m.ok1 + ";");
		for(int i = 1; i <= 40; i++)
		{
			// 37 and 100 share no factor, so the 40 numbers are distinct. Example: i=2 gives NR
			// 74, NAME N2, BETRAG -6, which the expected string shows as 00074N2-00000600; i=19
			// gives NR 3 with N5, the smallest number and so the first in key 0 order.
			setzen(f, i * 37 % 100, "N" + i % 7, -i * 3);
			f.write();
			s.append(m.ok1);
		}
		// Each row is NR, NAME, ungefaehr, key: exact reads of 74 (present) and 75 (1051), then
		// approximate reads by name on key 1.
		String[][] lesen = {{"74", "", "0", "0"}, {"75", "", "0", "0"}, {"", "N3", "1", "1"}, {"", "N9", "1", "1"}};
		for(String[] l : lesen)
		{
			setzen(f, m.__atoi(l[0]), l[1], 0);
			f.read(m.__atoi(l[2]), 0, m.__atoi(l[3]), 1);
			s.append(";" + m.ok1 + ":" + f.feldwert[1] + f.feldwert[2].trim() + f.feldwert[3] + ":" + m.e_errortext);
		}
		// Reading 74 and writing it with NAME AAA changes a record, so it moves to the front of
		// key 1 order, ahead of 00018N0.
		setzen(f, 74, "", 0);
		f.read(0, 0, 0, 1);
		f.feldwert[2] = m.__dalpha("AAA", 20);
		f.write();
		s.append(";" + m.ok1);
		// NR 11 comes from i=3; the first delete gives 0, the second 1051, giving ";001051" after
		// the rewrite's 0.
		setzen(f, 11, "", 0);
		f.delete();
		s.append(m.ok1);
		f.delete();
		s.append(m.ok1);
		for(int k = 0; k < 2; k++)
		{
			s.append(";");
			setzen(f, 0, "", 0);
			// An approximate read from blank fields starts at the first key, readNext runs to the
			// end, then readPrevious walks back; both keys are traversed this way.
			for(f.read(1, 0, k, 1); m.ok1 == 0; f.readNext(false, 0, k))
				s.append(f.feldwert[1] + f.feldwert[2].trim() + f.feldwert[3] + ",");
			for(f.readPrevious(0, k); m.ok1 == 0; f.readPrevious(0, k))
				s.append(m.__atoi(f.feldwert[1]) + ",");
			s.append(m.okMap_getOk1());
		}
		return s.toString();
	}

	// zweites Programm: liest die Datei auf dem Server in Namensfolge und schreibt die Nummern in aus.txt
	public static class LeseProg extends EbusMain
	{
		public int subbegin() throws Exception
		{
			// Runs in its own JVM, so the protocol and output folder arrive as system properties.
			EbusIndexFile f = kunden(this, System.getProperty("protokoll"), "");
			String s = ok1 + ":";
			for(f.readNext(true, 0, 1); ok1 == 0; f.readNext(true, 0, 1))
				s += __atoi(f.feldwert[1]) + ",";
			Files.write(new File(System.getProperty("aus"), "aus.txt").toPath(), s.getBytes());
			return 1;
		}
	}

	@Test
	public void programmArbeitetAufDemServerWieLokalUndEinZweitesSiehtDieSaetze() throws Exception
	{
		String protokoll = server(30000);
		EbusIndexFile lokal = kunden(programm(), "", tmp.getRoot().getPath());
		EbusIndexFile entfernt = kunden(programm(), protokoll, "");
		String erwartet = ablauf(lokal);
		// These fragments pin the local run to known values, so the remote run is compared against
		// a checked result, not only against itself.
		assertTrue(erwartet, erwartet.contains(";0:00074N2-00000600:;1051:00075000000000:Fehler 1051: Satz nicht gefunden bzw. Dateiende (KUNDEN);")
			&& erwartet.contains(";001051;00003N5") && erwartet.contains(";00074AAA-00000600,00018N0"));
		assertEquals(erwartet, ablauf(entfernt));
		// The file lies in the server's working folder, not in the test folder the client uses.
		assertTrue(new File(tmp.getRoot(), "srv/kunden.dat").exists());
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"-Djava.rmi.server.hostname=" + ADRESSE, "-Dprotokoll=" + protokoll, "-Daus=" + tmp.getRoot(),
			"EbusMain", "EbusDataServerTest$LeseProg").inheritIO().start();
		// The second program starts through EbusMain with this class name and must exit with 0
		// after writing aus.txt.
		assertEquals(0, p.waitFor());
		String s = "0:";
		for(lokal.readNext(true, 0, 1); lokal.ebusmain.ok1 == 0; lokal.readNext(true, 0, 1))
			s += lokal.ebusmain.__atoi(lokal.feldwert[1]) + ",";
		assertEquals(s, new String(Files.readAllBytes(new File(tmp.getRoot(), "aus.txt").toPath())));
	}

	@Test
	public void gesperrterSatzGibt1901BeimAnderenProgramm() throws Exception
	{
		String protokoll = server(30000);
		EbusMain a = programm(), b = programm();
		EbusIndexFile fa = kunden(a, protokoll, ""), fb = kunden(b, protokoll, "");
		for(int i = 1; i <= 5; i++)
		{
			setzen(fa, i, "N" + i, i);
			fa.write();
		}
		setzen(fa, 3, "", 0);
		// Lock number 7: a holds record 3 until it releases that same number.
		fa.read(0, 7, 0, 1);
		assertEquals(0, a.ok1);
		setzen(fb, 3, "", 0);
		fb.read(0, 7, 0, 1);
		assertEquals(1901, b.ok1);
		// A 1901 read still delivers the fields, because the server returns the record for ok1 0
		// and 1901.
		assertEquals("N3", fb.feldwert[2].trim());
		fb.write();
		assertEquals(1901, b.ok1);
		fb.delete();
		assertEquals(1901, b.ok1);
		fb.read(0, 0, 0, 1); // ohne Sperre lesbar
		assertEquals(0, b.ok1);
		// Releasing a different lock number leaves the record held; only number 7 frees it, after
		// which b holds it and a gets 1901.
		a.__nounlock(8, 1); // andere Sperrnummer: Satz bleibt gesperrt
		fb.read(0, 7, 0, 1);
		assertEquals(1901, b.ok1);
		a.__nounlock(7, 1);
		fb.read(0, 7, 0, 1);
		assertEquals(0, b.ok1);
		fa.read(0, 7, 0, 1);
		assertEquals(1901, a.ok1);
	}

	// das Ende eines Programms schliesst seine Indexdateien: seine Sperren sind sofort frei
	@Test
	public void programmEndeGibtDieSperrenFrei() throws Exception
	{
		String protokoll = server(30000);
		EbusMain a = programm(), b = programm();
		EbusIndexFile fa = kunden(a, protokoll, ""), fb = kunden(b, protokoll, "");
		setzen(fa, 1, "N1", 1);
		fa.write();
		fa.read(0, 1, 0, 1);
		// programmEnde closes a's files, which releases the lock at once, without waiting for the
		// timeout.
		a.programmEnde();
		setzen(fb, 1, "", 0);
		fb.read(0, 1, 0, 1);
		assertEquals(0, b.ok1);
	}

	@Test
	public void reorganisationAufDemServerZeigtDenDialogBeimClientUndBrichtAb() throws Exception
	{
		String protokoll = server(30000);
		EbusMain m = programm();
		SwingUtilities.invokeAndWait(() -> m.hauptfensterOeffnen());
		String srv = new File(tmp.getRoot(), "srv").getPath();
		EbusIndexFile f = kunden(m, "", srv);
		for(int i = 1; i <= 7; i++)
		{
			setzen(f, i, "N" + i, i);
			f.write();
		}
		f.close();
		// Satz 2 doppelt anhaengen, .i1 loeschen: das Oeffnen auf dem Server reorganisiert und fragt nach dem Doppelten
		RandomAccessFile r = new RandomAccessFile(new File(srv, "kunden.dat"), "rw");
		byte[] b = new byte[f.satzlaenge];
		r.seek(b.length);
		r.readFully(b);
		r.seek(r.length());
		r.write(b);
		r.close();
		assertTrue(new File(srv, "kunden.i1").delete());
		List<String> t = new ArrayList<String>();
		// The helper thread waits for the error question and the reorganisation dialog. It presses
		// Abbrechen in the reorganisation dialog and answers the question only after a second, so
		// the abort reaches the server first.
		Thread antwort = new Thread(() -> {
			try
			{
				JDialog frage = EbusIndexFileTest.dialog("Fehler"), reorg = EbusIndexFileTest.dialog("Reorganisation l\u00e4uft ...");
				SwingUtilities.invokeAndWait(() -> {
					EbusIndexFileTest.texte(reorg.getContentPane(), t, "Abbrechen");
					EbusIndexFileTest.texte(frage.getContentPane(), t, "");
				});
				Thread.sleep(1000); // der Abbruch geht an den Server
				SwingUtilities.invokeAndWait(() -> EbusIndexFileTest.texte(frage.getContentPane(), t, "Ja"));
			}
			catch(Exception e)
			{
				t.add(e.toString());
			}
		});
		antwort.start();
		f.c_protokoll = protokoll;
		f.path = "";
		f.open();
		antwort.join();
		assertTrue(t.toString(), t.contains("KUNDEN") && t.contains("8") && t.contains("2"));
		assertTrue(t.toString(), t.toString().contains("Doppelter Prim\u00e4rkey in Datei KUNDEN: 00002"));
		// The aborted reorganisation leaves ok1 1090 and no dialog. Reopening with autoreorg_fl 0
		// reports 1061 instead of reorganising.
		assertEquals(1090, m.ok1);
		assertNull(m.rDialog);
		m.autoreorg_fl = 0;
		f.open();
		assertEquals(1061, m.ok1);
	}

	@Test
	public void ohneLebenszeichenWirdDerBenutzerEntferntUndSeineSperrenFrei() throws Exception
	{
		// With a timeout of 1500 ms the server checks every 375 ms: min(1500/4, 5000), which is at
		// least 100.
		String protokoll = server(1500);
		EbusMain a = programm(), b = programm();
		EbusIndexFile fa = kunden(a, protokoll, ""), fb = kunden(b, protokoll, "");
		setzen(fa, 1, "N1", 1);
		fa.write();
		fa.read(0, 1, 0, 1);
		((EbusDataServerTimer)a.datenserver.elementAt(0)).timer.stop();
		setzen(fb, 1, "", 0);
		fb.read(0, 1, 0, 1);
		assertEquals(1901, b.ok1);
		long start = System.currentTimeMillis();
		// Only b keeps signalling, through its reads, so the wait ends once a is removed; that
		// takes at least the timeout and must happen within 10 seconds.
		while(b.ok1 == 1901 && System.currentTimeMillis() - start < 10000)
		{
			Thread.sleep(200);
			fb.read(0, 1, 0, 1); // jede Operation ist ein Lebenszeichen von b
		}
		assertEquals(0, b.ok1);
		assertTrue(System.currentTimeMillis() - start >= 1000);
		// a's datId was cleared on removal, so the server answers 1003 (file not open).
		fa.read(0, 0, 0, 1);
		assertEquals(1003, a.ok1);
	}
}
