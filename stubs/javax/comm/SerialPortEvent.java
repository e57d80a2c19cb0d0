// Stand-in for javax.comm (Java Communications API), see CommPortIdentifier.
package javax.comm;

public class SerialPortEvent extends java.util.EventObject
{
	public static final int DATA_AVAILABLE = 1;
	public static final int OUTPUT_BUFFER_EMPTY = 2;
	public static final int CTS = 3;
	public static final int DSR = 4;
	public static final int RI = 5;
	public static final int CD = 6;
	public static final int OE = 7;
	public static final int PE = 8;
	public static final int FE = 9;
	public static final int BI = 10;

	private int eventType;

	/**
	 * Takes no old and new values, unlike the four-argument javax.comm constructor.
	 */
	public SerialPortEvent(SerialPort port, int eventType)
	{
		super(port);
		this.eventType = eventType;
	}

	public int getEventType()
	{
		return eventType;
	}
}
