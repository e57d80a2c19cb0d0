/*
 * Makes registered objects blink by flipping one shared on/off flag from a java.util.Timer at the
 * owner's blink_frequenz interval. add starts the timer when it is idle, and remove stops it once
 * the set is empty. On each tick, paint objects receive the flag in blink_anzeigen, while mask
 * fields switch their text between the standard colour and the background colour.
 */
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class EbusBlinkThread {
  private Ebus owner;
  /**
   * Keyed by the object itself, so adding the same object twice keeps one entry.
   */
  private Hashtable blinkObjects = new Hashtable();
  private boolean blinking = false;
  private java.util.Timer timer=null;
  private TimerTask blinkTask = null;
  /**
   * Shared by all objects; the first tick turns it false, which hides everything.
   */
  private boolean blinkOn = true;


  public EbusBlinkThread(Ebus owner) {
    this.owner = owner;
  }


  public void add(Object o) {
    blinkObjects.put(o, o);
    if (!blinking) start();
  }


  public void remove(Object o) {
    try {
      blinkObjects.remove(o);
      if (blinkObjects.size() == 0 && blinking) {
        blinking = false;
        stop();
      }
    } catch (Exception e) {}
  }


  public void start() {
    blinkTask = new TimerTask() {
      public void run() {
        try {
          if (blinkOn) {
            blinkOn = false;
          } else {
            blinkOn = true;
          }
  
          // Works on a copy of the keys, so add or remove calls during the pass do not disturb the
          // loop.
          Object[] os = blinkObjects.keySet().toArray();
          for (int i = 0; i < os.length; i++) {
            Object o = blinkObjects.get(os[i]);
            if (o instanceof EbusPaintObject) {
              EbusPaintObject object = (EbusPaintObject)o;
              object.blink_anzeigen = blinkOn;
              object.panel.repaint();
            } else {
              EbusMask.EbusField field = (EbusMask.EbusField)o;
              switch (field.typ) {
                case 'a':
                  EbusPasswordField tf = (EbusPasswordField)field.tf;
                  if (blinkOn) {
                    tf.setStandardColor();
                  } else {
                    // In the hidden phase the text is drawn in the background colour; disabled
                    // fields use the disabled text colour, so that is changed too.
                    tf.setForeground(tf.getBackground());
                    if (!tf.isEnabled()) {
                      tf.setDisabledTextColor(tf.getBackground());
                      tf.repaint();
                    }
                  }
                  break;
                default:
                  EbusTextField tf0 = (EbusTextField)field.tf;
                  if (blinkOn) {
                    tf0.setStandardColor();
                  } else {
                    tf0.setForeground(tf0.getBackground());
                    if (!tf0.isEnabled()) {
                      tf0.setDisabledTextColor(tf0.getBackground());
                      tf0.repaint();
                    }
                  }
                  break;
              }
            }
          }
        } catch (Exception e) {}
      }
    };
    
    timer = new java.util.Timer();
    // The first tick comes after one period. The frequency is read only here, which is why restart
    // rebuilds the timer.
    timer.schedule(blinkTask, owner.blink_frequenz, owner.blink_frequenz);
    blinking = true;
  }
  
    
  public void restart() {
    if (!blinking) return;
    stop();
    start();
  }


  public void stop() {
    if (blinkTask != null) {
      blinkTask.cancel();
      blinkTask = null;
    }
  
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    blinking = false;
  }
}
