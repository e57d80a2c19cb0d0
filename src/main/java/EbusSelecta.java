import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

public class EbusSelecta
{
	public JCheckBox checkbox;
	public JTable jtable;
	public int last_key_pressed;
	public void meldung(String a0) { throw new UnsupportedOperationException(); }
	public EbusSelecta.OnSelectlineElement on_selectline_element;
	public boolean selaedit_laeuft;
	public void selaedit_tastaturpuffer_verarbeiten(Component a0) { throw new UnsupportedOperationException(); }
	public JTextField textField;

	public class OnSelectlineElement
	{
		public Graphics2D g2;
	}
}
