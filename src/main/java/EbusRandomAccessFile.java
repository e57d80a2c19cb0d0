import java.io.File;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
* Klasse f&uuml;r den Zugriff auf eine Datei mit wahlfreiem Zugriff.
* Sie erweitert die Klasse java.io.RandomAccessFile.
*/
public class EbusRandomAccessFile extends RandomAccessFile implements Serializable
{
	public File file;

	public EbusRandomAccessFile(File file, String mode) throws Exception
	{
		super(file, mode);
		this.file = file;
	}
}
