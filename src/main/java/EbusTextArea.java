/*
 * A text area bound to a supplied document with a 2-pixel margin. Focus leaves it only with
 * Ctrl+Tab (forward) or Ctrl+Shift+Tab (backward).
 */
import java.awt.AWTKeyStroke;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextArea;
import javax.swing.text.Document;


public class EbusTextArea extends JTextArea {

	public boolean read_only = false;

	public EbusTextArea(Document doc)
	{
		configureFocusKeys();
		setDocument(doc);
		setMargin(new Insets(2, 2, 2, 2));
	}

	private void configureFocusKeys() {
		setFocusCycleRoot(true);

		Set erlaubt = new HashSet();

		erlaubt.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK));
		// This replaces the whole forward set, so no other key moves focus forward from this
		// component.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, erlaubt);

		erlaubt = new HashSet();
		erlaubt.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));

		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, erlaubt);
	}

}
