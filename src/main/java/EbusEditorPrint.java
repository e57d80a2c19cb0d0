/*
 * Prints a document through java.awt.print: a setDocument method puts it into a new JTextPane,
 * printDocument shows the dialogs and starts the PrinterJob, and the job then calls print once per
 * page. print lays the pane out at the page width, scales it down when it is wider, and paints the
 * root view shifted up by pageOffset, the height used by earlier pages. paintViews paints the leaf
 * views that fit and moves pageBreakY up to the first one crossing the bottom edge, where the next
 * page then starts. lastPageIndex, pageOffset and pageBreakY carry this between calls and are
 * reset when a job begins, ends or fails.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

/**
 *   Eine neue Druckfunktion für den Editor.
 */

public class EbusEditorPrint implements Printable {
    private Ebus ebus;
    
    /**
     * Highest page index laid out so far; pageOffset is where that page starts in the document and
     * pageBreakY its usable height.
     */
    protected int lastPageIndex = -1;
    protected JTextPane textPane;
    protected double pageBreakY = 0;
    protected double pageOffset = 0;
    protected boolean scaleWidthToFit = true;
    private final int pointsPerInch = 72;
    private final double pageWidthPoints = pointsPerInch * 8.27;
    private final double pageHeightPoints = pointsPerInch * 5;
    protected PageFormat pageFormat;
    protected PrinterJob printerJob;

    /**
     *   Konstruktor.
     */
    public EbusEditorPrint(Ebus e) {
        ebus = e;
        
        printerJob = PrinterJob.getPrinterJob();
        pageFormat = printerJob.defaultPage();
        pageFormat.setOrientation(PageFormat.PORTRAIT);
    }

    /**
     *   @return  Document
     */
    public Document getDocument() {
        if(textPane != null) return textPane.getDocument();
        return null;
    }

    /**
     *   @return  boolean
     */
    public boolean getScaleWidthToFit() {
        return scaleWidthToFit;
    }
    
    public void pageDialog() {
        pageFormat = printerJob.pageDialog(pageFormat);
    }

    /**
     *   @param  g
     *           Grafik-Objekt
     *   @param  pf
     *           PageFormat-Objekt
     *   @param  pageIndex
     *           Index der anzuzeigenden Seiten
     *   @return  int
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        // Asking for a later page first lays out each skipped page on a throwaway 1x1 image, so
        // the offsets match a full run, e.g. starting at page 2 lays out pages 0 and 1; if a
        // skipped page does not exist, neither does this one.
        while (pageIndex > lastPageIndex + 1)   // Seitenbereich: die Seiten davor nur umbrechen
            if (print(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), pf, lastPageIndex + 1) == Printable.NO_SUCH_PAGE) return Printable.NO_SUCH_PAGE;
        double scale = 1.0;
        Graphics2D g2D = (Graphics2D) g;

        textPane.setSize((int) pf.getImageableWidth(), Integer.MAX_VALUE);
        textPane.validate();
        View rootView = textPane.getUI().getRootView(textPane);

        // Example: a minimum width of 600 on a page 450 wide gives scale 0.75; the clip is divided
        // by it to cover the printable area in scaled coordinates.
        if (scaleWidthToFit && textPane.getMinimumSize().getWidth() > pf.getImageableWidth()) {
           scale = pf.getImageableWidth() / textPane.getMinimumSize().getWidth();
           g2D.scale(scale, scale);
        }
        g2D.setClip((int) (pf.getImageableX() / scale), (int) (pf.getImageableY() / scale),
           (int) (pf.getImageableWidth() / scale), (int) (pf.getImageableHeight() / scale));
        // Only the first call for a page advances the offsets, so repeated calls for the same page
        // reuse them. E.g. with a clip 600 high, a line at 590 that does not fit gives pageBreakY
        // 590, and the next page starts there.
        if (pageIndex > lastPageIndex) {
            lastPageIndex = pageIndex;
            pageOffset += pageBreakY;
            pageBreakY = g2D.getClipBounds().getHeight();
        }
        // The clip now begins at y 0, and the view rectangle at -pageOffset puts this page's part
        // of the document there.
        g2D.translate(g2D.getClipBounds().getX(), g2D.getClipBounds().getY());
        
        // paintViews returns false once no leaf reaches the page, which ends the job and resets
        // the state.
        if (paintViews(g2D, new Rectangle(0, (int) -pageOffset,
              (int) textPane.getMinimumSize().getWidth(),
              (int) textPane.getPreferredSize().getHeight()), rootView)) {
              return Printable.PAGE_EXISTS;
        }

        pageOffset = 0;
        pageBreakY = 0;
        lastPageIndex = -1;
        return Printable.NO_SUCH_PAGE;
    }
    
    /**
     *   Drucken von HTML-Code.
     *
     *   @param  doc
     *           HTMLDocument-Objekt
     */
    public void print(HTMLDocument doc) {
        setDocument(doc);
        printDocument();
    }

    /**
     *   Drucken des Inhalts eines JTextPane-Objekts.
     *
     *   @param  tPane
     *           JTextPane-Objekt
     */
    public void print(JTextPane tPane) {
        setDocument(tPane);
        printDocument();
    }

    /**
     *   Drucken einfacher Texte.
     *
     *   @param  doc
     *           PlainDocument-Objekt
     */
    public void print(PlainDocument doc) {
        setDocument(doc);
        printDocument();
    }

    /**
     *   Lokale Druckroutine.
     */
    protected void printDocument() {
        pageOffset = 0;   // neuer Auftrag: ein Seitenbereich endet ohne NO_SUCH_PAGE, also ohne Ruecksetzen
        pageBreakY = 0;
        lastPageIndex = -1;
        Dimension screen;
        Point p;
        Dimension dim;
        
        if (ebus.ist_windows && PrintServiceLookup.lookupPrintServices(null, null) != null && printerJob.getPrintService() != null) {
            screen = Toolkit.getDefaultToolkit().getScreenSize(); 
            int ypos, xpos;
            if (ebus.mainframe == null) {
                p = new Point(0, 0);
                dim = screen;
            }
            else {
                p = ebus.mainframe.getLocationOnScreen();
                dim = ebus.mainframe.getSize();                
            }
            // Centers a dialog taken as 500 wide and 400 high over the main frame, or the screen
            // when there is none, then keeps it on screen; e.g. a frame at 100,50 sized 1000 by
            // 800 gives x 350 and y 250.
            ypos = p.y + (dim.height - 400) / 2; 
            xpos = p.x + (dim.width - 500) / 2; 
            
            if (ypos + 400 > screen.height) ypos = screen.height - 400;
            if (ypos < 0) ypos = 0;
            if (xpos + 500 > screen.width) xpos = screen.width - 500;
            if (xpos < 0) xpos = 0;

            PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
            HashPrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
            PrintService defaultService = printerJob.getPrintService();
            PrintService service = ServiceUI.printDialog(null, xpos, ypos, services, defaultService, null, printRequestAttributeSet);

            if (service == null) return;
            
            try {
                printerJob.setPrintable(this, pageFormat);
                printerJob.setPrintService(service);
                printerJob.print(printRequestAttributeSet);
            }
            catch (Exception ee) {
                 // A failed job can stop without a NO_SUCH_PAGE, so the state is reset here.
                 ebus.exception(ee);
                 pageOffset = 0;
                 pageBreakY = 0;
                 lastPageIndex = -1;
            }
        }
        else {
            PageFormat pf = printerJob.pageDialog(pageFormat);
            if (pf == pageFormat) return;   // abgebrochen: das alte Format zurueck
            pageFormat = pf;
            printerJob.setPrintable(this, pageFormat);
            if (printerJob.printDialog()) {
                try {
                    printerJob.print();
                }
                catch (Exception ee) {
                    ebus.exception(ee);
                    pageOffset = 0;
                    pageBreakY = 0;
                    lastPageIndex = -1;
                }
            }
        }
    }

    /**
     *   Lokale Druckroutine.
     *
     *   @param  g2D
     *           Grafik-Objekt
     *   @param  allocation
     *           Shape
     *   @param  view
     *           View-Objekt
     *   @return  boolean
     */
    protected boolean paintViews(Graphics2D g2D, Shape allocation, View view) {
        // Descends to leaf views but treats a "td" element as one leaf, so a table cell is never
        // split. It returns true when any leaf ends at or below the clip top, painted or not, so
        // content waiting for a later page keeps pages coming; leaves wholly above the clip belong
        // to earlier pages.
        boolean paintOk = false;
        Shape childAllocation = null;
        Rectangle pageClipBounds = g2D.getClipBounds();

        if (view.getViewCount() > 0 && !view.getElement().getName().equalsIgnoreCase("td")) {
            for (int n = 0; n < view.getViewCount(); n++) {
                childAllocation = view.getChildAllocation(n, allocation);
                if (childAllocation != null && paintViews(g2D, childAllocation,
                      view.getView(n)))
                    paintOk = true;
            }
        }
        else {
            if (allocation.getBounds().getMaxY() >= pageClipBounds.getY()) {
                paintOk = true;
                // A leaf taller than the page can never fit, so it is painted where it meets the
                // clip instead of being moved on.
                if (allocation.getBounds().getHeight() > pageClipBounds.getHeight()
                      && allocation.intersects(pageClipBounds))
                    view.paint(g2D, allocation);
                else {
                    if (allocation.getBounds().getY() >= pageClipBounds.getY()) {
                        if (allocation.getBounds().getMaxY() <= pageClipBounds.getMaxY()) {
                            view.paint(g2D, allocation);
                        }
                        else if (allocation.getBounds().getY() < pageBreakY) {
                           pageBreakY = allocation.getBounds().getY();
                        }
                    }
                }
            }
        }
        
        return paintOk;
    }

    /**
     *   @param  type
     *           String
     */
    protected void setContentType(String type) {
        textPane.setContentType(type);
    }

    /**
     *   Setzt Dokument auf HTMLDocument-Objekt.
     *
     *   @param  doc
     *           HTMLDocument-Objekt
     */
    public void setDocument(HTMLDocument doc) {
        textPane = new JTextPane();
        setContentTypeAndDocument("text/html", doc);
    }

    /**
     *   Setzt Dokument auf das Dokument eines JTextPane-Objekts.
     *
     *   @param  tPane
     *           JTextPane-Objekt
     */
    public void setDocument(JTextPane tPane) {
        textPane = new JTextPane();
        // The new pane shares the source document, so its text and styles print as they are.
        setContentTypeAndDocument(tPane.getContentType(), tPane.getDocument());
    }

    /**
     *   Setzt Dokument auf PlainDocument-Objekt.
     *
     *   @param  doc
     *           PlainDocument-Objekt
     */
    public void setDocument(PlainDocument doc) {
        textPane = new JTextPane();
        setContentType("text/plain");
        try {
            textPane.setText(doc.getText(0, doc.getLength()));   // JTextPane nimmt nur ein StyledDocument
        }
        catch (Exception e) {
            ebus.exception(e);
        }
    }

    /**
     *   Setzt Inhaltstyp und Dokument.
     *
     *   @param  type
     *           String
     *   @param  doc
     *           Dokument-Daten
     */
    protected void setContentTypeAndDocument(String type, Document doc) {
        // The type goes first because setting it installs a new editor kit with its own empty
        // document, which setDocument then replaces.
        setContentType(type);
        textPane.setDocument(doc);
    }

    /**
     *   Setzt die Breite zum Druck in den ausgewählten Bereich.
     *
     *   @param  scaleWidthToFit
     *           boolean
     */
    public void setScaleWidthToFit(boolean scaleWidthToFit) {
        this.scaleWidthToFit = scaleWidthToFit;
    }
}
