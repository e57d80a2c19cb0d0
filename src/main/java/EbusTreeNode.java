import java.io.Serializable;

// Klasse fuer Label + Bild fuer Treeview Nodes, wird mit serialisert

public class EbusTreeNode implements Serializable
{
   public String text;
   public String bild;

   public EbusTreeNode(String s,String i)
   {
      text=s;
      bild=i;
   }

   public String toString()
   {
      return text;
   }
}
