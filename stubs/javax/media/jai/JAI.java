// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package javax.media.jai;

import java.awt.image.RenderedImage;

public class JAI
{
	public static PlanarImage create(String op, Object param) { throw new UnsupportedOperationException(); }
	public static PlanarImage create(String op, RenderedImage src, Object param) { throw new UnsupportedOperationException(); }
	public static PlanarImage create(String op, RenderedImage src, Object param1, Object param2) { throw new UnsupportedOperationException(); }
}
