/*
 * Accepts only digits and the date separator for date fields, allows at most two separators, and
 * rebuilds the whole document on each insertion. With ebus.fieldmark_fl 1, text is inserted at the
 * caret and input is refused once the field is full; otherwise typed text overwrites existing
 * characters. Without a text field from setTextField, input is inserted unfiltered.
 */
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 *
 * Dokument fuer Datumsfelder
 *
 */

public class EbusListenDateField extends PlainDocument {
	private Ebus ebus;
	private String oldText;
	private String newText;
	private int maxLength;
	private JTextField textField;
	private Object field;
	private int firstInsert = 1;
	private EbusMask mask;

	public EbusListenDateField(Ebus eb, Object feld, EbusMask m, int maxLaenge)
	{
		ebus = eb;
		maxLength = maxLaenge;
		field = feld;
		mask = m;
	}

	public void setTextField(JTextField tf)
	{
		textField = tf;
	}

	public void insertString(int offset, String str, AttributeSet attr)
	throws BadLocationException
	{
		if (textField == null) {
			super.insertString(offset, str, attr);
			return;
		}

		oldText = getText(0, getLength());

		int postn = textField.getCaretPosition();
		if (postn > oldText.length()) postn = oldText.length();

		// When a mask is given, field must be an EbusMask.EbusField. Typing at position 0 of a
		// freshly entered field then starts from empty text, unless field marking or clearing is
		// active.
		if(mask != null)
		{
			EbusMask.EbusField f = (EbusMask.EbusField)field;   
			if(ebus.fieldmark_fl == 0 && ebus.clear_fl ==0)
			{
				if(postn == 0 && f.feld_angesprungen)
					oldText = "";
				f.feld_angesprungen = false;
			}
		}

		if(oldText.length() >= maxLength && ebus.fieldmark_fl == 1) 
			return;
		// Separators left of the caret count toward the limit of two, so typed separators beyond
		// that limit are dropped.
		int anz_punkte = 0;
		for(int i=0; i<postn; i++)
		{
			if(oldText.charAt(i) == ebus.datum_tr.charAt(0)) anz_punkte++;    
		}
		String accept = "";
		for (int i = 0; i < str.length(); i++)
		{
			if (Character.isDigit(str.charAt(i)))
				accept += str.substring( i, i + 1 );
			else
			{
				if(str.charAt(i) == ebus.datum_tr.charAt(0) && anz_punkte < 2)
				{
					anz_punkte++;
					accept += str.substring( i, i + 1 );
				}
			}
		}
		if(ebus.fieldmark_fl ==1)
		{
			newText = oldText.substring(0, postn) + accept;
			if(postn < oldText.length())
				newText += oldText.substring( postn );
		}
		else
		{
			newText = oldText.substring(0, postn) + accept;
			if (postn + accept.length() < oldText.length())
				newText += oldText.substring( postn + accept.length() );
		}
		postn += accept.length();
		oldText = newText;    
		newText ="";
		anz_punkte = 0;
		// A second pass over the combined text keeps only the first two separators, then the
		// result is cut to maxLength. With separator '.', typing ".2024" at the end of "12.05"
		// gives "12.05.2024".
		for (int i = 0; i < oldText.length(); i++)
		{
			if (oldText.charAt(i) == ebus.datum_tr.charAt(0))
			{
				if(anz_punkte < 2)
				{
					newText += oldText.substring( i, i + 1 );
					anz_punkte++;
				}
			}
			else
				newText += oldText.substring( i,  i + 1 );
		}
		if (newText.length() > maxLength)
		{
			newText = newText.substring( 0, maxLength );
		}
		super.remove ( 0, getLength () );
		super.insertString ( 0, newText, attr );
		if (postn > maxLength)
			postn = maxLength;
		textField.setCaretPosition ( postn );
		firstInsert = 0;

	}

	public void remove(int offset, int length) throws BadLocationException
	{
		if (textField == null || length == 0) {
			super.remove(offset, length);
			return;
		}
		// Removal is not filtered; the caret is only pulled back if it now lies past the shorter
		// text.
		super.remove(offset, length);
		if (textField.getCaretPosition() > getLength())
			textField.setCaretPosition(getLength());
	}
}
