import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.*;
import javax.swing.undo.UndoManager;

/**
* Editor fuer Macrotext: JTextPane auf EbusEditorDocument, das den Text beim Tippen einfaerbt.
* Undo (Strg+Z) nimmt die Eingaben zurueck, nicht die Einfaerbungen (undo_eintragen).
*/
public class EbusEditor
{
	/**
	* Der Text des Dokuments in der Form seines Typs: 1 serialisiertes Dokument (je Byte ein Zeichen),
	* 2 RTF, 3 HTML, sonst der reine Text.
	*/
	public static String get_styledtext(Ebus ebus, int wtyp, DefaultStyledDocument document, StyledEditorKit kit, Object o)
	{
		try
		{
			if(wtyp == 3)
			{
				StringWriter w = new StringWriter();
				kit.write(w, document, 0, document.getLength());
				return w.toString();
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if(wtyp == 2)
				kit.write(bos, document, 0, document.getLength());
			else if(wtyp == 1)
			{
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(document);
				oos.close();
			}
			else
				return document.getText(0, document.getLength());
			return bos.toString("ISO-8859-1");
		}
		catch(Exception e)
		{
			ebus.exception(e);
			return "";
		}
	}
	public Ebus ebus;
	public JDialog dialog;
	public JTextPane textPane;
	public EbusEditorDocument document;
	public UndoManager undo = new UndoManager();
	public boolean undo_eintragen = true;  // false, solange das Dokument nur einfaerbt

	public EbusEditor(Ebus ebus, String titel, String text)
	{
		this.ebus = ebus;
		document = new EbusEditorDocument(new StyleContext(), this);
		textPane = new JTextPane(document);
		textPane.setCharacterAttributes(standardAttributeSet(), true);
		try
		{
			document.insertString(0, text, standardAttributeSet());
		}
		catch(BadLocationException e)
		{
			ebus.exception(e);
		}
		document.addUndoableEditListener(new UndoableEditListener()
		{
			public void undoableEditHappened(UndoableEditEvent e)
			{
				if(undo_eintragen)
					undo.addEdit(e.getEdit());
			}
		});
		textPane.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "ebusUndo");
		textPane.getActionMap().put("ebusUndo", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(undo.canUndo())
					undo.undo();
			}
		});
		dialog = new JDialog(ebus.mainframe, titel);
		dialog.getContentPane().add(new JScrollPane(textPane), BorderLayout.CENTER);
		dialog.setSize(60 * ebus.pixel_spalte, 20 * ebus.pixel_zeile);
		dialog.setLocationRelativeTo(ebus.mainframe);
		dialog.setVisible(true);
	}

	/**
	* Schrift des Editors (eb_editor_fontname, eb_editor_fontheight) in Schwarz, nicht fett.
	*/
	public MutableAttributeSet standardAttributeSet()
	{
		SimpleAttributeSet as = new SimpleAttributeSet();
		if(ebus.eb_editor_fontname != null)
			StyleConstants.setFontFamily(as, ebus.eb_editor_fontname);
		if(ebus.eb_editor_fontheight > 0)
			StyleConstants.setFontSize(as, ebus.eb_editor_fontheight);
		StyleConstants.setForeground(as, Color.black);
		return as;
	}
}
