/*
 * Static helpers over multi-page TIFF files read with the JAI codec. saveImageFromMultiTIFF2
 * decodes one page, may rotate it and writes it out in another format. getTag269FromMultiTIFF
 * reads a page's document name tag, and holeTags opens the first directory and walks its fields.
 * Each helper opens its own stream, which try-with-resources closes.
 */
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.TIFFDecodeParam;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.RenderedImage;

import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.media.jai.JAI;
import javax.media.jai.operator.TransposeDescriptor;

public class EbusMultiTIFF {

	/**
	 * Returns 1 on success and -1 if the page number is out of range or any exception occurs;
	 * exceptions are also passed to ebus.exception.
	 */
	public static int saveImageFromMultiTIFF2(Ebus ebus, String multitiffname, int pagenr, String filename, String formatname, int rotate)
	{
		try (FileSeekableStream fsstream=new FileSeekableStream(multitiffname)) {
	        ImageDecoder dec = ImageCodec.createImageDecoder("tiff", fsstream, new TIFFDecodeParam());
	        int num = dec.getNumPages();
			RenderedImage page;
			
      		// pagenr is 1-based: with 5 pages, 1 to 5 are accepted and pagenr 3 decodes index 2.
      		if (pagenr < 1 || pagenr>num)
      			return -1;
      			
	        page=dec.decodeAsRenderedImage(pagenr-1);

	      	// Only 90, 180 and 270 rotate; any other value, such as 0, writes the page as decoded.
	      	switch (rotate) {
	      		case 90: page=JAI.create("transpose",page,TransposeDescriptor.ROTATE_90);
	      				 break;
	      		case 180: page=JAI.create("transpose",page,TransposeDescriptor.ROTATE_180);
	      				break;
	      		case 270: page=JAI.create("transpose",page,TransposeDescriptor.ROTATE_270);
	      				break;	
	      	}
	        
	        // The JAI "filestore" operation writes the page to filename, encoded in formatname.
	        JAI.create("filestore", page, filename, formatname);
		} catch ( Exception e ) {
			ebus.exception(e);
			return -1;
		}	
		return 1;
	}
	
	public static String getTag269FromMultiTIFF(Ebus ebus, String multitiffname, int pagenr)
	{
		String ret="";
		try (FileSeekableStream fsstream=new FileSeekableStream(multitiffname)) {

	        // The directory index is 0-based, so page 1 is directory 0.
	        TIFFDirectory dir=new TIFFDirectory(fsstream,pagenr-1);

	        TIFFField feld=dir.getField(BaselineTIFFTagSet.TAG_DOCUMENT_NAME);
	        
	        ret=feld.getAsString(0);
		}
        catch ( Exception e ) {
        	// Any failure, including a bad page number or tag value, gives an empty string and is
        	// not reported.
        	return "";
        }
        return ret;	
	}
	
	public static void holeTags(Ebus ebus,String multitiffname)
	{
		try (FileSeekableStream fsstream=new FileSeekableStream(multitiffname)) {
			TIFFDirectory dir=new TIFFDirectory(fsstream,0);
			TIFFField[] feld=dir.getFields();
			for (int i=0;i<feld.length;i++) {
				if (feld[i].getType()==TIFFTag.TIFF_ASCII) {
				}
			}
		}
		catch ( Exception e ) { ebus.exception(e); };
	}
}
