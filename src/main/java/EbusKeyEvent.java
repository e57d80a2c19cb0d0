/*
 * Builds key events as a subclass with public str and code fields that can be changed afterwards;
 * the copying constructors keep the original id, modifiers and characters but use the current
 * time.
 */
import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Zwecks Modifizierung eines KeyEvents.
 *
 */
public class EbusKeyEvent extends KeyEvent {
	public String str;
	public int code;

	public EbusKeyEvent(String str, Component source, int id, long when, int modifiers, int keyCode, char keyChar) {
		super(source, id, when, modifiers, keyCode, keyChar);
		this.str = str;
		this.code = keyCode;
	}

	public EbusKeyEvent(KeyEvent ke) {
		super(ke.getComponent(), ke.getID(), System.currentTimeMillis(), ke.getModifiersEx(), ke.getKeyCode(), ke.getKeyChar());
		this.str = "";
		this.code = ke.getKeyCode();
	}

	public EbusKeyEvent(Component source, KeyEvent ke) {
		// Replaces the original event's source with the given component.
		super(source, ke.getID(), System.currentTimeMillis(), ke.getModifiersEx(), ke.getKeyCode(), ke.getKeyChar());
		this.str = "";
		this.code = ke.getKeyCode();
	}
}
