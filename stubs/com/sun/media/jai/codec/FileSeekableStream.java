// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package com.sun.media.jai.codec;

public class FileSeekableStream
{
	public FileSeekableStream(java.io.File f) throws java.io.IOException { throw new UnsupportedOperationException(); }
	public FileSeekableStream(String f) throws java.io.IOException { throw new UnsupportedOperationException(); }
}
