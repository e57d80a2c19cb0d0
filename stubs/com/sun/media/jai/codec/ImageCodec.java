// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import javax.imageio.ImageReader;

public class ImageCodec
{
	// Decoder ueber dem ImageReader des Formats (hier "tiff"), beim ersten Zugriff angelegt
	public static ImageDecoder createImageDecoder(String name, FileSeekableStream src, TIFFDecodeParam param)
	{
		return new ImageDecoder()
		{
			private ImageReader r;

			private ImageReader reader() throws IOException
			{
				if(r == null)
					r = src.reader(name);
				return r;
			}

			public RenderedImage decodeAsRenderedImage(int page) throws IOException { return reader().read(page); }
			public int getNumPages() throws IOException { return reader().getNumImages(true); }
		};
	}
}
