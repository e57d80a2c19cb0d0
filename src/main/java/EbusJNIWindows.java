/**
 * Zugriff auf C-Funktionen der EbuS-Windows-DLL (Java Native Interface)
 */
public class EbusJNIWindows {
	private Ebus ebus;

	public native int dde_client_execute(String service, String topic, String command);

	EbusJNIWindows(Ebus ebus) {
		this.ebus = ebus;
	}

	/**
	 * Start der Ladefunktion
	 */
	public int start() {
		try {
			System.loadLibrary("EbusJNIWindows");
		} catch (java.lang.UnsatisfiedLinkError e) {
			ebus.__sysmes("DLL-Fehler");
			return (-1);
		}
		return (0);
	}
}
