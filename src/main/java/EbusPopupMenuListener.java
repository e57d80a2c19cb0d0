/*
 * Mirrors popup visibility into the shared Ebus object and, after a close with no popup action
 * pending, clears the menu flag, stores the standard return code and wakes threads waiting on
 * sync_popup.
 */
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class EbusPopupMenuListener implements PopupMenuListener
{
   public Ebus ebus;


   public EbusPopupMenuListener(Ebus ebus)
   {
      this.ebus=ebus;
   }


   public void popupMenuCanceled(PopupMenuEvent evt)
   {

   }

   public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
   {
      ebus.popup_aktiv=true;
   }

   public void popupMenuWillBecomeInvisible(PopupMenuEvent evt)
   {
      ebus.popup_aktiv=false;
      ebus.popupMenu=null;
      // Deferred to a later event-queue turn, so popup_action is read after events already queued
      // have run.
      SwingUtilities.invokeLater(new Runnable()
      {
	 public void run()
	 {

	    synchronized(ebus.sync_action)
	    {
	       if (ebus.popup_action==true) return;
	    }
	    synchronized(ebus.sync_popup)
	    {
	       ebus.menue_aktiv[1]=false;
	       ebus.menuRetcode=EbusStatic.standardEbusMacroRetcode();
	       // Called while holding sync_popup's monitor, as notifyAll requires.
	       ebus.sync_popup.notifyAll();
	    }


	 }
      });
   }

}
