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

  public byte[] 
  starte_macroSub(int sNotFoundReturnCode,
		         int dataId,
		         int sMBoxDisplay, String msgKey, int maxCustomizedText,
		         int dialog_ptr_sub, Vector strpsMode)
    throws Exception;

  public void emd_zuweisung(int userNo, int numberNotAssignable, String assignNotAssignable)
    throws Exception;

  public int maskeBeendet(int maskenId, int beenden,
                          int irgendwas, int machen, int nichts, int hier)
    throws Exception;

  public void clear_felder(int maskenId, int fenster_offset, int bitField, String feldtyp)
    throws Exception;

  public void var_zuweis(int maskenId, int fenster_offset,
                         int start_parno, int clServerPort, String arg)
    throws Exception;

  public void var_setzen(int maskenId, int desc, int start_parno)
    throws Exception;

  public void var_setzen_string(int maskenId, int desc, String arg)
    throws Exception;

  public int var_holen(int maskenId, int desc)
    throws Exception;

  public double var_holen_double(int maskenId, int desc)
    throws Exception;

  public String var_holen_string(int maskenId, int desc)
    throws Exception;

  public int logoff(int maskenId,
            boolean unter_user_part, String arg, int start_parno)
    throws Exception;

  public void client_exit(int maskenId, int lp_Argument,
                      boolean remDataServer)
    throws Exception;

  public String getServerOnKeyMacros(int maskenId, int windowId)
    throws Exception;

  public void setServerOnKeyMacros(int maskenId, int windowId, String param_1)
    throws Exception;

  public Double getServerDoubleArray(int maskenId, int xcoord, int ycoord, int sccondsMode)
    throws Exception;

  public String[] getServerStringArray(int maskenId, int xcoord, int ycoord,
                                       int sccondsMode)
    throws Exception;

  public void setServerIntArray(int maskenId,
                                int param_1, int param_2, int param_3, long param_4)
    throws Exception;

  public void setServerDoubleArray(int maskenId,
                                   int param_1, int param_2, int param_3, double param_4)
    throws Exception;

  public void setServerStringArray(int maskenId, int timezone,
                                   int language, String[] textentry, int timezone2)
    throws Exception;

  public Object getServerVar(int maskenId, int desc, int interval_id)
    throws Exception;

  public void setServerVar(int maskenId, int lp_Argument, int desc, Object value)
    throws Exception;

  public void selectBeenden(int maskenId, int iNumber, int mode)
    throws Exception;

  public byte[] getSelect(int maskenId, int datentristatus, int da,
                      int dont_use3, String set)
    throws Exception;

  public int indexFileCommand(int maskenId, int number,
                          int prf, int machId, int mode)
    throws Exception;

  public void konfigurationsMaske(int maskenId)
    throws Exception;

  public void __setAktMask(int maskenId, int mask_number,
                       int per_flag, int modus)
    throws Exception;

  public Object __getDisplay(int maskenId, int nWindow, int index,
                         int dummy2)
    throws Exception;

  public void __rdsel(int maskenId, int desc, boolean ret)
    throws Exception;

  public void tabcontrolMaske(int maskenId, int l, int adanz,
                          int arg_start_warp_con)
    throws Exception;

  public void menue_beendet(int maskenId)
    throws Exception;

  public void uprog_beenden(int maskenId)
    throws Exception;

  public void setIndexFileValue(int maskenId, int number, int arg_start_warp_con, String prf)
    throws Exception;

  public String getIndexFileValue(int maskenId, int number, int arg_start_warp_con)
    throws Exception;

  public byte[] holePreviewDatei(int maskenId, int a_size)
    throws Exception;

  public EbusBytes holeDateiVomServer(int maskenId, String name)
    throws Exception;

  public int sendMessage(int maskenId, String person, String subject, String email_address, String email_attachment, String uprogname)
    throws Exception;

  public String getUserlist()
    throws Exception;

  public ImageIcon image_holen(int maskenId, String appPrgName, boolean check)
    throws Exception;

  public void sendeLebenszeichen(int maskenId)
    throws Exception;

  public String get_property(String person)
    throws Exception;

  public void fsv_new(int maskenId, String user_password)
    throws Exception;

  public File fsv_createFileObject(int maskenId, File directory, String dir)
    throws Exception;

  public File fsv_createFileObject(int maskenId, String dir)
    throws Exception;

  public File fsv_createNewFolder(int maskenId, File parentFolder)
    throws Exception;

  public File fsv_getChild(int maskenId, File dir, String fileName)
    throws Exception;

  public EbusFsvFile fsv_getDefaultDirectory2(int maskenId)
    throws Exception;

  public EbusFsvFile[] fsv_getFiles2(int maskenId, EbusFsvFile folder, boolean show_hidden_files)
    throws Exception;

  public EbusFsvFile fsv_getRootEbusFsvFile(int maskenId)
    throws Exception;

  public EbusFsvFile fsv_getEbusFsvFile(int maskenId, String fname)
    throws Exception;

  public File[] fsv_getFiles(int maskenId, File directory, boolean show_hidden_files)
    throws Exception;

  public boolean fsv_hasSubDirs(int maskenId, File directory, boolean show_hidden_files)
    throws Exception;

  public File fsv_getHomeDirectory(int maskenId)
    throws Exception;

  public EbusFsvFile fsv_getParentDirectory2(int maskenId, EbusFsvFile folder)
    throws Exception;

  public File[] fsv_getRoots(int maskenId)
    throws Exception;

  public String fsv_getSystemDisplayName(int maskenId, File dir)
    throws Exception;

  public Icon fsv_getSystemIcon(int maskenId, File folder)
    throws Exception;

  public String fsv_getSystemTypeDescription(int maskenId, File file)
    throws Exception;

  public boolean fsv_isComputerNode(int maskenId, File dir)
    throws Exception;

  public boolean fsv_isDrive(int maskenId, File file)
    throws Exception;

  public boolean fsv_isFileSystem(int maskenId, File file)
    throws Exception;

  public boolean fsv_isFileSystemRoot(int maskenId, File dir)
    throws Exception;

  public boolean fsv_isFloppyDrive(int maskenId, File f)
    throws Exception;

  public boolean fsv_isHiddenFile(int maskenId, File f)
    throws Exception;

  public boolean fsv_isParent(int maskenId, File folder, File file)
    throws Exception;

  public boolean fsv_isRoot(int maskenId, File file)
    throws Exception;


  public Boolean fsv_isTraversable(int maskenId, File file)
    throws Exception;


  public File fsv_createFileSystemRoot(int maskenId, File f)
    throws Exception;
    
  public byte[] getPathForFileChooser(int maskenId,int parno, EbusFileChooserFile efsvF, String text)
    throws Exception;


  public EbusRetcode testFile(int maskenId, String fname, String mode)
    throws Exception;
}
