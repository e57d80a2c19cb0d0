/*
 * Offers one image to the clipboard under the single image flavor.
 */
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
* Ein Bild fuer die Zwischenablage.
*/
public class EbusImageSelection implements Transferable
{
	private Ebus ebus;
	private Image image;

	public EbusImageSelection(Ebus ebus, BufferedImage image)
	{
		this.ebus = ebus;
		this.image = image;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] {DataFlavor.imageFlavor};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return DataFlavor.imageFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		// Any other flavor, such as text, gets UnsupportedFlavorException instead of the image.
		if(!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return image;
	}
}
