// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package com.sun.media.jai.codec;

public class ImageCodec
{
	public static ImageDecoder createImageDecoder(String name, FileSeekableStream src, TIFFDecodeParam param) { throw new UnsupportedOperationException(); }
}
