/*
 * A text field that takes its colours from one mask field. Missing colours fall back to the
 * Ebus-wide colours, then to the field's initial colours. The constructor removes the border for
 * feldstyle 0, sets Ctrl+Tab focus keys and applies the colours. setEnabled reapplies them, so a
 * change of state also swaps between the enabled and disabled colour sets.
 */
import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.Document;



public class EbusTextField extends JTextField
{
/**
 * These are captured once, before setStandardColor overrides anything, and serve as the last
 * fallback.
 */
public Color default_foreground = getForeground();
public Color default_background = getBackground();
public Color disabled_textcolor = getDisabledTextColor();
private EbusMask.EbusField field;
private Ebus ebus;


public EbusTextField(EbusMask.EbusField f, Ebus ebus, Document doc, String text, int columns)
	{
	super(doc, text, columns);
	configureFocusKeys();
	field = f;
	this.ebus = ebus;

	if (field.feldstyle == 0)
		{
		Border nb = BorderFactory.createEmptyBorder();
		setBorder(nb);
		}

	setStandardColor();
	}

private void configureFocusKeys()
	{
	setFocusCycleRoot(true);
	
	Set erlaubt = new HashSet();
	
	erlaubt.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB,  InputEvent.CTRL_DOWN_MASK));
	setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, erlaubt);
	
	erlaubt = new HashSet();     
	erlaubt.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK |  InputEvent.CTRL_DOWN_MASK));
	setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, erlaubt);
	}
	


@Override
public void	setEnabled(boolean e)
	{
	super.setEnabled(e);
	setStandardColor();
	}



public void setStandardColor()
	{
	// Style 0 fields are borderless and transparent, so no colours are applied to them.
	if (field.feldstyle == 0)
		{
		setOpaque(false);
		}
	else
		{
		if (field.field_foreground != null) setForeground(field.field_foreground);
		if (field.field_background != null) setBackground(field.field_background);
		
		// Resetting first stops a disabled colour from an earlier disabled state from carrying
		// over.
		setDisabledTextColor(disabled_textcolor);
		
		// Colours set explicitly on the field win in both states. Only missing ones fall back to
		// the Ebus values.
		if (isEnabled())
			{
			if (field.field_foreground == null)
				{
				if (ebus.eb_field_textcolor != null)
					setForeground(ebus.eb_field_textcolor);
				else
					setForeground(default_foreground);
				}

			if (field.field_background == null)
				{
				if (ebus.eb_field_backcolor != null)
					setBackground(ebus.eb_field_backcolor);
				else
					setBackground(default_background);
				}
			}
		else
			{
			if (field.field_foreground == null)
				{
				if (ebus.eb_disabled_textcolor != null)
					setDisabledTextColor(ebus.eb_disabled_textcolor);
				else
					setForeground(default_foreground);
				}
			if (field.field_background == null)
				{
				if (ebus.eb_disabled_backgroundcolor != null)
					setBackground(ebus.eb_disabled_backgroundcolor);
				else
					setBackground(default_background);
				}
			repaint();
			}
		}
	} 

}
