/*
 * RMI client socket factory that opens a plain Socket to the given host and port on each call;
 * equals and hashCode go by class alone, so all instances compare equal.
 */
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * That interface is needed for RMI
 */
public class EbusMultiHomedClientSocketFactory implements RMIClientSocketFactory,Serializable {

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return new Socket(host,port);
	}
	
	// for comparison
    @Override
	public boolean equals(Object obj) {
        return (obj != null && obj.getClass() == getClass());
    }

    @Override
	public int hashCode() {
        return getClass().hashCode();
    }
}
