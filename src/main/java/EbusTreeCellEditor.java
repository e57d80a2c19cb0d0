/*
 * Swaps the icon shown while a tree cell is being edited for the image named by the edited node's
 * EbusTreeNode, and exposes that image name and the editor component in public fields for other
 * code to read after editing starts.
 */
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

public class EbusTreeCellEditor extends DefaultTreeCellEditor
{
   private Ebus ebus;
   public String bild="";
   public Component edit_component;


    public EbusTreeCellEditor(Ebus e,JTree tree)
    {
      super(tree,new DefaultTreeCellRenderer());
      ebus=e;
    }


    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
    {
      Component inst=super.getTreeCellEditorComponent(tree,value,isSelected,expanded,leaf,row);
 
      // Kept so callers can reach the inner editing component directly.
      edit_component=editingComponent;
 
         // Set an icon to the editing component
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
         // The value must be a DefaultMutableTreeNode holding an EbusTreeNode, or the casts throw
         // ClassCastException.
         EbusTreeNode etn = (EbusTreeNode)node.getUserObject();
         bild=etn.bild;
         Icon neu=EbusImage.getImageIcon(ebus,etn.bild,false,true,false);
         if (neu!=null)
         {
            // Shifts the text start by the width difference: a 16-pixel icon replaced by a
            // 24-pixel one moves the offset 8 pixels right.
            offset=offset-editingIcon.getIconWidth()+neu.getIconWidth();
            editingIcon=neu;
         }
         
   
      return inst;
       
    }
}
