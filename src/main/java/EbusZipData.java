import java.io.Serializable;

// Wrapperklasse fuer die DataServereingaben
// wenn zip_laenge!=0 ist, Data komprimiert

public class EbusZipData implements Serializable
{ 
  public byte[] bytes;
  public int laenge;
  public int zip_laenge;
  public int anzahl=1;
  
  public EbusZipData(byte[] b,int l,long zl)
  {
    bytes=b;
    laenge=l;
    zip_laenge=(int)zl;
  }
}
