/*
 * RMI socket factory that opens plain client and server sockets, replacing port 0 (any free port)
 * with 1098 for server sockets.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class EbusServerSocketFactory extends RMISocketFactory
{

@Override
public Socket createSocket(String host, int port)
  throws IOException
  {
    return new Socket(host,port);
  }

@Override
public ServerSocket createServerSocket(int port)
  throws IOException
  {
		if(port == 0)
			port = 1098;
    return new ServerSocket(port);
  }


}
