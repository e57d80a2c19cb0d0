/*
 * Lays out a block of styled text in an offscreen JTextPane and paints it page by page for
 * printing or for a scrolled preview. wtyp selects the format the text is read from: 2 is RTF, 3
 * is HTML, 1 is a serialized DefaultStyledDocument, and any other value is plain text. doPrint
 * computes where the text sits on a given page and the region it may fill, then printView walks
 * the view tree and paints the leaf views that fit. A view that starts inside the region but runs
 * past its bottom is left out, and an offset is stored so the next page's pass shifts the text
 * down to start with it. The search helpers save the original text, highlight matches by changing
 * styledtext, and restore it later.
 */
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

public class EbusPrintStyledText
{
   public int seite1;
   public int wtyp;
   public double zeile1,zeile2;
   public double spalte;
   public double bis_zeile,breite;
   public String styledtext;
   public int druck_hoehe;


   public EbusPrintJob epj;

   public JTextPane textpane;
   public StyledEditorKit kit;
   public DefaultStyledDocument document;
   public View rootview;
   /**
    * These map a page number to extra downward shift in pixels. They are kept apart for preview
    * and print because the two use different pixel scales.
    */
   private HashMap pageOffsetsPreview=new HashMap();
   private HashMap pageOffsets=new HashMap();
   public int pixel_zeile;
   /**
    * diff is the region's top within the page. diff2 is the y at which the text's top is placed
    * for the current page.
    */
   public int diff,diff2;

   public String text;


   /**
    * A non-null value holds the text saved before searching began and marks a search as active.
    */
   public String sich_styledtext=null;
   /**
    * Document offset to scroll into view during the next preview paint, or -1 for none.
    */
   public int such_pos=-1;

   public EbusPrintStyledText(int seite1,int wtyp,double zeile1,double zeile2,double spalte,double breite,double bis_zeile,String styledtext,EbusPrintJob epj)
   {
      this.seite1=seite1;
      this.wtyp=wtyp;
      this.zeile1=zeile1;
      this.zeile2=zeile2;
      this.spalte=spalte;
      this.bis_zeile=bis_zeile;
      this.breite=breite;
      this.styledtext=styledtext;
      this.epj=epj;

      textpane=new JTextPane();

      setStyledText();
   }




   /**
    * Rebuilds kit and document from styledtext. Callers change styledtext first and then call this
    * to apply the change.
    */
   public void setStyledText()
   {
      StringReader reader;
      byte b[];


      if (wtyp==2 || wtyp==3)
      {
	 reader=new StringReader(styledtext);

	 if (wtyp==2)
	 {
	    kit=new RTFEditorKit();
	    document=new DefaultStyledDocument(new StyleContext());
	 }
	 else
	 {
	    kit=new HTMLEditorKit();
	    textpane.setContentType("text/html");
	    textpane.setEditorKit(kit);
	    document=(HTMLDocument)kit.createDefaultDocument();
	    // Without this property, an HTML meta charset tag makes the Swing HTML reader stop with a
	    // ChangedCharSetException.
	    document.putProperty("IgnoreCharsetDirective",Boolean.TRUE);

	    try
	    {
	       // Relative references in the HTML resolve against the program path; if building the URL
	       // fails, the base is simply not set.
	       String s="file:/"+epj.ebus.__getpath()+epj.ebus.e_file_separator;
	       ((HTMLDocument)document).setBase(new URL(s));
	    }
	    catch (Exception ex1) {}
	 }

	 textpane.setDocument(document);

	 try {kit.read(reader,document,0);}
	 catch (Exception ex) {epj.ebus.exception(ex);return;}
      }
      else
      {
	 kit=new StyledEditorKit();
	 textpane.setEditorKit(kit);
	 StyleContext context=new StyleContext();


	 if (wtyp==1) // Filetype
	 {
	    // Each char is narrowed to its low byte, so the string must carry one byte per char for
	    // the stream to read back.
	    b=new byte[styledtext.length()];
	    for (int i=0;i<b.length;i++) b[i]=(byte)styledtext.charAt(i);

	    try
	    {
	       ByteArrayInputStream bais=new ByteArrayInputStream(b);
	       ObjectInputStream ois=new ObjectInputStream(bais);
	       // The filter from documentFilter() restricts which classes the stream may create.
	       ois.setObjectInputFilter(documentFilter());

	       document=(DefaultStyledDocument)ois.readObject();
	    }
	    catch (Exception ex)
	    {
	       epj.ebus.exception(ex);
	       return;
	    }
	 }
	 else
	 {
	    document=new EbusEditorDocument(context,null);
	    SimpleAttributeSet attrset=new SimpleAttributeSet();
	    StyleConstants.setFontFamily(attrset,epj.ebus.eb_editor_fontname);
	    StyleConstants.setFontSize(attrset,epj.ebus.eb_editor_fontheight);

	    try {document.insertString(0,styledtext,attrset);}
	    catch (Exception ex)
	    {
	       epj.ebus.exception(ex);
	       return;
	    }
	 }


	 textpane.setDocument(document);
      }


      textpane.getPreferredSize();
   }




   /**
    * Returns false for pages before seite1. Otherwise it returns printView's result, which is true
    * when some leaf view reaches the region top or lower. With onlyCheck set, layout and offsets
    * are computed but nothing is painted.
    */
   public boolean doPrint(int seite,Graphics2D g2,boolean onlyCheck)
   {
      Dimension tp_dim;

      if (seite<seite1) return false;

      // With breite=40, 10 pixels per column and insets of 3 on each side, the pane is 406 wide.
      // The unbounded height lets the preferred height cover all of the wrapped text.
      double x=breite*epj.pixel_pro_spalte;
      if (epj.preview) x=breite*epj.preview_pixel_pro_spalte;
      x=x+textpane.getInsets().left+textpane.getInsets().right;

      textpane.setSize(new Dimension((int)x,Integer.MAX_VALUE));
      textpane.validate();
      tp_dim=textpane.getPreferredSize();

      rootview=textpane.getUI().getRootView(textpane);


      Rectangle clipRect=null;
      druck_hoehe=0;


      double x_ps=epj.preview_pixel_pro_spalte;

      if (epj.preview) pixel_zeile=epj.preview_pixel_pro_zeile;
      else
      {
	 pixel_zeile=epj.pixel_pro_zeile;
	 x_ps=epj.pixel_pro_spalte;
      }


      double z1;

      if (seite==seite1)
      {
	 z1=zeile1;
	 // With zeile1=5 and pixel_zeile=20, diff is 80. Later pages start at zeile2 instead.
	 diff=(int)((zeile1-1.0)*pixel_zeile);
	 diff2=diff+seite1*epj.seitenHoehe;
      }
      else
      {
	 z1=zeile2;

	 diff=(int)((zeile2-1.0)*pixel_zeile);
	 diff2=(int)((zeile1-1.0)*pixel_zeile+seite1*epj.seitenHoehe+(seite-seite1)*(zeile2-1.0)*pixel_zeile);
      }

      // Preview pages are stacked vertically at seite*seitenHoehe, so the clip lies in those
      // stacked coordinates.
      if (epj.preview)
      {
	 // Gespeicherte Offsets der bisherigen Seiten hinzurechnen

	 for (int i=seite1;i<=seite;i++)
	 {
	    if (pageOffsetsPreview.get(new Integer(i))!=null)
	    {
	       Integer offset=(Integer)pageOffsetsPreview.get(new Integer(i));
	       diff2=diff2+offset.intValue();
	    }
	 }

	 // With bis_zeile=50, z1=5 and pixel_zeile=20, the region is 46*20=920 pixels high.
	 clipRect=new Rectangle(0,
                                (int)(diff+seite*epj.seitenHoehe),
                                epj.seitenBreite,
                                (int)((bis_zeile-z1+1.0)*pixel_zeile));



	 // The viewport rectangle is converted to scaled coordinates so painting stops at what is
	 // visible on screen.
	 Rectangle visibleRect=epj.scrollPane.getViewport().getViewRect();
	 visibleRect.y=(int)(visibleRect.y*epj.scale_y);
	 visibleRect.x=(int)(visibleRect.x*epj.scale_x);
	 visibleRect.height=(int)(visibleRect.height*epj.scale_y+1.0/epj.scale_y);
	 visibleRect.width=(int)(visibleRect.width*epj.scale_x+1.0/epj.scale_x);

	 g2.setClip(visibleRect); // Was auf dem Bildschirm sichtbar ist
      }
      else
      {

	 // For seite1=0, seite=1, seitenHoehe=1000, zeile1=5, zeile2=3 and pixel_zeile=20, diff=40 and
	 // diff2=-(1000-80-40)=-880. The 920 pixels already placed on page 0 thus sit above the region
	 // top of 40.
	 diff2=(int)(-((seite-seite1)*epj.seitenHoehe-(zeile1-1.0)*pixel_zeile-(seite-seite1)*diff));

	 // Gespeicherte Offsets der bisherigen Seiten hinzurechnen
	 for (int i=seite1;i<=seite;i++)
	 {
	    if (pageOffsets.get(new Integer(i))!=null)
	    {
		 Integer offset=(Integer)pageOffsets.get(new Integer(i));
		 diff2=diff2+offset.intValue();
	    }
	 }




	  // When printing, each page has its own coordinates, so the region starts at diff.
	  clipRect=new Rectangle(0,
				  diff,
				  epj.seitenBreite,
				  (int)((bis_zeile-z1+1.0)*pixel_zeile));


      }


      boolean result=printView(seite,g2,new Rectangle((int)(((spalte-1.0)*x_ps)),diff2,(int)(breite*x_ps),tp_dim.height),rootview,onlyCheck,clipRect);

      // druck_hoehe becomes the lowest painted bottom measured from the region top.
      druck_hoehe=druck_hoehe-diff; // Für die Rückgabe des Druckereignisses

      if (epj.preview && epj.scrollPane!=null)
      {
	 if (epj.scrollPane.getVerticalScrollBar()!=null)   epj.scrollPane.getVerticalScrollBar().repaint();
	 if (epj.scrollPane.getHorizontalScrollBar()!=null) epj.scrollPane.getHorizontalScrollBar().repaint();
      }

      return result;
   }






    /**
     * A leaf whose bottom is above the clip top was already used on an earlier page and is
     * skipped. In HTML, a td view is treated as one leaf so that a table cell is never split.
     */
    private boolean printView(int seite,Graphics2D g2,Shape allocation,View view,boolean onlyCheck,Rectangle clipRect)
   {
      boolean found=false;
      Element element;
      boolean descend=false;

      if (wtyp==3)
      {
	 if (view.getViewCount()>0 && view.getElement().getName().equalsIgnoreCase("td")==false)
	 {
	    descend=true;
	 }

      }
      else
      {
	 if (view.getViewCount()>0) descend=true;
      }


      if (descend==true)
      {
	 for (int i=0;i<view.getViewCount();i++)
	 {
	    Shape childAllocation=view.getChildAllocation(i,allocation);
	    if (childAllocation!=null)
	    {
	       if (printView(seite,g2,childAllocation,view.getView(i),onlyCheck,clipRect)==true)
	       {
		  found=true;
	       }
	    }
	 }
      }
      else
      {
	 int bottom;


	 if (allocation.getBounds().getMaxY()>=clipRect.getY())
	 {



	    // Eine Textneu-Postion soll zurechtgerückt werden

	    found=true;
	    try
	    {
	       element=view.getElement();
	       // The view holding such_pos is only scrolled to when it lies entirely within the
	       // region.
	       if (such_pos>=0 && such_pos>=element.getStartOffset() && such_pos<element.getEndOffset())
	       {
		  if (allocation.getBounds().getY()>=clipRect.getY() && allocation.getBounds().getMaxY()<=clipRect.getMaxY())
		  {
		     Rectangle visibleRect=epj.scrollPane.getViewport().getViewRect();


		     // Dividing by the scale converts back to viewport coordinates. Each axis scrolls only
		     // if the view is not fully visible along it.
		     int y=(int)((allocation.getBounds().y)/epj.scale_y);
		     int x=(int)((allocation.getBounds().x)/epj.scale_x);
		     int hoehe=(int)((allocation.getBounds().height)/epj.scale_y);
		     int breite=(int)((allocation.getBounds().width)/epj.scale_x);

		     int x1=visibleRect.x;
		     int y1=visibleRect.y;

		     if (x<visibleRect.x || x+breite>visibleRect.x+visibleRect.width ) x1=x;
		     if (y<visibleRect.y || y+hoehe>visibleRect.y+visibleRect.height) y1=y;

		     final Point p=new Point(x1,y1);

		     SwingUtilities.invokeLater(new Runnable()
		     {
			public void run()
			{
			   epj.scrollPane.getViewport().setViewPosition(p);

			   Rectangle visibleRect1=epj.scrollPane.getViewport().getViewRect();
			   epj.scrollPane.getViewport().repaint(0,0,0,visibleRect1.width,visibleRect1.height);
			}
		     });

		     // Clearing the position makes the scroll happen only once.
		     such_pos=-1;
		  }
	       }
	    }
	    catch (Exception err_) {};

	    bottom=allocation.getBounds().height+(int)allocation.getBounds().y;


	    // Falls es beim View mehrere seiten belegt, so kann es UNTEN im clip-Bereich gedruckt werden.

	    if (allocation.getBounds().getHeight()>clipRect.getHeight() && allocation.intersects(clipRect))
	    {
	       if (onlyCheck==false) view.paint(g2,allocation);
	       if (bottom>druck_hoehe) druck_hoehe=bottom;
	    }
	    else
	    {
	       if (allocation.getBounds().getY()>=clipRect.getY())
	       {
		  if (allocation.getBounds().getMaxY()<=clipRect.getMaxY())
		  {
		     if (onlyCheck==false) view.paint(g2,allocation);
		     if (bottom>druck_hoehe) druck_hoehe=bottom;
		  }
		  else
		  {
		     // In print mode with seitenHoehe=1000, diff=40 and a view top at y=970, i=30 is
		     // stored. On the next page the view would land at 10; the extra 30 moves it to 40,
		     // the region top.
		     if (allocation.getBounds().getY()<clipRect.getMaxY())
		     {
			// Dies ist die oberste View dieses Blattes
			int y=(int)(allocation.getBounds().getY());

			if (epj.preview)
			{
			   int i=(seite+1)*epj.seitenHoehe-y;



			   Integer storedOffset=(Integer)pageOffsetsPreview.get(new Integer(seite+1));

			   // Keeping the larger offset means repeated passes over a page never shrink the
			   // shift already stored.
			   if (storedOffset!=null && storedOffset.intValue()>i) i=storedOffset.intValue();
			   pageOffsetsPreview.put(new Integer(seite+1),new Integer(i));

			}
			else
			{
		           int i=epj.seitenHoehe-y;
			   Integer storedOffset=(Integer)pageOffsets.get(new Integer(seite+1));
			   if (storedOffset!=null && storedOffset.intValue()>i) i=storedOffset.intValue();
			   pageOffsets.put(new Integer(seite+1),new Integer(i));
			}
		     }
		  }

	       }

	    }

	 }
      }


      return found;
   }








   public MutableAttributeSet standardAttributeSet()
   {
      return new SimpleAttributeSet();
   }



   /**
    * Allows primitives and arrays of them, classes under java. and javax.swing., and classes in
    * the default package loaded by this class's own loader. Every other class is rejected.
    * UNDECIDED, returned when no class is given, leaves the decision to the stream's other limits.
    */
   private static ObjectInputFilter documentFilter()
   {
      return new ObjectInputFilter()
      {
	 public ObjectInputFilter.Status checkInput(ObjectInputFilter.FilterInfo info)
	 {
	    Class<?> c=info.serialClass();
	    if (c==null) return ObjectInputFilter.Status.UNDECIDED;
	    while (c.isArray()) c=c.getComponentType();
	    if (c.isPrimitive()) return ObjectInputFilter.Status.ALLOWED;

	    String name=c.getName();
	    if (name.startsWith("java.") || name.startsWith("javax.swing.")) return ObjectInputFilter.Status.ALLOWED;
	    if (name.indexOf('.')<0 && c.getClassLoader()==EbusPrintStyledText.class.getClassLoader()) return ObjectInputFilter.Status.ALLOWED;
	    return ObjectInputFilter.Status.REJECTED;
	 }
      };
   }




   /**
    * Only the first call in a search session acts. It stores the plain content in text, lowercased
    * when the search ignores case, or an empty string if reading fails.
    */
   public void initSuche(boolean case_sensitiv)
   {
      if (sich_styledtext!=null) return;

      sich_styledtext=styledtext;

      try
      {

	 if (case_sensitiv==true)
	 {
	    text=document.getText(0,document.getLength());
	 }
	 else
	 {
	    text=document.getText(0,document.getLength()).toLowerCase();
	 }
      }
      catch (Exception ex) {epj.ebus.exception(ex);text="";}
   }





   /**
    * Restores the saved text and clears it, which ends the session so that initSuche can start a
    * new one.
    */
   public void exitSuche()
   {
      if (sich_styledtext!=null)
      {
	 styledtext=sich_styledtext;
	 sich_styledtext=null;
	 setStyledText();
      }

   }



   /**
    * replace=false merges the highlight colours into the existing attributes of the range. The
    * document is then written back into styledtext, so later rebuilds keep the highlight.
    */
   public void markierung_ein(int pos,String str)
   {
      SimpleAttributeSet attr=new SimpleAttributeSet();
      StyleConstants.setBackground(attr,epj.such_background);
      StyleConstants.setForeground(attr,epj.such_foreground);

      document.setCharacterAttributes(pos,str.length(),attr,false);

      styledtext=EbusEditor.get_styledtext(epj.ebus,wtyp,document,kit,null);
   }





   /**
    * Restores the unmarked text but keeps sich_styledtext set, so the search session stays active.
    */
   public void markierung_aus()
   {
      styledtext=sich_styledtext;
      setStyledText();
   }



}
