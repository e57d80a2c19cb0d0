/*
 * Opens a non-modal dialog with a JTree whose nodes each hold an EbusTreeNode (text and picture
 * name), and pushes it onto ebus.windows above the current window. einfuegen adds nodes, and
 * edited text goes through the model override so that the picture name survives. Closing by the
 * frame or by schliessen takes the window off the stack and disposes the dialog.
 */
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
* Baumansicht: ein Fenster vom Typ 10 mit dem JTree aus EbusTreeNode-Eintraegen (Text und Bild).
* Der Text eines Knotens wird mit EbusTreeCellEditor an Ort und Stelle geaendert.
*/
public class EbusTreeview
{
	public Ebus ebus;
	public JTree tree;
	public DefaultTreeModel model;
	public DefaultMutableTreeNode wurzel;
	public JDialog dialog;
	public EbusWindow ebusWindow;

	public EbusTreeview(final Ebus ebus, String titel, String text, String bild, int x, int y, int breite, int hoehe)
	{
		this.ebus = ebus;
		wurzel = new DefaultMutableTreeNode(new EbusTreeNode(text, bild));
		// The plain DefaultTreeModel would replace the user object with the edited String, which
		// would break the EbusTreeNode casts in the renderer; here only the text field changes.
		model = new DefaultTreeModel(wurzel)
		{
			public void valueForPathChanged(TreePath path, Object neu) // neuer Text, das Bild bleibt
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
				((EbusTreeNode)node.getUserObject()).text = neu.toString();
				// This makes the tree re-measure and repaint the row with its new text.
				nodeChanged(node);
			}
		};
		tree = new JTree(model);
		tree.setCellRenderer(new DefaultTreeCellRenderer()
		{
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
			{
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
				Icon icon = EbusImage.getImageIcon(ebus, ((EbusTreeNode)((DefaultMutableTreeNode)value).getUserObject()).bild, false, true, false);
				// When no picture is found for the name, the leaf or folder icon set by super
				// stays.
				if(icon != null)
					setIcon(icon);
				return this;
			}
		});
		tree.setEditable(true);
		tree.setCellEditor(new EbusTreeCellEditor(ebus, tree));
		// The owner lookup and the push both happen under windows_sync, so the stack cannot change
		// between them.
		synchronized(ebus.windows_sync)
		{
			EbusWindow owner = (EbusWindow)ebus.windows.elementAt(ebus.getWindowTiefe());
			// The dialog's owner follows the owner window's type; a window that is neither a
			// JDialog nor a JFrame falls back to the main frame.
			if(owner.window instanceof JDialog)
				dialog = new JDialog((JDialog)owner.window, titel);
			else
				dialog = new JDialog(owner.window instanceof JFrame ? (JFrame)owner.window : ebus.mainframe, titel);
			dialog.getContentPane().add(new JScrollPane(tree));
			ebusWindow = new EbusWindow(ebus, 10, 0, dialog, this, null, owner);
			ebus.windows.add(ebusWindow);
		}
		dialog.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)  // den Fokus nimmt der Baum, nicht das Fenster selbst
			{
				tree.requestFocusInWindow();
			}
		});
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)  // Schliessen per Rahmen: wie schliessen()
			{
				schliessen();
			}
		});
		dialog.setBounds(x, y, breite, hoehe);
		dialog.setVisible(true);
	}

	/**
	* Haengt einen Knoten (Text, Bild) an eltern an und klappt eltern auf.
	*/
	public DefaultMutableTreeNode einfuegen(DefaultMutableTreeNode eltern, String text, String bild)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new EbusTreeNode(text, bild));
		// Index getChildCount() appends the node after any existing children.
		model.insertNodeInto(node, eltern, eltern.getChildCount());
		tree.expandPath(new TreePath(eltern.getPath()));
		return node;
	}

	/**
	* Schliesst das Fenster und nimmt es aus dem Fensterstapel.
	*/
	public void schliessen()
	{
		synchronized(ebus.windows_sync)
		{
			ebus.windows.remove(ebusWindow);
			if(ebusWindow.parent_window != null)
				ebusWindow.parent_window.child_window = null;
		}
		ebusWindow.beendet = true;
		dialog.dispose();
	}
}
