/*
 * Serializable holder pairing two strings with an object payload that starts as null.
 */
import java.io.Serializable;

public class EbusObject implements Serializable {
	
	public String bezeichnung,variable;
	public Object object=null;
	
	public EbusObject(String bezeichnung,String variable) {
		this.bezeichnung = bezeichnung;
		this.variable = variable;
	}
}
