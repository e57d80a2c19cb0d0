import java.rmi.Remote;
import java.util.Vector;

/**
 * RMI-Interface zur Dialogsteuerung Server<->Client
 */
public interface EbusIDataClient extends Remote 
{

  public void clientReorgDialog(int id, String titel, String text, String buttons) 
    throws Exception;

  public int clientMesbox(String titel, String text1, String text2, String text3) 
    throws Exception;

  public void clientMessage(int type, int mbId, String text, Vector buttons)
    throws Exception;

  public int clientErrmes(int type, int mbId, String text, Vector buttons)
    throws Exception;

  public String clientInkey()
    throws Exception;

  public void programmBeenden()
    throws Exception;
}
