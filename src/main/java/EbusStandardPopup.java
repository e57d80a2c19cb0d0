/*
 * Builds and handles a clipboard context menu for text fields, text areas and the HTML and RTF
 * browser components of an EbusMask. doStandardPopup first passes mouse events to the Ebus mouse
 * handlers where needed. When the standard popup is enabled, it then builds one EbusPopupMenuItem
 * per action, each remembering its target component, and shows the menu at the click.
 * actionPerformed later compares the clicked item's localized label with ebus.getString results to
 * pick the editing call to make on that component.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EbusStandardPopup implements ActionListener
{
Ebus ebus;
EbusMask mask;
public EbusStandardPopup(Ebus ebus,EbusMask mask)
  {
  this.ebus = ebus;
  this.mask = mask;
  }
/**
 * mode 1 treats the event as a release; any other value treats it as a press.
 */
public void doStandardPopup(MouseEvent evt,int mode)
  {
  // With the standard popup on, the four text-like component types skip the Ebus mouse handlers;
  // every other case goes through them first.
  if(ebus.eb_standard_popup==1 && (
    evt.getComponent() instanceof JTextField ||
    evt.getComponent() instanceof EbusHtmlBrowser ||
    evt.getComponent() instanceof EbusRTFBrowser ||
    evt.getComponent() instanceof javax.swing.JTextArea
    ) )
  {
  }
  else
  {
  int rc = 0;
  if(mode==1)
    {
    // On a release only right-button events are forwarded, so a left release leaves rc at 0.
    if( (evt.getModifiers() & InputEvent.BUTTON3_MASK) > 0 )
      rc = ebus.doMouseReleased(evt);
    }
  else
    rc = ebus.doMousePressed(evt);
  // A nonzero result means Ebus consumed the event, so no menu is shown.
  if(rc!=0)
    return;
  }
  // With the popup switched off, the handler call above is all the processing an event gets.
  if(ebus.eb_standard_popup==0)
    return;
  // Only text fields, text areas and the two browser types get a menu.
  if(
    evt.getComponent() instanceof JTextField ||
    evt.getComponent() instanceof EbusHtmlBrowser ||
    evt.getComponent() instanceof EbusRTFBrowser ||
    evt.getComponent() instanceof javax.swing.JTextArea
    )
  {
  }
  else
    return;
  boolean readOnly = false;
  // Breaking out of this labeled block when there is no valid current field skips the ownership
  // check but still shows the menu, with readOnly left false.
  cond:
    {
    if(mask.aktuelles_feld>0)
      if(mask.aktuelles_feld<=mask.felder.size())
        {
        EbusMask.EbusField feld = null;
        // aktuelles_feld counts from 1, so a value of 3 reads element 2 of felder.
        feld = (EbusMask.EbusField) mask.felder.elementAt(mask.aktuelles_feld-1);
        // The click must land on a component of the current field, or on the editor of its combo
        // box; a click on any other component shows no menu.
        if( evt.getComponent() == feld.tf   ||
            evt.getComponent() == feld.html_browser   ||
            evt.getComponent() == feld.rtf_browser   ||
            evt.getComponent() == feld.ta   )
          {
          }
        else
          {
          boolean ok = false;
          if(feld.comb != null)
            if(evt.getComponent() == feld.editor)
              ok = true;
          if(!ok)
            return;
          }
        // Only a read-only text area sets readOnly, which then disables cut, delete and paste.
        if(evt.getComponent() == feld.ta)
          {
          if(feld.ta.read_only == true)
            readOnly = true;
          }
        }
      else
        break cond;
    else
      break cond;
    }



  JPopupMenu jpm = new JPopupMenu();
  // Cut, delete and paste are added only for text fields and text areas; the browsers get just
  // copy and select all.
  if( evt.getComponent() instanceof EbusHtmlBrowser ||
      evt.getComponent() instanceof EbusRTFBrowser )
    {
    }
  else
    {
    EbusPopupMenuItem jmi = new EbusPopupMenuItem(ebus.getString("Ausschneiden"),evt.getComponent());
    jmi.addActionListener(this);
    if(evt.getComponent() instanceof JTextField)
      {
      JTextField tf = (JTextField)evt.getComponent();
      // An empty selection, where start equals end, disables the item.
      if( tf.getSelectionStart() >= tf.getSelectionEnd() )
        jmi.setEnabled(false);
      }
    if(evt.getComponent() instanceof JTextArea)
      {
      JTextArea ta = (JTextArea)evt.getComponent();
      if( ta.getSelectionStart() >= ta.getSelectionEnd() )
        jmi.setEnabled(false);
      }
    if(readOnly)
        jmi.setEnabled(false);
    jpm.add(jmi);
    }
  // Copy is offered for all four types and stays enabled for read-only fields, as long as
  // something is selected.
  EbusPopupMenuItem jmi = new EbusPopupMenuItem(ebus.getString("Kopieren"),evt.getComponent());
  jmi.addActionListener(this);
  if(evt.getComponent() instanceof JTextField)
    {
    JTextField tf = (JTextField)evt.getComponent();
    if( tf.getSelectionStart() >= tf.getSelectionEnd() )
      jmi.setEnabled(false);
    }
  if(evt.getComponent() instanceof JTextArea)
    {
    JTextArea ta = (JTextArea)evt.getComponent();
    if( ta.getSelectionStart() >= ta.getSelectionEnd() )
      jmi.setEnabled(false);
    }
  if(evt.getComponent() instanceof EbusHtmlBrowser)
    {
    EbusHtmlBrowser ta = (EbusHtmlBrowser)evt.getComponent();
    if( ta.getSelectionStart() >= ta.getSelectionEnd() )
      jmi.setEnabled(false);
    }
  if(evt.getComponent() instanceof EbusRTFBrowser)
    {
    EbusRTFBrowser ta = (EbusRTFBrowser)evt.getComponent();
    if( ta.getSelectionStart() >= ta.getSelectionEnd() )
      jmi.setEnabled(false);
    }
  jpm.add(jmi);
  if( evt.getComponent() instanceof EbusHtmlBrowser ||
      evt.getComponent() instanceof EbusRTFBrowser )
    {
    }
  else
    {
    jmi = new EbusPopupMenuItem(ebus.getString("Löschen"),evt.getComponent());
    jmi.addActionListener(this);
    if(evt.getComponent() instanceof JTextField)
      {
      JTextField tf = (JTextField)evt.getComponent();
      if( tf.getSelectionStart() >= tf.getSelectionEnd() )
        jmi.setEnabled(false);
      }
    if(evt.getComponent() instanceof JTextArea)
      {
      JTextArea ta = (JTextArea)evt.getComponent();
      if( ta.getSelectionStart() >= ta.getSelectionEnd() )
        jmi.setEnabled(false);
      }
    if(readOnly)
        jmi.setEnabled(false);
    jpm.add(jmi);
    // Paste ignores the selection; only readOnly disables it.
    jmi = new EbusPopupMenuItem(ebus.getString("Einfügen"),evt.getComponent());
    jmi.addActionListener(this);
    jpm.add(jmi);
    if(readOnly)
      jmi.setEnabled(false);
    }
  jpm.addSeparator();
  // Select all is always enabled.
  jmi = new EbusPopupMenuItem(ebus.getString("Alles markieren"),evt.getComponent());
  jmi.addActionListener(this);
  jpm.add(jmi);
  // The click coordinates are relative to the clicked component, so the menu opens at the pointer.
  jpm.show(evt.getComponent(),evt.getX(),evt.getY());
  }

/**
 * The action is chosen by comparing the item's text with the same ebus.getString labels used when
 * building the menu, so both sides must use identical keys.
 */
public void actionPerformed(ActionEvent evt)
  {
  EbusPopupMenuItem source = (EbusPopupMenuItem)evt.getSource();
  JTextField tf = null;
  JTextArea ta = null;
  Component comp = source.comp;
  if(comp instanceof JTextField)
    tf = (JTextField)comp;
  if(comp instanceof JTextArea)
    ta = (JTextArea)comp;
  // Components of any other type are ignored.
  if(tf == null && ta == null) 
		if(!(comp instanceof EbusHtmlBrowser))
			if(!(comp instanceof EbusRTFBrowser))
    		return;
  if(source.getText().equals(ebus.getString("Ausschneiden")))
    {
    // Cut, delete and paste rely on tf or ta being set, which holds because the menu offers them
    // only for text fields and text areas.
    if(tf != null)
      tf.cut();
    else
      ta.cut();
    }
  if(source.getText().equals(ebus.getString("Kopieren")))
    {
		// Browsers copy through their own copy method, while text components use tf or ta.
		if(comp instanceof EbusHtmlBrowser)
			{
			EbusHtmlBrowser ehb = (EbusHtmlBrowser)comp;
			ehb.copy();
			}
		if(comp instanceof EbusRTFBrowser)
			{
			EbusRTFBrowser erb = (EbusRTFBrowser)comp;
			erb.copy();
			}
    if(tf != null)
      tf.copy();
    if(ta != null)
      ta.copy();
    }
  if(source.getText().equals(ebus.getString("Löschen")))
    {
    if(tf != null)
      tf.replaceSelection("");
    else
      ta.replaceSelection("");
    }
  if(source.getText().equals(ebus.getString("Einfügen")))
    {
    if(tf != null)
      tf.paste();
    else
      ta.paste();
    }
  if(source.getText().equals(ebus.getString("Alles markieren")))
    {
		if(comp instanceof EbusHtmlBrowser)
			{
			EbusHtmlBrowser ehb = (EbusHtmlBrowser)comp;
			ehb.requestFocus();
			ehb.selectAll();
			}
		if(comp instanceof EbusRTFBrowser)
			{
			EbusRTFBrowser erb = (EbusRTFBrowser)comp;
			erb.requestFocus();
			erb.selectAll();
			}
    if(tf != null)
      tf.selectAll();
    if(ta != null)
      ta.selectAll();
    }
  }

}
