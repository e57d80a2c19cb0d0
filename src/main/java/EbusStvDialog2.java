/*
 * Shows a modal yes/no/cancel question titled with ueb and stores the answer in returnCode. start
 * parents the dialog to the current window, equalises button sizes, positions it and blocks until
 * a handler disposes it. keyPressed and actionPerformed share the three buttons and returnCode,
 * with digit and letter shortcuts, cyclic focus and Enter or Space activation on the keyboard
 * side. Escape disposes without changing returnCode.
 */
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class EbusStvDialog2 implements KeyListener, ActionListener {
    public Ebus ebus;
    public JDialog dialog;
    public JButton b1;
    public JButton b2;
    public JButton b3;
    public EbusWindow owner;
    /**
     * Used as the dialog title as given; it is not passed through getString.
     */
    public String ueb = "";
    public int returnCode = 0; //0=Cancel 1=Ja 2=Nein
    public ImageIcon icon1 = null;
    public ImageIcon icon2 = null;
    public ImageIcon icon3 = null;
    public ImageIcon iconO1 = null;
    public ImageIcon iconO2 = null;
    public ImageIcon iconO3 = null;

    /**
     * Only stores its arguments. The dialog itself is built in start.
     */
    public EbusStvDialog2(Ebus ebus,String ueb) {
        this.ebus = ebus;
        this.ueb = ueb;
    }

    public void start() {
        // Same owner choice as in the mode dialog: the window at depth getWindowTiefe() if it is a
        // JDialog or JFrame, otherwise the main frame.
        owner = (EbusWindow)ebus.windows.elementAt(ebus.getWindowTiefe());
        if ((owner.window != null) && (owner.window instanceof JDialog))
            dialog = new JDialog((JDialog)owner.window, ueb, true);
        else if ((owner.window != null) && (owner.window instanceof JFrame))
            dialog = new JDialog((JFrame)owner.window, ueb, true);
        else
            dialog = new JDialog(ebus.mainframe, ueb, true);
        // Each of the three buttons gets its own normal and rollover image.
        icon1 = EbusImage.getImageIcon(ebus, "ebusbr01.gif",false,true,false);
        icon2 = EbusImage.getImageIcon(ebus, "ebusbr05.gif",false,true,false);
        icon3 = EbusImage.getImageIcon(ebus, "ebusbr02.gif",false,true,false);
        iconO1 = EbusImage.getImageIcon(ebus, "ebusbo01.gif",false,true,false);
        iconO2 = EbusImage.getImageIcon(ebus, "ebusbo05.gif",false,true,false);
        iconO3 = EbusImage.getImageIcon(ebus, "ebusbo02.gif",false,true,false);
        b1 = new JButton(ebus.getString("Ja"),icon1);
        b2 = new JButton(ebus.getString("Nein"),icon2);
        b3 = new JButton(ebus.getString("Abbrechen"),icon3);
        b1.setRolloverIcon(iconO1);
        b2.setRolloverIcon(iconO2);
        b3.setRolloverIcon(iconO3);
        b1.setFont(ebus.standard_font);
        b2.setFont(ebus.standard_font);
        b3.setFont(ebus.standard_font);

        b1.addKeyListener(this);
        b2.addKeyListener(this);
        b3.addKeyListener(this);
        b1.addActionListener(this);
        b2.addActionListener(this);
        b3.addActionListener(this);
        dialog.getContentPane().setLayout(new FlowLayout());
        dialog.getContentPane().add(b1);
        dialog.getContentPane().add(b2);
        dialog.getContentPane().add(b3);
        // The first pack lays out the buttons so b3 has a real size. That size is copied to b1 and
        // b2, and the second pack rebuilds the layout. If Abbrechen lays out at 110x30, Ja and
        // Nein also become 110x30.
        dialog.pack();
        b1.setPreferredSize(b3.getSize());
        b2.setPreferredSize(b3.getSize());
        b1.setSize(b3.getSize());
        b2.setSize(b3.getSize());
        dialog.pack();
        int dialog_hoehe = dialog.getHeight();
        int dialog_breite = dialog.getWidth();
        // Same placement as the mode dialog. The position for the final packed size is clamped so
        // it is not above or left of the scroll pane, or of the split panel when split panes
        // exist.
        Point p = ebus.berechneWindowpos(0,0,dialog_hoehe, dialog_breite);
        Point p2 = ebus.mainframe_ScrollPane.getLocationOnScreen();
        if (ebus.mainEbusWindow.splitpanes.size() > 0)
            p2 = ebus.split_Panel.getLocationOnScreen();
        if (p.y < p2.y) p.y = p2.y;
        if (p.x < p2.x) p.x = p2.x;
        dialog.setLocation(p.x,p.y);
        // Blocks here until a handler disposes the modal dialog.
        dialog.setVisible(true);
    }

    /**
     * Every key is consumed and reported to reset_taste_pending. Keys with Ctrl, Alt or AltGr held
     * are otherwise ignored.
     */
    public void keyPressed(KeyEvent ev) {
        //Konsumiere den Event
        ev.consume();
        ebus.reset_taste_pending(ev);
        if (!ev.isControlDown() &&
            !ev.isAltGraphDown() &&
            !ev.isAltDown()) {
            if (ev.getKeyCode()==KeyEvent.VK_ESCAPE) {
                dialog.dispose();
                return;
            }
            // '1' or 'j' (from the literal "Ja") answers yes, and '2' or 'n' answers no. There is
            // no letter for cancel.
            if ((ev.getKeyChar()=='1') ||
                (ev.getKeyChar()=="Ja".toLowerCase().charAt(0))) {
                returnCode=1;
                dialog.dispose();
                return;
            }
            if ((ev.getKeyChar()=='2') ||
                (ev.getKeyChar()=="Nein".toLowerCase().charAt(0))) {
                returnCode=2;
                dialog.dispose();
                return;
            }
            // Forward focus cycles b1→b2→b3, and the else branch wraps b3 to b1.
            if ((ev.getKeyCode()==KeyEvent.VK_TAB &&
                 !ev.isShiftDown()) ||
                ev.getKeyCode()==KeyEvent.VK_RIGHT ||
                ev.getKeyCode()==KeyEvent.VK_DOWN) {
                //naechste Taste
                if (ev.getComponent()==b1) {
                    b2.requestFocus();
                }
                else if (ev.getComponent()==b2) {
                    b3.requestFocus();
                }
                else {
                    b1.requestFocus();
                }
                return;
            }
            // Backward focus: b1 wraps to b3, b2 goes to b1, and the else branch sends b3 to b2.
            if ((ev.getKeyCode()==KeyEvent.VK_TAB &&
                 ev.isShiftDown()) ||
                ev.getKeyCode()==KeyEvent.VK_LEFT ||
                ev.getKeyCode()==KeyEvent.VK_UP) {
                //vorige Taste
                if (ev.getComponent()==b1) {
                    b3.requestFocus();
                }
                else if (ev.getComponent()==b2) {
                    b1.requestFocus();
                }
                else {
                    b2.requestFocus();
                }
                return;
            }
            // Activates the focused button. Anything other than b1 or b2, i.e. cancel, yields 0.
            if (ev.getKeyCode()==KeyEvent.VK_ENTER ||
                ev.getKeyCode()==KeyEvent.VK_SPACE) {
                if (ev.getComponent()==b1) {
                    returnCode=1;
                }
                else if (ev.getComponent()==b2) {
                    returnCode=2;
                }
                else {
                    returnCode=0;
                }
                dialog.dispose();
                return;
            }
        }
    } //keyPressed

    /**
     * Empty, since only keyPressed acts. It is present to satisfy KeyListener, as is keyReleased.
     */
    public void keyTyped(KeyEvent ev) {
    }

    public void keyReleased(KeyEvent ev) {
    }

    /**
     * Runs on a click. b1 gives 1, b2 gives 2, and any other source, i.e. cancel, gives 0 before
     * disposing.
     */
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == b1) {
            returnCode=1;
        }
        else if (ev.getSource() == b2) {
            returnCode=2;
        }
        else {
            returnCode=0;
        }
        dialog.dispose();
    } //actionPerformed

}
