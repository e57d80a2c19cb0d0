import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;
import javax.swing.Timer;

/**
* Datenserver fuer Indexdateien (RMI, Stub Ebus_Data_Server_Stub): die Programme (Clients) oeffnen ihre
* Indexdateien hier. Je Benutzer (EbusDataServerUser) ein EbusMain mit seinen EbusIndexFile-Objekten; die Datei
* datId (Index in dateien) ist die Datei filenr dieses EbusMain. Dateinamen gelten relativ zum Arbeitsverzeichnis.
* Ein Benutzer ohne Lebenszeichen (sendeLebenszeichen oder eine Operation) seit timeout ms wird entfernt, seine
* Dateien geschlossen und seine Sperren frei.
*/
public class Ebus_Data_Server extends UnicastRemoteObject implements EbusIDataServer
{
	public Vector benutzer = new Vector();   // EbusDataServerUser
	/**
	 * A closed datId is set to null rather than removed, so the indices of all other open files
	 * stay valid and no datId is ever reused.
	 */
	public Vector dateien = new Vector();    // EbusDataServerOpen je datId, null nach dem Schliessen
	public int letzte_user_nr = 0;
	public long timeout;                     // ms ohne Lebenszeichen, bis ein Benutzer entfernt wird
	public Timer pruef_timer;
	private EbusMain server_main;            // fuer die Antwort auf eine unbekannte datId

	// Operationen von ausfuehren
	private static final int LESEN = 1, WEITER = 2, ZURUECK = 3, NEU_LESEN = 4, SCHREIBEN = 5, LOESCHEN = 6, SCHLIESSEN = 7, REORGANISIEREN = 8;

	public Ebus_Data_Server(int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf, long timeout) throws Exception
	{
		super(port, csf, ssf);
		this.timeout = timeout;
		server_main = new EbusMain();
		// The check interval is timeout/4, held between 100 and 5000 ms: 30000 gives 5000, 1500
		// gives 375, and 200 gives 100. The Swing Timer calls pruefen on the event dispatch
		// thread.
		pruef_timer = new Timer((int)Math.max(100, Math.min(timeout / 4, 5000)), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pruefen();
			}
		});
		pruef_timer.start();
	}

	/**
	* Start: RMI-Registry und Server auf dem Port ebus.datenserver.port (Voreinstellung 1099), an der Adresse
	* ebus.datenserver.adresse (ohne: alle Adressen des Rechners), unter dem Namen ebus.datenserver.name
	* (Voreinstellung EbusDataServer); ebus.datenserver.timeout in ms (Voreinstellung 30000). Alles Systemeigenschaften.
	*/
	public static void main(String[] args) throws Exception
	{
		String adresse = System.getProperty("ebus.datenserver.adresse", "");
		int port = Integer.getInteger("ebus.datenserver.port", Registry.REGISTRY_PORT).intValue();
		String name = System.getProperty("ebus.datenserver.name", "EbusDataServer");
		RMIClientSocketFactory csf = null;
		RMIServerSocketFactory ssf = null;
		if(!adresse.equals(""))
		{
			// die Stubs nennen diese Adresse; Registry und Server nehmen nur Verbindungen an ihr an
			if(System.getProperty("java.rmi.server.hostname") == null)
				System.setProperty("java.rmi.server.hostname", adresse);
			csf = new EbusMultiHomedClientSocketFactory();
			ssf = new EbusMultiHomedServerSocketFactory(InetAddress.getByName(adresse));
		}
		// The registry and the server object share the port and the socket factories.
		Registry registry = LocateRegistry.createRegistry(port, csf, ssf);
		registry.rebind(name, new Ebus_Data_Server(port, csf, ssf, Long.getLong("ebus.datenserver.timeout", 30000).longValue()));
		// The test reads this first output line literally, to know that the registry is bound.
		System.out.println("Datenserver //" + (adresse.equals("") ? InetAddress.getLocalHost().getHostName() : adresse) + ":" + port + "/" + name);
	}

	// ---- Benutzer

	private EbusDataServerUser suchen(int user_nr)
	{
		synchronized(benutzer)
		{
			for(int i = 0; i < benutzer.size(); i++)
				if(((EbusDataServerUser)benutzer.elementAt(i)).user_nr == user_nr)
					return (EbusDataServerUser)benutzer.elementAt(i);
			return null;
		}
	}

	public void sendeLebenszeichen(int clientId)
	{
		synchronized(benutzer)
		{
			EbusDataServerUser u = suchen(clientId);
			if(u != null)
				u.letztesLebenszeichen = System.currentTimeMillis();
		}
	}

	/**
	* Bricht die laufende Reorganisation des Benutzers clientId ab (der Knopf des Reorganisationsdialogs beim Client).
	*/
	public void setAbbruch(int clientId)
	{
		// Only a field is set here, and the lock on ebusmain is not taken, so this also arrives
		// while open or ausfuehren holds that lock during a reorganisation.
		EbusDataServerUser u = suchen(clientId);
		if(u != null)
			u.ebusmain.reorgAbbruch = 1;
	}

	/**
	* Entfernt die Benutzer ohne Lebenszeichen seit timeout ms: Reorganisation abbrechen, Dateien schliessen (gibt ihre Sperren frei).
	*/
	public void pruefen()
	{
		Vector weg = new Vector();
		synchronized(benutzer)
		{
			// The loop runs backwards, so removing an element does not skip the one after it.
			for(int i = benutzer.size() - 1; i >= 0; i--)
			{
				EbusDataServerUser u = (EbusDataServerUser)benutzer.elementAt(i);
				if(System.currentTimeMillis() - u.letztesLebenszeichen > timeout)
				{
					benutzer.removeElementAt(i);
					weg.add(u);
				}
			}
		}
		// Files are closed outside the benutzer lock, so lookups for other users are not held up
		// meanwhile.
		for(int i = 0; i < weg.size(); i++)
		{
			EbusDataServerUser u = (EbusDataServerUser)weg.elementAt(i);
			// This is set before waiting for the lock on ebusmain, so that a reorganisation still
			// holding that lock stops and releases it.
			u.ebusmain.reorgAbbruch = 1;
			synchronized(u.ebusmain)
			{
				for(int j = 0; j < u.indexdateien.size(); j++)
					((EbusIndexFile)u.indexdateien.elementAt(j)).close();
				synchronized(dateien)
				{
					// Every datId of this user becomes null; later calls with them answer 1003.
					for(int j = 0; j < dateien.size(); j++)
						if(dateien.elementAt(j) != null && ((EbusDataServerOpen)dateien.elementAt(j)).ebusmain == u.ebusmain)
							dateien.setElementAt(null, j);
				}
			}
			System.err.println("Datenserver: Benutzer " + u.user_nr + " (" + u.progname + ", " + u.username + "@" + u.computername + ") ohne Lebenszeichen entfernt");
		}
	}

	// ---- Oeffnen

	/**
	* Oeffnet die Datei der Definition od fuer den Benutzer od.user_nr (-1: ein neuer Benutzer) mit dem Client remObj
	* (Dialoge, Fragen). Liefert ok1, ok2, e_errortext, filenr = datId (bei ok1 0) und user_nr.
	*/
	public EbusDataServerRetcode open(EbusIDataClient remObj, EbusOpenData od) throws Exception
	{
		EbusDataServerUser u;
		EbusIndexFile f;
		synchronized(benutzer)
		{
			// User numbers start at 1, so -1 (or any unknown number) finds nobody and creates a
			// new user.
			u = suchen(od.user_nr);
			EbusMain m = u != null ? u.ebusmain : new EbusMain();
			f = new EbusIndexFile(m, od.filenr, od.dateiname, od.feldname, od.feldtyp, od.feldlaenge, od.feldnks, od.key_grossKey, od.key_felder);
			if(u == null)
			{
				m.user_nr = ++letzte_user_nr;
				u = new EbusDataServerUser(m.user_nr, od.progname, od.computername, od.username, od.dateiname, f, m, remObj);
				benutzer.add(u);
			}
			else
			{
				u.dateinamen.add(od.dateiname);
				u.indexdateien.add(f);
				u.offen_anz++;
			}
			// Opening counts as a sign of life, so a long open does not get the user removed right
			// away.
			u.letztesLebenszeichen = System.currentTimeMillis();
		}
		f.path = od.path;
		f.newname = od.newname;
		f.create = od.create;
		f.readlock = od.readlock;
		f.holdlock = od.holdlock;
		f.fieldaccess = od.fieldaccess;
		f.rawmodus = od.rawmodus;
		f.dbasetyp = od.dbasetyp;
		f.ebus_data_client = remObj;
		EbusMain m = u.ebusmain;
		// All work for one user is serialised on its EbusMain, because ok1, ok2 and e_errortext
		// live there and are copied into the reply.
		synchronized(m)
		{
			m.autoreorg_fl = od.autoreorg_fl;
			m.reorg_abfrage = od.reorg_abfrage;
			m.data_client = remObj;
			f.open();
			EbusDataServerRetcode r = new EbusDataServerRetcode(m);
			r.user_nr = u.user_nr;
			// If opening fails, the file is taken out of the user's lists and gets no datId.
			if(m.ok1 != 0)
				abmelden(u, f);
			else
				synchronized(dateien)
				{
					dateien.add(new EbusDataServerOpen(m, od.filenr));
					// The datId is the position in dateien and stays fixed, because entries are
					// never removed.
					r.filenr = dateien.size() - 1;
				}
			return r;
		}
	}

	// die Datei aus den Listen des Benutzers nehmen
	private void abmelden(EbusDataServerUser u, EbusIndexFile f)
	{
		// suchen gives null once pruefen has removed the user.
		if(u == null)
			return;
		synchronized(benutzer)
		{
			int i = u.indexdateien.indexOf(f);
			if(i >= 0)
			{
				u.dateinamen.removeElementAt(i);
				u.indexdateien.removeElementAt(i);
				u.offen_anz--;
			}
		}
	}

	// ---- Operationen auf einer offenen Datei

	public EbusDataServerRetcode close(int datId, int mode)
	{
		// Mode 1 reorganises the file and does not close it.
		return ausfuehren(datId, mode == 1 ? REORGANISIEREN : SCHLIESSEN, null, 0, 0, 0, 0);
	}

	public EbusDataServerRetcode read2(int datId, byte key[], byte data[], int index, int ungefaehr, int lock, int zeiger_setzen, int keyLen,
		int long_record_number, int newCompressedPosition, int pEmd, boolean readNextAtFileEnd)
	{
		// Only the parameters passed on here are used; the others are ignored.
		return ausfuehren(datId, LESEN, data, index, ungefaehr, lock, zeiger_setzen);
	}

	public EbusDataServerRetcode reRead(int datId, int index, int dont_use, int file_absolute, int records, int ungefaehr, int number,
		int dont_use2, boolean isDbl)
	{
		return ausfuehren(datId, NEU_LESEN, null, index, ungefaehr, 0, 0);
	}

	public EbusDataServerRetcode readNext1(int datId, int index, int dont_use, int file_absolute, int records, boolean ab_anfang,
		int lock, int number, int end, boolean isDbl, int bytes)
	{
		// ab_anfang travels to ausfuehren in the ungefaehr slot as 1 or 0.
		return ausfuehren(datId, WEITER, null, index, ab_anfang ? 1 : 0, lock, 0);
	}

	public EbusDataServerRetcode readPrevious1(int datId, int index, int size, int file_absolute, int records, int lock,
		int number, int end, boolean isDbl)
	{
		return ausfuehren(datId, ZURUECK, null, index, 0, lock, 0);
	}

	public EbusDataServerRetcode delete(int datId, byte[] key, int index, int fix, int file_absolute, int dont_use2, int number, int msSleep)
	{
		return ausfuehren(datId, LOESCHEN, key, 0, 0, 0, 0);
	}

	public EbusDataServerRetcode write(int datId, byte[] pData, int index, int fix, int file_absolute, int dont_use2, int number, int msSleep)
	{
		return ausfuehren(datId, SCHREIBEN, pData, 0, 0, 0, 0);
	}

	/**
	* Keine Entsprechung in der lokalen Indexdatei (und kein Aufrufer): liefert null.
	*/
	public byte[] search(int datId, int records, String dont_use, int file_absolute, int field, int uiOffset, String value, int hwnd,
		int structId, int modus)
	{
		return null;
	}

	public EbusIndexPointer get_pointer(int datId)
	{
		EbusIndexFile f = datei(datId);
		if(f == null)
			return null;
		synchronized(f.ebusmain)
		{
			EbusIndexPointer p = f.get_pointer();
			// The primary key of the current record is added so the client can find the record
			// again.
			if(p.keyNr >= 0)
				p.setPrimkey(p.keyNr, f.datensatz.satznr);
			return p;
		}
	}

	public void set_pointer(int datId, EbusIndexPointer idpRemote)
	{
		EbusIndexFile f = datei(datId);
		if(f == null || idpRemote == null)
			return;
		synchronized(f.ebusmain)
		{
			// The pointer comes from the client and must refer to the server's own file before
			// set_pointer.
			idpRemote.idatei = f;
			f.set_pointer(idpRemote);
		}
	}

	public void unlockDat(int datId, int nr)
	{
		EbusIndexFile f = datei(datId);
		if(f != null)
			synchronized(f.ebusmain)
			{
				f.entsperren(nr);
			}
	}

	// die offene Datei datId (null, wenn es sie nicht gibt); eine Operation zaehlt als Lebenszeichen
	private EbusIndexFile datei(int datId)
	{
		EbusDataServerOpen o = null;
		synchronized(dateien)
		{
			// An unknown or out-of-range datId gives null; ausfuehren then answers 1003.
			if(datId >= 0 && datId < dateien.size())
				o = (EbusDataServerOpen)dateien.elementAt(datId);
		}
		if(o == null)
			return null;
		// Any operation on a file renews its owner's sign of life.
		sendeLebenszeichen(o.ebusmain.user_nr);
		// filenr counts from 1, while indexFiles counts from 0.
		return (EbusIndexFile)o.ebusmain.indexFiles.elementAt(o.filenr - 1);
	}

	/**
	* Fuehrt die Operation op auf der Datei datId aus. satz: die Felder des Clients als Satz (lesen, schreiben,
	* loeschen); ungefaehr: bei WEITER ab_anfang; lock: Sperrnummer.
	* Gelesene Saetze (ok1 0 oder 1901) gehen in daten zurueck.
	*/
	private EbusDataServerRetcode ausfuehren(int datId, int op, byte[] satz, int keyNr, int ungefaehr, int lock, int zeiger_setzen)
	{
		EbusIndexFile f = datei(datId);
		if(f == null)
		{
			// server_main is shared by all callers, so it stays locked until its values are copied
			// into the reply.
			synchronized(server_main)
			{
				server_main.ok1 = 1003;
				server_main.ok2 = 0;
				server_main.e_errortext = server_main.getString("Fehler") + " 1003: " + server_main.getString("Datei ist nicht offen");
				return new EbusDataServerRetcode(server_main);
			}
		}
		EbusMain m = f.ebusmain;
		synchronized(m)
		{
			// Dialogs and questions during the operation go to the client that opened this file.
			m.data_client = f.ebus_data_client;
			if(satz != null)
				f.holeFelder(satz, false);
			switch(op)
			{
				case LESEN: f.read(ungefaehr, lock, keyNr, zeiger_setzen); break;
				case WEITER: f.readNext(ungefaehr != 0, lock, keyNr); break;
				case ZURUECK: f.readPrevious(lock, keyNr); break;
				case NEU_LESEN: f.reRead(keyNr, ungefaehr); break;
				case SCHREIBEN: f.write(); break;
				case LOESCHEN: f.delete(); break;
				case REORGANISIEREN: f.reorganisieren(); break;
				case SCHLIESSEN:
					f.close();
					// Closing always reports success.
					m.ok1 = m.ok2 = 0;
					m.e_errortext = "";
					synchronized(dateien)
					{
						dateien.setElementAt(null, datId);
					}
					abmelden(suchen(m.user_nr), f);
					break;
			}
			EbusDataServerRetcode r = new EbusDataServerRetcode(m);
			// Only LESEN to NEU_LESEN (1 to 4) return a record, which relies on the order of the
			// constants. A locked record (1901) is still sent back.
			if(op <= NEU_LESEN && (m.ok1 == 0 || m.ok1 == 1901))
				r.daten = f.datensatz.daten.clone();
			return r;
		}
	}
}
