/*
 * A password field whose colors follow a three-level priority: per-field colors from the EbusField
 * first, then shared colors from the Ebus object, then the look-and-feel colors recorded at
 * construction. The constructor records those defaults before anything overrides them, and
 * setStandardColor reapplies the priority at construction and on every enabled-state change.
 * Ctrl+Tab and Ctrl+Shift+Tab become this field's focus traversal keys.
 */
import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

public class EbusPasswordField extends JPasswordField
{
   public Color default_foreground;
   public Color default_background;
   public Color disabled_textcolor;
   private EbusMask.EbusField ebusField;
   private Ebus ebus;



   public EbusPasswordField(EbusMask.EbusField ebusField,Ebus ebus,Document doc,String initial,int columns)
   {
      super(doc,initial,columns);
      // Read right after super, before any override, so these hold the look-and-feel colors that
      // setStandardColor falls back to.
      default_foreground=getForeground();
      default_background=getBackground();
      disabled_textcolor=getDisabledTextColor();
      setupFocusKeys();
      this.ebusField=ebusField;
      this.ebus=ebus;
      // Must follow the two assignments above, since setStandardColor dereferences ebusField and
      // ebus.
      setStandardColor();
   }


   /******************************************************************************
    * Mit Strg+Tab wird zum nächsten, mit Strg+Umschalt+Tab zum vorherigen
    * Eingabefeld gesprungen.
    */

   private void setupFocusKeys()
   {
      // Replacing both key sets means plain Tab and Shift+Tab are no longer traversal keys for
      // this field; only the Ctrl variants move focus.
      setFocusCycleRoot(true);



      Set<AWTKeyStroke> forward=new HashSet<AWTKeyStroke>();
      forward.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB,KeyEvent.CTRL_DOWN_MASK));
      setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,forward);


      Set<AWTKeyStroke> backward=new HashSet<AWTKeyStroke>();
      backward.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB,KeyEvent.CTRL_DOWN_MASK|KeyEvent.SHIFT_DOWN_MASK));
      setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,backward);


   }


   /**
    * Enabled and disabled states draw on different Ebus colors, so every toggle recomputes them.
    */
   @Override public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      setStandardColor();
   }


   public void setStandardColor()
   {
      if (ebusField.field_foreground!=null) setForeground(ebusField.field_foreground);
      if (ebusField.field_background!=null) setBackground(ebusField.field_background);
      // Reset on every call, so a disabled color taken from Ebus in an earlier call does not
      // survive when this call takes another path.
      setDisabledTextColor(disabled_textcolor); // nun kommt die Gerne-Farbe zum Zuge


      // Enabled: with no field foreground and eb_field_textcolor set to red, the text is red; with
      // both null, the recorded default is used.
      if (isEnabled()==true)
      {
	 if (ebusField.field_foreground==null)
	 {
	    if (ebus.eb_field_textcolor!=null) setForeground(ebus.eb_field_textcolor);
	    else setForeground(default_foreground);
	 }
	 if (ebusField.field_background==null)
	 {
	    if (ebus.eb_field_backcolor!=null) setBackground(ebus.eb_field_backcolor);
	    else setBackground(default_background);
	 }
      }

      else
      {
	 // Disabled: without an Ebus disabled color, the foreground is reset and the disabled text
	 // color stays at the default from the reset above.
	 if (ebusField.field_foreground==null)
	 {
	    if (ebus.eb_disabled_textcolor!=null) setDisabledTextColor(ebus.eb_disabled_textcolor);
	    else setForeground(default_foreground);
	 }

	 if (ebusField.field_background==null)
	 {
	    if (ebus.eb_disabled_backgroundcolor!=null) setBackground(ebus.eb_disabled_backgroundcolor);
	    else setBackground(default_background);
	 }
      }
   }



}
