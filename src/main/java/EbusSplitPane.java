/*
 * Record of one split pane, kept in public fields: the JSplitPane and its EbusWindow, two int
 * settings, four components, a panel and identifying values. The constructor copies each argument
 * into the matching field, so the initial values on typ and splitPaneNr are always overwritten.
 */
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class EbusSplitPane
{

public int progtyp;
public Object progobj;
public int handle;
public int typ = 0;
public EbusWindow ebusWindow;
public JSplitPane splitPane;
public int orientierung;
public int location;
public JComponent altcomp;
public JComponent neucomp;
public int splitPaneNr = 0;
public JComponent comp1;
public JComponent comp2;
/**
 * The constructor does not set this field, so it stays null unless assigned directly.
 */
public Object object = null;
public JPanel panel = null;

public EbusSplitPane(int progtyp,Object progobj,int handle,int typ,EbusWindow ebusWindow,JSplitPane splitPane,int orientierung,int location,JComponent altcomp,JComponent neucomp,int splitPaneNr,JComponent comp1,JComponent comp2,JPanel panel)
  {
  this.progtyp = progtyp;
  this.progobj = progobj;
  this.handle = handle;
  this.typ = typ;
  this.ebusWindow =ebusWindow;
  this.splitPane = splitPane;
  this.orientierung = orientierung;
  this.location = location;
  this.altcomp = altcomp;
  this.neucomp = neucomp;
  this.splitPaneNr = splitPaneNr;
  this.comp1 = comp1;
  this.comp2 = comp2;
  this.panel = panel;
  }
}
