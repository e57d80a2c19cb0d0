import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

public class EbusStatic
{
	public static int __instcount(String a0, String a1) { throw new UnsupportedOperationException(); }
	public static String __loeblank(String a0) { throw new UnsupportedOperationException(); }
	public static String __noblank(int a0, String a1) { throw new UnsupportedOperationException(); }
	public static String convertString(EbusMain a0, String a1) { throw new UnsupportedOperationException(); }
	public static int getLong(byte[] a0, int a1) { throw new UnsupportedOperationException(); }
	public static int motif_diff_x;
	public static int motif_diff_y;
	public static EbusMacroRetcode standardEbusMacroRetcode() { throw new UnsupportedOperationException(); }
	public static String substr(String a0, String a1, int a2) { throw new UnsupportedOperationException(); }
	public static EbusMacroRetcode unzipRetcode(Ebus a0, byte[] a1) { throw new UnsupportedOperationException(); }
	public static byte[] zipObject(Ebus a0, String[] a1) { throw new UnsupportedOperationException(); }
}
