import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

public class EbusFsvFile
{
	public EbusFsvFile(File a0, boolean a1, String a2, int a3, boolean a4) { throw new UnsupportedOperationException(); }
	public File file;
	public Icon icon;
	public boolean isDrive;
	public boolean isTraversable;
	public int nr;
	public String pfad;
	public String systemDisplayName;
}
