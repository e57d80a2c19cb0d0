// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package com.sun.media.jai.codec;

// Ein Feld eines TIFF-Verzeichnisses; die Typnummern sind die von TIFF (2 = ASCII)
public class TIFFField
{
	private javax.imageio.plugins.tiff.TIFFField feld;

	TIFFField(javax.imageio.plugins.tiff.TIFFField feld) { this.feld = feld; }

	public String getAsString(int index) { return feld.getAsString(index); }
	public int getType() { return feld.getType(); }
}
