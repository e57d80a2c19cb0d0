/*
 * Declares the main server's remote operations for a client session. logon receives the client's
 * EbusIClient callback object, a port, credentials, a host and a program name, and returns an
 * EbusRetcode; most of the remaining methods take an int user_nr first. They cover macro and
 * sub-program control, server-side variables addressed by descriptor or coordinates, index-file
 * values, file and image transfer and messaging. A fsv_ group has names and signatures that follow
 * javax.swing.filechooser.FileSystemView, with user_nr prepended. Every method declares throws
 * Exception.
 */
import java.io.File;
import java.rmi.Remote;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * RMI-Interface der Servermethoden
 */
public interface EbusIServer extends Remote 
{

  /**
   * The only method here taking an EbusIClient; as a Remote object it is passed as a stub, so the
   * server can call its methods back across the network.
   */
  public EbusRetcode logon(EbusIClient remObj,
                    int port,
                    String userId,
                    String password,
                    String host,
                    String appPrgName)
    throws Exception;

  public String getServerVersion()
    throws Exception;

  public void writeLogDatei(String s)
    throws Exception;

  /**
   * Every argument, including the Vector, is serialized for a remote call, so changes the server
   * makes to strpsMode are not visible to the caller; results come back only as the returned
   * bytes.
   */
  public byte[] 
  starte_macroSub(int user_nr,
		         int subProgNr,
		         int macroNr, String macroData, int maxCustomizedText,
		         int dialog_ptr_sub, Vector strpsMode)
    throws Exception;

  public void emd_zuweisung(int userNo, int numberNotAssignable, String assignNotAssignable)
    throws Exception;

  public int maskeBeendet(int user_nr, int beenden,
                          int irgendwas, int machen, int nichts, int hier)
    throws Exception;

  public void clear_felder(int user_nr, int fenster_offset, int bitField, String feldtyp)
    throws Exception;

  public void var_zuweis(int user_nr, int fenster_offset,
                         int start_parno, int clServerPort, String arg)
    throws Exception;

  public void var_setzen(int user_nr, int desc, int start_parno)
    throws Exception;

  public void var_setzen_string(int user_nr, int desc, String arg)
    throws Exception;

  public int var_holen(int user_nr, int desc)
    throws Exception;

  public double var_holen_double(int user_nr, int desc)
    throws Exception;

  public String var_holen_string(int user_nr, int desc)
    throws Exception;

  public int logoff(int user_nr,
            boolean unter_user_part, String arg, int start_parno)
    throws Exception;

  public void client_exit(int user_nr, int lp_Argument,
                      boolean remDataServer)
    throws Exception;

  public String getServerOnKeyMacros(int user_nr, int windowId)
    throws Exception;

  public void setServerOnKeyMacros(int user_nr, int windowId, String param_1)
    throws Exception;

  /**
   * Returns a boxed Double, which can be null where a primitive could not; unboxing it without a
   * check would throw NullPointerException.
   */
  public Double getServerDoubleArray(int user_nr, int xcoord, int ycoord, int sccondsMode)
    throws Exception;

  public String[] getServerStringArray(int user_nr, int xcoord, int ycoord,
                                       int sccondsMode)
    throws Exception;

  public void setServerIntArray(int user_nr,
                                int param_1, int param_2, int param_3, long param_4)
    throws Exception;

  public void setServerDoubleArray(int user_nr,
                                   int param_1, int param_2, int param_3, double param_4)
    throws Exception;

  public void setServerStringArray(int user_nr, int timezone,
                                   int language, String[] textentry, int timezone2)
    throws Exception;

  /**
   * Object values for getServerVar and setServerVar pass over RMI only if they are Serializable or
   * Remote; otherwise the call fails while marshalling.
   */
  public Object getServerVar(int user_nr, int subProgID, int varNr)
    throws Exception;

  public void setServerVar(int user_nr, int lp_Argument, int desc, Object value)
    throws Exception;

  public void selectBeenden(int user_nr, int iNumber, int mode)
    throws Exception;

  public byte[] getSelect(int user_nr, int datentristatus, int da,
                      int dont_use3, String set)
    throws Exception;

  public int indexFileCommand(int user_nr, int number,
                          int prf, int machId, int mode)
    throws Exception;

  public void konfigurationsMaske(int user_nr)
    throws Exception;

  public void __setAktMask(int user_nr, int subProgNr,
                       int maske, int oder)
    throws Exception;

  public Object __getDisplay(int user_nr, int nWindow, int index,
                         int dummy2)
    throws Exception;

  public void __rdsel(int user_nr, int desc, boolean ret)
    throws Exception;

  public void tabcontrolMaske(int user_nr, int subProgNr, int tabcontrolNr,
                          int maskNr)
    throws Exception;

  public void menue_beendet(int user_nr)
    throws Exception;

  public void uprog_beenden(int user_nr)
    throws Exception;

  public void setIndexFileValue(int user_nr, int number, int arg_start_warp_con, String prf)
    throws Exception;

  public String getIndexFileValue(int user_nr, int number, int arg_start_warp_con)
    throws Exception;

  public byte[] holePreviewDatei(int user_nr, int a_size)
    throws Exception;

  /**
   * Returns an EbusBytes wrapper, whereas holePreviewDatei returns a plain byte array.
   */
  public EbusBytes holeDateiVomServer(int user_nr, String name)
    throws Exception;

  public int sendMessage(int user_nr, String person, String subject, String email_address, String email_attachment, String uprogname)
    throws Exception;

  public String getUserlist()
    throws Exception;

  /**
   * ImageIcon implements Serializable, so the image travels to the caller by value.
   */
  public ImageIcon image_holen(int user_nr, String pfad, boolean transparentColor_verwenden)
    throws Exception;

  public void sendeLebenszeichen(int user_nr)
    throws Exception;

  public String get_property(String person)
    throws Exception;

  public void fsv_new(int user_nr, String remotefn)
    throws Exception;

  /**
   * File is Serializable and crosses RMI as a copy of its path, so a File passed in or returned
   * names a path that is resolved against the file system of whichever side uses it; these two
   * overloads differ only in the parent File argument.
   */
  public File fsv_createFileObject(int user_nr, File directory, String dir)
    throws Exception;

  public File fsv_createFileObject(int user_nr, String dir)
    throws Exception;

  public File fsv_createNewFolder(int user_nr, File parentFolder)
    throws Exception;

  public File fsv_getChild(int user_nr, File dir, String fileName)
    throws Exception;

  /**
   * The methods ending in 2, like fsv_getRootEbusFsvFile and fsv_getEbusFsvFile, use EbusFsvFile
   * in place of File for the same kinds of queries.
   */
  public EbusFsvFile fsv_getDefaultDirectory2(int user_nr)
    throws Exception;

  public EbusFsvFile[] fsv_getFiles2(int user_nr, EbusFsvFile folder, boolean show_hidden_files)
    throws Exception;

  public EbusFsvFile fsv_getRootEbusFsvFile(int user_nr)
    throws Exception;

  public EbusFsvFile fsv_getEbusFsvFile(int user_nr, String fname)
    throws Exception;

  public File[] fsv_getFiles(int user_nr, File directory, boolean show_hidden_files)
    throws Exception;

  public boolean fsv_hasSubDirs(int user_nr, File directory, boolean show_hidden_files)
    throws Exception;

  public File fsv_getHomeDirectory(int user_nr)
    throws Exception;

  public EbusFsvFile fsv_getParentDirectory2(int user_nr, EbusFsvFile folder)
    throws Exception;

  public File[] fsv_getRoots(int user_nr)
    throws Exception;

  public String fsv_getSystemDisplayName(int user_nr, File dir)
    throws Exception;

  /**
   * Icon is an interface, so the returned object must be a Serializable implementation to be
   * marshalled back to the caller.
   */
  public Icon fsv_getSystemIcon(int user_nr, File folder)
    throws Exception;

  public String fsv_getSystemTypeDescription(int user_nr, File file)
    throws Exception;

  public boolean fsv_isComputerNode(int user_nr, File dir)
    throws Exception;

  public boolean fsv_isDrive(int user_nr, File file)
    throws Exception;

  public boolean fsv_isFileSystem(int user_nr, File file)
    throws Exception;

  public boolean fsv_isFileSystemRoot(int user_nr, File dir)
    throws Exception;

  public boolean fsv_isFloppyDrive(int user_nr, File f)
    throws Exception;

  public boolean fsv_isHiddenFile(int user_nr, File f)
    throws Exception;

  public boolean fsv_isParent(int user_nr, File folder, File file)
    throws Exception;

  public boolean fsv_isRoot(int user_nr, File file)
    throws Exception;


  /**
   * Returns a boxed Boolean, like FileSystemView.isTraversable, so the result may be null rather
   * than true or false.
   */
  public Boolean fsv_isTraversable(int user_nr, File file)
    throws Exception;


  public File fsv_createFileSystemRoot(int user_nr, File f)
    throws Exception;
    
  public byte[] getPathForFileChooser(int user_nr,int parno, EbusFileChooserFile efsvF, String text)
    throws Exception;


  /**
   * Returns the same EbusRetcode type as logon, unlike the EbusIDataServer methods, which use
   * EbusDataServerRetcode.
   */
  public EbusRetcode testFile(int user_nr, String fname, String mode)
    throws Exception;
}
