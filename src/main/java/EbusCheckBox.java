import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

public class EbusCheckBox extends JCheckBox
{
	public EbusMask ebusmask;
	public static ImageIcon icon_type_01(int a0, boolean a1) { throw new UnsupportedOperationException(); }
	public static ImageIcon icon_type_01_p(int a0, boolean a1) { throw new UnsupportedOperationException(); }
	public static ImageIcon icon_type_02(int a0, boolean a1) { throw new UnsupportedOperationException(); }
	public static ImageIcon icon_type_02_p(int a0, boolean a1) { throw new UnsupportedOperationException(); }
	public static ImageIcon icon_type_03(int a0, Image a1) { throw new UnsupportedOperationException(); }
	public static ImageIcon icon_type_03_p(int a0, Image a1) { throw new UnsupportedOperationException(); }
}
