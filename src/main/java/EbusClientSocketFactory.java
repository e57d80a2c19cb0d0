/*
 * RMI socket factory whose client sockets always go to the host fixed at construction, whatever
 * host RMI asks for.
 */
import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;

public class EbusClientSocketFactory extends RMISocketFactory implements Serializable {
private String host;

public EbusClientSocketFactory(String host) {
	this.host = host;
}

// Verbindet immer mit dem beim Erzeugen angegebenen Host.
@Override
public Socket createSocket(String host, int port) throws IOException {
	return new Socket(this.host, port);
}

@Override
public ServerSocket createServerSocket(int port) throws IOException {
	// Port 0 is replaced by the RMI registry's standard port rather than letting the system pick a
	// free one.
	if(port == 0) {
		port = Registry.REGISTRY_PORT;
	}
	return new ServerSocket(port);
}
}
