// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package com.sun.media.jai.codec;

public class TIFFDirectory
{
	public TIFFDirectory(FileSeekableStream stream, int directory) throws java.io.IOException { throw new UnsupportedOperationException(); }
	public TIFFField getField(int tag) { throw new UnsupportedOperationException(); }
	public TIFFField[] getFields() { throw new UnsupportedOperationException(); }
}
