// Stand-in for javax.comm (Java Communications API), see CommPortIdentifier: the port is
// connected to what the setting names; bytes written go there, bytes from there arrive as
// DATA_AVAILABLE events.
package javax.comm;

import java.io.*;
import java.net.Socket;

public class SerialPort
{
	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_SPACE = 4;

	private String name;
	private Socket socket;
	private InputStream in;
	private InputStream roh;
	private OutputStream out;
	private SerialPortEventListener listener;
	private boolean notify;
	private Thread waechter;

	SerialPort(String name, String ziel, int timeout) throws IOException
	{
		this.name = name;
		int i = ziel.lastIndexOf(':');
		if(!ziel.startsWith("/") && i > 0)
		{
			socket = new Socket();
			socket.connect(new java.net.InetSocketAddress(ziel.substring(0, i), Integer.parseInt(ziel.substring(i + 1))), Math.max(timeout, 0));
			roh = socket.getInputStream();
			out = socket.getOutputStream();
		}
		else
		{
			roh = new FileInputStream(ziel);
			out = new FileOutputStream(ziel);
		}
		// ein Thread pumpt die ankommenden Bytes in den Eingabestrom und meldet DATA_AVAILABLE
		final PipedOutputStream pipe = new PipedOutputStream();
		in = new PipedInputStream(pipe, 65536);
		waechter = new Thread("SerialPort " + name)
		{
			public void run()
			{
				byte[] b = new byte[4096];
				try
				{
					int n;
					while((n = roh.read(b)) > 0)
					{
						pipe.write(b, 0, n);
						pipe.flush();
						SerialPortEventListener sl = listener;
						if(notify && sl != null)
							sl.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
					}
				}
				catch(IOException e)
				{
				}
			}
		};
		waechter.setDaemon(true);
		waechter.start();
	}

	public String getName()
	{
		return name;
	}

	/**
	 * All four arguments are ignored; javax.comm sets baud rate, data bits, stop bits and parity
	 * on the port.
	 */
	public void setSerialPortParams(int baud, int databits, int stopbits, int parity)
	{
		// die Verbindung hat keine Leitungsparameter
	}

	public InputStream getInputStream()
	{
		return in;
	}

	public OutputStream getOutputStream()
	{
		return out;
	}

	/**
	 * A second call here silently replaces the listener, whereas javax.comm throws
	 * TooManyListenersException when one is already registered.
	 */
	public synchronized void addEventListener(SerialPortEventListener l)
	{
		listener = l;
	}

	public synchronized void removeEventListener()
	{
		listener = null;
	}

	public void notifyOnDataAvailable(boolean b)
	{
		notify = b;
	}

	public void close()
	{
		try
		{
			if(socket != null)
				socket.close();
			else
			{
				roh.close();
				out.close();
			}
		}
		catch(IOException e)
		{
		}
	}
}
