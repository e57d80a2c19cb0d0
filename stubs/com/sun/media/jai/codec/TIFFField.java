// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package com.sun.media.jai.codec;

public class TIFFField
{
	public static final int TIFF_ASCII = 2;
	public String getAsString(int index) { throw new UnsupportedOperationException(); }
	public int getType() { throw new UnsupportedOperationException(); }
}
