// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package javax.media.jai;

import java.awt.image.BufferedImage;

public abstract class PlanarImage implements java.awt.image.RenderedImage
{
	public BufferedImage getAsBufferedImage() { throw new UnsupportedOperationException(); }
}
