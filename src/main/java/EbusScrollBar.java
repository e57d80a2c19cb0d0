/*
 * A Swing scroll bar that moves keyboard focus with Ctrl+Tab and Ctrl+Shift+Tab instead of the
 * default keys. The focus setup runs once, right after the superclass constructor.
 */
import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JScrollBar;


public class EbusScrollBar extends JScrollBar {

    public EbusScrollBar(int orientation, int value, int extent, int min, int max) {
        super(orientation, value, extent, min, max);
        configureFocusTraversal();
    }

    private void configureFocusTraversal() {
        // Each key set replaces the default one, so plain Tab and Shift+Tab no longer move focus
        // away from this bar.
        setFocusCycleRoot(true);
        Set<AWTKeyStroke> forward = new HashSet<AWTKeyStroke>();
        forward.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK));
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);
        Set<AWTKeyStroke> backward = new HashSet<AWTKeyStroke>();
        backward.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB,KeyEvent.SHIFT_DOWN_MASK|KeyEvent.CTRL_DOWN_MASK));
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);
    }

}
