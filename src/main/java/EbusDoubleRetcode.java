/*
 * Bundles two doubles and an int as one serializable result; the two-argument constructor leaves
 * i1 at 0.
 */
import java.io.Serializable;


public class EbusDoubleRetcode implements Serializable {
  public double d1;
  public double d2;
  public int i1;

  public EbusDoubleRetcode(double d1,double d2) {
    this.d1 = d1;
    this.d2 = d2;
  }

  public EbusDoubleRetcode(double d1,double d2,int i1) {
    this.d1 = d1;
    this.d2 = d2;
    this.i1 = i1;
  }
}
