import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

public class EbusIndexFileClient extends UnicastRemoteObject implements EbusIDataClient,Serializable
	{
	public EbusMain ebus;
	public EbusIDataServer ebus_data_server=null;     // hat Server-Seite den Data-Server eines Indexfiles erzeugt, wird das hier abgespeichert

	public EbusIndexFileClient(EbusMain ebus,EbusIDataServer ebus_data_server) throws Exception
		{
		this.ebus=ebus;
		this.ebus_data_server=ebus_data_server;
		}


	public void clientReorgDialog(int widget,String doppelhint,String hinweistext,String tip)
		{
		ebus.reorgDialog(widget,doppelhint,hinweistext,tip);

		if(ebus.rDialog!=null)
			ebus.rDialog.rData_Client=this;
		}


	public int clientMesbox(String titel,String meldungstext,String widgets,String hintergrund_file_name)
		{
		return(ebus.__mesbox(null,1,0,0,titel,meldungstext,widgets,hintergrund_file_name,";","ebusstop",0,1,2,1.00,1.50,15,0,0,1,-1,-1,-1,-1,-1,-1));
		}


	public void clientMessage(int x,int y,String titel,Vector text)
		{
		ebus.__mess(x,y,titel,text);
		}


	public int clientErrmes(int x,int y,String titel,Vector text)
		{
		return(ebus.__errmes(x,y,titel,text));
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
