/*
 * Opens an EbusMask in its own frame, routes that frame's key events into ebus, and blocks the
 * constructor until ebus reports the new window. The window depth is read before the mask starts,
 * so the wait loop can detect the change.
 */
import java.awt.Image;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/*
 * Dieses Object bietet einen MenuHandler in einem eigenen Fenster an
 */
public class EbusWindowWindow
{
    private Ebus ebus;
    private EbusMask mask;
    public Window window=null; // Verschiedene EbusFenster
    public Image hintergrund_farbverlauf=null;
    private JPanel panel=null;
    private EbusWindow ebusWindow=null;
    public int hoehe=0;
    public int breite=0;
    private double intervall=0.0;
    private double versatz=0.0;
	 public int scroll=0;
    public Object syncMask=new Object();
                             

    public EbusWindowWindow(String text,Ebus e,int parm_typ,Object parm_object,int parm_menu,int parm_hoehe,int parm_breite,double parm_faktor_x,double parm_faktor_y,double parm_intervall,double parm_versatz,String titeltext,int scrl)
    {
      ebus=e;
      intervall=parm_intervall;
      versatz=parm_versatz;
		scroll=scrl;
      int windowTiefe=ebus.getWindowTiefe();
      // The interval and offset are truncated to int for the mask; this object is passed in as its
      // owner.
      mask=new EbusMask(text,1,1,parm_typ,parm_object,ebus,parm_menu,1,(int)parm_intervall,(int)parm_versatz,parm_faktor_x,parm_faktor_y,titeltext,0,0,0,parm_hoehe,parm_breite,0,true,0,0,0,0,this,-1,ebus.eb_hilitemode,ebus.eb_box_extent_hori,ebus.eb_box_extent_verti,ebus.eb_num_field_mode);
      KeyAdapter k=new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          // Events already handled elsewhere are ignored.
          if (e.isConsumed()) return;
          ebus.setKeyState(e);
          ebus.reset_taste_pending(e);
          ebus.setIdle_start();
          // Menu keys stay unconsumed so menu handling still sees them; every other key is
          // consumed and queued to ebus as text input.
          if (!ebus.isMenuKey(e))
          {
            e.consume();
            ebus.__ungetchar(0,null,0,ebus.keyPressedToString(e),1);
          }
        }
          
        public void keyReleased(KeyEvent e)
        {
          // On release only the key state is updated; no input is queued.
          ebus.setKeyState(e);
        }
      };
      mask.frame.addKeyListener(k);
      window=mask.frame;
      ebus.startMaske(1,mask,0);
      // warten, bis die Maske geoeffnet ist
      while (windowTiefe==ebus.getWindowTiefe())
      {
        ebus.__sleep(50);
      }
      ebus.setWindowFocus(1);
    }
}
