import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

public class EbusEditor
{
	public static String get_styledtext(Ebus a0, int a1, DefaultStyledDocument a2, StyledEditorKit a3, Object a4) { throw new UnsupportedOperationException(); }
	public MutableAttributeSet standardAttributeSet() { throw new UnsupportedOperationException(); }
	public boolean undo_eintragen;
}
