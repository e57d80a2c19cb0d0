/**
 * Holds one text item with its maximum character length and centred and justified flags, all set
 * at construction.
 */
public class EbusReportData {

    public String text;
    public int maxlen;
    public boolean zentriert;
    public boolean blocksatz;
    public EbusReportData(String txt, int zeichmax, boolean zentr, boolean block) {
        this.text=txt;
        this.maxlen=zeichmax;
        this.zentriert=zentr;
        this.blocksatz=block;
    }

}
