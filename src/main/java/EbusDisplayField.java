/*
 * Holds one display field keyed by sub-program, mask and field numbers plus a Double, EbusObject
 * or String value; the parsing constructor and getString read and write records split by character
 * code 2.
 */
import java.io.Serializable;


public class EbusDisplayField implements Serializable {
  public int subProgID;
  public int masknr;
  public int feldnr;
  public Object object;

  public EbusDisplayField(int subProgID,int masknr,int feldnr,Object o) {
    this.subProgID = subProgID;
    this.masknr = masknr;
    this.feldnr = feldnr;
    object = o;
  }

  public EbusDisplayField(Ebus ebus,String s) {
    String sn = Character.toString((char)2);
    subProgID = ebus.__atoi(EbusStatic.substr(s,sn,2));
    masknr = ebus.__atoi(EbusStatic.substr(s,sn,3));
    feldnr = ebus.__atoi(EbusStatic.substr(s,sn,4));

    int li = EbusStatic.__instcount(s,sn);

    // The __instcount result picks the value type: above 5, parts 5 and 6 build an EbusObject;
    // exactly 5 parses a Double; otherwise part 5 stays a String.
    if (li>5) {
      object = new EbusObject(EbusStatic.substr(s,sn,5),
                              EbusStatic.substr(s,sn,6));
    } else if (li>4) {
      object = new Double(EbusStatic.substr(s,sn,5));
    } else {
      object = EbusStatic.substr(s,sn,5);
    }
  }

  public String getString() {
    String sn = Character.toString((char)2);

    String s = "3"+sn+subProgID+sn+masknr+sn+feldnr+sn;

    if (object instanceof Double) {
      Double di = (Double)object;
      s+=di.doubleValue()+sn;
    } else if (object instanceof EbusObject) {
      EbusObject objekt = (EbusObject)object;
      s += objekt.bezeichnung+sn+objekt.variable+sn;
    } else {
      s += (String)object;
    }

    return s;
  }

}
