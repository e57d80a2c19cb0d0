/*
 * Tests the client, server and SSL sockets and the serial port of the Ebus program against real
 * sockets on the loopback address. Each call is checked by its return code (0 or -1) and by the
 * e_errortext that the class leaves in the EbusMain it was built with. The class-level setup
 * creates a key pair with keytool and points the JSSE system properties at it before any test
 * runs. The tests set SocketProg's server and barrier fields before opening the server, whose
 * connections then run starteMacro.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
* Sockets (einfach und SSL) und serielle Schnittstelle, alles ueber die Loopback-Adresse.
*/
public class EbusSocketTest
{
	/**
	 * The numeric loopback address, not "localhost". The SSL test relies on it not matching the
	 * certificate name.
	 */
	static String host = InetAddress.getLoopbackAddress().getHostAddress();
	/**
	 * Latin-1 maps each byte 0–255 to exactly one char, so "Grüße" is 5 bytes and high bytes
	 * round-trip unchanged.
	 */
	static final String LATIN1 = "ISO-8859-1";

	// Hauptprogramm des Tests: das Macro jeder Verbindung liest eine Zeile und antwortet darauf
	public static class SocketProg extends EbusMain
	{
		EbusServerSocket server;
		CyclicBarrier alleDa;

		/**
		 * Expected to run once per accepted connection. nr arrives as the fifth EbusServerSocket
		 * argument (5 or 7 in the tests), which is echoed back. read and write on the shared
		 * server act on the calling thread's connection, as the out-of-thread check in
		 * serverSocketStartetMacroJeVerbindung shows.
		 */
		public EbusMacroRetcode starteMacro(int nr, EbusMacroData data) throws Exception
		{
			String zeile = server.read(0);
			// With 2 parties, each macro waits until the other has read its line. With 1 party,
			// await returns at once. The timeout throws instead of hanging.
			alleDa.await(10, TimeUnit.SECONDS);   // alle Verbindungen laufen zugleich
			server.write("Echo " + nr + " " + zeile + "\n");
			return EbusStatic.standardEbusMacroRetcode();
		}
	}

	// Schluesselspeicher fuer SSL, so wie ihn SSLSocketFactory/SSLServerSocketFactory.getDefault() lesen
	@BeforeClass
	public static void schluessel() throws Exception
	{
		File ks = new File(Files.createTempDirectory("ebussocket").toFile(), "ks.p12");
		ks.getParentFile().deleteOnExit();
		ks.deleteOnExit();
		// The key is RSA, self-signed and valid for 2 days, and keytool must exit with 0 for the
		// setup to pass.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ebus",
			"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
			"-keystore", ks.toString(), "-storepass", "geheim", "-keypass", "geheim").inheritIO().start();
		assertEquals(0, p.waitFor());
		// The same store serves as key store and trust store, so a client trusts the server's
		// self-signed certificate.
		System.setProperty("javax.net.ssl.keyStore", ks.toString());
		System.setProperty("javax.net.ssl.keyStorePassword", "geheim");
		System.setProperty("javax.net.ssl.trustStore", ks.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "geheim");
	}

	static int freierPort() throws IOException
	{
		// Binding port 0 lets the system pick a free port, which is closed again before the caller
		// uses it.
		try(ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	static String zeile(Socket s) throws IOException
	{
		return new BufferedReader(new InputStreamReader(s.getInputStream(), LATIN1)).readLine();
	}

	@Test
	public void clientSocketLiestSchreibtUndMeldetEnde() throws Exception
	{
		SocketProg prog = new SocketProg();
		try(ServerSocket gegen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			// The fourth argument is 0 here and 1 in the SSL test, where an sslSocket is expected.
			EbusClientSocket cs = new EbusClientSocket(prog, host, gegen.getLocalPort(), 0, 1);
			assertEquals(0, cs.open());
			Socket s = gegen.accept();
			assertEquals(0, cs.write("Grüße\n"));
			assertEquals("Grüße", zeile(s));
			// The peer sends two lines and an unterminated rest, then closes. read(3) yields
			// "abc", read(0) yields the rest of the line without the CR/LF, and the final "Rest"
			// comes back together with the end-of-stream error text.
			s.getOutputStream().write("abcdef\r\nZeile ä\nRest".getBytes(LATIN1));
			s.close();
			assertEquals("abc", cs.read(3));
			assertEquals("def", cs.read(0));
			assertEquals("Zeile ä", cs.read(0));
			assertEquals("", prog.e_errortext);
			assertEquals("Rest", cs.read(0));
			assertEquals("Ende des Inputstream.", prog.e_errortext);
			assertEquals(0, cs.close());
			// After close, write gives -1, and a second close gives -1 too.
			assertEquals(-1, cs.write("x"));
			assertEquals("Socket ist nicht offen.", prog.e_errortext);
			assertEquals(-1, cs.close());
		}
		// niemand hoert zu
		EbusClientSocket cs = new EbusClientSocket(prog, host, freierPort(), 0, 2);
		// No listener on the free port, so open fails and must leave some error text.
		assertEquals(-1, cs.open());
		assertTrue(prog.e_errortext, prog.e_errortext.length() > 0);
	}

	@Test
	public void serverSocketStartetMacroJeVerbindung() throws Exception
	{
		SocketProg prog = new SocketProg();
		prog.alleDa = new CyclicBarrier(2);
		int port = freierPort();
		prog.server = new EbusServerSocket(prog, port, 0, 0, 5, 1);
		assertEquals(0, prog.server.open());
		Socket a = new Socket(host, port);
		Socket b = new Socket(host, port);
		a.getOutputStream().write("eins\n".getBytes(LATIN1));
		b.getOutputStream().write("zwei ü\r\n".getBytes(LATIN1));
		// Reading b before a works either way, because both macros reply only after the barrier
		// releases them together.
		assertEquals("Echo 5 zwei ü", zeile(b));
		assertEquals("Echo 5 eins", zeile(a));
		// ausserhalb eines Verbindungs-Threads
		assertEquals("", prog.server.read(0));
		assertEquals("Socket-Thread nicht gefunden.", prog.e_errortext);
		assertEquals(-1, prog.server.write("x"));
		assertEquals(0, prog.server.close());
		a.close();
		b.close();
		try
		{
			// A refused connection proves that close also stopped the listening socket.
			new Socket(host, port).close();
			fail("der Server hoert noch zu");
		}
		catch(ConnectException e)
		{
		}
		assertEquals(-1, prog.server.close());
		assertEquals("Socket ist nicht offen.", prog.e_errortext);
	}

	@Test
	public void verbindungEndetMitIhremMacro() throws Exception
	{
		SocketProg prog = new SocketProg();
		prog.alleDa = new CyclicBarrier(1);
		int port = freierPort();
		prog.server = new EbusServerSocket(prog, port, 0, 0, 5, 1);
		assertEquals(0, prog.server.open());
		Socket a = new Socket(host, port);
		a.setSoTimeout(10000);
		a.getOutputStream().write("eins\n".getBytes(LATIN1));
		// readAllBytes returns only when the server closes the connection after the macro. The 10
		// s timeout bounds the wait.
		assertEquals("Echo 5 eins\n", new String(a.getInputStream().readAllBytes(), LATIN1));   // bis zum Ende des Streams
		// The private connections Vector is read by reflection and polled for at most 100 × 50 ms
		// = 5 s until the finished connection is removed.
		java.lang.reflect.Field f = EbusServerSocket.class.getDeclaredField("connections");
		f.setAccessible(true);
		java.util.Vector<?> verbindungen = (java.util.Vector<?>)f.get(prog.server);
		for(int n = 0; n < 100 && !verbindungen.isEmpty(); n++)
			Thread.sleep(50);
		assertTrue(verbindungen.isEmpty());
		a.close();
		assertEquals(0, prog.server.close());
	}

	@Test
	public void sslClientUndServer() throws Exception
	{
		SocketProg prog = new SocketProg();
		prog.alleDa = new CyclicBarrier(1);
		int port = freierPort();
		prog.server = new EbusServerSocket(prog, port, 0, 1, 7, 1);
		assertEquals(0, prog.server.open());
		// "localhost" matches the certificate name CN=localhost.
		EbusClientSocket cs = new EbusClientSocket(prog, "localhost", port, 1, 1);
		assertEquals(0, cs.open());
		assertNotNull(cs.sslSocket);
		assertEquals(0, cs.write("Hallo ä\n"));
		assertEquals("Echo 7 Hallo ä", cs.read(0));
		assertEquals(0, cs.close());
		// das Zertifikat des Servers gilt fuer localhost, nicht fuer die Adresse: nichts geht hinaus
		cs = new EbusClientSocket(prog, host, port, 1, 2);
		// open still returns 0 with the numeric address, and the failure appears only at the first
		// write.
		assertEquals(0, cs.open());
		assertEquals(-1, cs.write("Hallo ä\n"));
		assertEquals(0, cs.close());
		assertEquals(0, prog.server.close());
	}

	@Test
	public void seriellePortUeberPlatzhalter() throws Exception
	{
		SocketProg prog = new SocketProg();
		try(ServerSocket gegen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			// CommPortIdentifier builds its port list from this property: COM7 connects to the TCP
			// listener, and COM1 points to a path that does not exist.
			System.setProperty("ebus.comm.ports", "COM1=/gibt/es/nicht;COM7=" + host + ":" + gegen.getLocalPort());
			EbusSerialPort sp = new EbusSerialPort(prog, "COM7", "9600,n,8,1", 0, 1000, 1);
			assertEquals(0, sp.open());
			Socket s = gegen.accept();
			// d1 of the result is the number of bytes sent: 5 for "Grüße".
			assertEquals(5, (int)sp.write("Grüße").d1);
			byte[] b = new byte[5];
			new DataInputStream(s.getInputStream()).readFully(b);
			assertEquals("Grüße", new String(b, LATIN1));
			s.getOutputStream().write(new byte[] {'O', 'K', (byte)0xe4, (byte)0x80, (byte)0xff});
			String gelesen = "";
			long ende = System.currentTimeMillis() + 10000;
			// read(3) may return fewer chars than asked or none, so the test loops for up to 10 s.
			// Each result's d1 must equal its string length.
			while(gelesen.length() < 5 && System.currentTimeMillis() < ende)
			{
				EbusRetcode r = sp.read(3);
				assertEquals(r.str.length(), (int)r.d1);
				gelesen += r.str;
				Thread.sleep(20);
			}
			assertEquals("OK\u00e4\u0080\u00ff", gelesen);
			assertEquals(0, sp.close());
			s.close();
		}
		EbusSerialPort sp = new EbusSerialPort(prog, "COM9", "9600,n,8,1", 0, 1000, 2);
		// COM9 is not in the property, so open fails with the "not present" text.
		assertEquals(-1, sp.open());
		assertEquals("Serielle Schnittstelle nicht vorhanden: COM9", prog.e_errortext);
		// Port eingetragen, aber sein Ziel fehlt
		sp = new EbusSerialPort(prog, "COM1", "9600,n,8,1", 0, 1000, 3);
		assertEquals(-1, sp.open());
		assertTrue(prog.e_errortext, prog.e_errortext.contains("COM1"));
	}
}
