/*
 * Bundles a byte array, an int anzahl and an optional Exception into one serializable value.
 */
import java.io.Serializable;

public class EbusBytes implements Serializable {
public byte[] bytes;
public int anzahl;
Exception error;

public EbusBytes(byte[] bytes, int anzahl, Exception error) {
	this.bytes = bytes;
	this.anzahl = anzahl;
	this.error = error;
}
}
