import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
* Ein Verzeichniseintrag der EbusFileSystemView: Datei, Anzeigename, Nummer in fsv_files, Pfad, Bild.
*/
public class EbusFsvFile
{
	public File file;
	public Icon icon;
	public boolean isDrive;
	public boolean isTraversable;
	public int nr;
	public String pfad;
	public String systemDisplayName;

	// details: Laufwerk und Bild beim System erfragen (sonst setzt der Aufrufer sie)
	public EbusFsvFile(File file, boolean isTraversable, String systemDisplayName, int nr, boolean details)
	{
		this.file = file;
		this.isTraversable = isTraversable;
		this.systemDisplayName = systemDisplayName;
		this.nr = nr;
		pfad = file.getAbsolutePath();
		if(details)
		{
			FileSystemView fsv = FileSystemView.getFileSystemView();
			isDrive = fsv.isDrive(file);
			icon = fsv.getSystemIcon(file);
		}
	}
}
