import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Lays out the whole document as one vertical box at the given size, then prints it page by page.
 * Every view is shifted by originX/originY.
 */
public class EbusPrintView extends BoxView
{
	private int pageStartView = 0;
	private int printWidth = 0;
	private int printHeight = 0;
	private int originX = 0;
	private int originY = 0;

	/**
	 * Diese Klasse stellt eine View fuer den Ausdruck von eB-JFC Programmen
	 *
	 */
	public EbusPrintView(Element elem, View parent, int width, int height, int originX, int originY)
	{
		super(elem, View.Y_AXIS);
		setParent(parent);
		setSize(width, height);
		layout(width, height);
		this.originX = originX;
		this.originY = originY;
	}
		
	/**
	 * Diese Methode erzeugt den Ausdruck fuer eine Seite.
	 * 
	 * @param g Graphics-Parameter
	 * @param alloc Hoehe des druckbaren Bereichs einer Seite
	 * @param pageIndex Nummer der zu druckenden Seite
	 * @return Fuer die zu druckende Seite existiert (true) oder existiert nicht (false)
	 */
	public boolean paintPage(Graphics g, int alloc, int pageIndex)
	{
		// The start view is found again on every call, so pages can be printed in any order.
		pageStartView = findPageStart(pageIndex, alloc);
		if(pageStartView == -1) {return false;}
		int offset = getOffset(Y_AXIS, pageStartView);
		int pageEndY = offset + alloc + originY;
		final Rectangle paintRect = new Rectangle();
		for(int viewIdx = pageStartView; viewIdx < getViewCount(); viewIdx++)
		{
			paintRect.x = getOffset(X_AXIS, viewIdx) + originX;
			paintRect.y = getOffset(Y_AXIS, viewIdx) + originY;
			paintRect.width = getSpan(X_AXIS, viewIdx);
			paintRect.height = getSpan(Y_AXIS, viewIdx);
			// A view that would cross the page bottom is not cut. It ends this page, and
			// findPageStart makes it the first view of the next page.
			if(paintRect.y + paintRect.height > pageEndY) {break;}
			// Moves the page's first view up to originY instead of its position in the document.
			paintRect.y -= offset;
			paintChild(g, paintRect, viewIdx);
		}
		return true;
	}
	private int findPageStart(int pageIndex, int alloc)
	{
		int seite = 0;
		int firstYAxisOfPage = 0; // Y-Achse der ersten Zeile der Seite
		for(int viewIdx = 0; viewIdx < getViewCount(); viewIdx++)
		{
			int y = getOffset(Y_AXIS, viewIdx);
			// The y > firstYAxisOfPage test means a view that already starts a page never opens
			// another one, even if it is taller than alloc.
			if(y > firstYAxisOfPage && y + getSpan(Y_AXIS, viewIdx) > firstYAxisOfPage + alloc) // Feld passt nicht mehr auf die Seite: es beginnt die naechste
			{seite++; firstYAxisOfPage = y;}
			if(seite == pageIndex)
			{return viewIdx;}
		}
		// -1 means pageIndex lies past the last page; paintPage then returns false.
		return -1;
	} 
}
