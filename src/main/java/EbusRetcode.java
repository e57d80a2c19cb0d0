/*
 * Carries a return code with optional payload: an int code, two doubles, a string, a flag and a
 * long. Each constructor sets the fields it takes and zeroes or nulls the rest. A caller reads
 * only the fields that match the constructor used, since the others always hold 0, null or false.
 */
import java.io.Serializable;

public class EbusRetcode implements Serializable {

    public double d1;
    public double d2;
    public int i1;
    public String str;
    public boolean bool;
    public long l1;

    public EbusRetcode(int r) {
        this.i1=r;
        this.d1=0;
        this.d2=0;
        this.str=null;
        this.bool=false;
        this.l1=0;
    }

    /**
     * Only the two doubles are set, in d1 and d2; i1 stays 0.
     */
    public EbusRetcode(double r, double l) {
        this.d1=r;
        this.d2=l;
        this.i1=0;
        this.str=null;
        this.bool=false;
        this.l1=0;
    }

    /**
     * Same as the two-double form, but the int also goes into i1.
     */
    public EbusRetcode(double r, double l, int i) {
        this.d1=r;
        this.i1=i;
        this.d2=l;
        this.str=null;
        this.bool=false;
        this.l1=0;
    }

    public EbusRetcode(int r, String t) {
        this.i1=r;
        this.d1=0;
        this.d2=0;
        this.str=t;
        this.bool=false;
        this.l1=0;
    }

    /**
     * Stores the doubles and the string, while i1 stays 0.
     */
    public EbusRetcode(double r, double l, String t) {
        this.d1=r;
        this.i1=0;
        this.d2=l;
        this.str=t;
        this.bool=false;
        this.l1=0;
    }

    /**
     * The only constructor that sets bool and l1; all others leave them false and 0.
     */
    public EbusRetcode(int retc, boolean fkt_bool, long retcode_long) {
        this.i1 = retc;
        this.d1=0;
        this.d2=0;
        this.str=null;
        this.bool=fkt_bool;
        this.l1=retcode_long;
    }

}
