/**
 * Pairs an EbusMain with an int filenr.
 */
public class EbusDataServerOpen {
public EbusMain ebusmain;
public int filenr;

public EbusDataServerOpen(EbusMain ebusmain, int filenr) {
	this.ebusmain = ebusmain;
	this.filenr = filenr;
}
}
