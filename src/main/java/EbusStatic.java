import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
* Statische Hilfsfunktionen der Laufzeit.
*/
public class EbusStatic
{
	// Korrektur der Komponentengroessen unter Motif (hier 0)
	public static int motif_diff_x = 0;
	public static int motif_diff_y = 0;

	/**
	* Anzahl der Vorkommen von such in text.
	*/
	public static int __instcount(String text, String such)
	{
		// An empty search string must return here, because indexOf("") matches at every position
		// and the loop below would never move on.
		if(text == null || such == null || such.length() == 0)
			return 0;
		int n = 0;
		// The search resumes after the whole match, so matches never overlap: "aaaa" with "aa"
		// counts 2, not 3.
		for(int i = text.indexOf(such); i >= 0; i = text.indexOf(such, i + such.length()))
			n++;
		return n;
	}

	/**
	* Text ohne fuehrende und folgende Leerzeichen.
	*/
	public static String __loeblank(String text)
	{
		// Only the space character is stripped; tabs and other whitespace stay. A null text yields
		// "".
		return __noblank(1, __noblank(0, text));
	}

	/**
	* mode 0: fuehrende Leerzeichen entfernen, sonst folgende.
	*/
	public static String __noblank(int mode, String text)
	{
		if(text == null)
			return "";
		int a = 0, e = text.length();
		// Mode 0 strips leading spaces. Every other value, not just 1, strips trailing spaces.
		if(mode == 0)
			while(a < e && text.charAt(a) == ' ')
				a++;
		else
			while(e > a && text.charAt(e - 1) == ' ')
				e--;
		return text.substring(a, e);
	}

	/**
	* Das n-te (ab 1) durch trenner getrennte Teilstueck von text, "" wenn es fehlt.
	*/
	public static String substr(String text, String trenner, int n)
	{
		// A null text or an n below 1 gives "", the same result as a missing piece.
		if(text == null || n < 1)
			return "";
		int a = 0;
		// Skips n-1 separators. For example, substr("a;b;c", ";", 2) gives "b", n 3 gives "c" (up
		// to the end), and n 4 gives "".
		for(int i = 1; i < n; i++)
		{
			a = text.indexOf(trenner, a);
			if(a < 0)
				return "";
			a += trenner.length();
		}
		int e = text.indexOf(trenner, a);
		return e < 0 ? text.substring(a) : text.substring(a, e);
	}

	/**
	* Text fuer den Drucker: Zeichen im OEM-Zeichensatz.
	*/
	public static String convertString(EbusMain main, String text)
	{
		return main.__unicode_to_oem(text);
	}

	/**
	* 4-Byte-Zahl (little endian) ab pos.
	*/
	public static int getLong(byte[] b, int pos)
	{
		// The & 0xff keeps each byte from being sign-extended. Bytes 01 02 00 00 give 513, and a
		// set top bit in b[pos + 3] gives a negative int.
		return ((b[pos + 3] & 0xff) << 24) + ((b[pos + 2] & 0xff) << 16) + ((b[pos + 1] & 0xff) << 8) + (b[pos] & 0xff);
	}

	public static EbusMacroRetcode standardEbusMacroRetcode()
	{
		return new EbusMacroRetcode();
	}

	/**
	* Packt ein Objekt (serialisiert, gzip).
	*/
	public static byte[] zipObject(Ebus ebus, Object o)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The stream has to be closed before toByteArray, because close writes the end of the
			// gzip data; without it the bytes would be cut short.
			ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(bos));
			oos.writeObject(o);
			oos.close();
			return bos.toByteArray();
		}
		catch(Exception e)
		{
			// Any failure goes to ebus.exception and the caller gets null instead of an exception.
			ebus.exception(e);
			return null;
		}
	}

	/**
	* Packt einen mit zipObject gepackten Macro-Returncode aus.
	*/
	public static EbusMacroRetcode unzipRetcode(Ebus ebus, byte[] b)
	{
		try
		{
			ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(b)));
			EbusMacroRetcode r = (EbusMacroRetcode)ois.readObject();
			ois.close();
			return r;
		}
		catch(Exception e)
		{
			ebus.exception(e);
			// On any failure (bad bytes, wrong class) the caller gets a new default retcode, never
			// null.
			return standardEbusMacroRetcode();
		}
	}
}
