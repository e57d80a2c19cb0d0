import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

public class EbusMacroData
{
	public EbusMacroData(Ebus a0, int a1, int a2, boolean a3) { throw new UnsupportedOperationException(); }
}
