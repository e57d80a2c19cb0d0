/**
 * Zugriff auf C-Funktionen der EbuS-Server-DLL (Java Native Interface)
 */
public class EbusJNIServer {
	// LIBRARY Flag
	static boolean libraryLoaded = false;

	private Ebus ebus;

	/**
	 * Native methods have no Java body: the JVM binds each one to a C function in the library
	 * loaded by the constructor, and calling one before that library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native int connectionServerJNI(int lok, byte[] server_name, byte[] CWD_LEN, byte[] host_name);

	public native String deleteJNI(int lok, int file, int key_nr, byte[] match_len_Sclave, int match_len_Master,
			byte[] str, byte[] uid, byte[] CWD_LEN, int time_out);

	public native String icloseJNI(int lok, int file_nr, byte[] server_name, byte[] host_name, int spb, int time_out);

	public native String iopenJNI(int lok, byte[] def_name, int lrs, int nas, int log, int tlevel, int st, int mode,
			byte[] rsi, byte[] passwd, int crecnos, int rreclen, byte[] file_name_Sclave, byte[] str_Master,
			byte[] server_Sclave, byte[] host_Master, byte[] port_Sclave, byte[] CWD_LEN, int rflag, int nkeys,
			int fields, int is_unix, byte[] os_buechstabe_Sclave, byte[] spare_Sclave, byte[] revision,
			byte[] server_time);

	public native int killUserOnServerJNI(int lok, byte[] u_name, byte[] u_password, byte[] server_name,
			int seconds_reaction_time, byte[] CWD_LEN);

	public native String readJNI(int lok, int file, int key_nr, int match_len_Sclave, int match_len_Master,
			int hide_modus, byte[] str, int str_len, byte[] buffer, byte[] uid, byte[] CWD_LEN, int time_out);

	public native String readNextJNI(int lok, int file, int key_nr, int match_len_Sclave, int match_len_Master,
			int hide_modus, byte[] str, byte[] uid, byte[] CWD_LEN, int time_out);

	public native String recnoJNI(int lok, int file, int key_nr, byte[] uid, byte[] CWD_LEN, int time_out);

	public native String reorgJNI(int lok, int file, int groesse, byte[] uid, byte[] CWD_LEN, int timeout);

	public native String lokJNI(int lok, int file, int mode, byte[] uid, byte[] CWD_LEN, int timout);

	public native String searchJNI(int lok_Sklave, int file_Sklave, byte[] suchkriterium, int len_ors_or_index,
			int len_of_keys, byte[] n_array_Sclave_Size_prim_akt_max_col_Sclave, byte[] uid, byte[] CWD_LEN,
			int start, int rec_nr, int arcnr, byte[] host_name, byte[] server_name, int ul_os_bit);

	public native String unlokJNI(int lok, int file, int lok_reason, byte[] uid, byte[] CWD_LEN, int time_out);

	public native String usersJNI(int lok, int file, int log_delete_size, byte[] server_name, byte[] host_name,
			int time_out);

	public native String writeJNI(int lok, int file, int time_out, int flag_Sclave, byte[] errmode_linkmenutext_sekt,
			byte[] record, int record_len_Master, byte[] match_len_Sclave, byte[] str,
			byte[] uid, int file_size);

	public native void sendeLebenszeichen();

	// Konstruktor
	EbusJNIServer(Ebus ebus) {
		this.ebus = ebus;
		// die Bibliothek nur einmal laden
		if (!libraryLoaded) {
			// The static flag makes the load happen once per JVM, so later instances skip it after
			// one load has succeeded.
			try {
				// loadLibrary maps the name to the platform's file name, such as EbusJNIServer.dll
				// on Windows or libEbusJNIServer.so on Linux, and searches java.library.path for
				// it.
				System.loadLibrary("EbusJNIServer");
				// Set only after a successful load, so a failed attempt is retried by the next
				// constructor call.
				libraryLoaded = true;
			} catch (Exception | UnsatisfiedLinkError e) {
				// UnsatisfiedLinkError is an Error, which is why it is caught next to Exception. A
				// failure is only printed, not rethrown, so the object is still created and its
				// native calls fail later.
				e.printStackTrace();
			}
		}
	}
}
