/*
 * Holds the state of one open index file: the file, its random-access handle and that handle's
 * channel, lock bookkeeping and an index-record buffer. The constructor fills all of it, but only
 * a non-null file whose name ends in ".i1", opened while main.exklusiv_open is set, gets a
 * lock-byte array.
 */
import java.io.File;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Vector;

public class EbusRandomIndexFile implements Serializable {

    public File file;
    public int anzahl;
    public EbusRandomAccessFile raf;
    public FileChannel channel;
  public FileLock lock;
  public Vector locksaetze;
  public Object sync_object;
  public int[] locksatz_bytes;
  public boolean exklusiv_geoeffnet;

    public EbusIndexSatz[] puffer_i1;
    public int puffer_i1_max, puffer_i1_belegt;

    public EbusRandomIndexFile(File file, EbusRandomAccessFile raf, EbusMain main, int bit_anz) {
        this.file=file;
        this.raf=raf;
        anzahl=1;
      channel = null; lock = null; locksaetze = new Vector(20, 20);
      sync_object = new Object();
      locksatz_bytes = null;
      exklusiv_geoeffnet = false;
        if(this.raf!=null) {
            // The channel comes from raf, so it stays null when no raf is given.
            channel = this.raf.getChannel();
        }
        puffer_i1=null;
        // A null file or any other suffix returns here and leaves locksatz_bytes null.
        if (file==null || !(file.toString().endsWith(".i1")))
            return;
        if (main.exklusiv_open) {
            // One int per bit_anz, all set to zero; bit_anz 8 gives eight zeros.
            locksatz_bytes = new int[bit_anz];
            for (int i=0; i< bit_anz; i++)
                locksatz_bytes[i]=0;
        }
    }

}
