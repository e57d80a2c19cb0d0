/*
 * Bundles two strings and an int in public fields, marked Serializable for object streams.
 */
import java.io.Serializable;

public class EbusBoxData implements Serializable {
  /**
   * These null and zero initializers are always overwritten by the only constructor.
   */
  public String boxattr = null;
  public String boxueb = null;
  public int varNr = 0;
  
  public EbusBoxData(String attr, String ueb, int varNr) {
    this.boxattr = attr;
    this.boxueb = ueb;
	this.varNr = varNr;
  }
}
