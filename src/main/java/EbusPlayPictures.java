/*
 * Plays a slideshow of images on a Swing panel. The constructor turns the row and column arguments
 * into a pixel rectangle. start() loads every image named in the ';'-separated list, fixes each
 * one's drawing size, registers this object in ebusWindow.playPictures and starts a timer that
 * draws the next frame on each tick. Each tick, paint() and stop() share the frame index and the
 * arrays under one lock; stop() acts only when its arguments match the ones given here.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

public class EbusPlayPictures
{
   private Ebus ebus=null;
   public JPanel panel=null;
   public EbusWindow ebusWindow=null;



   /**
    * These three arrays run in parallel, indexed by frame: the image and the width and height it
    * is drawn at.
    */
   private Image image[]=null;
   private Timer timer=null;
   private Object lock=new Object();
   private int h[]=null;
   private int w[]=null;

   private double zeile,spalte,bis_zeile,bis_spalte;
   private int modus;
   private String bilder;
   private int uml;
   private int source_type;
   private int d_y0,d_x0,d_height,d_width,d_x1;
   private int d_pixpz;
   private int anz_bilder;
   private int aktuelles_bild;


   public EbusPlayPictures(Ebus ebus,JPanel panel,double zeile,double spalte,double bis_zeile,double bis_spalte,int modus,String bilder,int uml,int source_type,EbusWindow ebusWindow)
   {
      this.ebus=ebus;
      this.panel=panel;
      this.zeile=zeile;
      this.spalte=spalte;
      this.bis_zeile=bis_zeile;
      this.bis_spalte=bis_spalte;
      this.modus=modus;
      this.bilder=bilder;
      this.uml=uml;
      this.source_type=source_type;
      this.ebusWindow=ebusWindow;

      // With zeile=3, pixel_zeile=16 and zeilen_abstand=4, this gives d_y0=2*20+1=41. bis_zeile
      // and bis_spalte are used as a height and a width counted in rows and columns, not as end
      // positions.
      d_y0=(int)((this.zeile-1.0)*(this.ebus.pixel_zeile+this.ebus.zeilen_abstand)+1.0);
      d_x0=(int)((this.spalte-1.0)*this.ebus.pixel_spalte);
      d_height=(int)(this.bis_zeile*(this.ebus.pixel_zeile+this.ebus.zeilen_abstand));
      d_width=(int)(this.bis_spalte*this.ebus.pixel_spalte);
      d_pixpz=this.ebus.pixel_zeile;
      d_x1=this.ebus.einrueck_x;

      // The einrueck_x indent only applies in the main frame panel and outside modus 2, which
      // instead fills the panel from its origin.
      if (modus==2 || panel!=ebus.mainframe_Panel) d_x1=0;
      if (modus==2)
      {
	 d_x0=0;
	 d_y0=0;
      }


      // The frame count is one more than what __instcount reports for ';', so "a;b" would give two
      // frames.
      anz_bilder=EbusStatic.__instcount(this.bilder,";")+1;
   }




   /**
    * Returns 0 once the timer is running, or 7500 as soon as any image fails to load. On failure
    * the arrays may be half filled, and nothing is registered or started.
    */
   public int start()
   {
      int bm=7500;
      image=new Image[anz_bilder];
      h=new int[anz_bilder];
      w=new int[anz_bilder];


      for (int i=0;i<anz_bilder;i++)
      {
	 String str_img=EbusStatic.substr(bilder,";",i+1);


	 // As a client with source_type 1, images come through the server object's image_holen;
	 // otherwise EbusImage loads them.
	 if (source_type==1 && ebus.ist_client==true)
	 {
	    try
	    {
	       ImageIcon image_icon=((EbusIServer)ebus.programmobject).image_holen(ebus.user_nr,str_img,true);
	       if (image_icon==null) return bm;

	       image[i]=image_icon.getImage();
	       if (image[i]==null) return bm;

	       h[i]=image[i].getHeight(null);
	       w[i]=image[i].getWidth(null);
	       // Frames keep their own size unless modus 1 stretches them to the computed rectangle or
	       // modus 2 stretches them to the panel size read now; later panel resizes are not
	       // tracked.
	       if (modus==1)
	       {
		  h[i]=d_height;
		  w[i]=d_width;
	       }
	       if (modus==2)
	       {
		  h[i]=panel.getSize().height;
		  w[i]=panel.getSize().width;
	       }
	    }
	    catch (Exception ex) {return bm;}
	 }
	 else
	 {
	    try
	    {
	       ImageIcon image_icon=EbusImage.getImageIcon(ebus,str_img,true,true,false);
	       if (image_icon==null) return bm;

	       image[i]=image_icon.getImage();
	       if (image[i]==null) return bm;

	       h[i]=image[i].getHeight(null);
	       w[i]=image[i].getWidth(null);
	       if (modus==1)
	       {
		  h[i]=d_height;
		  w[i]=d_width;
	       }
	       if (modus==2)
	       {
		  h[i]=panel.getSize().height;
		  w[i]=panel.getSize().width;
	       }
	    }
	    catch (Exception ex) {return bm;}
	 }
      }


      int delay;

      // The interval is uml milliseconds, falling back to 200 when uml is zero or negative.
      if (uml>0) delay=uml;
      else delay=200;



      // Starting at -1 makes the first tick show frame 0 and makes paint() draw nothing before
      // that tick.
      aktuelles_bild=-1;

      timer=new Timer(delay,new ActionListener()
      {
	 public void actionPerformed(ActionEvent evt)
	 {
	    try
	    {
	       synchronized(lock)
	       {
		  aktuelles_bild++;
		  if (aktuelles_bild>=anz_bilder) aktuelles_bild=0;
		  // Once the panel is gone, the timer stops itself on its next tick.
		  if (panel==null) {timer.stop();return;}

		  Graphics2D g2=(Graphics2D)panel.getGraphics();
		  if (g2!=null)
		  {
		     g2.drawImage(image[aktuelles_bild],d_x0+d_x1,d_y0,w[aktuelles_bild],h[aktuelles_bild],panel);
		     g2.dispose();
		  }
	       }
	    }
	    catch (Exception ex) {ebus.exception(ex);}
	 }

      });

      this.ebusWindow.playPictures.add(this);
      timer.start();
      return 0;
   }






   /**
    * Returns 1 and stops only when every argument equals the value given to the constructor;
    * otherwise it returns 0 and leaves the slideshow running.
    */
   public int stop(double zeile1,double spalte1,double bis_zeile1,double bis_spalte1,int modus1,String bilder1,int uml1)
   {
      int bm=0;

      if (zeile1==zeile && spalte1==spalte && bis_zeile1==bis_zeile && bis_spalte1==bis_spalte && modus1==modus && bilder.equals(bilder1) && uml==uml1)
      {
	 bm=1;
	 synchronized(lock)
	 {

	    // Aus der Liste Löschen
	    for (int i=0;i<ebusWindow.playPictures.size();i++)
	    {
	       if (ebusWindow.playPictures.elementAt(i)==this)
	       {
		  ebusWindow.playPictures.removeElementAt(i);
		  break;
	       }
	    }

	    if (timer!=null)
	    {
	       timer.stop();
	       // Repainting the area of the last frame lets the panel's normal painting replace the
	       // image left on screen.
	       if (panel!=null && aktuelles_bild>=0) panel.repaint(new Rectangle(d_x0+d_x1,d_y0,w[aktuelles_bild],h[aktuelles_bild]));
	    }
	 }
      }

      return bm;
   }






   /**
    * Draws the frame last shown by the timer into the given graphics, at the same place and size
    * as the timer draws it.
    */
   public void paint(Graphics2D g2)
   {
      try
      {
	 synchronized(lock)
	 {
	    if (panel==null) return;
	    if (aktuelles_bild<0) return;

	    g2.drawImage(image[aktuelles_bild],d_x0+d_x1,d_y0,w[aktuelles_bild],h[aktuelles_bild],panel);
	 }

      }
      catch (Exception ex) {ebus.exception(ex);}
   }

}
