// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package javax.media.jai;

import java.awt.image.BufferedImage;

// Hier ein BufferedImage, das die Daten des geladenen oder berechneten Bildes teilt
public class PlanarImage extends BufferedImage
{
	PlanarImage(BufferedImage b)
	{
		super(b.getColorModel(), b.getRaster(), b.isAlphaPremultiplied(), null);
	}

	public BufferedImage getAsBufferedImage() { return this; }
}
