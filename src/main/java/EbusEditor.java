import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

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
	public MutableAttributeSet standardAttributeSet() { throw new UnsupportedOperationException(); }
	public boolean undo_eintragen;
}
