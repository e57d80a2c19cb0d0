// Stand-in for javax.comm (Java Communications API): a serial port is a device, which this
// machine does not have. The ports it lists, and what each one is connected to, come from the
// system property "ebus.comm.ports": "NAME=host:port" (a TCP connection, e.g. on loopback) or
// "NAME=/path" (a file or pty), several separated by ";" (e.g. "COM1=localhost:4711").
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier
{
	public static final int PORT_SERIAL = 1;
	public static final int PORT_PARALLEL = 2;

	private String name;
	private String ziel;

	private CommPortIdentifier(String name, String ziel)
	{
		this.name = name;
		this.ziel = ziel;
	}

	public static Enumeration getPortIdentifiers()
	{
		Vector v = new Vector();
		String s = System.getProperty("ebus.comm.ports", "");
		for(String port : s.split(";"))
		{
			int i = port.indexOf('=');
			if(i > 0)
				v.add(new CommPortIdentifier(port.substring(0, i).trim(), port.substring(i + 1).trim()));
		}
		return v.elements();
	}

	public String getName()
	{
		return name;
	}

	public int getPortType()
	{
		return PORT_SERIAL;
	}

	public Object open(String appname, int timeout) throws PortInUseException
	{
		try
		{
			return new SerialPort(name, ziel, timeout);
		}
		catch(java.io.IOException e)
		{
			throw new PortInUseException(name + ": " + e.getMessage());
		}
	}
}
