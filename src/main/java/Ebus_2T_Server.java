import java.io.*;

/**
* Der Server des 2-Tier-Betriebs (nicht Teil der Laufzeit: ebus_2t_server bleibt im lokalen Betrieb null);
* hier nur sein Protokoll.
*/
public class Ebus_2T_Server
{
	/**
	 * The system property ebus.2t.log overrides the default file in the user's home directory.
	 */
	public String logdatei = System.getProperty("ebus.2t.log", System.getProperty("user.home") + File.separator + "ebus_2t_server.log");

	/**
	* Haengt eine Zeile (Datum, Uhrzeit, text) an die Protokolldatei logdatei an.
	*/
	public void writeLogDatei(String text)
	{
		try
		{
			// The file is opened in append mode on each call and closed again, so lines from
			// earlier runs stay.
			FileWriter w = new FileWriter(logdatei, true);
			w.write(new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new java.util.Date()) + " " + text + System.lineSeparator());
			w.close();
		}
		catch(Exception e)
		{
			// Errors only go to stderr; logging never throws to the caller.
			e.printStackTrace();
		}
	}
}
