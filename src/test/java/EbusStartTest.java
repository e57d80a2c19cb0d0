/*
 * Runs EbusMain in a child JVM with TitelProg's class name as its argument. TitelProg's subbegin
 * writes the main frame's title, whether it is showing, and whether the first entry of windows is
 * mainEbusWindow into the file named by titel.datei. The test compares that record and requires
 * exit code 0.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class EbusStartTest
{
	// Hauptprogramm des Tests: schreibt den Titel des Hauptfensters in eine Datei
	public static class TitelProg extends EbusMain
	{
		public int subbegin() throws Exception
		{
			Files.write(new File(System.getProperty("titel.datei")).toPath(),
				(mainframe.getTitle() + "|" + mainframe.isShowing() + "|" + (windows.elementAt(0) == mainEbusWindow)).getBytes());
			return 1;
		}
	}

	@Test
	public void startOeffnetHauptfensterUndEndetMitNull() throws Exception
	{
		File f = File.createTempFile("titel", ".txt");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"-Dtitel.datei=" + f, "EbusMain", "EbusStartTest$TitelProg").inheritIO().start();
		assertEquals(0, p.waitFor());
		assertEquals("EbusStartTest$TitelProg|true|true", new String(Files.readAllBytes(f.toPath())));
		f.delete();
	}
}
