import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

public class EbusPaintObject
{
	public EbusPaintObject(Ebus a0, JPanel a1, double a2, double a3, int a4, int a5, BufferedImage a6) { throw new UnsupportedOperationException(); }
	public boolean blink_anzeigen;
	public Rectangle paintrect;
	public JPanel panel;
}
