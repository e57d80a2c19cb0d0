/*
 * Swing panel with a BorderLayout that converts a 1-based row and column into a pixel position and
 * lets the Ebus object draw before and after the standard panel painting.
 */
import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EbusPanel extends JPanel {
    
    public Ebus ebus;
    public EbusWindow ebusWindow;
    public double zeile,spalte;
    public int x,y,hoehe,breite,diff=0;
    public JScrollPane scrollpane=null;
    public JPanel panel=this;
    
    public EbusPanel(Ebus ebus,EbusWindow ebusWindow,double zeile,double spalte,int hoehe,int breite) {
        super(new BorderLayout());
        this.ebus=ebus;
        this.ebusWindow=ebusWindow;
        this.zeile=zeile;
        this.spalte=spalte;
        this.hoehe=hoehe;
        this.breite=breite;
        // Rows at or below 1 map to 0; otherwise each row step costs the row height plus line
        // spacing, plus one. With zeile 3, pixel_zeile 16 and zeilen_abstand 2, y = 2*18+1 = 37; x
        // is derived the same way from pixel_spalte.
        if (this.zeile <= 1)
            this.y=0;
		else 
            this.y=(int)((this.zeile-1)*(this.ebus.pixel_zeile+this.ebus.zeilen_abstand))+1;
        if (this.spalte <= 1)
            this.x=0;
        else
            this.x=(int)((this.spalte-1)*this.ebus.pixel_spalte)+1;
    }
    
    /**
     * Leaves position, size and grid fields at zero.
     */
    public EbusPanel(Ebus ebus,EbusWindow ebusWindow) {
        super(new BorderLayout());
        this.ebus=ebus;
        this.ebusWindow=ebusWindow;
    }
    
    /**
     * doPaint gets phase 1 before and phase 2 after super.paintComponent; with no window only the
     * standard painting runs.
     */
    public void paintComponent (Graphics g) {
        if (ebusWindow!=null)
            ebus.doPaint (1,panel,g,null,ebusWindow);
        super.paintComponent (g);
        if (ebusWindow!=null)
            ebus.doPaint (2,panel,g,null,ebusWindow);
    }
    
}
