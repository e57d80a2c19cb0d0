/*
 * Declares the callbacks a client exposes over RMI and hands to the data server in open: a
 * reorganisation dialog, a message box, message and error output, key input and program exit, each
 * declaring throws Exception.
 */
import java.rmi.Remote;
import java.util.Vector;

/**
 * RMI-Interface zur Dialogsteuerung Server<->Client
 */
public interface EbusIDataClient extends Remote 
{

  public void clientReorgDialog(int modus, String dateiname, String anzahl, String anzkeys) 
    throws Exception;

  public int clientMesbox(String titel, String text, String knoepfe, String hintergrund) 
    throws Exception;

  public void clientMessage(int zeile, int spalte, String titel, Vector text)
    throws Exception;

  public int clientErrmes(int zeile, int spalte, String titel, Vector text)
    throws Exception;

  public String clientInkey()
    throws Exception;

  public void programmBeenden()
    throws Exception;
}
