/*
 * Bundles a document's page pointers and styled texts, both untyped vectors, for passing as one
 * object.
 */
import java.util.Vector;

public class EbusPrintJobDokumentPointer
{
   public Vector seitenPointer=null;
   public Vector styled_texte=null;

   public EbusPrintJobDokumentPointer(Vector seitenPointer,Vector styled_texte)
   {
      this.seitenPointer=seitenPointer;
      this.styled_texte=styled_texte;
   }

}
