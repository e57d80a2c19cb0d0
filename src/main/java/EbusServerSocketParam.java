/*
 * Bundles a socket, a thread and that set's input and output streams into one public, mutable
 * holder passed as a single value.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class EbusServerSocketParam
{
public Socket socket;
public Thread thread;
public InputStream in;
public OutputStream out;
public EbusServerSocketParam(Socket socket,Thread thread,InputStream in,OutputStream out)
  {
  this.socket = socket;
  this.thread = thread;
  this.in = in;
  this.out = out;
  }
}
