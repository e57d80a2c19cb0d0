/**
 * Diese Klasse haelt die Objekte, die an dynamische Variablen gebunden sind
 */
public class EbusBindObject
{
  public Object	programm;
  public int	spalten_nr;
  public int	variablen_nr;
  public int	variablen_index;

  // BINDOBJECT: Speichert ein bindeobject
  // Parameter: programm       - die Objektklasse
  //	        spalten_nr     - die Nr. der Spalte des gebundenen Objekts
  //            variablen_nr   - die Variablennr. des Objekts
  //            variablen_index- der Index der Variablennr. bei Arrays
  public EbusBindObject(Object h, int s, int v, int vi)
  {
    programm=h;
    spalten_nr=s;
    variablen_nr=v;
    variablen_index=vi;
  }
}
