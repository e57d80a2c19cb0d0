/*
 * Holds the seven values of one menu entry as public fields, all set once by the constructor;
 * implementing Serializable lets instances travel through Java object serialization.
 */
import java.io.Serializable;

/**
 * Class EbusAddMenue zum Hinzufuegen von Menueeintraegen
 */
public class EbusAddMenue implements Serializable {
  public int    befehl;
  public int    subProgID;
  public int    typ;
  public String stufe;
  public String name;
  public String submenu;
  public int    macronr;

  /**
   * Copies each argument into its same-named field with no checks, so null strings and any int
   * values are stored exactly as given.
   */
  public EbusAddMenue(int befehl, int subProgID, int typ, String stufe, String name, String submenu, int macronr) {
    this.befehl    = befehl;
    this.subProgID = subProgID;
    this.typ       = typ;
    this.stufe     = stufe;
    this.name      = name;
    this.submenu   = submenu;
    this.macronr   = macronr;
  }
}
