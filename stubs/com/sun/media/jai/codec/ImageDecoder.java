// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package com.sun.media.jai.codec;

public interface ImageDecoder
{
	java.awt.image.RenderedImage decodeAsRenderedImage(int page) throws java.io.IOException;
	int getNumPages() throws java.io.IOException;
}
