/*
 * Shows a list of text lines inside an input mask, with one selected entry at a time. Each line is
 * drawn by a text-area renderer so that tab characters expand to a configurable width. The
 * renderer is an inner class that reads the list's font, tab stop count, field and mask state
 * while painting, so changes through setTabStops or to the field's focus show on the next repaint.
 * Row colours follow the selection, the field's focus and the mask's highlight mode.
 */
import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 *
 * Auswahlliste fuer Masken
 *
 */

public class EbusListBox extends JList {

    /**
     * Supplies has_focus and the per-field colours the renderer chooses between.
     */
    private EbusMask.EbusField field;
    private Ebus ebus;
    private EbusMask mask;
    private Font font = null;
    /**
     * Spaces per tab character, initialised from ebus.eb_tabstops; 0 means the default width of 8.
     */
    private int tabStops = 0;

    public EbusListBox ( DefaultListModel model, EbusMask mask, EbusMask.EbusField field, Ebus ebus, Font f ) {
        super ( model );
        font = f;
        setFont ( font );
        this.mask = mask;
        this.field = field;
        this.ebus = ebus;
        this.tabStops = ebus.eb_tabstops;
        configureFocusKeys ();
        // Font and tab stops must already be assigned here, because the renderer's constructor
        // reads them.
        setCellRenderer ( new EbusListBoxCellRenderer () );
        setSelectionMode ( ListSelectionModel.SINGLE_SELECTION );
    }

    /**
     * Setzt STRG-TAB und STRG-SHIFT-TAB als Cycle keys
     */

    private void configureFocusKeys () {
        // Replacing the traversal key sets means plain Tab no longer moves focus out of the list;
        // only Ctrl+Tab and Ctrl+Shift+Tab do.
        setFocusCycleRoot ( true );
        Set forward = new HashSet ();
        forward.add ( AWTKeyStroke.getAWTKeyStroke ( KeyEvent.VK_TAB,
                InputEvent.CTRL_DOWN_MASK ) );
        setFocusTraversalKeys ( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                forward );

        Set backward = new HashSet ();
        backward.add ( AWTKeyStroke.getAWTKeyStroke ( KeyEvent.VK_TAB,
                InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK ) );
        setFocusTraversalKeys ( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                backward );

    }

    /**
     * Setzt die Anzahl der Leerzeichen pro TAB
     * @param n Leerzeichen pro TAB, 0 = Standard
     */

    public void setTabStops ( int n ) {
        tabStops = n;
        repaint ();
    }

    /**
     * Darstellung der Listbox - Inner Class
     */

    class EbusListBoxCellRenderer extends JTextArea implements ListCellRenderer {

        public EbusListBoxCellRenderer () {
            if (font != null) {
                setFont ( font );
            }
            setOpaque ( true );
            if (tabStops == 0)
                setTabSize ( 8 );
            else
                setTabSize ( tabStops );
        }

        public Component getListCellRendererComponent ( JList list, Object value,
                                                        int index, boolean isSelected, boolean hasFocus ) {
            // List values must be Strings, otherwise this cast fails while painting.
            setText ( (String) value );
            // The tab size is re-read for every cell, so a count changed through setTabStops
            // applies without creating a new renderer.
            if (tabStops == 0)
                setTabSize ( 8 );
            else
                setTabSize ( tabStops );
            if (isSelected) {
                setBackground ( UIManager.getColor ( "List.selectionBackground" ) );
                setForeground ( UIManager.getColor ( "List.selectionForeground" ) );
            } else {
                // While the field has focus, bit 64 of the mask's hilitemode switches unselected
                // rows to the Ebus highlight colours; without that bit, the look-and-feel list
                // colours are used.
                if (field.has_focus) {
                    if ((mask.hilitemode & 64) != 0) {
                        setBackground ( ebus.hilite_background );
                        setForeground ( ebus.hilite_foreground );
                    } else {
                        setBackground ( UIManager.getColor ( "List.background" ) );
                        setForeground ( UIManager.getColor ( "List.foreground" ) );
                    }
                } else {
                    // Without focus, the global field colours apply only when the field has no
                    // colour of its own; otherwise the field's default colours are used.
                    if (ebus.eb_field_textcolor != null && field.field_foreground == null)
                        setForeground ( ebus.eb_field_textcolor );
                    else
                        setForeground ( field.default_foreground );
                    if (ebus.eb_field_backcolor != null && field.field_background == null)
                        setBackground ( ebus.eb_field_backcolor );
                    else
                        setBackground ( field.default_background );
                }
            }
            return this;
        }
    }
}
