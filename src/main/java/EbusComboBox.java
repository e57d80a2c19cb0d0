/*
 * Swing combo box bound to one field of an EbusMask. Its renderer applies tab stops and the mask's
 * highlight colors. Opening and closing the popup trigger the field's macros on an EbusThread.
 * Every decision about running a macro is checked under the mask's macro_sync lock, so popup
 * events cannot start a macro while another one runs. Only Ctrl-Tab moves focus out.
 */
import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
* Klasse für die Anzeige von Combo-Boxen.
*/
public class EbusComboBox extends JComboBox {
private Ebus ebus;
private EbusMask.EbusField field;
private EbusMask mask;
private Font font = null;
private int tabStops = 0;
/**
 * Set when the popup was requested while the field was not the mask's current field.
 */
public boolean aufklappen = false;

public EbusComboBox(EbusMask mask, EbusMask.EbusField field, Ebus ebus, Font newFont) {
	super();
	this.font = newFont;
	setFont(font);
	initFocusKeys();
	this.mask = mask;
	this.field = field;
	this.ebus = ebus;
	// Starts from the Ebus default. A value of 0 makes the renderer use a tab size of 8.
	this.tabStops = this.ebus.eb_tabstops;
	setRenderer(new EbusComboBoxCellRenderer());
}

/**
* Nur Ctrl-Tab und Ctrl-Shift-Tab wechseln den Fokus aus der Combo-Box heraus.
*/
private void initFocusKeys() {
	setFocusCycleRoot(true);
	AWTKeyStroke tabKeyStroke = AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK);
	Set tab1 = new HashSet();
	tab1.add(tabKeyStroke);
	setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, tab1);
	tabKeyStroke = AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
	Set tab2 = new HashSet();
	tab2.add(tabKeyStroke);
	setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, tab2);
}

/**
* Methode übernimmt die Anzahl der anzuzeigenden Feldeinträge innerhalb
* des Listenfeldes.
*/
public void setRowCount(int anzahl) {
	if(anzahl > 0)
		setMaximumRowCount(anzahl);
}

/**
* Methode übernimmt die Schrittzahl bei Tabs für das Listenfeld.
*/
public void setTabStops(int tabstops) {
	tabStops = tabstops;
	// The renderer reads tabStops on every cell, so a repaint is enough to apply a new value.
	repaint();
}

@Override
public void firePopupMenuWillBecomeVisible() {
	// For a non-current field, listeners are not notified at all; only aufklappen records the
	// request.
	if(mask.getFieldNumber(field) != mask.aktuelles_feld) {
		aufklappen = true;
		return;
	}
	synchronized(mask.macro_sync) {
		// While the mask is busy and the field is not asynchronous, the popup is hidden after the
		// current event is handled, instead of inside its own show notification.
		if(!mask.leerlauf() && !mask.async_aufruf(field)) {
			Runnable doHidePopup = new Runnable() {
				public void run() {
					field.comb.hidePopup();
				}
			};
			SwingUtilities.invokeLater(doHidePopup);
			return;
		}
	}
	super.firePopupMenuWillBecomeVisible();
	if(field.macro_nach != 0) {
		// Captured before the thread starts, so the macro receives the field that was current when
		// the popup opened.
		int alte_feld = mask.aktuelles_feld;
		Runnable thread = new Runnable() {
			public void run() {
				try {
					// The field's value is stored before any macro runs.
					field.feldvar_zuweisen();
					if(mask.async_aufruf(field)) {
						mask.async_macro_ausfuehren(0, field.macro_nach, 8, alte_feld);
					}
					else {
						// If focus left this field and it has a before-macro, the thread waits for
						// any running macro to end. wait releases the lock meanwhile. The
						// before-macro then runs before the field is closed.
						if(mask.getFieldNumber(field) != mask.aktuelles_feld &&
							field.macro_vor != 0) {
							synchronized(mask.macro_sync) {
								while(mask.macro_laeuft) {
									ebus.waitMapPut("EbusComboBox-1");
									mask.macro_sync.wait();
									ebus.waitMapPut("");
								}
								mask.macro_ausfuehren(0, field.macro_vor, -1, 0, 1, 0,
									false, 0, 1, 1, -1, -1, alte_feld);
							}
						}
						mask.feldAbschliessen(mask.aktuelles_feld);
						// The opening path passes 8 here, the closing path 3.
						mask.async_macro_ausfuehren(0, field.macro_nach, 8, alte_feld);
					}
				} catch(Exception e) {
					ebus.exception(e);
				}
				// Runs after both success and an exception.
				ebus.okMap_remove();
			}
		};
		new EbusThread(thread).start();
	}
}

@Override
public void firePopupMenuWillBecomeInvisible() {
	synchronized(mask.macro_sync) {
		// While a macro runs, closing the popup of a non-current field notifies no listeners and
		// starts nothing.
		if(mask.macro_laeuft && !mask.istAktuellesFeld(field))
			return;
	}
	super.firePopupMenuWillBecomeInvisible();
	if(field.macro_nach != 0) {
		int alte_feld = mask.aktuelles_feld;
		Runnable thread = new Runnable() {
			public void run() {
				try {
					field.feldvar_zuweisen();
					if(mask.async_aufruf(field))
						mask.async_macro_ausfuehren(0, field.macro_nach, 3, alte_feld);
					else {
						mask.feldAbschliessen(mask.aktuelles_feld);
						mask.async_macro_ausfuehren(0, field.macro_nach, 3, alte_feld);
					}
				} catch(Exception e) {
					ebus.exception(e);
				}
				ebus.okMap_remove();
			}
		};
		new EbusThread(thread).start();
	}
}

/**
* Innere Klasse, mit deren Hilfe der Tabulator innerhalb der Listen gesetzt
* werden kann.
*/
class EbusComboBoxCellRenderer extends JTextArea implements ListCellRenderer {
	public EbusComboBoxCellRenderer() {
		if(font != null)
			this.setFont(font);
		setOpaque(true);
		if(tabStops == 0)
			setTabSize(8);
		else
			setTabSize(tabStops);
	}

	public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus) {
		this.setText((String)value);
		// Reapplied on every call, so a later setTabStops takes effect.
		if(tabStops == 0)
			setTabSize(8);
		else
			setTabSize(tabStops);
		if(isSelected) {
			// Bit 0x20 of hilitemode chooses the Ebus highlight colors over the look-and-feel
			// selection colors.
			if((mask.hilitemode & 0x20) != 0) {
				setBackground(ebus.hilite_background);
				setForeground(ebus.hilite_foreground);
			}
			else {
				setBackground(UIManager.getColor("ComboBox.selectionBackground"));
				setForeground(UIManager.getColor("ComboBox.selectionForeground"));
			}
		}
		else {
			setBackground(field.default_background);
			setForeground(field.default_foreground);
		}
		// An editable field's editor takes the colors of the most recently rendered cell.
		if(field.editierbar) {
			field.editor.setBackground(getBackground());
			field.editor.setForeground(getForeground());
		}
		return this;
	}
}
}
