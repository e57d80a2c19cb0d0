/*
 * Keeps the syntax coloring of the editor text up to date while it is edited, restyling only a
 * small range around each insert or remove. Before the text changes, kommentar runs with gesamt
 * true to set comment spans on the touched lines back to the standard foreground, not bold. After
 * the change, syntaxFarbe colors the keywords listed in reswort and kommentar with gesamt false
 * marks comments gray and bold. All styles start from editor.standardAttributeSet(), and
 * editor.undo_eintragen is false only while each setCharacterAttributes call runs.
 */
import java.awt.Color;
import java.util.HashMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class EbusEditorDocument extends DefaultStyledDocument {
    public EbusEditor editor;
    
    /**
     * Maps an uppercased word to its color, so a keyword is found in any letter case, and only the
     * entries put in the constructor are highlighted.
     */
    public HashMap reswort = new HashMap();
    private Color komm_col = new Color(128, 128, 128);
    private Color if_col = new Color(0, 0, 255);
    private Color macro_col = new Color(0, 128, 0);
    private Color button_col = new Color(160, 128, 64);
    private Color error_col = new Color(255, 0, 0);
        
    public EbusEditorDocument(StyleContext sc, EbusEditor e) {
        super(sc);
        editor = e;
        /* Schlüsselworte nach Themen gruppiert in der Klasse anordnen, nicht hier im Code */
        reswort.put("IF",             this.if_col);
        reswort.put("THEN",           this.if_col);
        reswort.put("ELSE",           this.if_col);
        reswort.put("ENDIF",          this.if_col);
        reswort.put("MACRO",          this.macro_col);
        reswort.put("DISABLE_BUTTON", this.button_col); 
        reswort.put("ENABLE_BUTTON",  this.button_col);                
    }
    
    /**
     * The comment reset reads the old text at offset, so it runs only when offset lies inside that
     * text; appending at the end skips it.
     */
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        String content = "";
        try {
            content = getText(0, getLength());
        }
        catch (Exception er) {
            return;
        }
        
        /* Änderungen am kompletten Text sind mit default-Farbe anzuzeigen. */
        if (getLength() > 0 && offset < getLength()) kommentar(offset, offset + 1, content, true);
        
        super.insertString(offset, str, a);
        // Reaching one character past each side catches a word or "//" formed with a neighbour,
        // e.g. inserting "ab" at 5 into 10 characters gives start 4 and ende 8, clamped to the new
        // length.
        int start = offset - 1;
        int ende = offset + str.length() + 1;
        if (start < 0) start = 0;
        if (ende > getLength()) ende = getLength();
        
        try {
            content = getText(0, getLength());
        }
        catch (Exception er) {
            return;
        }
        
        if (content.length() < 1) return;
        syntaxFarbe(start, ende, content);
        kommentar(start, ende, content, false);
    }
    
    public void remove(int offset, int len) throws BadLocationException {
        String content = "";
        try {
            content = getText(0, getLength());
        }
        catch (Exception er) {
            return;
        }
        
        // Resets comments on the lines of the removed span while they still exist; a zero-length
        // remove returns right after super.remove.
        if (len > 0) kommentar(offset, offset + len, content, true);
        super.remove(offset, len);
        if (len < 1) return;

        // Only the two characters joined at offset are rescanned, so a word or marker formed by
        // the join is styled.
        int start = offset - 1;
        int ende = offset + 1;
        if (start < 0) start = 0;
        if (ende > getLength()) ende = getLength(); 

        try {
            content = getText(0, getLength());
        }
        catch (Exception er) {
            return;
        }        
        
        if (content.length() < 1) return;
        // bis zum Zeilenende: ein entfernter Kommentar hat den Rest der Zeile auf Standard gesetzt
        while (ende < content.length() && content.charAt(ende) != '\r' && content.charAt(ende) != '\n') ende++;
        syntaxFarbe(start, ende, content);
        kommentar(start, ende, content, false);
    }

    /**
     * Widens [start, ende) to whole words of letters, digits and '_', then uppercases each word
     * and looks it up in reswort: a hit gets its color in bold, any other word the standard
     * foreground, not bold, and characters between words keep their attributes. Example: in "x if
     * y" with range 2..3 the range grows to 2..4 and "IF" turns blue and bold.
     */
    public void syntaxFarbe(int start, int ende, String content) {
        int len = getLength();
        String word;
        int i, ii;
        char ch;

        if (editor == null) {
            return;
        }

        // Bereich bis zum Ende des angeschnittenen Wortes erweitern
        if (ende < len) {
            ch = content.charAt(ende);
            while (Character.isDigit(ch) || Character.isLetter(ch) || ch == '_') {
                ++ende;
                if (ende >= len) break;
                ch = content.charAt(ende);
            }
        }

        // Bereich bis zum Anfang des angeschnittenen Wortes erweitern
        i = start;
        ch = content.charAt(i);
        while ((Character.isDigit(ch) || Character.isLetter(ch) || ch == '_')) {
            --i;
            if (i < 0) break;
            ch = content.charAt(i);
        }

        ++i;
        while (i < ende) {
            ch = content.charAt(i);
            while (!(Character.isDigit(ch) || Character.isLetter(ch) || ch == '_')) {
                ++i;
                if (i >= ende) break;
                ch = content.charAt(i);
            }

            ii = i;
            if (ii >= ende) {
                break;
            }
            ch = content.charAt(ii);
            while ((Character.isDigit(ch) || Character.isLetter(ch) || ch == '_')) {
                ++ii;
                if (ii >= ende) break;
                ch = content.charAt(ii);
            }

            if (i >= ii) {
                break;
            }
            word = content.substring(i, ii).toUpperCase();

            MutableAttributeSet asx = editor.standardAttributeSet();
            // The foreground is set even without a match, so that with replace false the standard
            // color overwrites a keyword color left on a word edited into a non-keyword.
            StyleConstants.setForeground(asx, StyleConstants.getForeground(asx));
            Color color = (Color)reswort.get(word);
            if (color != null) {
                StyleConstants.setForeground(asx, color);
                StyleConstants.setBold(asx, true);
            }
            else
                StyleConstants.setBold(asx, false);
            editor.undo_eintragen = false;
            setCharacterAttributes(i, ii - i, asx, false);
            editor.undo_eintragen = true;
            // The character at ii is not part of a word, so the scan resumes after it.
            i = ii + 1;
        }
    }

    public void kommentar(int start, int ende, String content, boolean gesamt) {
        int len = getLength();
        int i;
        
        if (editor == null) {
            return;
        }

        i = start;
        char ch = content.charAt(i);
        while (i > 0 && ch != ('\r') && ch != ('\n')) {
            --i;
            ch = content.charAt(i);
        }
        
        int ii = ende - 1;
        ch = content.charAt(ii);
        while (ii < len && ch != ('\r') && ch != ('\n')) {
            ++ii;
            if (ii >= len) break;
            ch = content.charAt(ii);
        }

        String str = content.substring(i, ii);
        if (str.indexOf("//") < 0 && str.indexOf("/*") < 0) return;
        char[] buf = str.toCharArray();
        
        // Example: in x = "a//b" // c the quoted part turns to spaces, so only the marker before c
        // is styled; an unclosed quote blanks the rest of the range.
        if (!gesamt) {
            // Inhalte von Zeichenketten ausblenden, damit "//" darin nicht als Kommentar gilt
            for (int ll = 0; ll < buf.length; ++ll) {  
                if (buf[ll] == '"') {
                    buf[ll] = ' ';
                    for (int lll = ll + 1; lll < buf.length; ++lll) {  
                        if (buf[lll] == '"') {
                            buf[lll] = ' ';
                            break;
                        }
                        else buf[lll] = ' ';
                    }
                }
            }
            str = new String(buf);
        }

        if (str.indexOf("//") < 0 && str.indexOf("/*") < 0) return;
        
        int j;
        // Adding i maps a buffer position back into the document, and setting k to j makes the
        // search resume after that line's end.
        for (int k = 0; k < buf.length - 1; k++) {
            if (buf[k] == '/' && (buf[k + 1] == '/' || buf[k + 1] == '*')) {
               j = k + 2;
               while (j < buf.length && buf[j] != ('\r') && buf[j] != ('\n')) j++;
               int start2 = i + k;
               int ende2 = i + j;                

               MutableAttributeSet asx = editor.standardAttributeSet();
               StyleConstants.setForeground(asx, StyleConstants.getForeground(asx));
               
               if (gesamt) StyleConstants.setBold(asx, false);
               else {
                   StyleConstants.setForeground(asx, komm_col);
                   StyleConstants.setBold(asx, true);                   
               }
               editor.undo_eintragen = false;
               setCharacterAttributes(start2, ende2 - start2, asx, false);
               editor.undo_eintragen = true;
               k = j;
            }
        }
	}
}
