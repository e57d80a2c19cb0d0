/*
 * These tests send mail through EbusMail to a small SMTP server that listens only on loopback.
 * setUp starts the server, points mail.smtp.port at it, writes a temporary ebus.ini holding
 * mail_host, points the ebus.ini property at that file, creates an attachment and opens the main
 * window. tearDown undoes these steps. The dialog tests run subbegin on a thread of their own,
 * find dialogs by title and components by type, and click without waiting. The halt latch of Smtp
 * holds back the reply to DATA so a test can watch a mail that is still being sent.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.KeyEvent;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import javax.mail.Session;
import javax.mail.internet.*;
import javax.swing.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class EbusMailTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Used as mail_host in the ini file and expected in the host field of the dialog.
	 */
	static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	// kleiner SMTP-Empfaenger auf Loopback: nimmt Nachrichten an und legt sie in nachrichten ab
	static class Smtp extends Thread
	{
		ServerSocket server;
		BlockingQueue<byte[]> nachrichten = new LinkedBlockingQueue<byte[]>();
		/**
		 * volatile because the test thread sets it while the server thread reads it.
		 */
		volatile CountDownLatch halt = null; // haelt die Antwort auf DATA an, solange gesetzt

		Smtp() throws IOException
		{
			// Port 0 picks a free port and a backlog of 5 is allowed; the daemon flag keeps the
			// thread from holding the JVM open.
			server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			setDaemon(true);
			start();
		}

		public void run()
		{
			// Closing the server socket makes accept throw, which ends the thread through the
			// empty catch.
			try
			{
				while(true)
				{
					Socket s = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					Writer out = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
					// Handles one connection at a time: a 220 greeting, then 250 for each command,
					// 354 for DATA and 221 for QUIT, which closes the connection.
					out.write("220 test\r\n");
					out.flush();
					String z;
					while((z = in.readLine()) != null)
					{
						String k = z.toUpperCase();
						if(k.startsWith("DATA"))
						{
							out.write("354 weiter\r\n");
							out.flush();
							ByteArrayOutputStream b = new ByteArrayOutputStream();
							while(!(z = in.readLine()).equals("."))
								b.write((z.startsWith(".") ? z.substring(1) + "\r\n" : z + "\r\n").getBytes("ISO-8859-1"));
							nachrichten.add(b.toByteArray());
							// The message is already queued while the 250 for DATA is held for up
							// to 10 s, so the client stays waiting for it.
							if(halt != null)
								halt.await(10, TimeUnit.SECONDS);
						}
						out.write(k.startsWith("QUIT") ? "221 tschuess\r\n" : "250 ok\r\n");
						out.flush();
						if(k.startsWith("QUIT"))
							break;
					}
					s.close();
				}
			}
			catch(Exception e)
			{
			}
		}

		MimeMessage naechste() throws Exception
		{
			// Waits up to 20 s and parses the raw bytes as a MIME message with an empty Session.
			byte[] b = nachrichten.poll(20, TimeUnit.SECONDS);
			assertNotNull("keine Nachricht angekommen", b);
			return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(b));
		}
	}

	// das Programm: oeffnet den Mail-Dialog wie ein generiertes Hauptprogramm
	public static class MailProg extends EbusMain
	{
		String anlagen;

		public int subbegin() throws Exception
		{
			// Host and sender are passed empty, so the dialog fills them from the ini file; the
			// thread returns only after the dialog closes.
			new EbusMail(this, "", "", "an@example.org", "Betreff 1", "Hallo\nWelt", anlagen, "Mail").dialog();
			return 1;
		}
	}

	Smtp smtp;
	File ini, anlage;
	MailProg prog;
	Thread progThread;

	@Before
	public void setUp() throws Exception
	{
		smtp = new Smtp();
		// The port is set anew for each test because every test starts its own server on a free
		// port.
		System.setProperty("mail.smtp.port", "" + smtp.server.getLocalPort());
		ini = tmp.newFile("ebus.ini");
		Files.write(ini.toPath(), ("[Ebus]\r\nmail_host=" + HOST + "\r\n").getBytes());
		System.setProperty("ebus.ini", ini.getPath());
		anlage = tmp.newFile("anlage.txt");
		Files.write(anlage.toPath(), "Inhalt der Anlage".getBytes());
		prog = new MailProg();
		prog.anlagen = anlage.getPath();
		SwingUtilities.invokeAndWait(() -> prog.hauptfensterOeffnen());
	}

	@After
	public void tearDown() throws Exception
	{
		// The program thread must finish before programmEnde runs, or the dialog could still be
		// open.
		if(progThread != null)
			progThread.join(10000);
		prog.programmEnde();
		smtp.server.close();
		System.clearProperty("ebus.ini");
		System.clearProperty("mail.smtp.port");
	}

	void starteProgramm()
	{
		// Exceptions from subbegin go to prog.exception instead of ending the thread silently.
		progThread = new Thread(() -> { try { prog.subbegin(); } catch(Exception e) { prog.exception(e); } });
		progThread.start();
	}

	static JDialog dialog(String titel) throws Exception
	{
		// Polls for up to 200 × 50 ms = 10 s for a showing JDialog with exactly this title.
		for(int i = 0; i < 200; i++)
		{
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isShowing() && titel.equals(((JDialog)w).getTitle()))
					return (JDialog)w;
			Thread.sleep(50);
		}
		fail("Dialog " + titel + " fehlt");
		return null;
	}

	static <T> java.util.List<T> finde(Container c, Class<T> k, java.util.List<T> l)
	{
		// Collects depth-first in getComponents order; the tests rely on this order for the field
		// indexes 0 sender, 1 host, 2 recipient, 3 subject or later.
		for(Component x : c.getComponents())
		{
			if(k.isInstance(x))
				l.add(k.cast(x));
			if(x instanceof Container)
				finde((Container)x, k, l);
		}
		return l;
	}

	static JTextField feld(JDialog d, int i)
	{
		return finde(d.getContentPane(), JTextField.class, new ArrayList<JTextField>()).get(i);
	}

	// klickt den Knopf (ohne zu warten: ein Fehlerdialog haelt den Klick an)
	static void klick(JDialog d, String text) throws Exception
	{
		for(AbstractButton b : finde(d.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>()))
			if(b.getText().equals(text))
			{
				SwingUtilities.invokeLater(() -> b.doClick());
				return;
			}
		fail("kein Knopf " + text);
	}

	void warteMailThreads() throws Exception
	{
		// Polls for up to 10 s until every send thread has counted mail_threads back down.
		for(int i = 0; i < 200 && prog.mail_threads != 0; i++)
			Thread.sleep(50);
		assertEquals(0, prog.mail_threads);
	}

	static void pruefeNachricht(MimeMessage m, String absender) throws Exception
	{
		assertEquals(absender, m.getFrom()[0].toString());
		assertEquals("an@example.org", m.getAllRecipients()[0].toString());
		assertEquals("Betreff 1", m.getSubject());
		MimeMultipart mp = (MimeMultipart)m.getContent();
		assertEquals(2, mp.getCount());
		// Line ends of the text part are normalized to \n before the comparison; the second part
		// must be the attachment with its file name and text.
		assertEquals("Hallo\nWelt", mp.getBodyPart(0).getContent().toString().replace("\r\n", "\n"));
		assertEquals("anlage.txt", mp.getBodyPart(1).getFileName());
		assertEquals("Inhalt der Anlage", mp.getBodyPart(1).getContent().toString());
	}

	@Test
	public void dialogSendetUndMerktHostUndAbsender() throws Exception
	{
		// Holding the DATA reply keeps the hint dialog showing and mail_threads at 1 until
		// countDown.
		smtp.halt = new CountDownLatch(1);
		starteProgramm();
		JDialog d = dialog("Mail");
		assertTrue(prog.ebusmail_ist_aktiv);
		assertEquals("", feld(d, 0).getText());
		assertEquals(HOST, feld(d, 1).getText());
		assertEquals("an@example.org", feld(d, 2).getText());
		SwingUtilities.invokeAndWait(() -> feld(d, 0).setText("von@example.org"));
		klick(d, "Senden");
		dialog("Email senden"); // der Hinweis steht, solange der Server noch nicht bestaetigt hat
		assertEquals(1, prog.mail_threads);
		smtp.halt.countDown();
		pruefeNachricht(smtp.naechste(), "von@example.org");
		progThread.join(10000);
		assertFalse(prog.ebusmail_ist_aktiv);
		warteMailThreads();
		// After a successful send, the ini file is expected to hold the sender and host that were
		// used.
		String inhalt = new String(Files.readAllBytes(ini.toPath()));
		assertTrue(inhalt, inhalt.contains("mail_sender=von@example.org") && inhalt.contains("mail_host=" + HOST));

		// beim naechsten Mal sind Absender und Host gefuellt; Esc schliesst ohne zu senden
		starteProgramm();
		JDialog d2 = dialog("Mail");
		assertEquals("von@example.org", feld(d2, 0).getText());
		assertEquals(HOST, feld(d2, 1).getText());
		JTextField f = feld(d2, 3);
		// Escape is sent straight to the field as a KEY_PRESSED event on the event thread, without
		// Robot.
		SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		progThread.join(10000);
		assertFalse(progThread.isAlive());
		assertFalse(d2.isShowing());
		assertFalse(prog.ebusmail_ist_aktiv);
		assertNull(smtp.nachrichten.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void fehlendeOderFalscheAngabenGebenFehlerdialogUndSendenNichts() throws Exception
	{
		starteProgramm();
		JDialog d = dialog("Mail");
		SwingUtilities.invokeAndWait(() -> feld(d, 0).setText("von@example.org"));
		// The messages follow field indexes 0 to 2; a text of one blank counts as missing.
		String[] namen = {"Absender", "Host", "Empf\u00e4nger"};
		for(int i = 0; i < 3; i++)
		{
			JTextField f = feld(d, i);
			String alt = f.getText();
			SwingUtilities.invokeAndWait(() -> f.setText(" "));
			klick(d, "Senden");
			JDialog fehler = dialog("Fehler");
			JOptionPane op = finde(fehler.getContentPane(), JOptionPane.class, new ArrayList<JOptionPane>()).get(0);
			assertEquals(namen[i] + " fehlt.", op.getMessage());
			SwingUtilities.invokeAndWait(() -> fehler.dispose());
			assertTrue(d.isShowing());
			SwingUtilities.invokeAndWait(() -> f.setText(alt));
		}
		// Absender, den send() nicht lesen kann: Fehlerdialog, die Eingabe bleibt
		SwingUtilities.invokeAndWait(() -> feld(d, 0).setText("von@@example.org"));
		klick(d, "Senden");
		JDialog fehler = dialog("Fehler");
		SwingUtilities.invokeAndWait(() -> fehler.dispose());
		assertTrue(d.isShowing() && prog.ebusmail_ist_aktiv);
		assertEquals("von@@example.org", feld(d, 0).getText());
		klick(d, "Abbrechen");
		progThread.join(10000);
		assertFalse(d.isShowing() || prog.ebusmail_ist_aktiv);
		assertNull(smtp.nachrichten.poll(500, TimeUnit.MILLISECONDS));
		assertEquals(0, prog.mail_threads);
	}

	@Test
	public void sendOhneDialog() throws Exception
	{
		EbusMail mail = new EbusMail(prog, "", "von@example.org", "an@example.org", "Betreff 1", "Hallo\nWelt", anlage.getPath(), "");
		// send returns 0 without any dialog; the message still has to arrive at the server.
		assertEquals(0, mail.send());
		pruefeNachricht(smtp.naechste(), "von@example.org");
		warteMailThreads();
	}

	// das Ende des Programms wartet, bis die eben gesendete Mail beim Server ist
	@Test
	public void programmEndeWartetAufDenSendeThread() throws Exception
	{
		smtp.halt = new CountDownLatch(1);
		// send has already returned while the server holds the acknowledgement; programmEnde is
		// expected to stay blocked for at least 500 ms.
		assertEquals(0, new EbusMail(prog, "", "von@example.org", "an@example.org", "Betreff 1", "Hallo\nWelt", anlage.getPath(), "").send());
		Thread ende = new Thread(() -> prog.programmEnde());
		ende.start();
		smtp.naechste();               // der Server haelt die Bestaetigung an
		ende.join(500);
		assertTrue(ende.isAlive());
		smtp.halt.countDown();
		ende.join(10000);
		assertFalse(ende.isAlive());
		assertEquals(0, prog.mail_threads);
	}

	@Test
	public void mailThreadsNachFehlernWiederNull() throws Exception
	{
		// Server ohne Empfaenger: das Senden scheitert
		smtp.server.close();
		new EbusMail(prog, HOST, "von@example.org", "an@example.org", "x", "x", "", "").send();
		warteMailThreads();
		assertTrue(prog.e_errortext, prog.e_errortext.contains("MessagingException"));

		// ohne Hauptfenster scheitert der Hinweisdialog: die Mail geht trotzdem
		Smtp smtp2 = new Smtp();
		System.setProperty("mail.smtp.port", "" + smtp2.server.getLocalPort());
		// This program never calls hauptfensterOeffnen, so it has no main window.
		MailProg ohneFenster = new MailProg();
		new EbusMail(ohneFenster, HOST, "von@example.org", "an@example.org", "y", "y", "", "").send();
		assertEquals("y", smtp2.naechste().getSubject());
		for(int i = 0; i < 200 && ohneFenster.mail_threads != 0; i++)
			Thread.sleep(50);
		assertEquals(0, ohneFenster.mail_threads);
		smtp2.server.close();
	}
}
