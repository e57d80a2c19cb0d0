/*
 * Reads an image with the JAI library, from a file path or from a URL, and wraps it in an
 * ImageIcon, giving null on any exception.
 */
import java.net.URL;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;

public class EbusImageJai
	{
	public static ImageIcon getImageIconJai(String pfad2)
		{
		ImageIcon bild=null;

		try
			{
			bild=new ImageIcon();
			PlanarImage img=JAI.create("fileload",pfad2);
			// getAsBufferedImage renders the whole image here, so read errors surface in this call
			// and become null.
			bild.setImage(img.getAsBufferedImage());

			return(bild);
			}
		catch(Exception e)
			{
			return(null);
			}
		}



	public static ImageIcon getImageIconJai_url(URL pfad2)
		{
		ImageIcon bild=null;

		try
			{
			bild=new ImageIcon();
			PlanarImage img=JAI.create("url",pfad2);
			bild.setImage(img.getAsBufferedImage());

			return(bild);
			}
		catch(Exception e)
			{
			return(null);
			}
		}
	}
