/*
 * Keeps the Ebus focus state in step when one of its windows gains or loses focus. On gain it
 * exits early for an active popup, an ended window or a tab control with warten at 0, may close
 * the menu, and sends focus back to the main frame while input is awaited. It then compares the
 * deepest active control with the window's depth to decide whether a child window should take
 * focus instead. Otherwise it marks only this window as focused and, by window typ, swaps in key
 * macros or moves focus to the table, edit field or tree. On loss it puts the saved key macros
 * back.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class EbusFocusListener extends WindowAdapter
{
    public Ebus ebus;
    public EbusWindow ebusWindow;

    public EbusFocusListener(Ebus ebus,EbusWindow ebusWindow)
    {
        this.ebus = ebus;
        this.ebusWindow = ebusWindow;
    }


    public void windowGainedFocus(WindowEvent e)
    {
        if(ebus.popup_aktiv) return;
        if(ebusWindow.beendet) return;

        if(ebusWindow.warten==0 && ebusWindow.object instanceof EbusTabControl) return;

        int win_tiefe = ebus.getWindowTiefe();
        ebus.e_splithandle = 0;
        // The menu and icon flags are read once here so the later checks use their state from
        // before menueSchliessen runs.
        boolean mouse_in_menue_save = ebus.mouse_in_menue;
        boolean menue_ist_aktiv_save = ebus.menue_ist_aktiv;
        boolean mouse_in_icon_save = ebus.mouse_in_icon;

        // The menu is closed unless this is the main frame or the menu is in use.
        if((!(ebusWindow.window instanceof JFrame) || ebusWindow.window!=ebus.mainframe) && !mouse_in_menue_save && !menue_ist_aktiv_save && !ebus.popup_aktiv){
            ebus.menueSchliessen(null);
        }

        // while waiting for input or showing a popup, the focus goes back to the main frame
        if((ebus.wartenGetchar || ebus.popup_aktiv) && !ebus.no_mainframe){
            // Deferred with invokeLater so the request runs after the current focus event has
            // finished dispatching.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ebus.mainframe.requestFocus();
                }
            });
            return;
        }

        int ebus_tiefe = ebus.getWindowTiefe(ebusWindow);

        // greatest depth of the currently active controls
        int tiefe = ebus.eb_check_depth;

        if(ebus.eb_radio_depth>tiefe) tiefe = ebus.eb_radio_depth;
        if(ebus.eb_push_depth>tiefe) tiefe = ebus.eb_push_depth;
        if(ebus.eb_edit_depth>tiefe) tiefe = ebus.eb_edit_depth;

        if(ebus.eb_list_depth>tiefe) tiefe = ebus.eb_list_depth;

        if(ebus.eb_tabcon_depth>tiefe) tiefe = ebus.eb_tabcon_depth;

        boolean e_center_window = false;
        // Example: win_tiefe 3, ebus_tiefe 1 and a deepest control at 2 give 2 >= 2, so the
        // child-window redirect below is skipped; at 1 a child window gets focus instead.
        if(tiefe>=win_tiefe-ebus_tiefe) e_center_window = true;

        if(ebusWindow.child_window!=null && !menue_ist_aktiv_save && !mouse_in_menue_save &&
                !e_center_window && !ebus.mouse_in_icon)
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ebus.setWindowFocus(1);
                }
            });

            return;
        }

        // Clears hasFocus on every registered window first, so only this one is left marked.
        for(int i=0;i<ebus.windows.size();i++){
            EbusWindow ebw = (EbusWindow)(ebus.windows.elementAt(i));
            ebw.hasFocus = false;
        }
        ebusWindow.hasFocus = true;

        if(ebusWindow.typ==1 && ebusWindow.warten==0)
        {
            EbusMask mask = (EbusMask)ebusWindow.object;
            if(mask!=null)
            {
                // Saves the macros active before this mask took focus in sich_onKeyMacros and
                // installs the mask's own set if it has one; windowLostFocus reverses this.
                mask.sich_onKeyMacros = mask.getOnKeyMacros();
                if(!mask.onKeyMacros.equals("")) mask.setOnKeyMacros(mask.onKeyMacros);

                if(!mouse_in_menue_save && !menue_ist_aktiv_save && !ebus.mouse_in_icon)
                {
                    // Only with noasync_fl at 1 is focus set here, synchronously.
                    if(ebus.noasync_fl==1){
                        ebus.setWindowFocus(1);
                    }
                }
            }
        }
        else
        if(ebusWindow.typ==4)
        {
            EbusTabControl tab = (EbusTabControl)ebusWindow.object;
            EbusMask mask = (EbusMask)tab.masken.elementAt(tab.aktuelle_maske);
            if(mask!=null)
            {
            }
            if(!mouse_in_menue_save && !menue_ist_aktiv_save && !ebus.mouse_in_icon)
            {
                if(ebus.noasync_fl==1){
                }
            }
        }
        else
        if(ebusWindow.typ==0 || ebusWindow.typ==1)
        {
            EbusMask mask = (EbusMask)ebusWindow.object;
        }
        if(ebusWindow.typ==2 || ebusWindow.typ==3)
        {
            final EbusSelecta selecta = (EbusSelecta)ebusWindow.object;

            // Outside an edit, the keystrokes buffered so far are fed to the table at once.
            if(!selecta.selaedit_laeuft) ebus.tastaturPufferVerarbeiten(new EbusComponent(selecta.jtable));

            if(!mouse_in_menue_save)
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Focus may have moved by the time this runs, so the request is dropped
                        // unless this window is still marked as focused.
                        if(!ebusWindow.hasFocus) return;
                        // During an edit the text field or checkbox takes focus and receives the
                        // buffered keys; otherwise the table takes focus.
                        if(selecta.selaedit_laeuft)
                        {
                            if(selecta.textField!=null)
                            {
                                selecta.textField.requestFocus();
                                selecta.selaedit_tastaturpuffer_verarbeiten(selecta.textField);
                            }
                            if(selecta.checkbox!=null)
                            {
                                selecta.checkbox.requestFocus();
                                selecta.selaedit_tastaturpuffer_verarbeiten(selecta.checkbox);
                            }
                        }
                        else
                        {
                            selecta.jtable.requestFocus();
                        }
                    }
                });
            }
        }
        if(ebusWindow.typ==10)
        {
            final EbusTreeview treeview = (EbusTreeview)ebusWindow.object;

            if(!mouse_in_menue_save)
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Same guard as for tables: skipped if another window was marked focused
                        // before this ran.
                        if(!ebusWindow.hasFocus) return;
                        treeview.tree.requestFocus();
                    }
                });
            }
        }
    }

    public void windowLostFocus(WindowEvent e)
    {
        if(ebusWindow.typ==1 && ebusWindow.warten==0){
            EbusMask mask = (EbusMask)ebusWindow.object;
            // Stores the mask's current macros so the next gain can reinstall them, then restores
            // the set saved at gain.
            mask.onKeyMacros = mask.getOnKeyMacros();
            mask.setOnKeyMacros(mask.sich_onKeyMacros);
        }
        if(ebusWindow.typ==4 && ebusWindow.warten==0){
            EbusTabControl tabcon = (EbusTabControl)ebusWindow.object;
            // A tab control restores its mask's saved set only when that set is non-empty.
            if(!tabcon.ebusmask.sich_onKeyMacros.equals("")) tabcon.ebusmask.setOnKeyMacros(tabcon.ebusmask.sich_onKeyMacros);
        }
    }
}
