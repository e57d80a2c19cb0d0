/*
 * Percentage bar from 0 to 100 with its value text shown, placed on the character grid: the
 * constructor turns 1-based line and column into pixel position and size from ebus's cell metrics,
 * adds itself to the given panel and maps colour indices 0 to 9 through ebus.ebusColor into
 * ebus.color.
 */
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class EbusProgressBar extends JProgressBar
{
	private Ebus ebus;
	public double zeile;
	public double spalte;
	private int columns;
	private int reserved;
	private int backgroundIndex;
	private int foregroundIndex;
	private JPanel parentPanel;
	public int x;
	public int y;
	public int hoehe;
	public int breite;

	public EbusProgressBar(Ebus ebus, double zeile, double spalte, int columnCount, int wert, int backgroundColor, int foregroundColor, JPanel panel)
	{
		this.ebus = ebus;
		this.zeile = zeile;
		this.spalte = spalte;
		this.columns = columnCount;
		this.parentPanel = panel;
		this.backgroundIndex = backgroundColor;
		this.foregroundIndex = foregroundColor;
		setMinimum(0);
		setMaximum(100);
		if(wert >= 0 && wert <= 100) {setValue(wert);}
		setStringPainted(true);
		// E.g. zeile 3 with pixel_zeile 16 and zeilen_abstand 2 gives y = 2 * 18 + 1 = 37.
		y = (int)((zeile - 1) * (ebus.pixel_zeile + ebus.zeilen_abstand)) + 1;
		x = (int)((spalte - 1) * ebus.pixel_spalte) + 1;
		hoehe = ebus.pixel_zeile;
		breite = columns * ebus.pixel_spalte;
		parentPanel.add(this, this);
		parentPanel.validate();
		if(backgroundIndex >= 0 && backgroundIndex <= 9) {setBackground(ebus.color[ebus.ebusColor[backgroundIndex].v]);}
		else {setBackground(Color.WHITE);}
		// The foreground keeps its default when its index equals the background's or lies outside
		// 0 to 9.
		if(foregroundIndex != backgroundIndex && foregroundIndex >= 0 && foregroundIndex <= 9) {setForeground(ebus.color[ebus.ebusColor[foregroundIndex].v]);}
	}
}
