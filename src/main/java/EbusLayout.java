/*
 * Positions the children of a container at fixed pixel coordinates taken from constraint objects
 * registered per component. addLayoutComponent with a constraint stores it in a table keyed by the
 * component. layoutContainer later looks that constraint up and picks the placement by its runtime
 * type, and removeLayoutComponent drops the entry. The preferred size comes from the row and
 * column counts scaled by the pixel metrics of the shared Ebus object, not from the children's
 * sizes. Unless the indent mode is nonzero, ebus.einrueck_x is added to every left edge.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

import javax.swing.UIManager;

/**
 *
 * Das Layout für Selectas und Masken
 *
 */

public class EbusLayout implements LayoutManager2 {

    /**
     * Grid extent in rows and columns; used only to derive the preferred and maximum size, never
     * to place children.
     */
    private double rows, columns;
    /**
     * Maps each component to its constraint object; only components with an entry here are given
     * bounds by layoutContainer.
     */
    private Hashtable constraints;
    private Ebus ebus;
    /**
     * 0 adds ebus.einrueck_x to each left edge in layoutContainer; any other value leaves
     * positions unindented.
     */
    private int indentMode;


    /**
     * Konstruktor
     * @param z Zeilen
     * @param s Spalten
     * @param ebus Das Basisobjekt
     * @param indentMode 0 = mit Einrückung, sonst ohne Einrückung
     */

    public EbusLayout ( double z, double s, Ebus ebus, int indentMode ) {
        rows = z;
        columns = s;
        this.ebus = ebus;
        this.indentMode = indentMode;
        constraints = new Hashtable ();
    }

    /**
     * Name-based adds store nothing, so a component added this way gets no constraint and
     * layoutContainer leaves its bounds unchanged.
     */
    public void addLayoutComponent ( String name, Component component ) {
    }

    public void removeLayoutComponent ( Component component ) {
        constraints.remove ( component );
    }

    public Dimension preferredLayoutSize ( Container container ) {
        return computeSize ( container, true );
    }

    public Dimension minimumLayoutSize ( Container container ) {
        // Fixed small minimum, independent of rows, columns and children.
        return new Dimension ( 10, 10 );
    }

    public Dimension maximumLayoutSize ( Container target ) {
        return computeSize ( target, true );
    }

    /**
     * Height is rows times (pixel_zeile + zeilen_abstand) plus 1, and width is columns times
     * pixel_spalte plus 2, each plus the insets. For example, 2 rows at 16 + 4 pixels give 41, and
     * 10 columns of 8 pixels give 82. The width drops to 0 when every child is an F, H or W field
     * of width 0, which also holds for an empty container.
     */
    protected Dimension computeSize ( Container target, boolean minimum ) {
        Dimension dim = new Dimension ( 0, 0 );
        Insets insets = target.getInsets ();

        dim.height = (int) ( rows *( ebus.pixel_zeile + ebus.zeilen_abstand ) ) + 1 + insets.top +
                insets.bottom;
        dim.width = (int)( columns * ebus.pixel_spalte ) + 2 + insets.left + insets.right;

        boolean alle_felder = true;
        int nn = target.getComponentCount ();
        for ( int n = 0; n < nn ; n++ ) {
            Component c = target.getComponent ( n );
            // A child that is not an F, H or W field, or such a field with a nonzero width, keeps
            // the computed width.
            if ( constraints.get ( c ) instanceof EbusMask.EbusField ) {
                EbusMask.EbusField f = (EbusMask.EbusField) constraints.get ( c );
                if ( f.typ == 'F' || f.typ == 'H' || f.typ == 'W' ) {
                    if ( f.breite != 0 )
                        alle_felder = false;
                } else
                    alle_felder = false;
            } else
                alle_felder = false;
        }

        if ( alle_felder )
            dim.width = 0;

        return dim;
    }

    public void layoutContainer ( Container target ) {
        // Holds the AWT tree lock so the child list cannot change while bounds are being set.
        synchronized ( target.getTreeLock () ) {
            Insets insets = target.getInsets ();
            int nmembers = target.getComponentCount ();
            if ( nmembers == 0 )
                return;

            for ( int i = 0; i < nmembers; i++ ) {
                Component c = target.getComponent ( i );
                // The constraint's type decides the placement; children without a registered
                // constraint fall through every branch and are not moved.
                if ( constraints.get ( c ) instanceof EbusBox ) {
                    EbusBox cst = (EbusBox) constraints.get ( c );
                    int top = insets.top + cst.y;
                    int left = insets.left + cst.x;
                    int height = cst.hoehe;
                    int width = cst.breite;
                    if ( indentMode == 0 )
                        left += ebus.einrueck_x;
                    c.setBounds ( left, top, width, height );
                } else if ( constraints.get ( c ) instanceof EbusProgressBar ) {
                    EbusProgressBar cst = (EbusProgressBar) constraints.get ( c );
                    int top = insets.top + cst.y;
                    int left = insets.left + cst.x;
                    int height = cst.hoehe;
                    int width = cst.breite;
                    if ( indentMode == 0 )
                        left += ebus.einrueck_x;
                    c.setBounds ( left, top, width, height );
                } else if ( constraints.get ( c ) instanceof EbusPanel ) {
                    EbusPanel cst = (EbusPanel) constraints.get ( c );
                    int top = insets.top + cst.y;
                    int left = insets.left + cst.x;
                    int height = cst.hoehe;
                    // Panels are widened by their diff value on top of the stored width.
                    int width = cst.breite + cst.diff;
                    if ( indentMode == 0 )
                        left += ebus.einrueck_x;
                    c.setBounds ( left, top, width, height );
                } else if ( constraints.get ( c ) instanceof EbusTabControl ) {
                    EbusTabControl cst = (EbusTabControl) constraints.get ( c );
                    // The tab control takes its preferred size and is anchored at the bottom, so
                    // its lower edge lands at pos_y + pixel_y. With pixel_y 40 and a preferred
                    // height of 25, the top sits 15 pixels below pos_y.
                    int top = insets.top + cst.pos_y
                            + cst.pixel_y - cst.getPreferredSize ().height;
                    int left = insets.left + cst.pos_x;
                    int height = cst.getPreferredSize ().height;
                    int width = cst.getPreferredSize ().width;
                    if ( indentMode == 0 )
                        left += ebus.einrueck_x;
                    c.setBounds ( left, top, width, height );
                } else {
                    EbusMask.EbusField cst = null;
                    if(constraints.get ( c ) instanceof EbusMask.EbusField)
                        cst = (EbusMask.EbusField) constraints.get ( c );
                    if(cst!=null) {
                    	int top = insets.top + cst.y;
                    	int left = insets.left + cst.x;
                    	int height = cst.hoehe;
                    	int width = cst.breite;
                    	// Check boxes and radio buttons take the preferred width of their button
                    	// instead of the stored width.
                    	if(cst.typ == 'C') width = cst.cb.getPreferredSize().width;
                    	if(cst.typ == 'R') width = cst.rb.getPreferredSize().width;
                    	if(indentMode == 0) left += ebus.einrueck_x; 
                    	// F, H and W fields with zero height or width stretch to the edge of their
                    	// parent mask panel, not of the target. With a panel 300 pixels high and
                    	// top 40, the height becomes 260.
                    	if((cst.typ == 'F'|| cst.typ == 'H' || cst.typ == 'W') && cst.hoehe==0)
                    			height = cst.parent_ebusmask.panel.getSize().height - top;
                    	if((cst.typ == 'F'|| cst.typ == 'H' || cst.typ == 'W') && cst.breite==0)
                    			width = cst.parent_ebusmask.panel.getSize().width - left;
                    	// Buttons of type B or P under the CDE/Motif look and feel are moved up
                    	// and left by the Motif offsets and grown by twice those offsets, so the
                    	// extra border surrounds the stored rectangle evenly.
                    	if((cst.typ == 'B' || cst.typ == 'P') && UIManager.getLookAndFeel().getName().equals(("CDE/Motif")) )
                    		c.setBounds(left-EbusStatic.motif_diff_x, top-EbusStatic.motif_diff_y, width + 2 * EbusStatic.motif_diff_x, height + 2 * EbusStatic.motif_diff_y);
                    	else
                    		c.setBounds ( left, top, width, height );
                    }
                }
            }
        }
    }

    /**
     * Only the five known constraint types are stored; any other object, including null, is
     * ignored and the component stays unplaced. Adding the same component again replaces its
     * earlier constraint.
     */
    public void addLayoutComponent ( Component component, Object constraints ) {
        if ( constraints instanceof EbusMask.EbusField ) {
            this.constraints.put ( component, constraints );
        }
        if ( constraints instanceof EbusBox ) {
            this.constraints.put ( component, constraints );
        }
        if ( constraints instanceof EbusProgressBar ) {
            this.constraints.put ( component, constraints );
        }
        if ( constraints instanceof EbusPanel ) {
            this.constraints.put ( component, constraints );
        }
        if ( constraints instanceof EbusTabControl ) {
            this.constraints.put ( component, constraints );
        }
    }

    public float getLayoutAlignmentX ( Container target ) {
        return 1.0f;
    }

    public float getLayoutAlignmentY ( Container target ) {
        return 1.0f;
    }

    public void invalidateLayout ( Container target ) {
    }

    public String toString () {
        return getClass ().getName () + "[z=" + rows + ",s=" + columns + "]";
    }
}
