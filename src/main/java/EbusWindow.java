/*
 * Holds the state of one displayed window or sub-view: its kind, the Swing container it draws
 * into, a pixel text cursor, focus bookkeeping and links to a parent and a child window. The
 * constructor links a new window under its parent, while change re-targets an existing object and
 * leaves that chain alone. setFocusListener moves any EbusFocusListener already on the Window
 * aside and adds one bound to this object, so restoreFocusListener can later put the saved
 * listeners back.
 */
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.WindowFocusListener;
import java.util.Vector;

import javax.swing.JPanel;

public class EbusWindow
{
    private Ebus ebus;
    
    // Fenstertyp, siehe getGraphics()
    public int typ;
    /**
     * A value of 0 marks a window that was opened without waiting; is_nowait_zweig looks for it
     * along the parent chain.
     */
    public int warten;
    public Window window=null;
    public Object object=null;
    public JPanel panel=null;
    /**
     * Drawing cursor in pixels, starting at 1; newLine moves cursy down one line and resets cursx.
     */
    public int cursy=1,cursx=1;
    public boolean hasFocus=false;
    public int focus_splithandle=0; // Split dem der Focus zur Zeit gehoert oder 0
    public JPanel focus_panel=null; // Basis-Panel, demm der Focus zur Zeit gehoert oder this.panel
    public Object split_object=null; // Object des Splits, demm der Focus zur Zeit gehoert
    private EbusFocusListener focusListener=null;
    public Vector progressBars=new Vector(1,1);
    public EbusSelecta ebusSelecta=null;
    public boolean window_beendet=false;
    public Vector paintObjects=new Vector(10,10);
    public Vector splitpanes=new Vector(1,1);
    public Vector playPictures=new Vector(5,5);
    public Vector oldFocusListener=new Vector(1,1); // alte Focuslistener in Old
    public boolean beendet=false;
    public EbusWindow parent_window;
    public EbusWindow child_window=null;
    public String onEventMacros="";
    
    

    /**
     * A non-null parent gets this window as its child, replacing any child it had before. The
     * focus listener is installed only when a Window is given.
     */
    public EbusWindow(Ebus e,int parm_typ,int parm_warten,Window parm_window,Object parm_object,JPanel parm_panel,EbusWindow parm_parent_window)
    {
      ebus=e;
      typ=parm_typ;
      warten=parm_warten;
      window=parm_window;
      object=parm_object;
      panel=parm_panel;
      parent_window=parm_parent_window;
      if (parm_parent_window!=null)
         parm_parent_window.child_window=this;
      focus_panel=panel;
      onEventMacros=ebus.getOnEventMacros();
      if (window!=null)
      {
        setFocusListener();    
      }
    }
    
    // Belegt das bestehende Object mit neuen Werten
    public void change(int parm_typ,int parm_warten,Window parm_window,Object parm_object,JPanel parm_panel)
    {
      typ=parm_typ;
      warten=parm_warten;
      window=parm_window;
      object=parm_object;
      panel=parm_panel;
      focus_panel=panel;
      cursy=1;
      cursx=1;
      hasFocus=false;
    if (splitpanes.size()==0) progressBars=new Vector(1,1); // Wenn der Progressbar-Vector an ein SplitPane haengt, nicht neu allocieren
      ebusSelecta=null;
      window_beendet=false;
      if (window!=null)
      {
        setFocusListener();    
      }
    }


    /**
     * Only EbusFocusListener instances are moved aside; other listener types stay attached. The
     * saved list is cleared first, so a second call saves the listener added by the first call,
     * and the earlier saved ones are lost.
     */
    public void setFocusListener()
    {
      WindowFocusListener[] oldWfl=window.getWindowFocusListeners(); // alten Focuslistener wegnehmen
      oldFocusListener.removeAllElements();
      for (int i=0;i<oldWfl.length;i++)
      {
        if (oldWfl[i] instanceof EbusFocusListener)
        {
          oldFocusListener.add(oldWfl[i]);
          window.removeWindowFocusListener(oldWfl[i]);
        }  
      }
      focusListener=new EbusFocusListener(ebus,this);
      window.addWindowFocusListener(focusListener);
    }
        
    /**
     * Needs a non-null window. It removes every EbusFocusListener, including the one
     * setFocusListener added, then re-adds the saved ones in their saved order.
     */
    public void restoreFocusListener()
    {
      WindowFocusListener[] oldWfl=window.getWindowFocusListeners(); // eigenen Focuslistener wegnehmen
      for (int i=0;i<oldWfl.length;i++)
      {
        if (oldWfl[i] instanceof EbusFocusListener)
        {
          window.removeWindowFocusListener(oldWfl[i]);
        }  
      }                           
      for (int i=0;i<oldFocusListener.size();i++) // alte Focuslistener wieder einhaengen
      {
        window.addWindowFocusListener((WindowFocusListener)oldFocusListener.elementAt(i));
      }
    }
            

    
     // typ: 0,1,8: Fenster Panel, 2: Select, 3: TA, 4: TabControl, 10: Treeview
     public Graphics2D getGraphics()
     {
         // Types 2 and 3 both use the graphics of the selected line element, and any other type
         // gives null. For the component-based cases, Swing returns null while the component is
         // not displayable.
         switch(typ)
         {
             case 0:
             case 1:
             case 8:
                return (Graphics2D)panel.getGraphics();
             case 2:
                EbusSelecta slct=(EbusSelecta)object;
                return slct.on_selectline_element.g2;
             case 3:
                EbusSelecta ta=(EbusSelecta)object;
                return ta.on_selectline_element.g2;
             case 4: // TabControl
                EbusTabControl etc=(EbusTabControl)object;
                // Draws into the panel of the mask at the current tab index.
                EbusMask mask=(EbusMask)etc.masken.elementAt(etc.aktuelle_maske);
                return (Graphics2D)mask.panel.getGraphics();
             case 10: // Treeview
                EbusTreeview ettv=(EbusTreeview)object;
                return (Graphics2D)ettv.tree.getGraphics();
            default:
               return null;

         }
     }


    public void newLine()
    {
        // Example: with pixel_zeile 12 and zeilen_abstand 2, cursy goes from 1 to 16.
        cursy+=ebus.pixel_zeile+ebus.zeilen_abstand+1;
        cursx=1;
    }

    public Object getObject()
    {
      // While a split holds the focus, its object replaces the window's own object.
      if (focus_splithandle>0) return split_object;
      return object;
    }

    // Wenn das Window, welches vom Fenster warte=0 erzeugt wurde, den aktuellen Focus hat
    public boolean is_nowait_zweig()
    {
      // For a window with a parent, only the ancestors are checked, not its own warten. Under a
      // root with warten 1, a child with warten 0 gives false, but that child's own child gives
      // true.
      if (parent_window==null&&warten==0) return true; // das Hauptfenster gehoert natuerlich auch zum Zweig
      EbusWindow tmp=parent_window;
      while (tmp!=null)
      {
        if (tmp.warten==0) return true;
        tmp=tmp.parent_window;
      }      
      return false;
    }

    // welches Window ist die Wurzel der Windows Baumstruktur
    public EbusWindow getRoot()
    {
      // Follows parent_window links up to the first window without a parent. A window with no
      // parent is its own root.
      EbusWindow tmp=parent_window;
      if (tmp==null) return this;
      while (tmp!=null)
      {
        EbusWindow tmp2=tmp.parent_window;
        if (tmp2==null) return tmp;
        tmp=tmp2;
      }      
      return tmp;
    }
}
