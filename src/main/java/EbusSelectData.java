/*
 * A serializable holder for a count, row, handle, column heading, value and string array. The
 * constructor stores each one as given, and the array reference is kept without copying.
 */
import java.io.Serializable;

public class EbusSelectData implements Serializable {
  
    public int anzahl;
    public int zeile;
    public int handle;
    public String spaltenUeb;
    public String wert;
    public String[] array;
    
    public EbusSelectData(int anzahl,int zeile,int handle,
                          String spaltenUeb,String wert,String[] array) {
        this.anzahl = anzahl;
        this.zeile = zeile;
        this.handle = handle;
        this.spaltenUeb = spaltenUeb;
        this.wert = wert;
        this.array = array;
    }

}
