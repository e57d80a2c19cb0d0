/*
 * Shows a modal choice of four record modes plus cancel, and records the user's pick in
 * returnCode. start parents the dialog to the current window, sizes and places it, then blocks in
 * setVisible until a handler disposes it, so returnCode holds the choice once start returns.
 * keyPressed and actionPerformed share the buttons and returnCode. keys give digit and letter
 * shortcuts, cyclic focus moves and Enter or Space activation, while clicks map the source button
 * to a code. Escape disposes without touching returnCode.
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

public class EbusStvDialog implements KeyListener, ActionListener {
    public Ebus ebus;
    public JDialog dialog;
    /**
     * b1 to b4 stand for codes 1 to 4 in both handlers. b5 is the cancel button, reached through
     * the else branches, which give 0 or wrap focus.
     */
    public JButton b1;
    public JButton b2;
    public JButton b3;
    public JButton b4;
    public JButton b5;
    public EbusWindow owner;
    public int returnCode = 0; //0=Cancel 1=Erfassen 2=Aendern 3=Loeschen 4=Anzeigen
    /**
     * icon is shared by the four mode buttons and icon2 is used by cancel. iconO and iconO2 are
     * their rollover images.
     */
    public ImageIcon icon = null;
    public ImageIcon icon2 = null;
    public ImageIcon iconO = null;
    public ImageIcon iconO2 = null;

    /**
     * Only stores Ebus. Dialog and buttons are created in start, so the listener methods assume
     * start has run.
     */
    public EbusStvDialog(Ebus ebus) {
        this.ebus = ebus;
    }

    public void start() {
        String txt = ebus.getString("Stammdaten -Modus");

        // The owner is the entry of ebus.windows at index getWindowTiefe(). The modal dialog is
        // parented to its window when that is a JDialog or JFrame, otherwise to the main frame.
        owner = (EbusWindow)ebus.windows.elementAt(ebus.getWindowTiefe());
        if ((owner.window != null) && (owner.window instanceof JDialog))
            dialog = new JDialog((JDialog)owner.window, txt, true);
        else if ((owner.window != null) && (owner.window instanceof JFrame))
            dialog = new JDialog((JFrame)owner.window, txt, true);
        else
            dialog = new JDialog(ebus.mainframe, txt, true);

        icon = EbusImage.getImageIcon(ebus, "ebusbr03.gif",false,true,false);
        icon2 = EbusImage.getImageIcon(ebus, "ebusbr02.gif",false,true,false);
        iconO = EbusImage.getImageIcon(ebus, "ebusbo03.gif",false,true,false);
        iconO2 = EbusImage.getImageIcon(ebus, "ebusbo02.gif",false,true,false);
        b1 = new JButton(ebus.getString("Erfassen"),icon);
        b2 = new JButton(ebus.getString("Ändern"),icon);
        b3 = new JButton(ebus.getString("Löschen"),icon);
        b4 = new JButton(ebus.getString("Anzeigen"),icon);
        b5 = new JButton(ebus.getString("Abbrechen"),icon2);
        b1.setRolloverIcon(iconO);
        b2.setRolloverIcon(iconO);
        b3.setRolloverIcon(iconO);
        b4.setRolloverIcon(iconO);
        b5.setRolloverIcon(iconO2);
        b1.setFont(ebus.standard_font);
        b2.setFont(ebus.standard_font);
        b3.setFont(ebus.standard_font);
        b4.setFont(ebus.standard_font);
        b5.setFont(ebus.standard_font);
        b1.addKeyListener(this);
        b2.addKeyListener(this);
        b3.addKeyListener(this);
        b4.addKeyListener(this);
        b5.addKeyListener(this);
        b1.addActionListener(this);
        b2.addActionListener(this);
        b3.addActionListener(this);
        b4.addActionListener(this);
        b5.addActionListener(this);
        dialog.getContentPane().setLayout(new FlowLayout());
        dialog.getContentPane().add(b1);
        dialog.getContentPane().add(b2);
        dialog.getContentPane().add(b3);
        dialog.getContentPane().add(b4);
        dialog.getContentPane().add(b5);
        // pack must come before reading height and width, since those are the laid-out sizes
        // passed to berechneWindowpos.
        dialog.pack();
        int dialog_hoehe = dialog.getHeight();
        int dialog_breite = dialog.getWidth();
        Point p = ebus.berechneWindowpos(0,0,dialog_hoehe, dialog_breite);
        // The reference corner is the scroll pane's screen position, or the split panel's when the
        // main window has split panes.
        Point p2 = ebus.mainframe_ScrollPane.getLocationOnScreen();
        if (ebus.mainEbusWindow.splitpanes.size() > 0)
            p2 = ebus.split_Panel.getLocationOnScreen();
        // Clamps the dialog so it never starts above or left of the reference corner. With
        // p=(10,5) and p2=(40,80) it is placed at (40,80). With p=(300,200) it stays put.
        if (p.y < p2.y) p.y = p2.y;
        if (p.x < p2.x) p.x = p2.x;
        dialog.setLocation(p.x,p.y);
        // A modal dialog, so this call does not return until dispose is called from a handler.
        dialog.setVisible(true);
    }

    /**
     * Every key is consumed and passed to reset_taste_pending first. With Ctrl, Alt or AltGr held,
     * nothing else happens.
     */
    public void keyPressed(KeyEvent ev) {
        //Konsumiere den Event
        ev.consume();
        ebus.reset_taste_pending(ev);
        if (!ev.isControlDown() &&
            !ev.isAltGraphDown() &&
            !ev.isAltDown()) {
            if (ev.getKeyCode()==KeyEvent.VK_ESCAPE) {
                //close
                dialog.dispose();
                return;
            }
            // Shortcut letters come from the untranslated literals, lowercased: 'e', 'ä', 'l' and
            // 'a', alongside digits '1' to '4'. Keys without a character never match here.
            if ((ev.getKeyChar()=='1') ||
                (ev.getKeyChar()=="Erfassen".toLowerCase().charAt(0))) {
                returnCode=1;
                dialog.dispose();
                return;
            }
            if ((ev.getKeyChar()=='2') ||
                (ev.getKeyChar()=="Ändern".toLowerCase().charAt(0))) {
                returnCode=2;
                dialog.dispose();
                return;
            }
            if ((ev.getKeyChar()=='3') ||
                (ev.getKeyChar()=="Löschen".toLowerCase().charAt(0))) {
                returnCode=3;
                dialog.dispose();
                return;
            }
            if ((ev.getKeyChar()=='4') ||
                (ev.getKeyChar()=="Anzeigen".toLowerCase().charAt(0))) {
                returnCode=4;
                dialog.dispose();
                return;
            }
            // Tab, Right and Down move focus forward b1→b2→b3→b4→b5. The else branch covers b5 and
            // wraps to b1.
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
                else if (ev.getComponent()==b3) {
                    b4.requestFocus();
                }
                else if (ev.getComponent()==b4) {
                    b5.requestFocus();
                }
                else {
                    b1.requestFocus();
                }
                return;
            }
            // Shift+Tab, Left and Up move focus backward. b1 wraps to b5, and the else branch
            // sends b5 to b4.
            if ((ev.getKeyCode()==KeyEvent.VK_TAB &&
                 ev.isShiftDown()) ||
                ev.getKeyCode()==KeyEvent.VK_LEFT ||
                ev.getKeyCode()==KeyEvent.VK_UP) {
                //vorige Taste
                if (ev.getComponent()==b1) {
                    b5.requestFocus();
                }
                else if (ev.getComponent()==b2) {
                    b1.requestFocus();
                }
                else if (ev.getComponent()==b3) {
                    b2.requestFocus();
                }
                else if (ev.getComponent()==b4) {
                    b3.requestFocus();
                }
                else {
                    b4.requestFocus();
                }
                return;
            }
            // Enter and Space activate whichever button has focus. b5 falls to the else branch and
            // yields 0.
            if (ev.getKeyCode()==KeyEvent.VK_ENTER ||
                ev.getKeyCode()==KeyEvent.VK_SPACE) {
                if (ev.getComponent()==b1) {
                    returnCode=1;
                }
                else if (ev.getComponent()==b2) {
                    returnCode=2;
                }
                else if (ev.getComponent()==b3) {
                    returnCode=3;
                }
                else if (ev.getComponent()==b4) {
                    returnCode=4;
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
     * Empty because only keyPressed acts. It exists to satisfy KeyListener, as does keyReleased.
     */
    public void keyTyped(KeyEvent ev) {
    }

    public void keyReleased(KeyEvent ev) {
    }

    /**
     * Runs on a button click. The source button selects the code, with b5 giving 0, and disposing
     * ends the blocking call in start.
     */
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == b1) {
            returnCode=1;
        }
        else if (ev.getSource() == b2) {
            returnCode=2;
        }
        else if (ev.getSource() == b3) {
            returnCode=3;
        }
        else if (ev.getSource() == b4) {
            returnCode=4;
        }
        else {
            returnCode=0;
        }
        dialog.dispose();
    } //actionPerformed

}
