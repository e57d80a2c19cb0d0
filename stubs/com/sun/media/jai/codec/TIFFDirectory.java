// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package com.sun.media.jai.codec;

import java.io.IOException;
import javax.imageio.metadata.IIOMetadata;

// Die Felder (Tags) des Verzeichnisses einer Seite, gelesen mit dem TIFF-Plugin von javax.imageio
public class TIFFDirectory
{
	private javax.imageio.plugins.tiff.TIFFDirectory dir;

	public TIFFDirectory(FileSeekableStream stream, int directory) throws IOException
	{
		IIOMetadata meta = stream.reader("tiff").getImageMetadata(directory);
		dir = javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(meta);
	}

	public TIFFField getField(int tag)
	{
		javax.imageio.plugins.tiff.TIFFField f = dir.getTIFFField(tag);
		return f == null ? null : new TIFFField(f);
	}

	public TIFFField[] getFields()
	{
		javax.imageio.plugins.tiff.TIFFField[] f = dir.getTIFFFields();
		TIFFField[] felder = new TIFFField[f.length];
		for(int i = 0; i < f.length; i++)
			felder[i] = new TIFFField(f[i]);
		return felder;
	}
}
