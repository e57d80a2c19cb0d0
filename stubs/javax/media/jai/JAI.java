// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import javax.imageio.ImageIO;
import javax.media.jai.operator.TransposeDescriptor;

// Die Operationen "fileload" (Dateiname), "url" (URL), "transpose" (ROTATE_90/180/270) und "filestore" (Datei, Format)
public class JAI
{
	public static PlanarImage create(String op, Object param)
	{
		try
		{
			// Only "fileload" with a String and "url" with a URL are accepted, and the image is
			// read at once. Real JAI offers many more operations and any other pair throws here.
			if(!(op.equalsIgnoreCase("fileload") && param instanceof String) && !(op.equalsIgnoreCase("url") && param instanceof URL))
				throw new IllegalArgumentException("JAI: Operation " + op + " mit " + param);
			BufferedImage b = param instanceof URL ? ImageIO.read((URL)param) : ImageIO.read(new File((String)param));
			if(b == null)
				throw new IOException("JAI: kein Bild " + param);
			return new PlanarImage(b);
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static PlanarImage create(String op, RenderedImage src, Object param)
	{
		// Only the three rotations are accepted. Real JAI's transpose also offers flips, which
		// this stub rejects with IllegalArgumentException.
		if(!op.equalsIgnoreCase("transpose") || (param != TransposeDescriptor.ROTATE_90 && param != TransposeDescriptor.ROTATE_180 && param != TransposeDescriptor.ROTATE_270))
			throw new IllegalArgumentException("JAI: Operation " + op);
		BufferedImage b = buffered(src);	// Drehung im Uhrzeigersinn
		int w = b.getWidth(), h = b.getHeight();
		boolean quer = param != TransposeDescriptor.ROTATE_180;
		WritableRaster von = b.getRaster();
		WritableRaster nach = von.createCompatibleWritableRaster(quer ? h : w, quer ? w : h);
		Object pixel = null;
		for(int y = 0; y < h; y++)
			for(int x = 0; x < w; x++)
			{
				pixel = von.getDataElements(x, y, pixel);
				if(param == TransposeDescriptor.ROTATE_90)
					nach.setDataElements(h - 1 - y, x, pixel);
				else if(param == TransposeDescriptor.ROTATE_180)
					nach.setDataElements(w - 1 - x, h - 1 - y, pixel);
				else
					nach.setDataElements(y, w - 1 - x, pixel);
			}
		return new PlanarImage(new BufferedImage(b.getColorModel(), nach, b.isAlphaPremultiplied(), null));
	}

	public static PlanarImage create(String op, RenderedImage src, Object param1, Object param2)
	{
		try
		{
			if(!op.equalsIgnoreCase("filestore"))
				throw new IllegalArgumentException("JAI: Operation " + op);
			if(!ImageIO.write(src, param2.toString(), new File(param1.toString())))
				throw new IOException("JAI: kein Writer fuer " + param2);
			return new PlanarImage(buffered(src));
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	static BufferedImage buffered(RenderedImage src)
	{
		if(src instanceof BufferedImage)
			return (BufferedImage)src;
		return new BufferedImage(src.getColorModel(), src.copyData(null), src.getColorModel().isAlphaPremultiplied(), null);
	}
}
