/*
 * Text pane for RTF files: one RTFEditorKit and one StyleContext are created with the pane, and
 * loadFile parses a file into a new document on that context and shows it only once reading has
 * finished. Any exception, a missing file included, goes to ebus.setErrorText, and the pane then
 * keeps showing its previous document.
 */
import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.text.rtf.RTFEditorKit;

public class EbusRTFBrowser extends JTextPane
{
	public Ebus ebus;
	public RTFEditorKit editorKit = new RTFEditorKit();
	public StyleContext context = new StyleContext();
	public DefaultStyledDocument doc;

	public EbusRTFBrowser(Ebus ebus)
	{
		this.ebus = ebus;
		configureFocusKeys();
		setEditorKit(editorKit);
		doc = new DefaultStyledDocument(context);
		setDocument(doc);
	}
	public void loadFile(String filepath) {
		try {
			File f = new File(filepath);
			InputStream in = new FileInputStream(f);
			doc = new DefaultStyledDocument(context);
			try {
				// Reading starts at offset 0 of the empty new document; the finally block closes
				// the stream even when parsing throws.
				editorKit.read(in, doc, 0);
			} finally {
				in.close();
			}
			setDocument(doc);
		} catch (Exception e) {
			ebus.setErrorText(e);
		}
	}
	/**
	 * Ctrl+Tab and Ctrl+Shift+Tab become the complete forward and backward traversal key sets;
	 * plain Tab is in neither.
	 */
	private void configureFocusKeys()
	{
		//Strg + Tab und Strg + Shift + Tab fuer die AWT-Komponente erzeugen
		setFocusCycleRoot(true);
		Set desktopTraversalKeys = new HashSet();
		desktopTraversalKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, desktopTraversalKeys);	
		desktopTraversalKeys = new HashSet();
		desktopTraversalKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK|KeyEvent.SHIFT_DOWN_MASK));	
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, desktopTraversalKeys);
	}
}
