/*
 * Wraps the platform FileSystemView and keeps fsv_files as a registry of what it hands out. Each
 * EbusFsvFile gets the vector's size before its append as its nr, so nr is its index in the
 * vector. getFiles2 and getParentDirectory2 later take such an entry back and look up its real
 * File by nr, so the code relies on entries never being removed or reordered. getFiles1 appends
 * plain File objects to the same vector. Folder-creation failures are passed to ebus.exception.
 */
import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileSystemView;

public class EbusFileSystemView extends FileSystemView
{
    private Ebus ebus;
    private EbusIServer iServer;

    /**
     * Registry of handed-out files, starting at capacity 100 and growing by 100; each stored nr is
     * an index into it.
     */
    public Vector fsv_files = new Vector(100,100);

    public EbusFileSystemView() {}

    public EbusFileSystemView(Ebus ebus) { this.ebus = ebus; }
    
    /**
     * Delegates to the platform view; on any exception it reports to ebus and returns null, so
     * callers must handle a null folder.
     */
    public File createNewFolder(File file)
    {
        try{
            return getFileSystemView().createNewFolder(file);
        }
        catch(Exception e){
            ebus.exception(e);
        }
        return null;
    }

    public File createFileSystemRoot2(File file)
    {
        try{
            return createFileSystemRoot(file);
        }
        catch(Exception e){
            ebus.exception(e);
        }
        return null;
    }

    public File[] getFiles1(File file,boolean useFileChooser)
    {
        // Swaps the argument for an earlier-registered entry whose path string matches, so the
        // listing uses that stored object; with no match the argument is listed as given.
        for(int i=0;i<fsv_files.size();i++){
            File file1 = (File)(fsv_files.elementAt(i));
            if(file1.toString().equals(file.toString())){
                file = file1;
                break;
            }
        }
        File[] files = getFiles(file,useFileChooser);
        // Every child is appended, even if it is already registered, so repeated listings keep
        // growing the vector.
        for(int i=0;i<files.length;i++){
            fsv_files.add(files[i]);
        }
        return files;
    }

    public EbusFsvFile[] getFiles2(EbusFsvFile file,boolean useFileChooser)
    {
        // The directory to list is taken from the registry by nr, not from the argument's own file
        // field.
        File[] files = getFiles(((EbusFsvFile)(fsv_files.elementAt(file.nr))).file,useFileChooser);

        int anzahl = 0;

        for(int i=0;i<files.length;i++){
            if(getFileSystemView().isTraversable(files[i])){
                anzahl++;
            }
        }

        // The array always has at least one slot, e.g. 3 children of which 2 are traversable give
        // 2 entries numbered size and size+1.
        if(anzahl==0){
            anzahl=1;
        }
        
	    EbusFsvFile[] ebusFsvFiles = new EbusFsvFile[anzahl];

        int j=-1;
        for(int i=0;i<files.length;i++){
            if(getFileSystemView().isTraversable(files[i])){
                j++;
                ebusFsvFiles[j] = new EbusFsvFile(files[i],true,getFileSystemView().getSystemDisplayName(files[i]),fsv_files.size(),true);
                fsv_files.add(ebusFsvFiles[j]);
            }
        }
        // With no traversable child the single slot gets a placeholder named Dummy, flagged false,
        // which is still registered and numbered.
        if(j==-1){
            ebusFsvFiles[0] = new EbusFsvFile(new File("Dummy"),false,"Dummy",fsv_files.size(),false);
            fsv_files.add(ebusFsvFiles[0]);
        }
        return ebusFsvFiles;
    }

    public boolean hasSubDirs(File file,boolean useFileChooser)
    {
        try{
            // Non-traversable files and any exception while listing give false; the first
            // traversable child gives true.
            if(!isTraversable(file)) return false;
            File[] files = getFiles(file,useFileChooser);
            for(int i=0;i<files.length;i++){
                if(isTraversable(files[i])){
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return false;
    }

    public EbusFsvFile getRootEbusFsvFile()
    {
        File f =  getRoots()[0];
        EbusFsvFile efile = new EbusFsvFile(f,true,getFileSystemView().getSystemDisplayName(f),fsv_files.size(),true);
        fsv_files.add(efile);
        return efile;
    }

    public EbusFsvFile getEbusFsvFile(String path)
    {
        File f =  new File(path);
        EbusFsvFile efile = new EbusFsvFile(f,true,getFileSystemView().getSystemDisplayName(f),fsv_files.size(),true);
        fsv_files.add(efile);
        return efile;
    }

    public EbusFsvFile getDefaultDirectory2()
    {
        File f = getDefaultDirectory();
        EbusFsvFile efile = new EbusFsvFile(f,true,getFileSystemView().getSystemDisplayName(f),fsv_files.size(),true);
        fsv_files.add(efile);
        return efile;
    }

    public EbusFsvFile getParentDirectory2(EbusFsvFile file)
    {
    	File dir;
    	// A zero or positive nr resolves through the registry; a negative nr builds a new File
    	// from the argument's path string.
    	if(file.nr>=0)
      		dir = ((EbusFsvFile)(fsv_files.elementAt(file.nr))).file;
    	else
    		dir = new File(file.file.toString());
        dir = getParentDirectory(dir);
        // At a root there is no parent, so null is returned and nothing is registered.
        if(dir==null) return null;
        EbusFsvFile efile = new EbusFsvFile(dir,true,getFileSystemView().getSystemDisplayName(dir),fsv_files.size(),true);
        fsv_files.add(efile);
        return efile;
    }
}
