/*
 * Loads, scales, recolours and saves Swing image icons. getImageIcon turns a path into an icon
 * from a built-in resource name, a classpath resource, a local file, a JAI-read BMP or, on a
 * client, the server. It can then make one colour transparent and store the outcome in iconCache.
 * Every lookup and cache write runs while holding sync_image, and cacheImage is reached only from
 * inside that lock. bildAnpassen fits an icon to a box, while hiliteImage, blackAndWhiteImage and
 * farbeErsetzen rewrite pixels through RGBImageFilter chains; the last two replace the image
 * inside the icon they are given.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class EbusImage
	{

	/**
	 * Cache of EbusImageIcon entries in insertion order, starting with room for 100 and growing by
	 * 10; entries whose image failed keep a null bufferedImage, so a repeat lookup gives null
	 * without loading again.
	 */
	public static Vector iconCache=new Vector<>(100,10);

	/**
	 * Held for the whole of getImageIcon, so path resolution, cache search and cache insert happen
	 * as one step per call.
	 */
	public static Object sync_image=new Object();

	/**
	 * Icon for ebusempty.gif, set the first time it is found as a classpath resource and then
	 * returned for both leer.gif and ebusempty.gif without using iconCache.
	 */
	public static ImageIcon leer_gif=null;

	/**
	 * Fits pic into a max_w by max_h box and returns a new icon, or pic itself when no rule
	 * applies; a null pic gives null. Rules are tried in order and the first match wins, so in
	 * every mode but T a too-tall icon is scaled by height alone.
	 */
	public static ImageIcon bildAnpassen(ImageIcon pic, int max_h, int max_w, String modus, int border, int zh, int zb)
		{
		// Pixel replication: fast and without smoothing, so enlarged icons look blocky.
		int scmodus=Image.SCALE_REPLICATE;
    if(pic==null)
      return(null);

		if(modus.equals("T"))
		  {
      // Mode T stretches to exactly max_w by max_h, ignoring aspect ratio and border.
      Image img=pic.getImage().getScaledInstance(max_w,max_h,scmodus);
				ImageIcon retval=new ImageIcon(img);
				return(retval);
		  }
    else
    if(pic.getIconHeight()>max_h)
			{
			// A width of -1 makes getScaledInstance keep the aspect ratio: a 100x50 icon with
			// max_h 20 becomes 40x20. The floor of 1 keeps the height passed on positive.
			int set_h=max_h;
			if(set_h<1)set_h=1;
				Image img=pic.getImage().getScaledInstance(-1,set_h,scmodus);
			ImageIcon retval=new ImageIcon(img);
			return(retval);
			}
		else
		if(border==0 && modus.equals("A") && pic.getIconHeight()<max_h)
			{
			// Mode A without border enlarges a shorter icon up to max_h, keeping its aspect ratio;
			// the result can end up wider than max_w, because the width rule below is not reached
			// in this case.
			Image img=pic.getImage().getScaledInstance(-1,max_h,scmodus);
				ImageIcon retval=new ImageIcon(img);
				return(retval);
			}
		else
    if(border==0 && modus.equals("A") && pic.getIconWidth()>max_w)
		  {
      // Here the height equals max_h exactly, since shorter and taller icons were handled above; a
      // too-wide icon shrinks to max_w.
      Image img=pic.getImage().getScaledInstance(max_w,-1,scmodus);
      ImageIcon retval=new ImageIcon(img);
      return(retval);
      }
    else
    if(modus.equals("G"))
		  {
      // Mode G uses zb by zh, where 0 or a value above the box falls back to the box size: zh 0
      // and zb 30 with max_h 20 and max_w 40 give 30x20.
      if(zh==0 || zh>max_h) zh=max_h;
      if(zb==0 || zb>max_w) zb=max_w;
				Image img=pic.getImage().getScaledInstance(zb,zh,scmodus);
      ImageIcon retval=new ImageIcon(img);
      return(retval);
      }
    else
    return(pic);
		}

	/**
	 * Resolves pfad3 to an icon or null. The cache key is the path in its original case plus
	 * transparentColor_verwenden and both transparent colours of ebus. imageServer matters only on
	 * a client, where it sends the request straight to the server; imageCaching decides whether
	 * the outcome, null included, is stored.
	 */
	public static ImageIcon getImageIcon(Ebus ebus, String pfad3, boolean transparentColor_verwenden, boolean imageCaching, boolean imageServer)
		{
		ImageIcon bild=null;

		// -1 means no colour becomes transparent; it is replaced only for BMP files or when
		// transparentColor_verwenden is set.
		int java_transparent_color=-1;

		String pfad=EbusStatic.__loeblank(pfad3);

		if(pfad.equals(""))
			return(null);

		synchronized(sync_image)
			{
			// Lowercased copy used only to match built-in names and extensions; the cache and the
			// server still get pfad in its original case.
			String pfad_optimiert=pfad.toLowerCase();

			// getName looks only at the last path part, so a dot in a folder name does not count
			// as an extension.
			if(new File(pfad_optimiert).getName().indexOf('.')<0)
				{
				pfad_optimiert+=("."+ebus.substitute_ohne);  // wenn extension fehlt auf substitute_ohne setzen
				}

			if(pfad_optimiert.equals("leer.gif"))
				pfad_optimiert="ebusempty.gif";

			// Returns the shared leer_gif instance itself, not a new icon.
			if(pfad_optimiert.equals("ebusempty.gif") && leer_gif!=null)
				return(leer_gif);

			// Nachschauen, ob das Bild bereits im Cache ist
			for(int cachepos=0; cachepos<iconCache.size(); cachepos++)
				{
				EbusImageIcon imageIcon=(EbusImageIcon)iconCache.elementAt(cachepos);

				if(imageIcon.dateiname.equals(pfad) && imageIcon.transparentColor_verwenden==transparentColor_verwenden && imageIcon.java_transparent_color==ebus.java_transparent_color && imageIcon.bmp_transparent_color==ebus.bmp_transparent_color)
					{
					// A null bufferedImage marks a path that failed before, so null comes back
					// without another load.
					if(imageIcon.bufferedImage==null)
						{
						return(null);
						}
					else
						{
						// Each hit gets a fresh ImageIcon over the cached BufferedImage, so
						// setImage on the returned icon, as blackAndWhiteImage does, leaves the
						// cache entry as it was.
						return(new ImageIcon(imageIcon.bufferedImage));
						}
					}
				} // Ende Cachesuche


			String pfad2=pfad;

			// Beim Client wird die Suche direkt auf dem Server durchgeführt
			// Hier wird also laut return-Statement verlassen

			if(ebus!=null && ebus.ist_client && imageServer)
				{
				ImageIcon image_icon=null;
				try
					{
					// Only a call that returns reaches cacheImage; when image_holen throws,
					// nothing is cached and the next call asks the server again.
					image_icon=((EbusIServer)ebus.programmobject).image_holen(ebus.user_nr,pfad,transparentColor_verwenden);

					// Wenn alles ok ist, Bild in den Cache laden
					if(imageCaching)
						EbusImage.cacheImage(pfad, image_icon,ebus,transparentColor_verwenden);
					}
				catch(Exception f)
					{
					ebus.exception(f);
					image_icon=null;
					}

				return(image_icon);
				}

			// Only the empty-image alias switches pfad2 to its lowercased form here; other names
			// keep their case unless a branch below replaces them.
			if(pfad_optimiert.equals("ebusempty.gif"))
				pfad2=pfad_optimiert;

			if(new File(pfad2).getName().indexOf('.')<0)
				{
				pfad2+=("."+ebus.substitute_ohne);  // wenn extension fehlt auf substitute_ohne setzen
				}

			// Short built-in names map to bundled resources with an ebus prefix, so f3.gif loads
			// ebusf3.gif; a gif missing from this list keeps pfad2.
			if(pfad_optimiert.endsWith(".gif"))
				{
				if(pfad_optimiert.equals("f1.gif"))
					{
					pfad2="ebusf1.gif";
					}
				else
				if(pfad_optimiert.equals("f2.gif"))
					{
					pfad2="ebusf2.gif";
					}
				else
				if(pfad_optimiert.equals("f3.gif"))
					{
					pfad2="ebusf3.gif";
					}
				else
				if(pfad_optimiert.equals("f4.gif"))
					{
					pfad2="ebusf4.gif";
					}
				else
				if(pfad_optimiert.equals("f5.gif"))
					{
					pfad2="ebusf5.gif";
					}
				else
				if(pfad_optimiert.equals("f6.gif"))
					{
					pfad2="ebusf6.gif";
					}
				else
				if(pfad_optimiert.equals("f7.gif"))
					{
					pfad2="ebusf7.gif";
					}
				else
				if(pfad_optimiert.equals("f8.gif"))
					{
					pfad2="ebusf8.gif";
					}
				else
				if(pfad_optimiert.equals("f9.gif"))
					{
					pfad2="ebusf9.gif";
					}
				else
				if(pfad_optimiert.equals("f10.gif"))
					pfad2="ebusf10.gif";

				else
				if(pfad_optimiert.equals("f11.gif"))
					pfad2="ebusf11.gif";

				else
				if(pfad_optimiert.equals("f12.gif"))
					pfad2="ebusf12.gif";

				else
				if(pfad_optimiert.equals("f13.gif"))
					pfad2="ebusf13.gif";

				else
				if(pfad_optimiert.equals("leer.gif"))
					pfad2="ebusempty.gif";

				else
				if(pfad_optimiert.equals("stop.gif"))
					pfad2="ebusstop.gif";

				else
				if(pfad_optimiert.equals("prntr.gif"))
					pfad2="ebusprntr.gif";

				else
				if(pfad_optimiert.equals("printer.gif"))
					pfad2="ebusprint.gif";

				else
				if(pfad_optimiert.equals("schrift.gif"))
					pfad2="ebusfont.gif";
				}


			// Matching .ico names map to the same bundled gifs, and ebus.ico has its own entry.
			// Any other .ico keeps its base and swaps its last three characters for
			// substitute_ico, or png when that is empty, so Logo.ico becomes logo.png.
			if(pfad_optimiert.endsWith(".ico"))
				{
				if(pfad_optimiert.equals("f1.ico"))
					pfad2="ebusf1.gif";
				else
				if(pfad_optimiert.equals("f2.ico"))
					pfad2="ebusf2.gif";
				else
				if(pfad_optimiert.equals("f3.ico"))
					pfad2="ebusf3.gif";
				else
				if(pfad_optimiert.equals("f4.ico"))
					pfad2="ebusf4.gif";
				else
				if(pfad_optimiert.equals("f5.ico"))
					pfad2="ebusf5.gif";
				else
				if(pfad_optimiert.equals("f6.ico"))
					pfad2="ebusf6.gif";
				else
				if(pfad_optimiert.equals("f7.ico"))
					pfad2="ebusf7.gif";
				else
				if(pfad_optimiert.equals("f8.ico"))
					pfad2="ebusf8.gif";
				else
				if(pfad_optimiert.equals("f9.ico"))
					pfad2="ebusf9.gif";
				else
				if(pfad_optimiert.equals("f10.ico"))
					pfad2="ebusf10.gif";
				else
				if(pfad_optimiert.equals("f11.ico"))
					pfad2="ebusf11.gif";
				else
				if(pfad_optimiert.equals("f12.ico"))
					pfad2="ebusf12.gif";
				else
				if(pfad_optimiert.equals("f13.ico"))
					pfad2="ebusf13.gif";
				else
				if(pfad_optimiert.equals("leer.ico"))
					pfad2="ebusempty.gif";
				else
				if(pfad_optimiert.equals("stop.ico"))
					pfad2="ebusstop.gif";
				else
				if(pfad_optimiert.equals("ebus.ico"))
					pfad2="ebusjava.gif";
				else
				if(pfad_optimiert.equals("prntr.ico"))
					pfad2="ebusprntr.gif";
				else
				if(pfad_optimiert.equals("printer.ico"))
					pfad2="ebusprint.gif";
				else
				if(pfad_optimiert.equals("schrift.ico"))
					pfad2="ebusfont.gif";
				else
					{
					if(ebus.substitute_ico.equals(""))
						{
						pfad2=pfad.substring(0,pfad.length()-3)+"png";
						}
					else
						{
						pfad2=pfad.substring(0,pfad.length()-3)+ebus.substitute_ico;
						}
					}

				pfad2=pfad2.toLowerCase();
				}

			// With substitute_bmp set, scan.bmp becoming scan.png with substitute_bmp png for
			// instance, the file is loaded through the non-BMP branch below.
			if(pfad2.toLowerCase().endsWith(".bmp"))
				{
				if(new File(pfad).getName().indexOf('.')>=0)	// nur wenn der Name eine Endung hat
					{
					if(!ebus.substitute_bmp.equals(""))
						{
						pfad2=pfad.substring(0,pfad.length()-3)+ebus.substitute_bmp;
						pfad2=pfad2.toLowerCase();
						}
					}
				} // end of if bmp


			try
				{
				if(pfad2.toLowerCase().endsWith(".bmp"))
					{
					// BMP files always use bmp_transparent_color, whatever
					// transparentColor_verwenden says, and are read only through JAI; without the
					// JAI package bild stays null here.
					java_transparent_color=ebus.bmp_transparent_color;
					if(ebus.jai_package_vorhanden==true)
						{
						try
							{
							if(bild==null)
								{
								bild=EbusImageJai.getImageIconJai(pfad2);	// mit JAI BMP-Import
								}
							}

						catch(Exception e)
							{
							bild=null;
							}
						}
					}
				else
					{
					try	// NICHT "IMMEDIATE" LADEN
						{
						// The leading slash makes the resource name start at the class loader root
						// rather than at the package of the ebus class.
						URL myurl=ebus.getClass().getResource("/"+pfad2);
						
						if(myurl!=null)
							bild=new ImageIcon(Toolkit.getDefaultToolkit().getImage(myurl));

						// The empty image is kept in leer_gif and returned at once, skipping
						// transparency and caching.
						if(pfad2.equals("ebusempty.gif"))
							{
							if(bild!=null)
								{
								leer_gif=bild;
								return(leer_gif);
								}
							}
						}
					catch(Exception e)
						{
						bild=null;
						}

					// Only a non-client reads the local file system; a client goes on to the
					// server request below.
					if(bild==null && !ebus.ist_client)
						{
						try
							{
							Image img=Toolkit.getDefaultToolkit().createImage(pfad2);
							if(img!=null)
								{
								bild=new ImageIcon(img);
								}
							}
						catch(Exception e)
							{
							bild=null;
							}
						}


					// For non-BMP images transparency applies only on request.
					if(transparentColor_verwenden)
						java_transparent_color=ebus.java_transparent_color;
					}

				// On a client, anything not found locally is asked of the server with pfad, not
				// pfad2.
				if(bild==null || bild.getImage()==null)	// Bild beim Server holen
					if(ebus.ist_client)
						try
							{
							bild=((EbusIServer)ebus.programmobject).image_holen(ebus.user_nr,pfad,transparentColor_verwenden);
							}
						catch(Exception f)
							{
							ebus.exception(f);
							bild=null;
							}


				if(bild!=null)
					{
					if(java_transparent_color!=-1)
						{
						// Copied into a final local so the anonymous filter can read it.
						final int transparentRgb = java_transparent_color;

						Image flash=bild.getImage();

						RGBImageFilter filter=new RGBImageFilter()
							{
							// Clearing the top byte gives alpha 0 to pixels whose RGB equals the
							// key: with key 0xFF00FF, pixel 0xFFFF00FF becomes 0x00FF00FF; every
							// other pixel passes unchanged.
							public int filterRGB(int x, int y, int argb)
								{
								// die Transparenzfarbe bekommt Alpha 0
								if((argb&0xffffff)==transparentRgb)
									{
									return (argb&0xffffff);
									}

								return(argb);
								}
							};

						ImageProducer producer=new FilteredImageSource(flash.getSource(), filter);
						flash=Toolkit.getDefaultToolkit().createImage(producer);
						// The filtered image replaces the one in bild, which is the icon that gets
						// cached and returned.
						bild.setImage(flash);
						}
					}
				}
			catch(Exception e)
				{
				bild=null;
				}

			// ImageIcon waits for loading when built from an Image, so a height still at -1 means
			// the data could not be read.
			if(bild!=null && bild.getImage().getHeight(null)==-1)	// Laden des Bildes fehlgeschlagen
				{
				bild=null;
				}

			// Another server attempt for a client, covering an icon dropped by the height check
			// after the first one.
			if(bild==null || bild.getImage()==null)	// Bild beim Server holen
				if(ebus!=null)
					if(ebus.ist_client)
						{
						try
							{
							bild=((EbusIServer)ebus.programmobject).image_holen(ebus.user_nr,pfad,transparentColor_verwenden);
							}
						catch(Exception f)
							{
							ebus.exception(f);
							bild=null;
							}
						}
			
			
			// A null is cached too, so a missing image is not looked for again while its entry
			// remains.
			if(imageCaching)
				EbusImage.cacheImage(pfad, bild,ebus,transparentColor_verwenden);

			return(bild);
			}
		}

	    /**
	     * Appends one entry for dateiname. Lookups never move entries, so the oldest insert is
	     * dropped first; the size check runs before adding, so the size can reach 501.
	     */
	    private static void cacheImage(String dateiname,ImageIcon bild,Ebus ebus,boolean transparentColor_verwenden)
		{
		final int maxCacheSize=500;

		// Wenn der Cache voll ist, Eintrag mit dem aeltesten index loeschen

		if(iconCache.size()>maxCacheSize)
			{
			iconCache.removeElementAt(0);
			}

		// Missing images and images without a positive width or height become null entries, which
		// getImageIcon turns back into null.
		if(bild==null || (bild!=null && bild.getImage().getWidth(null)<=0) || (bild!=null && bild.getImage().getHeight(null)<=0))
			{
			iconCache.add(new EbusImageIcon(dateiname,null,null,transparentColor_verwenden,ebus.java_transparent_color,ebus.bmp_transparent_color));
			}
		else
			{
			// Um das ImageIcon im Cache zu speichern,
			// ImageIcon in ein BufferedImage umwandeln

      Image img=bild.getImage();

      // Drawing into a 4-byte ABGR buffer keeps the alpha set by the transparency filter and
      // stores a fully drawn copy of the image.
      BufferedImage bufferedImage=new BufferedImage(img.getWidth(null),img.getHeight(null),BufferedImage.TYPE_4BYTE_ABGR);
      Graphics bufGraphics=bufferedImage.createGraphics();

      bufGraphics.drawImage(img,0,0,img.getWidth(null),img.getHeight(null),null);
      bufGraphics.dispose();

      iconCache.add(new EbusImageIcon(dateiname,bild,bufferedImage,transparentColor_verwenden,ebus.java_transparent_color,ebus.bmp_transparent_color));
      }

	    }


	/** HILITE IMAGE */
	public static ImageIcon hiliteImage(ImageIcon bild)
		{
		// Returns a new, lighter icon and leaves bild as it is; a null icon or image is returned
		// unchanged.
		if(bild==null) return(bild);
		if(bild.getImage()==null) return(bild);

		Image flash=bild.getImage();

		RGBImageFilter filter=new RGBImageFilter()
			{
			public int filterRGB(int x, int y, int argb)
				{
				final int alpha=argb>>24&0xff;
				int red=argb>>16&0xff;
				int green=argb>>8&0xff;
				int blue=argb&0xff;

				// A channel at 255 with the other two below 128 counts as a pure colour, and the
				// other two gain 128: (255,50,50) becomes (255,178,178).
				if(red==255 && green<128 && blue<128) {green+=128; blue+=128;} 	// reine Farben werden aufgehellt, ohne den Farbton zu verlieren
				else
					if(green==255 && red<128 && blue<128) {red+=128; blue+=128;}
					else
						if(blue==255 && red<128 && green<128) {red+=128; green+=128;}
						else
							{
							// Otherwise each nonzero channel gains 64, and one passing 255 drops
							// 128 instead of clipping: 100 becomes 164, 200 becomes 136, 0 stays
							// 0.
							if(red>0) red+=64;
							if(red>255) red-=128;

							if(green>0) green+=64;
							if(green>255) green-=128;

							if(blue>0) blue+=64;
							if(blue>255) blue-=128;
							}

				return((alpha<<24)+(red<<16)+(green<<8)+blue);
				}
			};

		ImageProducer producer=new FilteredImageSource(flash.getSource(), filter);
		flash=Toolkit.getDefaultToolkit().createImage(producer);
		bild=new ImageIcon(flash);

		return(bild);
		}


	/**
	 * Turns bild grey in place by replacing its image; bild must not be null.
	 */
	public static void blackAndWhiteImage(ImageIcon bild)
		{
		Image flash=bild.getImage();

		RGBImageFilter filter=new RGBImageFilter()
			{
			public int filterRGB(int x, int y, int argb)
				{
				final int alpha=argb>>24&0xff;
				// Weighted brightness written to all three channels: (200,100,50) gives 60+59+5 =
				// 124, and white gives 76+150+28 = 254 because each product is truncated.
				final int red=(int)((argb>>16&0xff)*0.30);   // Filter für Helligkeit rot
				final int green=(int)((argb>>8&0xff)*0.59);  // Filter für Helligkeit gruen
				final int blue=(int)((argb&0xff)*0.11);      // Filter für Helligkeit blau
				final int	summe=red+green+blue;

				return((alpha<<24)+(summe<<16)+(summe<<8)+summe);
				}
			};

		ImageProducer producer=new FilteredImageSource(flash.getSource(), filter);
    flash=Toolkit.getDefaultToolkit().createImage(producer);
    bild.setImage(flash);
		}


	/**
	 * Replaces in place each pixel whose RGB exactly equals von_farbe with nach_farbe, keeping the
	 * pixel's alpha; the alpha of both colours is ignored.
	 */
	public static void farbeErsetzen(ImageIcon bild,final Color von_farbe,final Color nach_farbe)
		{
		Image flash=bild.getImage();

		final int von_red=von_farbe.getRed();
		final int von_green=von_farbe.getGreen();
		final int von_blue=von_farbe.getBlue();

		final int nach_red=nach_farbe.getRed();
		final int nach_green=nach_farbe.getGreen();
		final int nach_blue=nach_farbe.getBlue();

		RGBImageFilter filter=new RGBImageFilter()
			{
			public int filterRGB(int x, int y, int argb)
				{
				final int alpha=argb>>24&0xff;
				int red=argb>>16&0xff;
				int green=argb>>8&0xff;
				int blue=argb&0xff;

				if(red==von_red && green==von_green && blue==von_blue)
					{
					red=nach_red;
					green=nach_green;
					blue=nach_blue;
					}

				return((alpha<<24)+(red<<16)+(green<<8)+blue);
				}
			};

		ImageProducer producer=new FilteredImageSource(flash.getSource(), filter);
		flash=Toolkit.getDefaultToolkit().createImage(producer);
		bild.setImage(flash);
		}

	/**
	 * The image must already be loaded: a width or height of -1 makes the buffer constructor
	 * throw, and that, like any other failure, only prints a stack trace and writes no file.
	 */
	public static void imageToPNG(Image image,String pfad)
		{
		try
			{
			BufferedImage bufferedImage=new BufferedImage(image.getWidth(null),image.getHeight(null),BufferedImage.TYPE_4BYTE_ABGR);
			Graphics bufGraphics=bufferedImage.createGraphics();

			bufGraphics.drawImage(image,0,0,image.getWidth(null),image.getHeight(null),null);
			bufGraphics.dispose();

			ImageIO.write(bufferedImage,"png",new File(pfad));
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}

	/**
	 * Delegates to EbusMultiTIFF when JAI is present and returns its result; otherwise reports the
	 * missing package through ebus.exception and returns -1.
	 */
	public static int saveImageFromMultiTIFF(Ebus ebus,String full_filename,int seitennummer,String neuer_dateiname /* auch mit Pfad */,String formatname,int drehung)
		{
		if(ebus.jai_package_vorhanden)
			{
			return(EbusMultiTIFF.saveImageFromMultiTIFF2(ebus,full_filename,seitennummer,neuer_dateiname,formatname,drehung));
			}
		else
			{
			ebus.exception(new Exception(ebus.getString("JAI-Package nicht vorhanden")));

			return(-1);
			}
		}
	}
