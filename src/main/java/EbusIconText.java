/*******************************************************************************
 * <P>Enthaelt Daten zu einem Menueeintrag:</p>
 * <p>- Icondatei
 * <p>- Menuetext
 * </p>
 * *****************************************************************************/
public class EbusIconText
{
  public String icon = "";
  public String text = "";
  /**
   * Stays empty until holeHilite runs; callers must call it before reading text2.
   */
  public String text2 = "";

  public char hiliteChar = 0;
  public int hiliteIndex = -1;

  public EbusIconText(String icon, String text)
  {
    this.icon = icon;
    this.text = text;
  }


  /**
   * Only the first '&' counts, and only when a character follows it. For example, "Da&tei" gives
   * hiliteIndex 2, hiliteChar 'T' and text2 "Datei"; a trailing '&' leaves text2 equal to text.
   */
  public void holeHilite()
  {
    // Hilite-Zeichen holen
    int ampIndex = text.indexOf('&');
    if (ampIndex >= 0 && ampIndex < text.length()-1)
    {
      hiliteIndex = ampIndex;
      // Upper-cased so that a letter's match does not depend on its case in the text.
      hiliteChar = Character.toUpperCase(text.charAt(ampIndex+1));
      text2 = text.substring(0, ampIndex) + (text.substring(ampIndex+1));
    }
    else
      text2 = text;
  }

}
