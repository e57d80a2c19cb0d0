/*
 * Listens on a TCP port, optionally over SSL, and runs the configured macro in a separate thread
 * for each accepted client. open() binds the socket and starts an accept loop. Each accepted
 * socket is stored in connections together with its thread and streams, and then that thread is
 * started. read() and write() find the caller's connection by matching the current thread against
 * each entry, so they only work from inside a macro thread. close() sets closed before shutting
 * streams and the socket, so the accept loop's resulting exception goes unreported.
 */
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Security;
import java.util.Vector;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

public class EbusServerSocket
{

private Ebus ebus;

private int port;

public int handle;

private int macroType;

private int macroNr;

/**
 * Shared by the accept thread, the macro threads and the caller of close(). It holds one
 * EbusServerSocketParam per live client, and each entry is removed when its macro finishes.
 */
private Vector connections = new Vector(5,5);

private boolean useSsl = true;

private boolean closed = false;

public EbusServerSocket(Ebus ebus,int port, int macroType,int useSsl,int macroNr,int handle)
	{
	this.ebus = ebus;
	this.port = port;
	this.handle = handle;
	this.macroType = macroType;
	this.macroNr = macroNr;
	// Any nonzero value selects SSL; 0 selects a plain ServerSocket.
	if( useSsl == 0 )
		this.useSsl = false;
	else
		this.useSsl = true;
	}


public ServerSocket server_socket = null;

private Thread accept_thread = null;


public int open()
	{
	try
	{
	if(useSsl)
		{
		// The provider is registered before the default SSL factory is requested.
		Security.addProvider(new Provider());

		SSLServerSocketFactory server_socket_factory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
		server_socket = server_socket_factory.createServerSocket(port);
		}
	else
		{
		server_socket = new ServerSocket(port);
		}

	Runnable accept_thread_runnable = new Runnable()
		{
		public void run()
			{
			// The loop ends only when accept() throws, which is what happens once close() closes
			// the server socket.
			while(true)
				{
				try
				{
				Socket socket = null;
				if(useSsl)
					{
					socket = (SSLSocket) server_socket.accept();
					}
				else
					{
					socket = server_socket.accept();
					}
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				handleConnection(socket,in,out);
				}
				catch(Exception e)
				{
        if( closed == false )
          ebus.exception(e);
				return;
				}
				}
			}
		};
	EbusThread t = new EbusThread(accept_thread_runnable);
	t.start();
	accept_thread = t;
	}
	catch(Exception e)
	{
	ebus.setErrorText(e);
	// Returns -1 with the error text set, or 0 once the accept thread is running.
	return(-1);
	}
	return(0);
	}

private void handleConnection(Socket socket,InputStream in, OutputStream out)
	{
	Runnable macro_start_runnable = new Runnable()
		{
		public void run()
			{
			EbusMain ebus = (EbusMain)EbusServerSocket.this.ebus;
			EbusMacroData macroData = new EbusMacroData(EbusServerSocket.this.ebus,0,-1,true);
			EbusMacroRetcode retcode = null;
			try
			{
			retcode = ebus.starteSubProgMacro(macroType,macroNr,macroData);
			if(EbusServerSocket.this.ebus.client != null)
				EbusServerSocket.this.ebus.verarbeite_macroretcode(retcode);
			}
			catch(Exception e)
			{
			EbusServerSocket.this.ebus.exception(e);
			}
			try
			{
			socket.close();
			// After its socket is closed, the macro thread drops its own entry by matching its
			// thread.
			for(int i=0;i<connections.size();i++)
				if( ((EbusServerSocketParam)connections.elementAt(i)).thread == Thread.currentThread() )
					connections.removeElementAt(i);
			}
			catch(Exception e)
			{
			}
			}
		};
	Thread t = new EbusThread(macro_start_runnable);
	// The entry is added before start() so that read() and write() called from the new thread can
	// already find it.
	connections.add(new EbusServerSocketParam(socket,t,in,out));
	t.start();
	}

public String read(int size)
	{
	ebus.e_errortext = "";
	for(int i=0;i<connections.size();i++)
		{
		EbusServerSocketParam param = (EbusServerSocketParam)connections.elementAt(i);
		if( Thread.currentThread() == param.thread )
			{
			StringBuffer sb = null;
			// A size of 0 or less reads one line; a positive size reads exactly that many
			// characters.
			if(size<=0)
				sb = new StringBuffer();
			else
				sb = new StringBuffer(size);
			try
			{
			int zei=0;
			while ((zei=param.in.read()) != -1) 
				{
				// CR bytes are dropped in both modes, so size 0 on "ab\r\n" returns "ab". With a
				// positive size, LF is kept and counted, so size 3 on "a\nbc" returns "a\nb".
				if(zei == 13)		//0xD
					{
					continue;
					}
				if(zei == 10)		//0xA
					{
					if(size <= 0)
						return(sb.toString());
					}
				sb.append((char)zei);
				if(sb.length()==size)
					return(sb.toString());
				}
			// At end of stream the partial text is still returned, and the error text marks the
			// early end.
			ebus.e_errortext = ebus.getString("Ende des Inputstream.");
			return(sb.toString());
			}
			catch(Exception e)
			{
			ebus.setErrorText(e);
			return(sb.toString());
			}
			}
		}
	// Reached when the caller is not one of the connection threads.
	ebus.e_errortext = ebus.getString("Socket-Thread nicht gefunden.");
	return("");
	}

public int write(String s)
	{
	for(int i=0;i<connections.size();i++)
		{
		EbusServerSocketParam param = (EbusServerSocketParam)connections.elementAt(i);
		if( Thread.currentThread() == param.thread )
			{
			try
			{
			param.out.write(s.getBytes("ISO-8859-1"));	// wie read: ein Byte je Zeichen
			return(0);
			}
			catch(Exception e)
			{
			ebus.setErrorText(e);
			return(-1);
			}
			}
		}
	ebus.e_errortext = ebus.getString("Socket-Thread nicht gefunden.");
	return(-1);
	}


public int close()
	{
  closed = true;
	try
	{
	// Closing the per-connection streams first makes blocked reads in running macros fail.
	if( server_socket != null )
		{
		for(int i=0;i<connections.size();i++)
			{
			EbusServerSocketParam param = (EbusServerSocketParam)connections.elementAt(i);
			if(param.in != null)
				{
				param.in.close();
				param.in = null;
				}
			if(param.out != null)
				{
				param.out.close();
				param.out = null;
				}
			}
		server_socket.close();
		accept_thread.join(2000);	// erst wenn accept() zurueck ist, ist der Port wirklich zu
		server_socket= null;
		connections.removeAllElements();	// laufende Macros finden ihre Verbindung nicht mehr
		return(0);
		}
	else
		ebus.e_errortext = ebus.getString("Socket ist nicht offen.");
	}
	catch(Exception e)
	{
	ebus.setErrorText(e);
	}
	return(-1);
	}


}
