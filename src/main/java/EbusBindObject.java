/**
 * Diese Klasse haelt die Objekte, die an dynamische Variablen gebunden sind
 */
public class EbusBindObject
{
  /**
   * Holds one binding of an object to a column and variable. variablen_index matters only for
   * array variables, and every field stays publicly writable.
   */
  public Object	programm;
  public int	spalten_nr;
  public int	variablen_nr;
  public int	variablen_index;

  // BINDOBJECT: Speichert ein bindeobject
  // Parameter: programm       - die Objektklasse
  //	        spalten_nr     - die Nr. der Spalte des gebundenen Objekts
  //            variablen_nr   - die Variablennr. des Objekts
  //            variablen_index- der Index der Variablennr. bei Arrays
  public EbusBindObject(Object programm, int spalten_nr, int variablen_nr, int variablen_index)
  {
    this.programm=programm;
    this.spalten_nr=spalten_nr;
    this.variablen_nr=variablen_nr;
    this.variablen_index=variablen_index;
  }
}
