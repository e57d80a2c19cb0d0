/*
 * Pairs two int values in public fields, Serializable so instances fit Java object streams.
 */
import java.io.Serializable;

public class EbusAktSelectaData implements Serializable {
  public int subProgID;
  public int varNrTabelle;

  public EbusAktSelectaData(int subProgID, int varNrTabelle) {
    this.subProgID = subProgID;
    this.varNrTabelle = varNrTabelle;
  }
}
