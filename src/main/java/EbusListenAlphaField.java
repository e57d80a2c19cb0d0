/*
 * Filters and formats typed text for alphanumeric fields of masks and selection lists. Each
 * insertion or removal strips the literal characters of the display mask, edits the remaining raw
 * characters, then re-applies the mask to rebuild the whole document, keeping the caret in display
 * coordinates. Input passes through case conversion, an optional letters-digits-space filter and
 * the set of allowed characters. A single typed character can first be handed to a keyboard macro.
 * setTextField must be called before any of the mask handling happens; without a text field, input
 * is inserted unmasked.
 */
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 *
 * Dokument fuer Alpha- und alphanumerische Felder
 *
 */

public class EbusListenAlphaField extends PlainDocument {

	private Ebus ebus;
	private Object target;
	private Object owner;
	private String currentText;
	private String rawText;
	private String formattedText;
	private String caseText;
	private int maxLength;
	/**
	 * Display pattern in which '&' marks an input slot and any other character is a literal; it is
	 * padded with '&' to maxLength, so it is never shorter than the field.
	 */
	private String mask;
	private JTextField textField;
	private String allowedChars;
	/**
	 * 1 until the first masked insertion, which places the caret at the end of the text.
	 */
	private int firstInsert = 1;

	public EbusListenAlphaField ( Ebus eb, Object target, Object owner, int maxLaenge,
			String muster, String zulaessig ) {
		ebus = eb;
		this.target = target;
		this.owner = owner;
		maxLength = maxLaenge;
		mask = muster;
		allowedChars = zulaessig;
                while(mask.length() < maxLength)
                    mask += "&";
	}

	public void setTextField(JTextField tf) {
		textField = tf;
	}

	/**
	 * Wendet die Maske an
	 * @param in Eingabe
	 * @param mskPtr Maske
	 */

	private void applyMask ( String in, String mskPtr ) {
		// Copies literal mask characters up to the next '&', then one input character; literals
		// after the last input character are not added. With mask "&&-&&", "1234" gives "12-34"
		// and "12" gives "12". An empty mask yields empty text.
		formattedText = "";
		if (mskPtr.length () == 0)
			return;
		int maskPos = 0;
		int data = 0;
		while (data < in.length ()) {
			while (maskPos < mskPtr.length ()) {
				if (mskPtr.charAt ( maskPos ) == '&')
					break;
				formattedText += new Character ( mskPtr.charAt ( maskPos ) ).toString ();
				maskPos++;
			}
			formattedText += in.substring ( data, data + 1 );
			maskPos++;
			data++;
		}
		if (formattedText.length () > mskPtr.length ())
			formattedText = formattedText.substring ( 0, mskPtr.length () );
	}

	public void insertString ( int offset, String str, AttributeSet attr )
			throws BadLocationException {

		for (int i = 0; i < str.length (); i++) {
			if (str.charAt ( i ) == '\200')
				str = str.substring( 0, i ) + ( ebus.euroString.substring( 0, 1 ) )
						+ str.substring( i + 1 );
		}

		if(owner instanceof EbusMask.EbusField) {
			EbusMask.EbusField f = (EbusMask.EbusField) owner;
			if(f.gross_klein == 'G')
				str = str.toUpperCase();
			if(f.gross_klein == 'K')
				str = str.toLowerCase();
			// With sonderzeichen 'N', only letters, digits and spaces survive.
			if(f.sonderzeichen == 'N') {
				String rettung = str;	
				str = "";
				for(int n=0; n<rettung.length(); n++) {
					if ( Character.isDigit( rettung.charAt( n ) ) ||
						 Character.isLetter( rettung.charAt( n ) ) ||
						 rettung.charAt( n ) == ' '
						 )
						str += rettung.substring(n, n + 1);
				}
			}
		}

		if (textField == null) {
			super.insertString ( offset, str, attr );
			return;
		}

		String accept = "";

		for (int i = 0; i < str.length (); i++) {
			// An empty allowedChars accepts every character; each rejected character sends a
			// message listing the allowed characters to the mask or selection list.
			if (allowedChars.length () == 0 || allowedChars.indexOf ( str
					.charAt ( i ) ) >= 0) {
				accept += str.substring ( i, i + 1 );
				continue;
			}
			if (target instanceof EbusMask)
				((EbusMask) target).meldung ( ebus.getString ( "Zulässige Zeichen:" )
						+ " <" + allowedChars + ">" );
			if (target instanceof EbusSelecta)
				((EbusSelecta) target).meldung ( ebus.getString ( "Zulässige Zeichen:" )
						+ " <" + allowedChars + ">" );
		}
		if (accept.length () == 0)
			return;

		int etaste = 0;

		char ch = (char) 0;
		if (str.length () > 0)
			ch = str.charAt ( 0 );

		// Tastatur-Makro (Ereignis 191) fuer einzelne Zeichen
		if (accept.length () == 1 && ebus.getOnEvent ( 191 ).macroNummer != 0
				&& ch > 0 && ch < 256) {
			// Before the macro runs, the current field value (mask) or text field content
			// (selection list) is handed to Ebus as both a number and a text.
			EbusMask ea = null;
			ebus.setEbusKey ( ch, offset );
			String pad = "";
			if (target instanceof EbusMask) {
				ea = (EbusMask) target;
				if (ea.aktuelles_feld > 0)
					pad = ((EbusMask.EbusField) ea.felder.elementAt ( ea.aktuelles_feld - 1 ))
							.aktueller_wert;
			}
			if (target instanceof EbusSelecta) {
				pad = textField.getText ();
			}
			ebus.eb_fndata = ebus.__atod ( pad );
			ebus.eb_fadata = pad;
			ebus.eb_trans = 0;
			EbusMacroRetcode retcode = ebus.onEventMacro_ausfuehren ( 191, 0 );
			// If eb_trans is neither 0 nor 99, the macro's numeric result (1) or text result is
			// written into the field and the insert ends. Otherwise, a returned key from 1 to 255
			// replaces the typed character, and etaste triggers keyboard buffer processing at the
			// end.
			if (retcode.eb_trans != 0 && retcode.eb_trans != 99) {
				if (target instanceof EbusMask && ea.aktuelles_feld > 0) {
					EbusMask.EbusField f = (EbusMask.EbusField) ea.felder
							.elementAt ( ea.aktuelles_feld - 1 );
					if (retcode.eb_trans == 1)
						ea.setText ( ea.aktuelles_feld, String
								.valueOf ( retcode.eb_ndata ) );
					else
						ea.setText ( ea.aktuelles_feld, retcode.eb_adata );
				}
				if (target instanceof EbusSelecta) {
					if (retcode.eb_trans == 1)
						textField.setText ( String.valueOf ( retcode.eb_ndata )
								);
					else
						textField.setText ( retcode.eb_adata );
				}
				return;
			}
			if (retcode.eb_key < 1 || retcode.eb_key > 255)
				return;
			accept = Character.toString ( (char) retcode.eb_key );
			etaste = 1;
		}

		currentText = getText ( 0, getLength () );
		// In insert mode, a full field accepts nothing more.
		if (currentText.length () == maxLength && ebus.eb_insalpha != 0)
			return;
		int postn = textField.getCaretPosition ();
		if (postn > currentText.length ())
			postn = currentText.length ();

		if (target instanceof EbusMask)
		{
			EbusMask ea = (EbusMask) target;
			// Typing at the start of a field that was just entered discards its old content,
			// unless field marking or clearing is active.
			if (ea.aktuelles_feld > 0 && ebus.fieldmark_fl == 0 && ebus.clear_fl ==0)
			{
				EbusMask.EbusField f = (EbusMask.EbusField)ea.felder.elementAt(ea.aktuelles_feld - 1);   
				if(postn == 0 && f.feld_angesprungen)
					currentText = "";
				f.feld_angesprungen = false;
			}
		}

		// Collects the characters under '&' slots and moves the caret left for each literal before
		// it, turning it into an index into the raw text. Mask "&&-&&", text "12-3" and caret 3
		// give raw "123" and index 2. The mask must be at least as long as the text.
		int ifirst = postn;
		char data[] = currentText.toCharArray ();
		rawText = "";
		for (int i = 0; i < currentText.length (); i++) {
			if (mask.charAt ( i ) == '&') {
				rawText += new Character ( data[i] ).toString ();
			} else {
				if (ifirst <= i)
					continue;
				postn--;
			}
		}

		int ilast = postn + accept.length ();
		// eb_insalpha 0 overwrites as many raw characters as were accepted; otherwise the accepted
		// text is inserted at the caret.
		if (ebus.eb_insalpha == 0) {
			str = rawText.substring ( 0, postn ) + accept;
			if (postn + accept.length () < rawText.length ())
				str += rawText.substring ( postn + accept.length () );
			rawText = str;
		} else {
			if (rawText.length () > postn)
				rawText = rawText.substring ( 0, postn ) + accept
						+ rawText.substring ( postn );
			else
				rawText = rawText.substring ( 0, postn ) + accept;
		}
		postn += accept.length ();

		// Maps the raw caret back to the display by walking the mask until ilast slots are
		// counted, adding one for each literal passed. Overwriting with '9' at raw index 2 above
		// gives raw "129", ilast 3 and display caret 4, after "12-9".
		int icount = 0;
		for (int i = 0; i < mask.length (); i++) {
			if (icount >= ilast)
				break;
			if (mask.charAt ( i ) == '&') {
				icount++;
			} else {
				postn++;
			}
		}

		applyMask ( rawText, mask );
		// The whole document is replaced with the reformatted text through the superclass methods,
		// which bypass this filtering.
		super.remove ( 0, getLength () );
		super.insertString ( 0, formattedText, attr );
		if (firstInsert == 1)
			postn = formattedText.length ();
		if (postn > formattedText.length ())
			postn = formattedText.length ();
		if (postn < 0)
			postn = 0;
		textField.setCaretPosition ( postn );
		firstInsert = 0;
		if (etaste == 1)
			ebus.tastaturPufferVerarbeiten ( ebus.aktuelles_eingabefeld );
	}

	public void remove ( int offset, int length ) throws BadLocationException {

		if (textField == null || length == 0) {
			super.remove ( offset, length );
			return;
		}

		int inz = textField.getSelectionEnd () - textField.getSelectionStart ();

		int postn = textField.getCaretPosition ();

		currentText = getText ( 0, getLength () );
		// A backspace with a literal left of the caret only moves the caret over that literal and
		// leaves the text unchanged.
		if (owner instanceof EbusMask.EbusField
				&& ((EbusMask.EbusField) owner).last_key_pressed == KeyEvent.VK_BACK_SPACE
				&& postn > 0 && mask.charAt(postn-1) != '&') {
			postn--;
			textField.setCaretPosition ( postn );
			return;
		}
		if (owner instanceof EbusSelecta && ((EbusSelecta) owner).last_key_pressed == KeyEvent.VK_BACK_SPACE
				&& postn > 0 && mask.charAt(postn-1) != '&') {
			postn--;
			textField.setCaretPosition ( postn );
			return;
		}
                char data[] = currentText.toCharArray ();
		rawText = "";
		// Rebuilds the raw text without the removed range and without literals, then re-masks it.
		// Removing offset 1 from "12-34" gives raw "134" and then "13-4".
		for (int i = 0; i < currentText.length (); i++) {
			if (i < offset || i >= offset + length) {
				if (mask.charAt ( i ) == '&')
					rawText += new Character ( data[i] ).toString ();
			}
		}

		applyMask ( rawText, mask );
		super.remove ( 0, getLength () );
		super.insertString ( 0, formattedText, null );

		// After a backspace, the caret ends one left of where it was before the removal.
		if (owner instanceof EbusMask.EbusField
				&& ((EbusMask.EbusField) owner).last_key_pressed == KeyEvent.VK_BACK_SPACE)
			postn--;
		if (owner instanceof EbusSelecta && ((EbusSelecta) owner).last_key_pressed == KeyEvent.VK_BACK_SPACE)
			postn--;

		if (postn > formattedText.length ())
			postn = formattedText.length ();
		if (postn < 0)
			postn = 0;
		textField.setCaretPosition ( postn );
	}

}
