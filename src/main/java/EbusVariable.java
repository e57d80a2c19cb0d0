import java.io.Serializable;

// Hauptvariablenstruktur

public class EbusVariable implements Serializable
{
   // eigentliche Nummer der Variablen
   public int varNr;
   
   // index: Nummer des Feldelements
   public int index;
   
   // Aktueller Wert der Variablen
   public String varWert;
   
   // nur bei Arrays belegt
   public String[] array;

   public EbusVariable(int _varNr,int _index,String _varWert,String[] _array)
   {
      varNr=_varNr;
      index=_index;
      varWert=_varWert;
      array=_array;
   }
}
