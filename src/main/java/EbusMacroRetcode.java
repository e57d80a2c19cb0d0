import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.text.*;

public class EbusMacroRetcode
{
	public String eb_adata;
	public int eb_key;
	public double eb_ndata;
	public int eb_trans;
}
