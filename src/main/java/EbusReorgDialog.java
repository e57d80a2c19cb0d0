/*
 * Shows a non-closable progress dialog over the main frame while a reorganisation runs. It lists
 * the file name and record count, optionally a key count, and a bold status line. The constructor
 * makes the dialog visible itself, so callers update it afterwards through setAnzahl and
 * setAnzeige. Cancelling through the button's click or Enter key runs abortReorg on its own
 * EbusThread.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;


public class EbusReorgDialog extends JDialog {

    private Ebus ebus;
    private String fileName;
    private JLabel displayLabel;
    private JLabel anzLabel;
    /**
     * File number passed to the data server's setAbbruch; it is used only when rData_Client is
     * set.
     */
    public int data_server_filenr=-1;
    /**
     * When a caller sets this, cancelling goes to this client's data server instead of the program
     * object or the local flag.
     */
    public EbusIndexFileClient rData_Client=null;

    public EbusReorgDialog(Ebus ebus, String filename, String szAnzahl, String szAnzKey) {
        super(ebus.mainframe, ebus.getString("Reorganisation läuft ..."));
        this.ebus=ebus;
        this.fileName=filename;
        // The window's close control does nothing, so cancelling goes only through the button.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.setResizable(false);
        this.getContentPane().setLayout(null);
        String s, szDateiname;
        int txt_x, ank_x, b, h, i, button_b;
        s=this.ebus.getString("Anzahl Datensätze")+":";
        // Value column starts 30 pixels past the measured width of the record-count caption; e.g.
        // a 120-pixel caption gives txt_x 150, captions at x 10 with width 140.
        txt_x=30+this.ebus.fontMetrics.charsWidth(s.toCharArray(), 0, s.length());
        createLabel(1,this.ebus.getString("Dateiname")+":",10,txt_x-10);
        createLabel(2,this.ebus.getString("Anzahl Datensätze")+":",10,txt_x-10);
        ank_x=30*this.ebus.pixel_spalte;
        createLabel(1,this.fileName,txt_x,ank_x);
        anzLabel=createLabel(2,szAnzahl,txt_x,ank_x);
        // Row 3 with the key count appears only when a non-empty key count is supplied.
        if (!szAnzKey.equals("")) {
            createLabel(3,this.ebus.getString("Anzahl Schlüssel")+":",10,txt_x-10);
            createLabel(3,szAnzKey,txt_x,ank_x);
        }
        h=5+8*(this.ebus.pixel_zeile+this.ebus.zeilen_abstand+2);
        szDateiname="WWWWWWWWW";
        b=txt_x+50+this.ebus.fontMetrics.charsWidth(szDateiname.toCharArray(), 0, szDateiname.length());
        // Without a key count the dialog shrinks from eight to six row heights and takes a width
        // of fifty columns.
        if (szAnzKey.equals("")) {
            b=50*this.ebus.pixel_spalte; h=5+6*(this.ebus.pixel_zeile+this.ebus.zeilen_abstand+2);
        }
        this.setSize(b,h);
        displayLabel=createLabel(4,"",10,txt_x-10);
        // Places the status line below the three caption rows, spanning the full dialog width.
        displayLabel.setLocation(10,15+3*(this.ebus.pixel_zeile+this.ebus.zeilen_abstand));
        displayLabel.setSize(b,(this.ebus.pixel_zeile+this.ebus.zeilen_abstand));
        displayLabel.setFont(new Font(this.ebus.eb_fontname,Font.BOLD,this.ebus.eb_fonthoehe));
        JButton button = new JButton(this.ebus.getString("Abbrechen"));
        button_b=14*this.ebus.pixel_spalte;
        button.setSize(button_b, 3*this.ebus.pixel_zeile/2);
        // Centres the button; e.g. dialog width 400 and button width 140 give x 130.
        i=(b-button_b)/2;
        button.setLocation(i,5*(this.ebus.pixel_zeile+this.ebus.zeilen_abstand+2));
        button.setFont(this.ebus.standard_font);
        // The cancel button is added, and takes focus, only in the key-count layout.
        if (!szAnzKey.equals("")) {
            getContentPane().add(button);
            button.requestFocus();
        }
        // Bit 0 of variable_holen(46) switches the button to the highlight colours.
        if ((this.ebus.variable_holen(46)&1)!=0) {
            button.setBackground(this.ebus.hilite_background);
            button.setForeground(this.ebus.hilite_foreground);
        }
        // abortReorg runs on a new EbusThread rather than on the Swing event thread.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Runnable r=new Runnable() {
                        public void run() {
                            abortReorg();
                        }
                    };
                EbusThread ebus_thread=new EbusThread(r);
                ebus_thread.start();
            }
        });
        button.addKeyListener(new KeyAdapter() {
            // Every key press is reported to ebus for key and idle tracking; only Enter cancels.
            public void keyPressed(KeyEvent e) {
                EbusReorgDialog.this.ebus.setKeyState(e);
                EbusReorgDialog.this.ebus.reset_taste_pending(e);
                EbusReorgDialog.this.ebus.setIdle_start();
                if (e.getKeyCode()==KeyEvent.VK_ENTER) {
                    Runnable r=new Runnable() {
                            public void run() {
                                abortReorg();
                            }
                    };
                    EbusThread ebus_thread=new EbusThread(r);
                    ebus_thread.start();
                }
            }
            public void keyReleased(KeyEvent e) {
                EbusReorgDialog.this.ebus.setKeyState(e);
            }
        });
        Dimension sz = this.ebus.mainframe.getSize();
        Point pt = this.ebus.mainframe.getLocationOnScreen();
        // Centres over the main frame, re-centres on the screen if the right edge would overflow,
        // then clamps both coordinates at zero.
        int y = pt.y+(sz.height-h)/2, x = pt.x+(sz.width-b)/2;
        if (x+b>Toolkit.getDefaultToolkit().getScreenSize().width)
            x=(Toolkit.getDefaultToolkit().getScreenSize().width-b)/2;
        if (x<0) x=0;
        if (y<0) y=0;
        this.setLocation(x,y);
        this.setVisible( true );
    }

    /**
     * Row z counts from 1 at y = 10 + (z-1)·(row height + spacing); with 16 and 4, row 3 lands at
     * y 50.
     */
    private JLabel createLabel(int z,String text,int ofs,int b) {
        JLabel Label=new JLabel(text);
        Label.setBackground(this.getContentPane().getBackground());
        Label.setFont(this.ebus.standard_font);
        Label.setLocation(ofs,10+(z-1)*(this.ebus.pixel_zeile+this.ebus.zeilen_abstand));
        Label.setSize(b, (this.ebus.pixel_zeile+this.ebus.zeilen_abstand));
        this.getContentPane().add(Label);
        return Label;
    }

    public void setAnzahl(String anz) {
        this.anzLabel.setText(anz);
    }

    public void setAnzeige(String anz) {
        this.displayLabel.setText(anz);
    }

    /**
     * Signals the abort along the first route available: remote data server, then the client
     * program object, then the local reorgAbbruch flag.
     */
    private void abortReorg() {
        try {
            if (this.rData_Client!=null)
              this.rData_Client.ebus_data_server.setAbbruch(data_server_filenr);
            else if (ebus.ist_client)
                ((EbusIServer )this.ebus.programmobject).var_setzen(ebus.user_nr, 5, 1);
            else
                ebus.reorgAbbruch=1;
        } catch (Exception x) {
            // Failures go to ebus.exception instead of ending the thread.
            this.ebus.exception(x);
        }
    }

}
