/*
 * Serializable holder for red, green and blue values plus a returnCode, set once by the
 * constructor.
 */
import java.io.Serializable;

public class EbusChooseColorRetcode implements Serializable {
public int red;
public int green;
public int blue;
public int returnCode;

public EbusChooseColorRetcode(int red, int green, int blue, int returnCode) {
	this.red = red;
	this.green = green;
	this.blue = blue;
	this.returnCode = returnCode;
}
}
