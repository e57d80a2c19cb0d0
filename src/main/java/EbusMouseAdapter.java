/*
 * Turns mouse events on one field of an EbusMask into focus moves and popups, using state shared
 * in the Ebus object. mousePressed stores the field's value, marks this mask and field as current
 * and sets mouse_status. The matching mouseReleased clears that state, then sends left clicks to
 * handleFieldClick and right clicks to ebus.doMouseReleased. The pressed flag makes a release
 * count only after a press on this adapter. A click in a window other than the active one gives
 * focus back to that window, unless the mask has tab control or an async call is set for the
 * field.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class EbusMouseAdapter extends MouseAdapter {
	private Ebus ebus;
	private EbusMask mask;
	private EbusMask.EbusField field;
	/**
	 * Set on each left click to the mask of the clicked radio button, checkbox or button, and set
	 * back to null once that mask's focus has been parked.
	 */
	private EbusMask pendingMask=null;
	private int savedFieldNr=0;
	private EbusWindow window=null;
	/**
	 * Pairs each release with an earlier press on the same field, so a release that started
	 * elsewhere is ignored.
	 */
	private boolean pressed=false;
	

	public EbusMouseAdapter (Ebus ebus, EbusMask mask, EbusMask.EbusField field, EbusWindow w) {
		this.ebus=ebus;
		this.mask=mask;
		this.field=field;
		window=w;
	}

	public void mouseClicked (MouseEvent ev) {

		//****** wenn Feld disabled ist *********
		if (!field.feldcomp2.isEnabled()) return;

		// Stored for macro recording even when the click has no further effect.
		ebus.e_mouse_in_field=mask.getFieldNumber (field); // macro
		ebus.mnr=mask.masknr1; // macro

		if ((ev.getModifiers() & MouseEvent.BUTTON3_MASK) <= 0) return;

	}


	public void mouseReleased (MouseEvent ev)
	{
		//------------------------------------------------------- fuer macro -
		if (!pressed) return;
		// Reset at once, so a second release without a new press does nothing.
		pressed=false;


		//------------------------------------------------------- Falls Mouse
		//------------------------------------------------- keine Auswirkung.-
		if (!field.feldcomp2.isEnabled()) return;

		//Mauereignis ****************** F E R T I G **********************

		ebus.mouse_status=0;




		// Clears the current mask and field that mousePressed set.
		ebus.akt_ebusmask=null;
		ebus.akt_ebusfield=null;

		ebus.mnr=mask.masknr1;

		
		//***The fields were not clicked if the mouse is not released inside the component ***
		if ( ev.getX() >= 0 && ev.getY() >= 0 )
		{
			// Coordinates are relative to the component: X beyond its width or Y beyond its height
			// means the button was let go outside it, so no click happens and the window focus is
			// restored.
			if ( ev.getComponent()!=null && (ev.getY() > ev.getComponent().getSize().height ||
					     ev.getX() > ev.getComponent().getSize().width))
			{
				ebus.setWindowFocus(1);
				return;
			}
			
			ebus.e_mouse_in_field=mask.getFieldNumber (field);
			
			boolean async_aufruf=mask.async_aufruf (field);

			
			
			//******** mausereignis ausserhalb offenem fenster ??? ***********
			// pruefe ob das Fenster des Feldes das aktive Fenster ist.
			
			if (ebus.getAktWindow() != window)
			{	// ****** mauscontrol ausserhalb offenem fenster *************
				// Tab control on the mask or an async call for the field lets the click go on in a
				// window that is not active.
				boolean keepFocus = false;
				//*********** keepfocus ****
				if (mask != null)
					if (mask.tabcontrol_aktiv || mask.tabcontrolNr > 0 || async_aufruf)
						keepFocus = true;
				
				if (!keepFocus)
				{
					// For type 'M' the combo's aufklappen flag is cleared now; the popup is hidden
					// later on the event thread, after the current event, and then focus returns
					// to the active window.
					if (field.typ == 'M')
						field.comb.aufklappen=false;
					
					SwingUtilities.invokeLater(new Runnable () { public void run () {
						if (field.typ == 'M')
							field.comb.hidePopup();
						
						ebus.setWindowFocus(1);
					}});
					return;
				}
			}

			//******** LEFTCLICK von maus *******************
			if ((ev.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
				// popup_status 1 marks a left click; a popup trigger on a text field calls
				// handleFieldClick with 2 from mousePressed.
				handleFieldClick (ev,1);
				return;
			}



			//**********RIGHTCLICK von maus ************************************

			if ((ev.getModifiers() & MouseEvent.BUTTON3_MASK) <= 0) return;

			ebus.doMouseReleased (ev);

		}
		else
		{	// mouse was released outside the component -> the active window is reactivated
			ebus.setWindowFocus(1);
		}
	}




	public void mousePressed (MouseEvent ev)
	{
		// Set before the enabled check, so the next release is always paired with this press.
		pressed=true;

		//***** Falls disabled, brauche auf mouse nicht zu reagieren ***
		if (!field.feldcomp2.isEnabled()) return;

		//********** Mausklick im aktiven Feld ruft auch wert2variable auf *********
		field.feldvar_zuweisen();


		ebus.mnr=mask.masknr1;

		//******* aktiviere Mask ******************************************************************
		// ohne diese Zeile funktioniert focuswechsel bei mehreren Masken
		mask.ebusWindow.focus_panel = mask.panel;


		ebus.e_mouse_in_field=mask.getFieldNumber (field); // macro


		//***** mausereignis ausserhalb offenem fenster ??? ************
		if (ebus.getAktWindow() != window)
		{
			boolean keepFocus=false;
			if (mask != null) {
				if (mask.tabcontrol_aktiv || mask.tabcontrolNr > 0 ||
                    mask.async_aufruf (field)){
					keepFocus=true;
					// When the click is kept, the field takes the keyboard focus directly.
					field.feldcomp2.requestFocus();
				}
            }

			if (!keepFocus)
			{	if (field.typ == 'M')
					field.comb.aufklappen = false;
				SwingUtilities.invokeLater(new Runnable () { public void run () {
					if (field.typ == 'M')
						field.comb.hidePopup();

					ebus.setWindowFocus(1);
				}});

				return;
			}
		}


		// Set only after the window check passes; mouseReleased clears them again.
		ebus.akt_ebusmask=mask;
		ebus.akt_ebusfield=field;

		if ((ev.getModifiers() & MouseEvent.BUTTON1_MASK) > 0)
		{
			ebus.mouse_status=1;
		}

		if ((ev.getModifiers() & MouseEvent.BUTTON3_MASK) > 0)
		{
			// If both buttons are down, the later assignment wins and mouse_status ends as 2.
			ebus.mouse_status=2;
		}

		// A popup trigger on a text component is handled here on press and skips
		// ebus.doMousePressed.
		if (ev.isPopupTrigger () && (ev.getComponent() instanceof JTextField || ev.getComponent() instanceof JTextArea))
		{
			handleFieldClick (ev,2);
			return;
		}

		ebus.doMousePressed (ev);

	}



	//-----------------------------------------------------------------------------------


	private void handleFieldClick (MouseEvent ev, int popup_status) {

		boolean async_aufruf= mask.async_aufruf(field);


		// Nothing is done unless the mask reports leerlauf() as true.
		if (!mask.leerlauf()) return;

		pendingMask=findMaskForEvent(ev);

		if (pendingMask!=null) {
			savedFieldNr=pendingMask.aktuelles_feld;
		}


		// For a non-async call the button's mask refocuses the field it had before, later on.
		if (pendingMask!=null && !async_aufruf){
			//das feld parken:
			pendingMask.aktuelles_feld=savedFieldNr;
			pendingMask.feldFocus_later (savedFieldNr,1);
			pendingMask=null;
		}


		//zur welchem Feld war die Mouse bewegt =>
		int feldcount=0;

		char original_feldtyp=' ';



		// feldcount becomes the 1-based position of the clicked field in felder, or stays 0 if it
		// is not found; e.g. index 2 gives feldcount 3.
		for (int i=0;i < mask.felder.size();i++){
			EbusMask.EbusField curField=(EbusMask.EbusField)mask.felder.elementAt(i);

			if (curField !=  field) continue;

			// A type 'T' field never takes focus; the current field is refocused instead.
			if (curField.typ == 'T'){
				mask.feldFocus (mask.aktuelles_feld,1);
				return;
			}
			original_feldtyp=curField.typ;
			feldcount=i+1;
			break;
		}



		//Waehrend eines Makros soll der Maus-click
		//das Feld nicht aktivieren
		//***************************************************
		boolean macro_laeuft=false;
		// The macro flag is read under macro_sync, because another thread may change it.
		synchronized (mask.macro_sync) {
			macro_laeuft=mask.macro_laeuft;
		}
		if (macro_laeuft)
		{
			// During a macro an async call still focuses the clicked field; otherwise the current
			// field is refocused unless input is ending.
			if (async_aufruf)
			{
				mask.feldFocusParam (feldcount,1);

				return;
			}

			if (mask.eingabeEnde) return;

			mask.feldFocus_later (mask.aktuelles_feld,0);
			return;
		}



		//Klick ins aktive Eingabefeld: nur Standard-Popup
		if (feldcount==mask.aktuelles_feld && (field.typ=='A' || field.typ=='a' || field.typ=='N' ||
                field.typ=='F' || field.typ=='H' || field.typ=='E'))
		{
			// Only a popup may appear here; the focus does not change.
			if (ev.isPopupTrigger()){
				new EbusStandardPopup (ebus,mask).doStandardPopup(ev,popup_status);
			}
			return;
		}





		// Stays null unless the event is a popup trigger; it is passed on to feld_ansprung.
		MouseEvent dest_mouse_event = null;

		if (ev.isPopupTrigger())
			dest_mouse_event = ev;


		// Sprung vorwaerts mit Feldpruefung
		if (feldcount > mask.aktuelles_feld && ebus.checkfields_fl!= 0 &&
				field.typ != 'P' && ((field.typ != 'B' && field.typ != 'C' &&
				field.typ != 'R' && field.typ != 'O') || ebus.button_fl!= 0))
		{
			// A forward jump with field checks: mode 1 records the target and starts checking from
			// the current field, and any other mode refuses the jump. E.g. current 2, clicked 5:
			// eingabeEnde_feldnr becomes 5 and feld_ansprung starts at 2 heading to 3.
			if (ebus.checkfields_fl == 1)
			{
				// aktuelles_feld is 1-based, hence the -1 for the vector index.
				EbusMask.EbusField mfeld = (EbusMask.EbusField)mask.felder.elementAt (mask.aktuelles_feld-1);
				// False when the current field is a button-like type (C, R, O, B, P).
				boolean new_button_fl = !((mfeld.typ == 'C') || (mfeld.typ == 'R') ||
                        (mfeld.typ == 'O') || (mfeld.typ == 'B') || (mfeld.typ == 'P'));


				mask.eingabeEnde = true;
				mask.eingabeEnde_feldnr = feldcount;
				mask.eingabeEnde_mouseEvent = dest_mouse_event;

				mask.feld_ansprung (mask.aktuelles_feld,false,new_button_fl,mask.aktuelles_feld+1,0,1,null,dest_mouse_event,-1,-1,0);
				return;
			}
			else
			{
				if (ev.isPopupTrigger())
					new EbusStandardPopup (ebus, mask).doStandardPopup(ev,popup_status);

				return;
			}
		}


		//---------------------------------------------
		//Make Focus here
		//---------------------------------------------

		boolean einzelfeld = false;
		boolean ohnemove = false;
		int feldcountByClick = feldcount;
		int mask_incr=0;


		// Any click off the current field jumps to that single field.
		if (feldcount != mask.aktuelles_feld) {
			einzelfeld = true;
			mask_incr = 1;
		}

		// For button-like fields with button_fl 0 the target stays the current field, while
		// feldcountByClick still names the clicked one.
		if (original_feldtyp == 'C' || original_feldtyp == 'R' || original_feldtyp == 'O'
                || original_feldtyp == 'B' || original_feldtyp == 'P')
		{
			ohnemove = true;
			mask_incr = 1;
			if (ebus.button_fl == 0)
				feldcount = mask.aktuelles_feld;
		}

		int suchrichtung=1;


		// E.g. current 4, clicked 2: the search runs backwards.
		if (feldcountByClick < mask.aktuelles_feld)
			suchrichtung=-1;

		mask.feld_ansprung(feldcountByClick,einzelfeld,ohnemove,feldcount,mask_incr,suchrichtung,null,dest_mouse_event,-1,-1,0);

	}

	// Maske des angeklickten Buttons, nur bei Linksklick und button_fl == 0
	private EbusMask findMaskForEvent (MouseEvent mev) {

		int effmod=mev.getModifiers();
		// Only a left click can yield a mask.
		if ( (effmod & MouseEvent.BUTTON1_MASK) <= 0 ) return null;


		if ( ebus.button_fl!= 0 ||
				(!(mev.getComponent() instanceof EbusRadioButton)
				 && !(mev.getComponent() instanceof EbusCheckBox)
				 && !(mev.getComponent() instanceof EbusButton))) return null;



		EbusMask m= null;

		// Each matching check overwrites m, so the last matching type decides.
		if (mev.getComponent() instanceof EbusRadioButton)
			m= ((EbusRadioButton)mev.getComponent()).ebusmask;
		if (mev.getComponent() instanceof EbusCheckBox)
			m= ((EbusCheckBox)mev.getComponent()).ebusmask;
		if (mev.getComponent() instanceof EbusButton)
			m= ((EbusButton)mev.getComponent()).ebusmask;

		return m;
	}
}
