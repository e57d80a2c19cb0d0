public class EbusReportData {

    public String s;
    public int maxlen;
    public boolean zentriert;
    public boolean blocksatz;
    public EbusReportData(String txt, int zeichmax, boolean zentr, boolean block) {
        this.s=txt;
        this.maxlen=zeichmax;
        this.zentriert=zentr;
        this.blocksatz=block;
    }

}
