/*
 * Declares the data server's remote record-level file operations. open takes the client's
 * EbusIDataClient callback object and an EbusOpenData and returns an EbusDataServerRetcode. close,
 * the read, write and delete methods, search, get_pointer, set_pointer and unlockDat each take an
 * int datId as the first argument, while sendeLebenszeichen and setAbbruch take a clientId
 * instead. Results come back as EbusDataServerRetcode, except for search (byte[]), get_pointer
 * (EbusIndexPointer) and the void methods.
 */
import java.rmi.Remote;

/**
 * RMI-Interface zu den Datenbank-Methoden
 */
public interface EbusIDataServer extends Remote 
{

  public void sendeLebenszeichen(int clientId)
    throws Exception;

  /**
   * The client callback is Remote, so it travels as a stub the server can invoke; EbusOpenData
   * must be Serializable to be marshalled.
   */
  public EbusDataServerRetcode open(EbusIDataClient remObj, EbusOpenData options)
    throws Exception;

  public EbusDataServerRetcode close(int datId, int mode)
    throws Exception;

  /**
   * When invoked over RMI, the key and data arrays are copied to the server, so anything written
   * into them there never reaches the caller; read results must come back through the returned
   * object.
   */
  public EbusDataServerRetcode read2(int datId,
                                     byte key[],
                                     byte data[],
                                     int index, int ungefaehr, int lock,
                                     int zeiger_setzen,
                                     int keyLen,
                                     int long_record_number,
                                     int newCompressedPosition,
                                     int pEmd,
                                     boolean readNextAtFileEnd
                                    )
    throws Exception;

  /**
   * Parameters named dont_use and dont_use2 are still part of the remote signature, so removing or
   * reordering them breaks every stub and implementation.
   */
  public EbusDataServerRetcode reRead(int datId, int index, int dont_use,
                                      int file_absolute, int records,
                                      int ungefaehr,
                                      int number,
                                      int dont_use2,
                                      boolean isDbl
                                     )
    throws Exception;

  public EbusDataServerRetcode readNext1(int datId, int index, int dont_use,
                                         int file_absolute, int records,
                                         boolean ab_anfang,
                                         int lock,
                                         int number, int end, boolean isDbl,
                                         int bytes
                                        )
    throws Exception;

  public EbusDataServerRetcode readPrevious1(int datId, int index, int size,
                                             int file_absolute, int records,
                                             int lock,
                                             int number, int end, boolean isDbl
                                            )
    throws Exception;

  public EbusDataServerRetcode delete(int datId, byte[] key, int index,
                                      int fix,
                                      int file_absolute,
                                      int dont_use2,
                                      int number,
                                      int msSleep)
    throws Exception;

  public EbusDataServerRetcode write(int datId, byte[] pData, int index, 
                                     int fix,
                                     int file_absolute, int dont_use2,
                                     int number, int msSleep)
    throws Exception;

  public byte[] search(int datId, int records, String dont_use,
                       int file_absolute, int field, int uiOffset,
                       String value, int hwnd, int structId, int modus)
    throws Exception;

  public EbusIndexPointer get_pointer(int datId)
    throws Exception;

  /**
   * Takes the same EbusIndexPointer type that get_pointer returns; it crosses RMI by value, so it
   * must be Serializable.
   */
  public void set_pointer(int datId, EbusIndexPointer idpRemote)
    throws Exception;

  public void unlockDat(int datId, int nr)
    throws Exception;

  public void setAbbruch(int clientId)
    throws Exception;
}
