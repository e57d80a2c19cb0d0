// Stand-in for javax.comm (Java Communications API), see CommPortIdentifier.
package javax.comm;

public interface SerialPortEventListener extends java.util.EventListener
{
	void serialEvent(SerialPortEvent ev);
}
