import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
* Die Menues eines Programms: EbusJMenu mit EbusMenuItem-Eintraegen in der Menueleiste des
* Hauptfensters und das Popup-Menue, auf dessen Auswahl das Programm wartet.
* Ein gewaehlter Eintrag startet sein Macro.
*/
public class EbusMenu implements ActionListener, MenuListener
{
	public Ebus ebus;
	public JMenuBar menuBar = null;
	public Vector eintraege = new Vector();  // EbusMenuItem
	public Vector macros = new Vector();     // Macronummer je Eintrag
	private int popupMacro = -1;             // Macro des im Popup gewaehlten Eintrags
	private EbusPopupMenuListener popupListener;

	public EbusMenu(Ebus ebus)
	{
		this.ebus = ebus;
		popupListener = new EbusPopupMenuListener(ebus);
	}

	/**
	* Neues Menue (Text, Bild) in der Menueleiste des Hauptfensters.
	*/
	public EbusJMenu menue(String text, String icon)
	{
		if(menuBar == null)
		{
			menuBar = new JMenuBar();
			menuBar.addMouseListener(new MouseAdapter()
			{
				public void mouseEntered(MouseEvent e) { ebus.mouse_in_menue = true; }
				public void mouseExited(MouseEvent e) { ebus.mouse_in_menue = false; }
			});
			ebus.mainframe.setJMenuBar(menuBar);
		}
		EbusJMenu m = new EbusJMenu(text, icon, this);
		m.addMenuListener(this);
		menuBar.add(m);
		ebus.mainframe.validate();
		return m;
	}

	/**
	* Eintrag (Text, Bild oder "") in einem Menue oder Popup-Menue; bei der Auswahl laeuft Macro macroNr.
	*/
	public EbusMenuItem eintrag(JComponent menue, String text, String icon, int macroNr)
	{
		ImageIcon bild = EbusImage.getImageIcon(ebus, icon, false, true, false);
		EbusMenuItem item = bild == null ? new EbusMenuItem(text, this) : new EbusMenuItem(text, bild, this);
		item.addActionListener(this);
		eintraege.add(item);
		macros.add(Integer.valueOf(macroNr));
		menue.add(item);
		return item;
	}

	/**
	* Zeigt das Popup-Menue an der Stelle x, y von comp und wartet, bis es zu ist: das Ergebnis des
	* gewaehlten Macros, ohne Auswahl das Standard-Ergebnis.
	*/
	public EbusMacroRetcode popup(final JPopupMenu menue, final Component comp, final int x, final int y) throws Exception
	{
		synchronized(ebus.sync_action)
		{
			ebus.popup_action = false;
		}
		synchronized(ebus.sync_popup)
		{
			popupMacro = -1;
			ebus.menue_aktiv[1] = true;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				menue.removePopupMenuListener(popupListener);
				menue.addPopupMenuListener(popupListener);
				ebus.popupMenu = menue;
				menue.show(comp, x, y);
			}
		});
		synchronized(ebus.sync_popup)
		{
			while(ebus.menue_aktiv[1])
				ebus.sync_popup.wait();
		}
		if(popupMacro >= 0)
			ebus.menuRetcode = ((EbusMain)ebus).starteMacro(popupMacro, new EbusMacroData(ebus, 0, 0, false));
		return ebus.menuRetcode;
	}

	public void actionPerformed(ActionEvent e)
	{
		final int nr = ((Integer)macros.elementAt(eintraege.indexOf(e.getSource()))).intValue();
		if(((EbusMenuItem)e.getSource()).getParent() instanceof JPopupMenu && ebus.menue_aktiv[1])
		{
			synchronized(ebus.sync_action)
			{
				ebus.popup_action = true;
			}
			synchronized(ebus.sync_popup)
			{
				popupMacro = nr;
				ebus.menue_aktiv[1] = false;
				ebus.sync_popup.notifyAll();
			}
			return;
		}
		new EbusThread(new Runnable()
		{
			public void run()
			{
				try
				{
					((EbusMain)ebus).starteMacro(nr, new EbusMacroData(ebus, 0, 0, true));
				}
				catch(Exception f)
				{
					ebus.exception(f);
				}
			}
		}).start();
	}

	public void menuSelected(MenuEvent e) { ebus.menue_ist_aktiv = true; }
	public void menuDeselected(MenuEvent e) { ebus.menue_ist_aktiv = false; }
	public void menuCanceled(MenuEvent e) { ebus.menue_ist_aktiv = false; }
}
