/*
 * Shows a set of EbusMask panels as tabs of a JTabbedPane, sized from the ebus row and column grid
 * and hosted either in a split pane of an existing window or in a window of its own. The
 * constructor reads the tab layout settings, registers the control in ebus.nowait_vector when
 * warten is 0, and looks for the split pane named by splithandle. holeMasken then requests each
 * mask in the semicolon list; start wires window and focus state and runs the first mask's entry
 * macro; close runs exitmacro_ausfuehren and detaches the control from its host mask. Every tab
 * change passes a change listener that runs event macro 492, which can veto the switch.
 * macroNachMaske_laeuft is guarded by macroNachMaske_sync, and while it is true the listener
 * reverts any new selection.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicTabbedPaneUI;


public class EbusTabControl extends JPanel {
	private Ebus ebus;
	private EbusTabControl tabControl;
	public EbusWindow ebusWindow = null;
	private int masknr, subProgNr;
	public int warten = 1;
	private int macroNr = 0;
	public int splithandle = 0;
	private int tabPlacement;
	public double zeile, spalte, hoehe, breite;
	public int reiter_pro_zeile;
	private String maskList;

	public int tabcontrolNr = 0;

	public int pixel_y, pixel_x;
	public int pos_y, pos_x;

	public Window frame = null;
	public EbusSplitPane esp = null;
	public EbusMask ebusmask = null;
	public EbusMask.EbusField ebusfield = null;

	public int aktuelle_maske = 0;
	public Vector masken = new Vector(1, 1);
	public JTabbedPane tabbedPane;
	public Object macroNachMaske_sync = new Object();
	public boolean macroNachMaske_laeuft = false;
	public Object beendet_sync = new Object();
	public boolean beendet = false;

	public int size_pro_reiter = 0;
	public double headersize;

	private double fontSize;
	private int fontStyle;

	/**
	 * Natural tab widths recorded by the wrapping UI, one slot per maskList entry (semicolon count
	 * plus one).
	 */
	private int[] tabWidths = null;

	/**
	 * Running number taken from ebus.nowait_lfd_handle_nr, only when warten is 0;
	 * exitmacro_ausfuehren uses it to find this instance in nowait_vector.
	 */
	public int handle = 0;

	public EbusTabControl(Ebus ebus, int masknr, int subProgNr, int warten, int macroNr, int splithandle, int tabPlacement, double zeile, double spalte, double hoehe,
			double breite, int reiter_pro_zeile, String maskList) {
		super();

		this.ebus = ebus;
		tabControl = this;
		this.masknr = masknr;
		this.subProgNr = subProgNr;
		this.warten = warten;
		this.macroNr = macroNr;
		this.splithandle = splithandle;
		this.tabPlacement = tabPlacement;
		this.zeile = zeile;
		this.spalte = spalte;
		this.hoehe = hoehe;
		this.breite = breite;
		this.reiter_pro_zeile = reiter_pro_zeile;
		this.maskList = maskList;

		headersize = ebus.variable_holen_double(3);
		fontSize = ebus.variable_holen_double(4);
		fontStyle = ebus.variable_holen(7);

		setOpaque(false);

		// The counter is incremented and read under the vector's lock, so two controls built at
		// the same time get distinct handles.
		if (this.warten == 0) {
			synchronized (ebus.nowait_vector) {
				ebus.nowait_vector.add(this);
				ebus.nowait_lfd_handle_nr++;
				handle = ebus.nowait_lfd_handle_nr;
			}
		}

		// When a window holds a split pane whose splitPaneNr equals splithandle, esp and
		// ebusWindow are set. Otherwise splithandle becomes -1, which makes holeMasken create a
		// window of its own.
		if (this.splithandle > 0) {
			boolean found = false;
			for (int i = 0; i < ebus.windows.size(); i++) {
				EbusWindow ew = (EbusWindow) ebus.windows.elementAt(i);
				for (int k = 0; k < ew.splitpanes.size(); k++) {
					esp = (EbusSplitPane) ew.splitpanes.elementAt(k);
					if (esp.splitPaneNr == this.splithandle) {
						ebusWindow = ew;
						found = true;
						break;
					}
				}
				if (found)
					break;
			}
			if (!found)
				this.splithandle = -1;
		}
		else
			this.splithandle = -1;

		tabbedPane = new JTabbedPane();
		tabbedPane.setOpaque(false);

		// Placement 0 takes ebus variable 38 instead; 2, 3 and 4 give bottom, left and right, and
		// any other value keeps the JTabbedPane default of top.
		int placement = this.tabPlacement;
		if (this.tabPlacement == 0)
			placement = ebus.variable_holen(38);
		switch (placement) {
		case 2:
			tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
			break;
		case 3:
			tabbedPane.setTabPlacement(JTabbedPane.LEFT);
			break;
		case 4:
			tabbedPane.setTabPlacement(JTabbedPane.RIGHT);
			break;
		}

		// Size 1 with style 0 uses the shared standard font; any other combination builds a font.
		if (fontSize == 1 && fontStyle == 0)
			tabbedPane.setFont(ebus.standard_font);
		else
			tabbedPane.setFont(ebus.fontErzeugen(fontSize, fontStyle));


		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// While the hosting window has a child window open, the selection is forced back
				// to the current tab.
				if ((masken.size() > 0) && (ebusWindow.child_window != null)) {
					tabbedPane.setSelectedIndex(aktuelle_maske);
					return;
				}

				// A selection made while a mask entry macro is running is reverted the same way.
				synchronized (macroNachMaske_sync) {
					if (macroNachMaske_laeuft) {
						tabbedPane.setSelectedIndex(aktuelle_maske);
						return;
					}
				}
				JPanel jp = (JPanel) tabbedPane.getSelectedComponent();
				for (int i = 0; i < masken.size(); i++) {
					final EbusMask mask = (EbusMask) masken.elementAt(i);
					if (mask.panel == jp) {
						final int previousMask = aktuelle_maske;
						aktuelle_maske = i;
						// das Feld des verlassenen Reiters wird verlassen, aber nur wenn der alte
						// Index noch gültig ist und sich vom neuen unterscheidet.
						if (previousMask != i && previousMask < masken.size())
							((EbusMask) masken.elementAt(previousMask)).feldWechsel(0);   // das Feld des verlassenen Reiters wird verlassen

						// In nowait mode the host mask's current field becomes the 1-based
						// position of the field that holds this control.
						if (warten == 0)
							for (int k = 0; k < ebusmask.anzahl_felder; k++) {
								if (tabControl.ebusmask.felder.elementAt(k) == ebusfield)
									ebusmask.aktuelles_feld = k + 1;
							}

						// eb_ndata and eb_trans are saved, set to the 1-based tab index and 0, and
						// restored after macro 492; for example, selecting the third tab passes
						// eb_ndata 3. The eb_trans the macro leaves behind is kept as its result.
						double eb_ndata = ebus.eb_ndata;
						ebus.eb_ndata = aktuelle_maske + 1;
						int eb_trans = ebus.eb_trans;
						ebus.eb_trans = 0;
						ebus.onEventMacro_ausfuehren(492, 0);
						final int macroResult = ebus.eb_trans;
						ebus.eb_ndata = eb_ndata;
						ebus.eb_trans = eb_trans;

						// The second mask number is the tab's own mask, or in nowait mode the host
						// mask.
						int masknr1 = mask.masknr1;
						if (warten == 0)
							masknr1 = ebusmask.masknr1;

						setActiveMask(mask.masknr1, masknr1);

						// Runs on the event thread after the listener returns. A result of 1
						// vetoes the change and reselects the previous tab, which goes back
						// through this listener. Any other result marks the entry macro as running
						// and starts it for the new mask. okMap_remove runs in both cases.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (macroResult == 1) {
									aktuelle_maske = previousMask;
									tabbedPane.setSelectedIndex(previousMask);
								}
								else {
									synchronized (macroNachMaske_sync) {
										macroNachMaske_laeuft = true;
									}
									mask.macroNachMaske(mask.aktuelles_feld, true, tabControl);
								}
								ebus.okMap_remove();
							}
						});
						break;
					}
				}
			}
		});

		tabbedPane.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				ebus.setIdle_start();
				tabbedPane.setCursor(ebus.__getCursor(0));
			}
		});

		// Height in pixels is rows times (row pixels plus spacing), minus 1, plus 4. For example,
		// hoehe 10 with 16 plus 2 gives 179 + 4 = 183. Positions are 1-based: zeile 3 gives 2 * 18
		// + 1 = 37.
		pixel_y = (int) (this.hoehe * (ebus.pixel_zeile + ebus.zeilen_abstand) - 1) + 4;
		pixel_x = (int) (this.breite * ebus.pixel_spalte);
		pos_y = (int) ((zeile - 1) * (ebus.pixel_zeile + ebus.zeilen_abstand) + 1);
		pos_x = (int) ((spalte - 1) * ebus.pixel_spalte + 1);

		// A value of 0 gives wrapped tabs at their natural widths. A negative value also allows a
		// switch to scrolling once the tabs overflow.
		if (this.reiter_pro_zeile < 1) {
			tabbedPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
			tabWidths = new int[EbusStatic.__instcount(maskList, ";") + 1];

			tabbedPane.setUI(new BasicTabbedPaneUI() {
				// A nonzero headersize sets the tab height in grid rows; for example, 1.5 rows at
				// 18 pixels give 27.
				protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
					if (headersize == 0)
						return super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
					else
						return (int) ((headersize) * (ebus.pixel_zeile + ebus.zeilen_abstand));
				}

				protected int calculateTabWidth(int tabPlacement, int index, FontMetrics metrics) {
					int result = super.calculateTabWidth(tabPlacement, index, metrics);
					if (reiter_pro_zeile < 0) {
						tabWidths[index] = result;
						// switch to scrolling once the tabs no longer fit into the available width
						if (tabbedPane.getTabLayoutPolicy() == JTabbedPane.WRAP_TAB_LAYOUT) {
							int sumTabWidth = 0;
							for (int i = 0; i <= index; i++)
								sumTabWidth += tabWidths[i];
							if (sumTabWidth > breite * ebus.pixel_spalte)
								tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
						}
					}

					return result;
				}
			});

		}

		if (this.reiter_pro_zeile > 0) {
			// Every tab gets the same width. For example, pixel_x 400 with 3 tabs per row gives
			// 133 - 1 = 132.
			size_pro_reiter = (pixel_x / this.reiter_pro_zeile) - 1;
			tabbedPane.setUI(new BasicTabbedPaneUI() {

				@Override
				protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
					return size_pro_reiter;
				}

				@Override
				protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
					if (headersize == 0)
						return super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
					else
						return (int) ((headersize) * (ebus.pixel_zeile + ebus.zeilen_abstand));
				}

				@Override
				protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected) {
					// A title too wide for its box is prefixed with "...", trimmed from the end
					// until it fits, and then has the dots moved to the end. For example,
					// "...Customers" trims to "...Cust" and becomes "Cust...". If three or fewer
					// characters remain, the remaining dots are drawn as they are.
					if (metrics.stringWidth(title) > textRect.width) {
						title = "..." + title;
						while ((title.length() > 1) && (metrics.stringWidth(title) > textRect.width))
							title = title.substring(0, title.length() - 1);
						if (title.length() > 3)
							title = title.substring(3) + "...";
					}
					super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
				}

			});
		}

		this.setLayout(new GridLayout(1, 1));

		this.add(tabbedPane);
	}

	/**
	 * Looks up the tab by masknr1 and returns 7804 if none matches. Mode 0 disables the tab but
	 * refuses the current one with 7811. Mode 1 enables it. Mode 2 selects it if enabled (else
	 * 7806) and focuses fieldnr when it lies in 1..anzahl_felder. Other modes change nothing and
	 * return 0.
	 */
	public int activate(int mode, int masknr1, final int fieldnr) {
		EbusMask mask = null;
		int tabIndex = -1;
		for (int i = 0; i < masken.size(); i++) {
			if ((mask = (EbusMask) masken.elementAt(i)).masknr1 == masknr1) {
				tabIndex = i;
				break;
			}
		}
		if (tabIndex == -1)
			return 7804;

		switch (mode) {
		case 0:
			if (tabIndex == this.aktuelle_maske)
				return 7811;
			else {
				tabbedPane.setEnabledAt(tabIndex, false);
			}
			break;
		case 1:
			tabbedPane.setEnabledAt(tabIndex, true);
			break;
		case 2:
			if (!tabbedPane.isEnabledAt(tabIndex))
				return 7806;

			final int tabIndexFinal = tabIndex;
			final EbusMask finalMask = mask;
			// The selection goes through the change listener, so macro 492 can still veto it.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					tabbedPane.setSelectedIndex(tabIndexFinal);
					if ((fieldnr > 0) && (fieldnr <= finalMask.anzahl_felder)) {
						finalMask.feldFocus(fieldnr, 1);
					}
				}
			});
			break;
		}
		return 0;
	}


	/**
	 * Must run after frame is set, because frame is passed to a new EbusWindow. Each maskList
	 * entry is converted with __atoi and requested with this control's number, from the server
	 * when ist_client is set, otherwise from the local subprogram's main or prog. An exception is
	 * reported and skips the remaining entries.
	 */
	public void holeMasken(int tabcontrolNr) {
		this.tabcontrolNr = tabcontrolNr;

		// Without a split pane found in the constructor, the control gets its own EbusWindow of
		// kind 4.
		if (splithandle <= 0) {
			ebusWindow = new EbusWindow(ebus, 4, warten, frame, this, this, ebus.getAktWindow());
		}

		int count = EbusStatic.__instcount(maskList, ";") + 1;
		try {
			if (ebus.ist_client) {
				EbusIServer programmobject = (EbusIServer) ebus.programmobject;
				for (int i = 1; i <= count; i++) {
					int entryMaskNr = ebus.__atoi(EbusStatic.substr(maskList, ";", i));
					programmobject.tabcontrolMaske(ebus.user_nr, subProgNr, this.tabcontrolNr, entryMaskNr);
				}

			}
			else {
				EbusSubProg sub = ((EbusMain) ebus).getSubProg(subProgNr);
				if (sub.main != null) {
					for (int i = 1; i <= count; i++) {
						int entryMaskNr = ebus.__atoi(EbusStatic.substr(maskList, ";", i));
						sub.main.__masken(entryMaskNr, null, 0, this.tabcontrolNr, -1);
					}
				}
				else {
					for (int i = 1; i <= count; i++) {
						int entryMaskNr = ebus.__atoi(EbusStatic.substr(maskList, ";", i));
						sub.prog.__masken(entryMaskNr, null, 0, this.tabcontrolNr, -1);
					}
				}
			}
		}
		catch (Exception e) {
			ebus.exception(e);
		}

	}

	/**
	 * Tells the server or the local subprogram which mask is active and which comes next; failures
	 * are reported through ebus.exception.
	 */
	private void setActiveMask(int mask_no, int nextMaskNr) {
		try {
			if (ebus.ist_client)
				((EbusIServer) ebus.programmobject).__setAktMask(ebus.user_nr, subProgNr, mask_no, nextMaskNr);
			else {
				EbusSubProg sub = ((EbusMain) ebus).getSubProg(subProgNr);
				if (sub.main != null)
					sub.main.__setAktMask(mask_no, nextMaskNr);
				else
					sub.prog.__setAktMask(mask_no, nextMaskNr);
			}
		}
		catch (Exception e) {
			ebus.exception(e);
		}

	}

	/**
	 * masken must hold at least one mask, since element 0 is read. In waiting mode all masks use
	 * this control's window, which is added to ebus.windows as the only focused window. In nowait
	 * mode they share the host mask's window.
	 */
	public void start(EbusMask ebm) {

		ebusmask = ebm;

		ebusWindow.window = frame;
		ebusWindow.setFocusListener();

		for (int i = 0; i < masken.size(); i++) {
			EbusMask mask = (EbusMask) masken.elementAt(i);
			if (warten == 1)
				mask.ebusWindow = ebusWindow;
			else
				mask.ebusWindow = ebm.ebusWindow;
		}

		if (warten == 1) {
			synchronized (ebus.windows_sync) {
				for (int i = 0; i < ebus.windows.size(); i++)
					((EbusWindow) ebus.windows.elementAt(i)).hasFocus = false;

				ebusWindow.hasFocus = true;
				ebus.windows.add(ebusWindow);
			}
		}

		frame.validate();

		EbusMask mask = (EbusMask) masken.elementAt(0);

		// The flag is set before the entry macro starts, so tab changes made during it are
		// reverted by the listener.
		synchronized (macroNachMaske_sync) {
			macroNachMaske_laeuft = true;
		}

		if (warten == 0)
			mask.macroNachMaske(1, false, tabControl);
		else {
			setActiveMask(mask.masknr1, mask.masknr1);
			mask.macroNachMaske(1, true, tabControl);
		}
	}

	/**
	 * Undoes the registration made by the constructor and by start. Nowait mode removes the entry
	 * whose handle matches. Waiting mode removes the window from ebus.windows, searching from
	 * index 1, clears the parent's child link and reactivates the outer mask. A positive macroNr
	 * then runs the exit macro, focus goes back to the host mask, and every tab's mask is marked
	 * as ended.
	 */
	public void exitmacro_ausfuehren() {
		if (warten == 0) {
			synchronized (ebus.nowait_vector) {
				for (int i = 0; i < ebus.nowait_vector.size(); i++)
					if (ebus.nowait_vector.elementAt(i) instanceof EbusTabControl) {
						EbusTabControl tc = (EbusTabControl) ebus.nowait_vector.elementAt(i);
						if (handle == tc.handle) {
							ebus.nowait_vector.removeElementAt(i);
							break;
						}
					}
			}
			ebusWindow.restoreFocusListener();
		}

		if (warten == 1) {
			synchronized (ebus.windows_sync) {
				for (int k = 1; k < ebus.windows.size(); k++) {
					if (ebus.windows.elementAt(k) == ebusWindow) {
						ebus.windows.removeElementAt(k);
						break;
					}
				}
			}


			if (ebusWindow.parent_window != null)
				ebusWindow.parent_window.child_window = null;
			ebusWindow.restoreFocusListener();

			setActiveMask(masknr, masknr);
		}
		if (macroNr > 0) {
			EbusMacroData macroData = new EbusMacroData(ebus, 0, -1, true);
			try {
				if (ebus.ist_client) {
					EbusIServer programmobject = (EbusIServer) ebus.programmobject;
					EbusMacroRetcode ret = EbusStatic.unzipRetcode(ebus, programmobject.starte_macroSub(ebus.user_nr, subProgNr, macroNr, macroData.toString(), -1, -1, null));
					ebus.verarbeite_macroretcode(ret);
				}
				else
					((EbusMain) ebus.programmobject).starteSubProgMacro(subProgNr, macroNr, macroData);
			}
			catch (Exception e) {
				ebus.exception(e);
			}
		}

		if (ebusmask.anzahl_felder > 0)
			ebusmask.feldFocus(ebusmask.aktuelles_feld, 1);
		else
			ebusmask.panel.requestFocus();

		for (int i = 0; i < masken.size(); i++)
			((EbusMask) masken.elementAt(i)).maske_beendet = true;
	}

	public void nextTab(int jump) {

		// The index wraps at both ends but is not reduced modulo the count. With 4 tabs, 3 + 1
		// gives 0 and 0 - 1 gives 3, while a jump of 6 from 0 also gives 0.
		int nextTab = aktuelle_maske + jump;

		if (nextTab >= masken.size())
			nextTab = 0;
		else if (nextTab < 0)
			nextTab = masken.size() - 1;

		final int nextIndexFinal = nextTab;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tabbedPane.setSelectedIndex(nextIndexFinal);
			}
		});

	}

	public boolean isLastTab() {
		if (aktuelle_maske == (masken.size() - 1))
			return true;
		else
			return false;
	}

	/**
	 * aktuelle_maske must index an existing tab; with no masks loaded, elementAt throws.
	 */
	public EbusMask getAktuelleMaske() {
		return (EbusMask) masken.elementAt(aktuelle_maske);
	}

	/**
	 * Both the mask number and the program name must match; otherwise null is returned.
	 */
	public EbusMask getMaske(int masknr1, String progname) {
		EbusMask mask;
		for (int i = 0; i < masken.size(); i++) {
			mask = (EbusMask) masken.elementAt(i);
			if ((mask.masknr1 == masknr1) && (mask.progname.equals(progname)))
				return mask;
		}
		return null;
	}

	/**
	 * The exit macro runs first. Then threads waiting on beendet_sync are woken, the entry with
	 * this tabcontrolNr leaves ebus.tabcontrols, and the control is removed from the host panel.
	 */
	public void close() {
		exitmacro_ausfuehren();

		synchronized (beendet_sync) {
			beendet = true;
			beendet_sync.notifyAll();
		}

		for (int k = 0; k < ebus.tabcontrols.size(); k++) {
			if (((EbusTabControl) ebus.tabcontrols.elementAt(k)).tabcontrolNr == tabcontrolNr) {
				ebus.tabcontrols.removeElementAt(k);
				break;
			}
		}
		ebusmask.panel.remove(this);
		// Drops the field that held this control and clamps the host mask's current field to the
		// new count; for example, field 5 of 5 becomes 4.
		for (int k = 0; k < ebusmask.anzahl_felder; k++) {
			if (ebusmask.felder.elementAt(k) == ebusfield) {
				ebusmask.felder.removeElementAt(k);
				ebusmask.anzahl_felder--;
				if (ebusmask.aktuelles_feld > ebusmask.anzahl_felder)
					ebusmask.aktuelles_feld = ebusmask.anzahl_felder;
			}
		}
		ebusmask.panel.repaint();
	}

}
