import java.awt.*;
import java.awt.event.*;
import java.io.*;
import java.util.HashSet;
import java.util.Set;
import javax.swing.*;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
* HTML-Feld in Masken: zeigt eine HTML-Datei (oder HTML-Text), Links werden im Feld geoeffnet.
*/
public class EbusHtmlBrowser extends JEditorPane
{
	public Ebus ebus;

	public EbusHtmlBrowser(Ebus ebus, String quelle)
	{
		this.ebus = ebus;
		setContentType("text/html");
		setEditable(false);
		// Strg + Tab und Strg + Shift + Tab wechseln den Fokus
		setFocusCycleRoot(true);
		Set keys = new HashSet();
		keys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys);
		keys = new HashSet();
		keys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keys);
		addHyperlinkListener(new HyperlinkListener()
		{
			public void hyperlinkUpdate(HyperlinkEvent e)
			{
				if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
					laden(e.getURL().toString());
			}
		});
		laden(quelle);
	}

	/**
	* Zeigt die Quelle: HTML-Text (beginnt mit "<"), eine URL oder eine Datei.
	*/
	public void laden(String quelle)
	{
		try
		{
			if(quelle == null || quelle.length() == 0)
				setText("");
			else if(quelle.trim().startsWith("<"))
				setText(quelle);
			else if(quelle.indexOf("://") > 0 || quelle.startsWith("file:"))
				setPage(quelle);
			else
				setPage(new File(quelle).toURI().toURL());
		}
		catch(Exception e)
		{
			ebus.setErrorText(e);
		}
	}
}
