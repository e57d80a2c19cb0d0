/*
 * A Swing button that keeps an icon number, icon file name, tooltip text and a toggle state, and
 * writes mouse activity into a shared Ebus object. The constructor builds the border, may pass the
 * icon through EbusImage, sets the icon and its rollover icon, installs Ctrl+Tab focus keys and
 * adds a mouse listener. On hover the listener shows a frame and, when ebus.gr_iconhelp_fl is 1,
 * schedules its own tooltip popup below the button after ebus.eb_tooltip_delay. Leaving the button
 * cancels the timer and hides the popup. The timer thread and the Swing event thread share the
 * tooltip fields, which are guarded by tipLock. With iconmode 2, action() switches the button
 * between a pressed and a released look.
 */
import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 *
 * erweitert den JButton um eine Kennung, mit welchem Icon der Button
 * dargestellt wird
 *
 */
public class EbusIcon extends JButton
{

    public  int icon_nr       = 0;        // ID des Icons
    public  Ebus ebus         = null;
    /**
     * Used by the anonymous TimerTask as the owner component when it asks PopupFactory for the
     * tooltip popup.
     */
    private EbusIcon self     = this;
    public  ImageIcon  icon   = null;     // Icon des Buttons
    public  String     icondatei    = "";     // Iconname des Buttons
    public  String     tooltiptext  = "";     // ToolTipText des Buttons
    public int standardIcon       = 0;    // Button wird als Standardbutton angezeigt
    public int standardDisabled   = 0;    // Button wird als Standardbutton disabled angezeigt
    public int disabled           = 0;    // Button wird passiv angezeigt
    public int iconmode           = 1;    // Iconmode:      1: normal
    //                                                    2: umschaltbar, gedrueckt
    public boolean pressed       = false; // Button ist in pressed Mode und gedrueckt
    public int typ                = 0;    // Zweck des Icons
    public int macroNr        = 0;       // Nr des Makros
    public String helptext    = "";      // Helptext

    /**
     * Created lazily on the first tooltip and then reused for later ones.
     */
    private JToolTip toolTip	 	= null;
    /**
     * Non-null only while tipShowing is true, so mouseExited can hide it.
     */
    private Popup tipPopup 		= null;
    private boolean tipShowing 	= false;
    /**
     * Non-null from scheduling until mouseExited, and the task treats null as the tooltip having
     * been cancelled.
     */
    private Timer tipTimer 		= null;
    /**
     * Guards toolTip, tipPopup, tipShowing and tipTimer, because the task runs on the Timer's own
     * thread.
     */
    private Object tipLock 		= new Object();

    /******************************************************************
     * Konstruktor: Initialisiert das Icon
     *
     * icon: anzuzeigendes Icon
     *
     ******************************************************************/
    public EbusIcon(int icon_nr, ImageIcon icon, Ebus ebus,
    		String icondatei, String tooltiptext)
    {
        super();
        this.icon_nr = icon_nr;
        this.icon = icon;
        // Must be set before the border call below, which reads ebus.eb_icon_type, so ebus must
        // not be null.
        this.ebus = ebus;
        this.icondatei = icondatei;
        this.tooltiptext = tooltiptext;

        /* Rahmen setzen */
        this.borderSetzen(0);
        if (icon!=null) {
    	    // Icon type 2 hands the icon to EbusImage.blackAndWhiteImage, and its return value is
    	    // not used.
    	    if (ebus.eb_icon_type == 2)
        	    EbusImage.blackAndWhiteImage(icon);
        }
        // Goes through the two-argument setIcon, so the fields and the rollover icon are set too;
        // icondatei must not be null there.
        setIcon(icon, icondatei);

        initFocusTraversalKeys();

        this.addMouseListener(new java.awt.event.MouseAdapter()
							{
            					// 0 after an entry and 1 after an exit; a release that follows an
            					// exit replays mouseEntered.
            					int hovered = 0;

    							// Left button gives mouse_status 1 and right button gives 2; if
    							// both bits are set, 2 wins because it is checked second.
    							public void mousePressed(MouseEvent event) {
                                    /* read Key modifiers */
                                    if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) > 0)
                                        ebus.mouse_status = 1;
                                    if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) > 0)
                                        ebus.mouse_status = 2;
                                   	borderSetzen(1);
        							setBorderPainted(true);
                               }
    							public void mouseReleased(MouseEvent event) {
                                    if (hovered == 0)
                                        mouseEntered(event);
                                    ebus.mouse_status = 0;
                                }
        						public void mouseEntered(final MouseEvent event) {
                                    hovered = 0;
                                    borderSetzen(1);
        							setBorderPainted(true);
                                    ebus.mouse_in_icon = true;
                                    // Records the current window from ebus at the moment the
                                    // pointer enters.
                                    ebus.mouse_in_icon_window = ebus.getAktWindow();

                                    // Runs on the java.util.Timer thread, not on the Swing event
                                    // thread.
                                    TimerTask task = new TimerTask() {
										public void run() {
											if (ebus.prog_ending)
												return;

                                            // getLocationOnScreen needs a showing component, so
                                            // hidden buttons get no tooltip.
                                            if ( !event.getComponent().isShowing())
                                                return;

											synchronized(tipLock) {
												// A null tipTimer means mouseExited already
												// cancelled, and a task already running then returns
												// here; tipShowing prevents a second popup.
												if (EbusIcon.this.tooltiptext.equals("") || tipShowing || tipTimer == null) {
													return;
												}
												if (toolTip == null) {
													toolTip = createToolTip();
												}

												// Tooltip unterhalb des Icons anzeigen
												int x = event.getComponent().getLocationOnScreen().x;
												// Places the popup one pixel below the bottom edge;
												// a button at screen y 100 with height 30 gives y =
												// 131.
												int y = event.getComponent().getLocationOnScreen().y + event.getComponent().getHeight()+1;

												toolTip.setTipText(tooltiptext);

												tipPopup = PopupFactory.getSharedInstance().getPopup(self, toolTip, x, y);
												tipPopup.show();

												tipShowing = true;
											}
										}
                                    	};

                                    // A Timer cannot be reused after cancel, so each entry cancels
                                    // any pending one and creates a fresh Timer, which leaves one
                                    // pending task at most.
                                    if (ebus.gr_iconhelp_fl==1) {
                                      synchronized(tipLock) {
                                        if (tipTimer != null) tipTimer.cancel();
                                        tipTimer = new Timer();
                                        tipTimer.schedule(task, ebus.eb_tooltip_delay);
                                      }
                                    }
                                }

        						public void mouseExited(MouseEvent event) {
                                    hovered = 1;
                                    // Only icon types 1 and 2 hide the frame on exit; other types
                                    // keep the frame they always show.
                                    if(ebus.eb_icon_type == 1 || ebus.eb_icon_type == 2)
        							    setBorderPainted(false);

                                    // In toggle mode this restores the pressed or released look
                                    // after hovering.
                                    if (iconmode != 1) {
                                       if (pressed)
                                           showPressed();
                                       else
                                           showReleased();
                                    }

                                    ebus.mouse_in_icon = false;

              // Cancels first and then nulls tipTimer, so a task that is already running sees null
              // and shows nothing.
              synchronized(tipLock) {
                if (tipTimer != null) {
                  tipTimer.cancel();
                  tipTimer = null;
                }
                if (tipShowing) {
                  tipShowing = false;
                  tipPopup.hide();
                  tipPopup = null;
                }
              }
              }


        						});
    }

    /**
     * Makes the button a focus cycle root and replaces plain Tab with Ctrl+Tab forward and
     * Ctrl+Shift+Tab backward.
     */
    void initFocusTraversalKeys() {
			setFocusCycleRoot(true);
			// FocusTraversalKeys
			Set fraKeys = new HashSet();
			// Ctrl Tab
			fraKeys.add( AWTKeyStroke.getAWTKeyStroke( KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK ) );
			setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, fraKeys );

			fraKeys = new HashSet();
			// Ctrl Shift Tab
			fraKeys.add( AWTKeyStroke.getAWTKeyStroke( KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK + KeyEvent.SHIFT_DOWN_MASK) );
			setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, fraKeys );
    }

    /******************************************************************
     * <P>Setzt den Border des Buttons
     * (abhaengig von ebus.eb_icon_type)</P>
     *
     * <P>bei ebus.eb_icon_type == 1 oder 2
     *    wird im Modus 0 nur ein leerer Rand gesetzt</p>
     * <P>bei anderem ebus.eb_icon_type</P>
     *    wird immer ein sichtbarer Rahmen gesetzt
     *
     * @param modus 0: normal
     *              1: Icon mit sichtbarem Rahmen
     *
     ******************************************************************/
    public void borderSetzen(int modus) {
        // Default padding of 4 pixels per side, used as is in mode 0.
        int insetTop = 4;
        int insetLeft = 4;
        int insetBottom = 4;
        int insetRight = 4;

        // Rand berechnen
        if (modus == 1){
            // For other icon types mode 1 returns early, keeping the visible frame they already
            // have.
            if (ebus.eb_icon_type != 1 && ebus.eb_icon_type != 2) {
                return;
            }
            // Sizes the padding so that bevel plus padding fill the current border's insets and
            // the icon does not move; current insets of 4 and bevel insets of 2 give padding 2.
            Border b1 = getBorder();
            Insets insetsB1 = b1.getBorderInsets(null);
            Border b2 = BorderFactory.createRaisedBevelBorder();
            Insets insetsB2 = b2.getBorderInsets(null);
            insetTop = insetsB1.top-insetsB2.top;
            insetLeft = insetsB1.left-insetsB2.left;
            insetBottom = insetsB1.bottom-insetsB2.bottom;
            insetRight = insetsB1.right-insetsB2.right;
            }

        // Icon types 1 and 2 in mode 0 get invisible padding only, with painting switched off.
        if ((ebus.eb_icon_type == 1 || ebus.eb_icon_type == 2) && modus == 0) {
            EmptyBorder insets_border = null;

            insets_border = new EmptyBorder(insetTop, insetLeft, insetBottom, insetRight);
            setBorder(insets_border);
            setBorderPainted(false);
        }
        else {
            Border border1 = null;
            // Metal look and feel gets an etched frame and any other gets a raised bevel, each
            // wrapped around the padding.
            if (UIManager.getLookAndFeel().getClass().getName().equals("javax.swing.plaf.metal.MetalLookAndFeel")) {
            border1 = BorderFactory.createEtchedBorder();
       			}
            else {
            border1 = BorderFactory.createRaisedBevelBorder();
       		}
            EmptyBorder insets_border = new EmptyBorder(insetTop, insetLeft, insetBottom, insetRight);
            Border border = BorderFactory.createCompoundBorder(border1, insets_border);

            setBorder(border);
            setBorderPainted(true);
            }
    }

    /******************************************************************
     * <P>Setzt Icon</P>
     *
     * @param icn: neues Standard-Icon
     * @param icnDatei: Name der Icondatei
     *
     ******************************************************************/
    public void setIcon(ImageIcon icn, String icnDatei) {
        // Sets the displayed icon, while the fields keep the icon and its file name for later use.
        super.setIcon(icn);
        icon = icn;
        icondatei = icnDatei;
        loadRolloverIcon(icnDatei);
        }

    /******************************************************************
     * <P>Laedt RolloverIcon</P>
     *
     * @param icnDatei: Name der Icondatei
     *
     ******************************************************************/
	private void loadRolloverIcon(String icnDatei) {
    	ImageIcon icn = null;
	    // "leer.gif" clears the rollover icon instead of loading one.
	    if (icnDatei.equals("leer.gif")) {
	        setRolloverIcon(null);
	    }
	    else {
    		// If no image is returned, the previous rollover icon stays; icon types other than 2
    		// pass it through EbusImage.hiliteImage first.
    		icn = EbusImage.getImageIcon(ebus, icnDatei, false, true, false);
        	if (icn != null) {
    	    	if (ebus.eb_icon_type != 2)
	        		icn = EbusImage.hiliteImage(icn);
	        	setRolloverIcon(icn);
    		}
	    }
    }

    /******************************************************************
     * <P>Setzt Icondatei und Tooltipp</P>
     *
     * @param icn: Name der Icondatei
     * @param text: Text des ToolTipps
     *
     ******************************************************************/
    public void setParam(String icn, String text) {

        // Only the fields change, so the displayed icon is not reloaded; the next hover's tooltip
        // task reads the new tooltiptext.
        icondatei = icn;
        tooltiptext = text;
        // Clears Swing's own tooltip so that only the custom popup appears.
        super.setToolTipText(null);

    }


    /**
     * Mode 1 forces the released look and mode 2 starts pressed; any other value only stores
     * iconmode.
     */
    public void setIconmode(int mode){
        iconmode = mode;
        if (iconmode == 1)  {
            pressed = false;
            showReleased();
        }
        if (iconmode == 2) {
            pressed = true;
            showPressed();
        }
    }


    /**
     * Normal buttons ignore this; toggle buttons flip pressed and repaint to match.
     */
    public void action(){
        if (iconmode == 1) {
            return;
        }

        pressed = !pressed;
        if (pressed) {
            showPressed();
        }
        else {
            showReleased();
        }
    }

    /**
     * Metal uses a black line and a gray background, and other looks use a lowered bevel with the
     * default background.
     */
    public void showPressed(){
        javax.swing.border.Border border1 = null;
        if (UIManager.getLookAndFeel().getClass().getName().equals("javax.swing.plaf.metal.MetalLookAndFeel")) {
            border1 = BorderFactory.createLineBorder(Color.black);
            this.setBackground(new Color(128,128,128));
        }
        else {
            border1 = BorderFactory.createLoweredBevelBorder();
            this.setBackground(null);
        }

        // Padding keeps the total insets equal to the current border's; current insets of 4 and a
        // one-pixel line give padding 3.
        Border b1 = getBorder();
        Insets insetsB1 = b1.getBorderInsets(null);
        Insets insetsB2 = border1.getBorderInsets(null);
        Border border = BorderFactory.createCompoundBorder(border1,
            BorderFactory.createEmptyBorder(insetsB1.top-insetsB2.top,
                insetsB1.left-insetsB2.left,
                insetsB1.bottom-insetsB2.bottom,
                insetsB1.right-insetsB2.right));

        setBorder(border);
        setBorderPainted(true);

    }


    /**
     * Resets the background only, so the border set by showPressed is left as it is.
     */
    public void showReleased(){
        this.setBackground(null);
    }
/**
 * <P>Erzeugt den Tooltip, bei gesetztem Helpfont mit diesem Font.</P>
 *
 * @return tooltip
 */
  @Override
  public JToolTip createToolTip() {

    // Uses ebus.help_font for the tooltip when it is set, otherwise the default font.
    JToolTip tip = super.createToolTip();
    if (ebus.help_font != null) {
       tip.setFont(ebus.help_font);
    }
    return tip;
  }


}
