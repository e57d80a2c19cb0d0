/*
 * A file-system view that forwards every query to a remote server object, passing the current user
 * number along. The constructor first registers a view on the server with fsv_new and makes this
 * instance the static currentView. Each method catches any exception and passes it to
 * ebus2.exception. It then returns null or false instead of throwing. Methods ending in "2"
 * exchange EbusFsvFile objects instead of File.
 */
import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

public class EbusServerFileSystemView extends EbusFileSystemView {
    /**
     * Supplies user_nr for every server call and reports every caught exception.
     */
    private Ebus ebus2;
    /**
     * The cast on assignment sits outside the try block, so a programmobject of another type makes
     * the constructor throw.
     */
    private EbusIServer server;

    /**
     * Static and shared by all instances, so the most recently built view is the one returned; it
     * is null until the first construction.
     */
    static FileSystemView currentView=null;

    public EbusServerFileSystemView(Ebus ebus2, String remotefn) {
        this.ebus2=ebus2;
        // Registered before the server call, so the instance is current even if fsv_new fails.
        currentView=this; 
        server=(EbusIServer) this.ebus2.programmobject;
        try {
          // A failure here is only reported, and construction still completes, so the object is
          // returned and later calls still go to the server.
          server.fsv_new(this.ebus2.user_nr, remotefn);
        } catch (Exception x) {
          ebus2.exception(x);
        }
    }

    /**
     * Returns null while no instance has been built.
     */
    public static FileSystemView getFileSystemView() {
        return currentView;
    }
    
    public File createFileObject(File dir, String filename) {
      try { 
        return server.fsv_createFileObject(this.ebus2.user_nr, dir, filename);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      // Null can mean a failed call, so callers must check for it before use.
      return null;
    }
    public File createFileObject(String filename) {
      try { 
        return server.fsv_createFileObject(this.ebus2.user_nr, filename);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    public File createFileSystemRoot(File f) {
      try { 
        return server.fsv_createFileSystemRoot(this.ebus2.user_nr, f);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    public File createNewFolder(File containingDir) {
      try { 
        return server.fsv_createNewFolder(this.ebus2.user_nr, containingDir);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    public File getChild(File parent, String filename) {
      try { 
        return server.fsv_getChild(this.ebus2.user_nr, parent, filename);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    public EbusFsvFile   getDefaultDirectory2() {
      try { 
        return server.fsv_getDefaultDirectory2(this.ebus2.user_nr);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    /**
     * On failure the result is null, not an empty array.
     */
    public File[] getFiles(File dir, boolean useFileHiding) {
        try { 
            return server.fsv_getFiles(this.ebus2.user_nr, dir, useFileHiding);
        } catch (Exception x) {
            ebus2.exception(x);
        }
        return null;
    }
    public EbusFsvFile[] getFiles2(EbusFsvFile dir, boolean useFileHiding) {
        try { 
            return server.fsv_getFiles2(this.ebus2.user_nr, dir, useFileHiding);
        } catch (Exception x) {
            ebus2.exception(x);
        }
        return null;
    }
    /**
     * A failed call also returns false, the same as a real "no subdirectories" answer.
     */
    public boolean hasSubDirs(File dir, boolean useFileHiding) {
        try { 
          return server.fsv_hasSubDirs(this.ebus2.user_nr, dir, useFileHiding);
        } catch (Exception x) {
            ebus2.exception(x);
        }
      return false;
    }
    public File   getHomeDirectory() {
      try { 
        return server.fsv_getHomeDirectory(this.ebus2.user_nr);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    public EbusFsvFile   getParentDirectory2(EbusFsvFile ele) {
      try { 
        return server.fsv_getParentDirectory2(this.ebus2.user_nr, ele);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    public File[] getRoots() {
      try { 
        return server.fsv_getRoots(this.ebus2.user_nr);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    public String getSystemDisplayName(File f) {
      try { 
        return server.fsv_getSystemDisplayName(this.ebus2.user_nr, f);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    public Icon getSystemIcon(File f){
      try { 
        return server.fsv_getSystemIcon(this.ebus2.user_nr, f);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    public String getSystemTypeDescription(File f){
      try { 
        return server.fsv_getSystemTypeDescription(this.ebus2.user_nr, f);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    /**
     * This check and the five other boolean checks below return false on failure, so a failed call
     * reads as a negative answer.
     */
    public boolean isComputerNode(File dir) {
      try { 
        return server.fsv_isComputerNode(this.ebus2.user_nr, dir);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return false;
    }
    public boolean isDrive(File dir) {
      try { 
        return server.fsv_isDrive(this.ebus2.user_nr, dir);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return false;
    }
    public boolean isFileSystem(File f){
      try { 
        return server.fsv_isFileSystem(this.ebus2.user_nr, f);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return false;
    }
    public boolean isFileSystemRoot(File f){
      try { 
        return server.fsv_isFileSystemRoot(this.ebus2.user_nr, f);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return false;
    }
    public boolean isFloppyDrive(File dir) {
      try { 
        return server.fsv_isFloppyDrive(this.ebus2.user_nr, dir);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return false;
    }
    public boolean isHiddenFile(File f) {
      try { 
        return server.fsv_isHiddenFile(this.ebus2.user_nr, f);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return false;
    }
    public boolean isParent(File folder, File file) {
      try { 
        return server.fsv_isParent(this.ebus2.user_nr,folder, file);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return false;
    }
    public boolean isRoot(File f) {
      try { 
        return server.fsv_isRoot(this.ebus2.user_nr, f);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return false;
    }
    /**
     * Unlike the other checks, this one returns a Boolean object, so a failure yields null, and a
     * caller that unboxes it must check for null first.
     */
    public Boolean isTraversable(File f) {
      try { 
        return server.fsv_isTraversable(this.ebus2.user_nr, f);
      } catch (Exception x) {
        ebus2.exception(x);
      }
      return null;
    }
    /**
     * Returns the root as an EbusFsvFile for the "2" methods, or null on failure.
     */
    public EbusFsvFile getRootEbusFsvFile() {
        try {
            return server.fsv_getRootEbusFsvFile(this.ebus2.user_nr);
        } catch (Exception x) {
            ebus2.exception(x);
        }
        return null;
    }
    /**
     * Looks up a path string on the server; null on failure.
     */
    public EbusFsvFile getEbusFsvFile(String filename) {
        try {
            return server.fsv_getEbusFsvFile(this.ebus2.user_nr,filename);
        } catch (Exception x) {
            ebus2.exception(x);
        }
        return null;
    }

}
