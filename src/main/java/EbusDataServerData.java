/*
 * Serializable pairing of a name with an EbusIDataServer reference, both set only by the
 * constructor.
 */
import java.io.Serializable;

public class EbusDataServerData implements Serializable {
public String name;
public EbusIDataServer ebus_data_server;

public EbusDataServerData(String name, EbusIDataServer ebus_data_server) {
	this.name = name;
	this.ebus_data_server = ebus_data_server;
}
}
