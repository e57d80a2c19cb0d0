// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import javax.imageio.stream.FileImageInputStream;

// Die offene Datei, aus der ImageCodec und TIFFDirectory lesen
public class FileSeekableStream implements java.io.Closeable
{
	FileImageInputStream stream;

	public FileSeekableStream(File f) throws IOException { stream = new FileImageInputStream(f); }
	public FileSeekableStream(String f) throws IOException { this(new File(f)); }

	public void close() throws IOException { stream.close(); }

	// ImageReader fuer das Format (hier "tiff") auf dem Anfang der Datei
	javax.imageio.ImageReader reader(String format) throws IOException
	{
		java.util.Iterator<javax.imageio.ImageReader> it = javax.imageio.ImageIO.getImageReadersByFormatName(format);
		if(!it.hasNext())
			throw new IOException("kein Reader fuer " + format);
		javax.imageio.ImageReader r = it.next();
		stream.seek(0);
		r.setInput(stream);
		return r;
	}
}
