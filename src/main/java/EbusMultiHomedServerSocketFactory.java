/*
 * RMI server socket factory that binds each listening socket to the one local address given at
 * construction. Two factories are equal when their addresses are equal, and hashCode matches this.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

/**
 * That interface is needed for RMI
 */
public class EbusMultiHomedServerSocketFactory implements RMIServerSocketFactory {
    private InetAddress address = null;
    
    public EbusMultiHomedServerSocketFactory(InetAddress a) {this.address = a;}
    
    @Override
	public ServerSocket createServerSocket(int port) throws IOException {
        // A backlog of 0 lets ServerSocket use its default queue length.
        return new ServerSocket(port,0,this.address);
    }
    
    @Override
	public boolean equals(Object obj) {
	    if(obj==null || !obj.getClass().equals(getClass()))
	        return false;
	    EbusMultiHomedServerSocketFactory ssf=(EbusMultiHomedServerSocketFactory)obj;
	    return this.address.equals(ssf.address);
	}

    @Override
	public int hashCode() {
	    return this.address.hashCode();
	}
}
