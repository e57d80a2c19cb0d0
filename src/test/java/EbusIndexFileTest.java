/*
 * Checks EbusIndexFile, a file of fixed-length records with a primary key and further keys, opened
 * through kunden with a KUNDEN layout of number, name, amount and date. schreiben writes customer
 * i with values derived from i, wandern walks a key forward to its end and back again, and
 * erwartet builds the expected order by sorting the same key strings the file compares. Status
 * comes back in m.ok1: 0 on success, 1051 for no record or the end of a walk, 1901 for a locked
 * record, as the tests assert. Further tests cover changing and deleting, locking between two
 * handles, reading from a new process, rebuilding a lost .i1 with duplicates and abort, collation
 * of capitals and umlauts, and EbusAddField checks against the file's fields.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
* Indexdateien: Anlegen, Lesen, Wandern, Aendern, Loeschen, Sperren, Reorganisation, Sortierfolge.
*/
public class EbusIndexFileTest
{
	/**
	 * A fresh folder for each test, deleted after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	EbusMain m = new EbusMain();
	List<EbusIndexFile> offen = new ArrayList<EbusIndexFile>();

	@After
	public void schliessen()
	{
		for(EbusIndexFile f : offen)
			f.close();
		// programmEnde is called only for tests that opened the main window.
		if(m.mainframe != null)
			m.programmEnde();
	}

	// KUNDEN: 1 NR N5, 2 NAME A20, 3 BETRAG P9,2, 4 DATUM D8; Schluessel NR, NAME+NR, DATUM+BETRAG
	static EbusIndexFile kunden(EbusMain m, String pfad, int filenr)
	{
		// Index 0 of the field arrays is unused, fields count from 1; keys are lists of field
		// numbers, key 1 being NAME then NR and key 2 DATUM then BETRAG.
		EbusIndexFile f = new EbusIndexFile(m, filenr, "KUNDEN", new String[] {null, "NR", "NAME", "BETRAG", "DATUM"},
			new char[] {' ', 'N', 'A', 'P', 'D'}, new int[] {0, 5, 20, 9, 8}, new int[] {0, 0, 0, 2, 0},
			new char[] {'N', 'N', 'N'}, new String[] {"1", "2,1", "4,3"});
		f.path = pfad;
		f.open();
		return f;
	}

	EbusIndexFile kunden(int filenr)
	{
		EbusIndexFile f = kunden(m, tmp.getRoot().getPath(), filenr);
		offen.add(f);
		return f;
	}

	/**
	 * 50 distinct names, 19 distinct dates and amounts from 0 to 4990 cents in steps of 10, so the
	 * secondary keys repeat and the primary number decides ties.
	 */
	static String name(int i) {return "N" + (i * 7 % 50);}
	static String datum(int i) {return "202401" + (10 + i % 19);}
	static int betrag(int i) {return i * 13 % 500 * 10;} // Cent

	// schreibt Kunde i (NR = i*37 % 1000 + 1)
	void schreiben(EbusIndexFile f, int i)
	{
		f.initialize();
		// Because 37 and 1000 share no factor, i from 0 to 999 gives distinct numbers: i=1 gives
		// 38, i=2 gives 75, i=3 gives 112.
		f.feldwert[1] = m.__dnum(String.valueOf(i * 37 % 1000 + 1), 5, 0);
		f.feldwert[2] = m.__dalpha(name(i), 20);
		// Example: i=1 gives 130 cents, passed as "1,30" and stored as "000000130".
		f.feldwert[3] = m.__dnum(betrag(i) / 100 + "," + betrag(i) % 100, 9, 2);
		f.feldwert[4] = datum(i);
		f.write();
		assertEquals(m.e_errortext, 0, m.ok1);
	}

	// alle NR in der Folge des Schluessels, vorwaerts bis 1051, dann rueckwaerts bis 1051
	List<Integer> wandern(EbusIndexFile f, int k)
	{
		List<Integer> vor = new ArrayList<Integer>(), zurueck = new ArrayList<Integer>();
		f.initialize();
		// read with mode 1 on an empty key finds the first record of key k; readNext continues
		// until ok1 is no longer 0.
		for(f.read(1, 0, k, 1); m.ok1 == 0; f.readNext(false, 0, k))
			vor.add(m.__atoi(f.feldwert[1]));
		assertEquals(1051, m.ok1);
		// Walking back from the end, each number is put at the front, so both lists must come out
		// in forward order.
		for(f.readPrevious(0, k); m.ok1 == 0; f.readPrevious(0, k))
			zurueck.add(0, m.__atoi(f.feldwert[1]));
		assertEquals(1051, m.okMap_getOk1());
		assertEquals(vor, zurueck);
		return vor;
	}

	// erwartete Folge der Kunden 0..n-1 (ohne die Nummern in weg) im Schluessel k
	static List<Integer> erwartet(int n, int k, List<Integer> weg)
	{
		List<String> s = new ArrayList<String>();
		for(int i = 0; i < n; i++)
		{
			// The strings match the file's keys: NR with 5 digits, NAME padded to 20 then NR, or
			// DATUM then BETRAG with 9 digits then NR; NR closes every string, so sorting breaks
			// ties by number and the last 5 characters give it back.
			String nr = String.format("%05d", i * 37 % 1000 + 1);
			if(!weg.contains(i * 37 % 1000 + 1))
				s.add((k == 0 ? "" : k == 1 ? String.format("%-20s", name(i)) : datum(i) + String.format("%09d", betrag(i))) + nr);
		}
		Collections.sort(s);
		List<Integer> r = new ArrayList<Integer>();
		for(String x : s)
			r.add(Integer.parseInt(x.substring(x.length() - 5)));
		return r;
	}

	@Test
	public void anlegenLesenUndWandernInJedemSchluessel() throws Exception
	{
		EbusIndexFile f = kunden(1);
		for(int i = 0; i < 400; i++)
			schreiben(f, i);
		assertSame(f, m.indexFiles.elementAt(0));
		// voller Primaerschluessel
		f.initialize();
		// "00038" is customer 1.
		f.feldwert[1] = "00038";
		f.read(0, 0, 0, 1);
		assertEquals(0, m.ok1);
		assertEquals(name(1), f.feldwert[2].trim());
		assertEquals("000000130", f.feldwert[3]);
		assertEquals(1.3, f.value(3), 1e-9);
		assertEquals(datum(1), f.feldwert[4]);
		// No customer has number 39, so the read gives 1051.
		f.feldwert[1] = "00039";
		f.read(0, 0, 0, 1);
		assertEquals(1051, m.ok1);
		// Teilschluessel: der erste Satz ab "N2"
		f.initialize();
		f.feldwert[2] = "N2";
		f.read(1, 0, 1, 1);
		assertEquals(0, m.ok1);
		assertEquals("N2", f.feldwert[2].trim());
		assertEquals(33, m.__atoi(f.feldwert[1])); // der kleinste Kunde mit N2 (i = 136)
		// One step back from the first N2 record lands on a smaller name.
		f.readPrevious(0, 1);
		assertTrue(f.feldwert[2].trim().compareTo("N2") < 0);
		for(int k = 0; k < 3; k++)
			assertEquals(erwartet(400, k, new ArrayList<Integer>()), wandern(f, k));
	}

	@Test
	public void aendernVerschiebtSchluesselUndLoeschenEntferntAlle() throws Exception
	{
		EbusIndexFile f = kunden(1);
		for(int i = 0; i < 200; i++)
			schreiben(f, i);
		f.initialize();
		f.feldwert[1] = "00075"; // Kunde 2
		f.read(0, 0, 0, 1);
		// "AAA" sorts first in key 1, and the date 20991231 sorts last in key 2.
		f.feldwert[2] = m.__dalpha("AAA", 20);
		f.feldwert[4] = "20991231";
		f.write();
		assertEquals(0, m.ok1);
		assertEquals(Integer.valueOf(75), wandern(f, 1).get(0));
		List<Integer> k2 = wandern(f, 2);
		assertEquals(Integer.valueOf(75), k2.get(k2.size() - 1));
		assertEquals(200, k2.size());
		f.initialize();
		f.feldwert[1] = "00112"; // Kunde 3
		// Delete needs only the primary key after initialize; a second delete of the same number
		// gives 1051.
		f.delete();
		assertEquals(0, m.ok1);
		f.read(0, 0, 0, 1);
		assertEquals(1051, m.ok1);
		f.delete();
		assertEquals(1051, m.ok1);
		for(int k = 0; k < 3; k++)
			assertFalse(wandern(f, k).contains(112));
		// 200 written minus the deleted customer 112.
		assertEquals(199, wandern(f, 1).size());
	}

	// Programm eines neuen Laufs: liest die Datei und schreibt die Nummern in Schluessel-1-Folge in eine Datei
	public static class LeseProg extends EbusMain
	{
		public int subbegin() throws Exception
		{
			// The directory comes from the -Dpfad property set by the starting test.
			EbusIndexFile f = kunden(this, System.getProperty("pfad"), 1);
			String s = ok1 + ":";
			// The loop starts with readNext(true, ...) without any read first, and the expected
			// output is the full key-1 order.
			for(f.readNext(true, 0, 1); ok1 == 0; f.readNext(true, 0, 1))
				s += __atoi(f.feldwert[1]) + ",";
			// The status before the loop, then each number, go into aus.txt for the parent process
			// to compare.
			Files.write(new File(System.getProperty("pfad"), "aus.txt").toPath(), s.getBytes());
			return 1;
		}
	}

	@Test
	public void nachDemSchliessenLiestEinNeuerLaufAlleSaetze() throws Exception
	{
		EbusIndexFile f = kunden(1);
		for(int i = 0; i < 150; i++)
			schreiben(f, i);
		f.close();
		// A second JVM with the same class path starts EbusMain with this class name, so only what
		// close left on disk can be read.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"-Dpfad=" + tmp.getRoot(), "EbusMain", "EbusIndexFileTest$LeseProg").inheritIO().start();
		assertEquals(0, p.waitFor());
		String s = "0:";
		for(int nr : erwartet(150, 1, new ArrayList<Integer>()))
			s += nr + ",";
		assertEquals(s, new String(Files.readAllBytes(new File(tmp.getRoot(), "aus.txt").toPath())));
	}

	@Test
	public void gesperrterSatzGibt1901BisNounlock() throws Exception
	{
		// Two handles on the same files under different file numbers, so one can hold a lock the
		// other meets.
		EbusIndexFile f1 = kunden(1), f2 = kunden(2);
		for(int i = 0; i < 20; i++)
			schreiben(f1, i);
		f1.feldwert[1] = f2.feldwert[1] = "00038";
		// Mode 3 locks the record, as the following 1901 for the second handle shows.
		f1.read(0, 3, 0, 1);
		assertEquals(0, m.ok1);
		f2.read(0, 3, 0, 1);
		assertEquals(1901, m.ok1);
		assertTrue(m.e_errortext.contains("1901"));
		f2.read(0, 0, 0, 1);  // ohne Sperre lesbar
		assertEquals(0, m.ok1);
		f2.readlock = 1;      // ... ausser mit readlock
		f2.read(0, 0, 0, 1);
		assertEquals(1901, m.ok1);
		f2.write();
		assertEquals(1901, m.ok1);
		f2.delete();
		assertEquals(1901, m.ok1);
		// __nounlock(3, 2) leaves file 1's lock, (3, 1) frees it; then f2 takes the lock and f1 is
		// refused in turn.
		m.__nounlock(3, 2);   // fremde Sperrnummer: bleibt
		f2.read(0, 3, 0, 1);
		assertEquals(1901, m.ok1);
		m.__nounlock(3, 1);
		f2.read(0, 3, 0, 1);
		assertEquals(0, m.ok1);
		f1.read(0, 3, 0, 1);
		assertEquals(1901, m.ok1);
	}

	// wartet auf den sichtbaren Dialog mit dem Titel
	static JDialog dialog(String titel) throws Exception
	{
		// Polls every 50 ms for at most 200 rounds, about 10 seconds.
		for(int n = 0; n < 200; n++, Thread.sleep(50))
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isShowing() && titel.equals(((JDialog)w).getTitle()))
				{
					Thread.sleep(300); // das "shown"-Ereignis des Dialogs abwarten, bevor geklickt wird
					return (JDialog)w;
				}
		throw new AssertionError("kein Dialog " + titel);
	}

	static void texte(Container c, List<String> t, String druecken)
	{
		for(Component k : c.getComponents())
		{
			if(k instanceof JLabel)
				t.add(((JLabel)k).getText());
			// Every button whose text equals druecken is clicked while the tree is walked; labels
			// are collected in order.
			if(k instanceof AbstractButton && ((AbstractButton)k).getText().equals(druecken))
				((AbstractButton)k).doClick();
			if(k instanceof Container)
				texte((Container)k, t, druecken);
		}
	}

	// haengt eine Kopie von Satz nr an die Datendatei an und loescht die .i1
	void doppeltUndOhneI1(int nr) throws Exception
	{
		File d = new File(tmp.getRoot(), "kunden.dat");
		RandomAccessFile r = new RandomAccessFile(d, "rw");
		// Records are satzlaenge bytes long and numbered from 1: nr 6 starts at byte 5*satzlaenge.
		byte[] b = new byte[offen.get(0).satzlaenge];
		r.seek((nr - 1) * b.length);
		r.readFully(b);
		r.seek(r.length());
		r.write(b);
		r.close();
		// Without the .i1 file, the next open rebuilds the keys.
		assertTrue(new File(tmp.getRoot(), "kunden.i1").delete());
	}

	@Test
	public void reorganisationBautI1NeuFragtNachDoppeltenUndBrichtAb() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> m.hauptfensterOeffnen());
		EbusIndexFile f = kunden(1);
		// Blocks of 3 records, so the 8 records after doubling span three blocks.
		f.reorg_blockgroesse = 3;
		for(int i = 0; i < 7; i++)
			schreiben(f, i);
		f.close();
		// Saetze in Primaerfolge 1 38 75 | 112 149 186 | 186 223: der doppelte Schluessel liegt zwischen Block 2 und 3
		doppeltUndOhneI1(6);
		final List<String> t = new ArrayList<String>();
		// open runs the reorganisation and waits on its dialogs, so the answers come from a
		// separate thread.
		Thread antwort = new Thread(() -> {
			try
			{
				JDialog frage = dialog("Fehler"), reorg = dialog("Reorganisation l\u00e4uft ...");
				SwingUtilities.invokeAndWait(() -> {
					texte(reorg.getContentPane(), t, "");
					texte(frage.getContentPane(), t, "Ja");
				});
			}
			catch(Exception e)
			{
				t.add(e.toString());
			}
		});
		antwort.start();
		f.open();
		antwort.join();
		assertEquals(m.e_errortext, 0, m.ok1);
		// The dialog labels must show the file name, 8 records and the block size 3.
		assertTrue(t.toString(), t.contains("KUNDEN") && t.contains("8") && t.contains("3"));
		assertTrue(t.toString(), t.toString().contains("Doppelter Prim\u00e4rkey in Datei KUNDEN: 00186"));
		assertNull(m.rDialog);
		// After the rebuild the duplicate is gone: the 7 distinct customers in key 0 and key 2
		// order.
		assertEquals(erwartet(7, 0, new ArrayList<Integer>()), wandern(f, 0));
		assertEquals(erwartet(7, 2, new ArrayList<Integer>()), wandern(f, 2));
		// No .h0 file remains after the reorganisation.
		assertFalse(new File(tmp.getRoot(), "kunden.h0").exists());
		// Abbruch mit dem Knopf des Dialogs, waehrend die Frage offen ist
		f.close();
		doppeltUndOhneI1(2);
		antwort = new Thread(() -> {
			try
			{
				JDialog frage = dialog("Fehler"), reorg = dialog("Reorganisation l\u00e4uft ...");
				SwingUtilities.invokeAndWait(() -> texte(reorg.getContentPane(), t, "Abbrechen"));
				// Waits until the abort button has set reorgAbbruch before answering the question.
				for(int n = 0; n < 100 && m.reorgAbbruch == 0; n++)
					Thread.sleep(50);
				SwingUtilities.invokeAndWait(() -> texte(frage.getContentPane(), t, "Ja"));
			}
			catch(Exception e)
			{
			}
		});
		antwort.start();
		f.open();
		antwort.join();
		// An aborted rebuild ends with 1090; with autoreorg_fl set to 0 the next open does not
		// rebuild and gives 1061.
		assertEquals(1090, m.ok1);
		m.autoreorg_fl = 0;
		f.open();
		assertEquals(1061, m.ok1);
	}

	@Test
	public void grossschreibungUndUmlauteSortierenNachTabelle() throws Exception
	{
		EbusIndexFile f = new EbusIndexFile(m, 1, "WORTE", new String[] {null, "NR", "WORT"}, new char[] {' ', 'N', 'A'},
			new int[] {0, 3, 10}, new int[] {0, 0, 0}, new char[] {'N', 'N', 'J'}, new String[] {"1", "2,1", "2,1"});
		f.path = tmp.getRoot().getPath();
		f.open();
		offen.add(f);
		String[] w = {"Zebra", "\u00fcber", "Ufer", "M\u00fcller", "Mueller", "MZ", "\u00c4pfel", "apfel", "aa", "Ab"};
		for(int i = 0; i < w.length; i++)
		{
			// "00" plus one digit makes the 3-digit NR for i from 0 to 9.
			f.feldwert[1] = "00" + i;
			f.feldwert[2] = w[i];
			f.write();
		}
		f.feldwert[1] = "003";
		f.read(0, 0, 0, 1);
		assertEquals("M\u00fcller", f.feldwert[2].trim());
		assertEquals(Arrays_asList(8, 9, 7, 6, 4, 3, 5, 2, 1, 0), wandern(f, 1)); // gross: aa Ab apfel Äpfel Mueller Müller MZ Ufer über Zebra
		assertEquals(Arrays_asList(9, 8, 7, 6, 4, 3, 5, 2, 1, 0), wandern(f, 2)); // wie geschrieben: Ab vor aa
	}

	@Test
	public void addFieldMitFeldernDerIndexdatei() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> m.hauptfensterOeffnen());
		kunden(1);
		EbusMask mask = new EbusMask("Test", 0, 0, 1, new EbusSyncObject(0, true), m, 0, 1, 0, 0, 1, 1, "Kunde", 7, 0, 0, 12, 60, 0, true,
			0, 0, 0, 0, null, -1, m.eb_hilitemode, m.eb_box_extent_hori, m.eb_box_extent_verti, m.eb_num_field_mode);
		m.startMaske(1, mask, 0);
		// Fixed descriptor parts reused below; the failing cases shorten the name pattern or
		// change the digits.
		String rest = "NN JNAJ N" + "                    ";
		String name20 = "&&&&&&&&&&&&&&&&&&&&", betrag = "#######.##";
		// Modus 1 (Alpha-Feld NAME, 20 Stellen) und 2 (BETRAG, 9 Stellen, 2 Nachkommastellen) der Datei 1
		EbusAddField af = new EbusAddField(m, 7, null, ".", "E2201" + "00" + rest + name20, 1, 1, 2, "", 1, 1);
		assertEquals(0, af.pruefen());
		assertEquals(0, af.feldErzeugen());
		af = new EbusAddField(m, 7, null, ".", "|", "F|||12|1|" + betrag + "|||||||0", 2, 1, 3, "", 2, 1);
		assertEquals(0, af.pruefen2());
		assertEquals(0, af.feldErzeugen());
		// Laenge oder Nachkommastellen anders als in der Datei, Schluessel 3 gibt es nicht
		assertEquals(6104, new EbusAddField(m, 7, null, ".", "E2201" + "00" + rest + name20.substring(1), 1, 1, 2, "", 3, 1).pruefen());
		assertEquals(6104, new EbusAddField(m, 7, null, ".", "|", "F|||12|1|########.#", 2, 1, 3, "", 3, 1).pruefen2());
		assertEquals(6104, new EbusAddField(m, 7, null, ".", "E1201" + "02" + "J" + rest.substring(1) + betrag, 2, 1, 1, "", 3, 1).pruefen());
		assertEquals(6115, new EbusAddField(m, 7, null, ".", "|", "F|||12|1|" + betrag + "|||||||3", 2, 1, 3, "", 3, 1).pruefen2());
		// Fields are created asynchronously; waits up to 2.5 seconds for both.
		for(int n = 0; n < 50 && mask.anzahl_felder < 2; n++)
			Thread.sleep(50);
		assertEquals(2, mask.anzahl_felder);
		assertEquals('A', mask.feld(1).typ);
		assertEquals('N', mask.feld(2).typ);
		SwingUtilities.invokeAndWait(() -> mask.beenden(0));
	}

	/**
	 * Wraps Arrays.asList so that the int literals are boxed to Integer and the list can be
	 * compared with the walked numbers.
	 */
	static List<Integer> Arrays_asList(Integer... i)
	{
		return java.util.Arrays.asList(i);
	}
}
