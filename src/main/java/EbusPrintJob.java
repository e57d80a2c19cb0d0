import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

public class EbusPrintJob
{
	public EbusPrintJob(Ebus a0, String a1, boolean a2) { throw new UnsupportedOperationException(); }
	public void add(int a0, String a1) { throw new UnsupportedOperationException(); }
	public String characterPrinter;
	public int druck_seite;
	public Vector druckzeilen = new Vector();
	public Ebus ebus;
	public void flush() { throw new UnsupportedOperationException(); }
	public double fontBreite;
	public int fontHoehe;
	public int gdiprint_fl;
	public double getPageHeight(int a0) { throw new UnsupportedOperationException(); }
	public double getPageWidth(int a0) { throw new UnsupportedOperationException(); }
	public double groesse_x;
	public double groesse_y;
	public boolean ignore_chr12;
	public int newLine() { throw new UnsupportedOperationException(); }
	public int out(String a0, double a1, boolean a2, boolean a3) { throw new UnsupportedOperationException(); }
	public double pixel_pro_spalte;
	public int pixel_pro_zeile;
	public boolean preview;
	public double preview_pixel_pro_spalte;
	public int preview_pixel_pro_zeile;
	public boolean report_laeuft;
	public double scale_x;
	public double scale_y;
	public JScrollPane scrollPane;
	public int seitenBreite;
	public int seitenHoehe;
	public int spalten;
	public Color such_background;
	public Color such_foreground;
	public int tab;
	public int zeilen;
}
