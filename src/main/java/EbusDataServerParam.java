/*
 * Serializable snapshot of an EbusIndexFile's fieldaccess, readlock and holdlock values.
 */
import java.io.Serializable;

public class EbusDataServerParam implements Serializable {
public int[] fieldaccess;
public int readlock;
public int holdlock;

public EbusDataServerParam(EbusIndexFile file) {
	// Copied into a new array, so later changes to file.fieldaccess do not show here.
	fieldaccess = new int[file.fieldaccess.length];
	for(int i = 0; i < file.fieldaccess.length; i++) {
		fieldaccess[i] = file.fieldaccess[i];
	}
	readlock = file.readlock;
	holdlock = file.holdlock;
}
}
