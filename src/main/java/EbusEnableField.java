import java.io.Serializable;

/**
 *   Diese Klasse repräsentiert ein Element des ENABLE-FIELD-Befehles (s. ENABLE_FIELD).
 */

public class EbusEnableField implements Serializable {
    public int subProgID;
    public int masknr;
    public int kz;
    public int feldnr;
    
    /**
     *   Konstruktor.
     *
     *   @param  subProgID
     *           int
     *   @param  masknr
     *           int
     *   @param  kz
     *           Kennzeichen
     *   @param  feldnr
     *           Feldnummer
     */
    public EbusEnableField(int subProgID, int masknr, int kz, int feldnr) {
        this.subProgID = subProgID;
        this.masknr = masknr;
        this.kz = kz;
        this.feldnr = feldnr;
    }
    
    /**
     *   Konstruktor.
     *
     *   @param  ebus
     *           Ebus-Objekt
     *   @param  s
     *           String
     */
    public EbusEnableField(Ebus ebus, String s) {
        String trennzeichen = Character.toString((char) 2);
        subProgID = ebus.__atoi(EbusStatic.substr(s, trennzeichen, 2));
        masknr = ebus.__atoi(EbusStatic.substr(s, trennzeichen, 3));
        kz = ebus.__atoi(EbusStatic.substr(s, trennzeichen, 4));
        feldnr = ebus.__atoi(EbusStatic.substr(s, trennzeichen, 5));
    }
    
    /**
     *   Generiert einen String im E.bus-spezifischen Format.
     *
     *   @return  String
     */
    public String getString() {
        String _trennzeichen = Character.toString((char) 2);
        return "2" + _trennzeichen + subProgID + _trennzeichen + masknr + _trennzeichen + kz + _trennzeichen + feldnr;
    }
}
