/*
 * Pairs an AWT Component with an EbusMask; the one-argument constructor leaves ebusmask null.
 */
import java.awt.Component;
import java.io.Serializable;

public class EbusComponent implements Serializable {
public EbusMask ebusmask;
public Component comp;

public EbusComponent(Component comp, EbusMask ebusmask) {
	this.comp = comp;
	this.ebusmask = ebusmask;
}

public EbusComponent(Component comp) {
	this.comp = comp;
	this.ebusmask = null;
}
}
