/*
 * Checks EbusImage: loading pictures by path or by built-in name, transparent colours, the image
 * cache, resizing and colour changes, PNG export, saving one rotated page of a multi-page TIFF,
 * reading TIFF tag 269, and loading through EbusImageJai by URL. Test images come from bild, a
 * white picture with a 3 by 3 red square at the top left, which makes sizes and the position of
 * the red square easy to check after each operation. pixel draws an icon into an ARGB image, so
 * alpha is part of every compared value.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

import org.junit.Test;

public class EbusImageTest
{
	/**
	 * Opaque ARGB values, matching what pixel returns.
	 */
	static final int ROT = 0xffff0000, WEISS = 0xffffffff;

	EbusMain ebus = new EbusMain();
	File dir = tempDir();

	static File tempDir()
	{
		try
		{
			File d = Files.createTempDirectory("ebusimage").toFile();
			d.deleteOnExit();
			return d;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	// weisses Bild b x h mit rotem Feld 3x3 oben links
	static BufferedImage bild(int b, int h)
	{
		BufferedImage img = new BufferedImage(b, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, b, h);
		g.setColor(Color.red);
		g.fillRect(0, 0, 3, 3);
		g.dispose();
		return img;
	}

	String datei(String name, String format) throws Exception
	{
		File f = new File(dir, name);
		f.deleteOnExit();
		// ImageIO.write returns false when no writer handles the format, so the assertion stops a
		// test from silently lacking its file.
		assertTrue(ImageIO.write(bild(10, 8), format, f));
		return f.getPath();
	}

	static int pixel(ImageIcon i, int x, int y)
	{
		// ARGB keeps transparency, so a transparent pixel shows alpha 0.
		BufferedImage b = new BufferedImage(i.getIconWidth(), i.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		b.getGraphics().drawImage(i.getImage(), 0, 0, null);
		return b.getRGB(x, y);
	}

	ImageIcon laden(String pfad, boolean transparent, boolean cache)
	{
		return EbusImage.getImageIcon(ebus, pfad, transparent, cache, false);
	}

	@Test
	public void bildNachNamenLaden() throws Exception
	{
		for(String format : new String[] {"png", "gif", "jpeg", "bmp"})
		{
			ImageIcon i = laden(datei("bild." + format, format), false, false);
			assertEquals(format, 10, i.getIconWidth());
			assertEquals(format, 8, i.getIconHeight());
		}
		// GIF stores the red square exactly, unlike JPEG, so its exact colour can be compared.
		assertEquals(ROT, pixel(laden(new File(dir, "bild.gif").getPath(), false, false), 1, 1));

		// ohne Endung: substitute_ohne
		ImageIcon ohne = laden(new File(dir, "bild").getPath(), false, false);
		assertEquals(10, ohne.getIconWidth());

		// eingebaute Namen aus den Ressourcen
		for(String name : new String[] {"f1", "F13.ico", "stop.gif", "printer.ico", "ebus.ico", "schrift"})
			assertEquals(name, 16, laden(name, false, false).getIconHeight());
		// Both names must give the very same icon object.
		assertSame(laden("leer.gif", false, false), laden("ebusempty.gif", false, false));

		assertNull(laden(new File(dir, "fehlt.png").getPath(), false, false));
		assertNull(laden(new File(dir, "fehlt.bmp").getPath(), false, false));
		assertNull(laden(new File(dir, "fehlt").getPath(), false, false));
		// Missing files in any format, a path without an extension and a blank name all give null.
		assertNull(laden("  ", false, false));
	}

	@Test
	public void transparenzfarbe() throws Exception
	{
		String png = datei("t.png", "png"), bmp = datei("t.bmp", "bmp");
		// The transparent colour white applies only when transparent is true, so the white area of
		// the PNG gets alpha 0 while the red square stays opaque.
		ebus.java_transparent_color = 0xffffff;
		ImageIcon i = laden(png, true, false);
		assertEquals(0, pixel(i, 5, 5) >>> 24);
		assertEquals(ROT, pixel(i, 1, 1));
		assertEquals(WEISS, pixel(laden(png, false, false), 5, 5));	// ohne transparentColor_verwenden

		ebus.bmp_transparent_color = 0xff0000;	// bei BMP immer
		i = laden(bmp, false, false);
		// For BMP the BMP colour (red) is made transparent even with transparent false; white
		// stays.
		assertEquals(0, pixel(i, 1, 1) >>> 24);
		assertEquals(WEISS, pixel(i, 5, 5));
	}

	@Test
	public void zweitesLadenAusDemCache() throws Exception
	{
		String png = datei("c.png", "png");
		// Loading with cache true keeps the icon, so the second load succeeds after the file is
		// deleted.
		assertEquals(10, laden(png, false, true).getIconWidth());
		new File(png).delete();
		ImageIcon i = laden(png, false, true);
		assertEquals(10, i.getIconWidth());
		assertEquals(ROT, pixel(i, 1, 1));
		assertNull(laden(png, true, true));	// andere Transparenz: nicht aus dem Cache

		String ohne = datei("d.png", "png");	// ohne imageCaching nicht im Cache
		assertEquals(10, laden(ohne, false, false).getIconWidth());
		new File(ohne).delete();
		assertNull(laden(ohne, false, false));
	}

	@Test
	public void bilderAendern() throws Exception
	{
		ImageIcon i = laden(datei("a.png", "png"), false, false);
		// Arguments are height then width; mode "T" gives exactly 20 by 4.
		ImageIcon t = EbusImage.bildAnpassen(i, 4, 20, "T", 0, 0, 0);
		assertEquals(20, t.getIconWidth());
		assertEquals(4, t.getIconHeight());
		t = EbusImage.bildAnpassen(i, 4, 20, "A", 0, 0, 0);	// zu hoch: Hoehe auf 4, Seitenverhaeltnis bleibt
		assertEquals(5, t.getIconWidth());
		assertEquals(4, t.getIconHeight());
		// Mode "G" takes the last two numbers, height 6 and width 7.
		t = EbusImage.bildAnpassen(i, 30, 30, "G", 0, 6, 7);
		assertEquals(7, t.getIconWidth());
		assertEquals(6, t.getIconHeight());
		// An empty mode returns the icon it was given.
		assertSame(i, EbusImage.bildAnpassen(i, 30, 30, "", 1, 0, 0));

		ImageIcon h = EbusImage.hiliteImage(i);
		assertEquals(0xffff8080, pixel(h, 1, 1));	// reine Farbe aufgehellt
		assertEquals(0xffbfbfbf, pixel(h, 5, 5));	// 255+64-128
		assertEquals(ROT, pixel(i, 1, 1));			// das Original bleibt

		ImageIcon s = laden(datei("s.png", "png"), false, false);
		EbusImage.blackAndWhiteImage(s);
		assertEquals(0xff4c4c4c, pixel(s, 1, 1));	// 0.30*255

		ImageIcon f = laden(datei("f.png", "png"), false, false);
		// Only the red pixels become blue; white stays.
		EbusImage.farbeErsetzen(f, Color.red, Color.blue);
		assertEquals(0xff0000ff, pixel(f, 1, 1));
		assertEquals(WEISS, pixel(f, 5, 5));

		File png = new File(dir, "neu.png");
		png.deleteOnExit();
		// The changed icon is written and read back to check that the colour change made it into
		// the file.
		EbusImage.imageToPNG(f.getImage(), png.getPath());
		BufferedImage b = ImageIO.read(png);
		assertEquals(10, b.getWidth());
		assertEquals(0xff0000ff, b.getRGB(1, 1));
	}

	// TIFF mit drei Seiten 30x20, 31x20, 32x20, jede mit DocumentName "Seite n"
	String multiTiff() throws Exception
	{
		File f = new File(dir, "multi.tif");
		f.deleteOnExit();
		// The TIFF writer of the JDK's own javax.imageio TIFF plugin.
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		try(ImageOutputStream out = ImageIO.createImageOutputStream(f))
		{
			w.setOutput(out);
			w.prepareWriteSequence(null);
			for(int n = 1; n <= 3; n++)
			{
				// Page n is 29+n pixels wide: 30, 31, 32.
				BufferedImage b = bild(29 + n, 20);
				TIFFDirectory d = TIFFDirectory.createFromMetadata(w.getDefaultImageMetadata(new javax.imageio.ImageTypeSpecifier(b), w.getDefaultWriteParam()));
				// Tag 269 (DocumentName) as an ASCII field holding one string, read back later by
				// getTag269FromMultiTIFF.
				d.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(269), TIFFTag.TIFF_ASCII, 1, new String[] {"Seite " + n}));
				w.writeToSequence(new IIOImage(b, null, d.getAsMetadata()), null);
			}
			w.endWriteSequence();
		}
		w.dispose();
		return f.getPath();
	}

	@Test
	public void seiteAusMultiTiff() throws Exception
	{
		String tif = multiTiff();
		// Drehung im Uhrzeigersinn: wo das rote Feld der Seite 2 (31x20) landet, Breite, Hoehe
		int[][] lage = {{0, 0, 0, 31, 20}, {90, 19, 0, 20, 31}, {180, 30, 19, 31, 20}, {270, 0, 30, 20, 31}};
		for(String format : new String[] {"PNG", "JPEG", "BMP", "TIFF"})
			for(int[] l : lage)
			{
				File ziel = new File(dir, "seite" + l[0] + "." + format);
				ziel.deleteOnExit();
				// Pages are counted from 1, and 1 means the page was written.
				assertEquals(1, EbusImage.saveImageFromMultiTIFF(ebus, tif, 2, ziel.getPath(), format, l[0]));
				BufferedImage b = ImageIO.read(ziel);
				String was = format + " " + l[0];
				assertEquals(was, l[3], b.getWidth());
				assertEquals(was, l[4], b.getHeight());
				Color c = new Color(b.getRGB(l[1], l[2]));
				// The colour check leaves room for JPEG's lossy compression.
				assertTrue(was, c.getRed() > 200 && c.getGreen() < 60);
			}
		assertEquals(-1, EbusImage.saveImageFromMultiTIFF(ebus, tif, 4, new File(dir, "x.png").getPath(), "PNG", 0));
		// Pages 4 and 0 do not exist: -1 and no target file.
		assertEquals(-1, EbusImage.saveImageFromMultiTIFF(ebus, tif, 0, new File(dir, "x.png").getPath(), "PNG", 0));
		assertFalse(new File(dir, "x.png").exists());
		assertFalse(new File("test.png").exists());	// keine Testdateien im Arbeitsverzeichnis

		assertEquals("Seite 2", EbusMultiTIFF.getTag269FromMultiTIFF(ebus, tif, 2));
		assertEquals("Seite 3", EbusMultiTIFF.getTag269FromMultiTIFF(ebus, tif, 3));
		// A page that does not exist gives an empty string.
		assertEquals("", EbusMultiTIFF.getTag269FromMultiTIFF(ebus, tif, 4));
		assertEquals(0, offeneDateien(tif));	// die Datei ist wieder geschlossen
	}

	// wie oft der Prozess die Datei offen hat (Linux: /proc/self/fd)
	static int offeneDateien(String pfad) throws Exception
	{
		int n = 0;
		// Each entry in /proc/self/fd is a link to a file the process has open; entries whose link
		// cannot be read are skipped.
		for(File fd : new File("/proc/self/fd").listFiles())
			try
			{
				if(Files.readSymbolicLink(fd.toPath()).equals(new File(pfad).toPath().toAbsolutePath()))
					n++;
			}
			catch(Exception e)
			{
			}
		return n;
	}

	@Test
	public void bildMitJaiUeberUrl() throws Exception
	{
		// The JAI loader is given a file: URL, not a path.
		ImageIcon i = EbusImageJai.getImageIconJai_url(new File(datei("u.png", "png")).toURI().toURL());
		assertEquals(10, i.getIconWidth());
		assertEquals(ROT, pixel(i, 1, 1));
	}
}
