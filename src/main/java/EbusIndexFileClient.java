/*
 * Callback object reachable over RMI: each method forwards to EbusMain, so the remote side can
 * open the reorganisation dialog, show message boxes and texts, read a key or end the program on
 * this client.
 */
import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

public class EbusIndexFileClient extends UnicastRemoteObject implements EbusIDataClient,Serializable
	{
	public EbusMain ebus;
	public EbusIDataServer ebus_data_server=null;     // hat Server-Seite den Data-Server eines Indexfiles erzeugt, wird das hier abgespeichert

	/**
	 * Extending UnicastRemoteObject exports the object during construction, which can fail.
	 */
	public EbusIndexFileClient(EbusMain ebus,EbusIDataServer ebus_data_server) throws Exception
		{
		this.ebus=ebus;
		this.ebus_data_server=ebus_data_server;
		}


	public void clientReorgDialog(int modus,String dateiname,String anzahl,String anzkeys)
		{
		ebus.reorgDialog(modus,dateiname,anzahl,anzkeys);

		// Links the opened dialog back to this object so it can reach the remote side; skipped
		// when rDialog is null.
		if(ebus.rDialog!=null)
			ebus.rDialog.rData_Client=this;
		}


	public int clientMesbox(String titel,String meldungstext,String knoepfe,String hintergrund_file_name)
		{
		// Fixed display arguments; whatever __mesbox returns goes back to the remote caller.
		return(ebus.__mesbox(null,1,0,0,titel,meldungstext,knoepfe,hintergrund_file_name,";","ebusstop",0,1,2,1.00,1.50,15,0,0,1,-1,-1,-1,-1,-1,-1));
		}


	public void clientMessage(int zeile,int spalte,String titel,Vector text)
		{
		ebus.__mess(zeile,spalte,titel,text);
		}


	public int clientErrmes(int zeile,int spalte,String titel,Vector text)
		{
		return(ebus.__errmes(zeile,spalte,titel,text));
		}


	public String clientInkey()
		{
		return(ebus.__ink());
		}


	public void programmBeenden()
		{
		ebus.exit_from_client(0,true,true);
		}
	}
