/*
 * Shows a folder tree in a dialog so the user can pick one directory, either local or through the
 * server-backed file system view, and returns the choice through public fields. The constructor
 * builds a tree of DirNode entries that load their children only when needed. It parents the
 * dialog to the current Ebus window, preselects a default path and shows the dialog. OK,
 * double-click and Enter store retcode 1 and the path in retdatei, and every way of closing goes
 * through closeDialog, which saves the size and sets beendet under beendet_sync. Expanding a
 * folder whose children are not loaded is vetoed, the children are loaded on a worker, and the
 * expansion is then replayed on the event thread.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class EbusDirectoryChooser extends JTree 
                                  implements
                                    TreeSelectionListener,
                                    MouseListener,
                                    KeyListener {
  private EbusFileSystemView fileSystemView;
  
  private EbusSwingWorker expansionWorker = null;
  private TreeSelectionModel savedSelectionModel = null;
  private javax.swing.Timer selectionTimer = null;
  /**
   * Set on the event thread when a worker starts loading and cleared by that worker, hence
   * volatile; while it is true, every expand and collapse request is vetoed.
   */
  private volatile boolean expanding = false;

  /**
   * For local browsing, case sensitivity follows ebus.ist_windows; otherwise the caller's
   * caseInsens flag decides. The flag drives path matching in findPath, sorting in loadChildren
   * and the Windows icon branch of the renderer.
   */
  private boolean local; 
  private boolean caseInsensitive;

  private Ebus ebus; 
  private JDialog dialog;
  private JButton okButton, cancelButton;
  private EbusDirectoryChooser view;
  private JTree tree;
  private DefaultTreeModel treeModel;

  /**
   * Results read by the caller: retcode stays 0 unless a directory is accepted, and then retdatei
   * holds its path; beendet becomes true once closeDialog has run, and waiters on beendet_sync are
   * notified.
   */
  public String retdatei = "";
  public int retcode = 0;
  public boolean beendet = false;
  public Object beendet_sync = new Object();
  public Icon closedIcon = null;
  public Icon openIcon = null;
  /**
   * Built on the first render from a gif recoloured to match the platform folder icon, then reused
   * for all expanded folders.
   */
  public ImageIcon expandedIcon = null; 

  public EbusDirectoryChooser(Ebus ebus, String title, String defaultPath, 
                              int posx, int posy, int width, int height, 
                              boolean isLocal, boolean caseInsens) {
    this.ebus = ebus;
    this.ebus.make_ini_dateiname();
    local = isLocal; 
    if (local) 
         caseInsensitive = ebus.ist_windows;
    else caseInsensitive = caseInsens; 

    // A client browsing the remote side uses the server-backed view; every other case uses the
    // local one.
    if (ebus.ist_client && !isLocal) 
         fileSystemView = new EbusServerFileSystemView(ebus, "");
    else fileSystemView = new EbusFileSystemView(ebus);
    
    closedIcon = (Icon) UIManager.get("Tree.closedIcon");
    openIcon   = (Icon) UIManager.get("Tree.openIcon");
    // In both branches treeModel ends up rooted at the file system root; under Motif it is created
    // by the null check just below.
    if (ebus.akt_look_and_feel.indexOf("Motif") >= 0)
         openIcon   = (Icon) UIManager.get("Tree.openIcon");
    else treeModel = new DefaultTreeModel(new DirNode(fileSystemView.getRootEbusFsvFile()));

    if (treeModel==null) 
      treeModel = new DefaultTreeModel(new DirNode(fileSystemView.getRootEbusFsvFile()));
    setModel(treeModel);
    
    view = this;
    tree = this;
    
    class EbusDirTreeCellRenderer extends DefaultTreeCellRenderer {
      public EbusDirTreeCellRenderer() {
      }
  

      public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                   boolean sel,
                                                   boolean expanded,
                                                   boolean leaf, int row,
                                                   boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,row, hasFocus);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        if (node instanceof DirNode) {
          DirNode dn = (DirNode)node;
          // In case-insensitive mode under a Windows look and feel, each node shows the icon its
          // EbusFsvFile carries, whether expanded or not.
          if (caseInsensitive && ebus.akt_look_and_feel.indexOf("Windows")>=0) 
               setIcon(dn.dir.icon);
          else {
            // Runs at most once while expandedIcon is still null. The pixel at (2,10) of the
            // folder icon, unpacked from ARGB into red, green and blue, replaces one colour of the
            // gif, and a second colour becomes black; if any of this throws, the folder icon image
            // itself is used.
            if (expandedIcon==null && dn.dir.icon!=null && ebus.akt_look_and_feel.indexOf("Motif")<0) {
              expandedIcon = EbusImage.getImageIcon(ebus,"ebusexpfolder.gif",false,false,false);
              BufferedImage imgsource = EbusFileChooser.iconToImage(dn.dir.icon,0);
              int red   = (imgsource.getRGB(2,10)>>16) & 0xff;
              int green = (imgsource.getRGB(2,10)>>8) & 0xff;
              int blue  = (imgsource.getRGB(2,10)) & 0xff;
              try {
                Color srccol = new Color(red,green,blue);
                EbusImage.farbeErsetzen(expandedIcon, new Color(224,224,128), srccol);
                EbusImage.farbeErsetzen(expandedIcon, new Color(192,192,128), new Color(0,0,0));
              } catch (Exception e) {
                expandedIcon = new ImageIcon(imgsource);
              }
            }
    
            // Drives and collapsed folders show their own icon, or the look-and-feel closed icon
            // if they have none; expanded folders show the recoloured icon, or the open icon if it
            // could not be built.
            if (dn.dir.isDrive || !expanded) {
              if (dn.dir.icon==null) 
                   setIcon(closedIcon);
              else setIcon(dn.dir.icon);
            } else { 
              if (expandedIcon==null) 
                   setIcon(openIcon);
              else setIcon(expandedIcon);
            }
          }
        }
        return this;
      }      
    }
    EbusDirTreeCellRenderer rend = new EbusDirTreeCellRenderer();
    tree.setCellRenderer(rend);

    int dep = ebus.getWindowTiefe();
    EbusWindow ebuswin;
    // The dialog is owned by the window at the current depth, which is read under windows_sync; a
    // null entry or any other window type falls back to the main frame.
    synchronized (ebus.windows_sync) {
      ebuswin = (EbusWindow)ebus.windows.elementAt(dep);
      if (ebuswin!=null && ebuswin.window instanceof JDialog) 
           dialog = new JDialog((JDialog)ebuswin.window);
      else if (ebuswin!=null && ebuswin.window instanceof JFrame)  
           dialog = new JDialog((JFrame)ebuswin.window);
      else dialog = new JDialog(ebus.mainframe);
    }
    dialog.setTitle(title);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        closeDialog();
      }
    });

    // Each resize of the visible dialog writes the new size to the ini file; the visibility check
    // skips the resizes caused by pack and setBounds before the dialog is shown.
    dialog.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        if (!dialog.isVisible()) 
          return;
        ebus.make_ini_dateiname();
        ebus.writeIniFileData("Ebus","directorychooser_height",String.valueOf(dialog.getSize().height));
        ebus.writeIniFileData("Ebus","directorychooser_width",String.valueOf(dialog.getSize().width));
      }
    });
    addTreeWillExpandListener(new MyTreeWillExpandListener());

    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    // A non-blank default path is selected through findPath, which loads every folder on the way
    // down from the root; a blank path selects the root.
    if (ebus.__isspace(defaultPath)!=1) 
         setSelectedDirectory(fileSystemView.getEbusFsvFile(defaultPath));
    else setSelectedDirectory(fileSystemView.getRootEbusFsvFile());

    addTreeSelectionListener(this);
    addMouseListener(this);
    addKeyListener(this);
    okButton = new JButton(ebus.getString("OK"));
    cancelButton = new JButton(ebus.getString("Abbrechen"));

    dialog.getContentPane().add(new JScrollPane(view), BorderLayout.CENTER);
    JPanel panel = new JPanel();
    panel.add(okButton);
    panel.add(cancelButton);
    dialog.getContentPane().add(panel, BorderLayout.SOUTH);

    // Shared by OK, Cancel and the tree's own action events from double-click. OK or the tree with
    // a selected directory sets retcode 1 and the path. OK with nothing selected returns and
    // leaves the dialog open. Cancel closes with retcode unchanged.
    ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if ((o==okButton || o==view)) {
          if (view.getSelectedDirectory()==null) return; // kein Verzeichnis gewaehlt
          retcode = 1;
          retdatei = view.getSelectedDirectory().toString();
        }
        closeDialog();
      }
    };
    view.addActionListener(actionListener);
    okButton.addActionListener(actionListener);
    cancelButton.addActionListener(actionListener);

    dialog.pack();
    // The caller's bounds override the packed size.
    dialog.setBounds(posx,posy,width,height);
    // Scrolls so the selection sits about four rows below the top; with no selection
    // getMinSelectionRow is -1 and row 0 is used.
    view.scrollRowToVisible(Math.max(0,view.getMinSelectionRow()-4));

    // These JDialog constructors create a modeless dialog, so the constructor returns once it is
    // shown and callers learn the result through beendet.
    dialog.setVisible(true);
  }
  
  private void restoreSelectionModel() {
    if (savedSelectionModel != null) {
      setSelectionModel(savedSelectionModel);
      savedSelectionModel = null;
    }
  }
  
  /**
   * The first tick while loading is in progress detaches the selection model and keeps it in
   * savedSelectionModel, so clicks during the load cannot change the selection. The next tick, or
   * any tick after loading has finished, stops the timer.
   */
  private void startSelectionTimer() {
    selectionTimer = new javax.swing.Timer(100, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (expanding && savedSelectionModel == null) {
          savedSelectionModel = getSelectionModel();
          setSelectionModel(null);
        } else {
          stopSelectionTimer();
        }
      }
    });
    selectionTimer.start();
  }
  
  private void stopSelectionTimer() {
    if (selectionTimer != null)
        selectionTimer.stop();
  }
  
  /**
   * Together with NodeExpansionThread, turns a blocking folder listing into a vetoed expansion
   * that is replayed once the children are loaded.
   */
  private class MyTreeWillExpandListener implements TreeWillExpandListener {
    public void treeWillExpand(TreeExpansionEvent event) 
        throws ExpandVetoException {
      if (expanding)
        throw new ExpandVetoException(event);

      EbusDirectoryChooser.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      
      TreePath path = event.getPath();
      DirNode dirNode = (DirNode)path.getLastPathComponent();

      
      // For an unloaded folder, start a worker, veto this expansion and let the worker expand the
      // path again later. That second call finds the children loaded, restores the selection model
      // and resets the cursor.
      if (!dirNode.areChildrenLoaded()) {
        expansionWorker = new NodeExpansionThread(path);
        expanding = true;
        expansionWorker.start();
        startSelectionTimer();
        throw new ExpandVetoException(event);
      }   
      restoreSelectionModel();
      EbusDirectoryChooser.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public void treeWillCollapse(TreeExpansionEvent event) 
        throws ExpandVetoException {
      if (expanding) 
        throw new ExpandVetoException(event);
    }
  }
  private class NodeExpansionThread extends EbusSwingWorker {
    TreePath path = null;

    public NodeExpansionThread(TreePath path){
      this.path = path;
    }

    /**
     * Runs off the event thread: children() triggers loadChildren, and expanding is cleared before
     * expandPath is queued so the replayed treeWillExpand is not vetoed.
     */
    public Object construct() {
      DirNode dirNode = (DirNode)path.getLastPathComponent();
      dirNode.children(); 
      expanding = false;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          expandPath(NodeExpansionThread.this.path);
        }
      });
      return dirNode;
    }
  }

  /**
   * A null dir falls back to the view's default directory.
   */
  public void setSelectedDirectory(EbusFsvFile dir) {
    if (dir==null) 
      dir = fileSystemView.getDefaultDirectory2();
    setSelectionPath(findPath(dir));
  }

  /**
   * Returns the selected node's file only when the view treats it as part of the file system,
   * otherwise null, which blocks OK, Enter and double-click.
   */
  public File getSelectedDirectory() {
    DirNode dirNode = (DirNode)getLastSelectedPathComponent();
    if (dirNode != null) {
      File dir = dirNode.getDir().file;
      if (fileSystemView.isFileSystem(dir)) {
        return dir;
      }
    }
    return null;
  }

  /**
   * Action listeners share JTree's listenerList, keyed by ActionListener.class.
   */
  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }

  public ActionListener[] getActionListeners() {
    return listenerList.getListeners(
              ActionListener.class);
  }


  public void valueChanged(TreeSelectionEvent e) {
  }
  
  /**
   * Fires the action, which the constructor's listener treats as OK, only for a second press on
   * the row that is already selected, when that row is a real directory.
   */
  public void mousePressed(MouseEvent e) {
    if (e.getClickCount() == 2) {
      TreePath selPath = getPathForLocation(e.getX(), e.getY());
      if (selPath != null &&
          selPath.equals(getSelectionPath()) &&
          getSelectedDirectory()!=null)
	        fireActionEvent("dirSelected", e);
    }
  }
  public void mouseClicked(MouseEvent e) { }
  public void mouseReleased(MouseEvent e) { }
  public void mouseEntered(MouseEvent e) { }
  public void mouseExited(MouseEvent e) { }

  /**
   * Builds the path recursively. It first gets the parent's path by walking up with
   * getParentDirectory2 until it reaches the root file or a folder with no parent. It then
   * searches that parent's children, loaded on demand, for the entry whose pfad matches, ignoring
   * case when caseInsensitive. A folder two levels down therefore resolves the root, then its
   * child, then the grandchild. It returns null when no child matches.
   */
  private TreePath findPath(EbusFsvFile dir) {
    DirNode rootNode = (DirNode)getModel().getRoot();
    if (rootNode.getDir().file.equals(dir.file)) 
      return new TreePath(rootNode);
    
    // The parent is looked up on a copy that carries the same pfad and drive flag and is built
    // with false as the last constructor argument.
    EbusFsvFile p2 = new EbusFsvFile(dir.file, dir.isTraversable,
                                       dir.systemDisplayName,dir.nr,false);
    p2.pfad = dir.pfad;
    p2.isDrive = dir.isDrive;
    EbusFsvFile parentDir = fileSystemView.getParentDirectory2(p2);
    if (parentDir == null) {
      return new TreePath(rootNode);
    }
    TreePath parentPath = findPath(parentDir);
    DirNode parentNode = (DirNode)parentPath.getLastPathComponent();
    Enumeration nodes = parentNode.children();
    while (nodes.hasMoreElements()) {
      DirNode currentChild = (DirNode)nodes.nextElement();
      if (caseInsensitive) {
        if (currentChild.getDir().pfad.toLowerCase().equals(dir.pfad.toLowerCase())) 
          return parentPath.pathByAddingChild(currentChild);
      } else {
        if (currentChild.getDir().pfad.equals(dir.pfad)) 
          return parentPath.pathByAddingChild(currentChild);
      }
    }
    return null;
  }

  /**
   * Listeners are called last-added first, each with the same event, which carries the input
   * event's time and modifiers.
   */
  private void fireActionEvent(String actionCommand, InputEvent e) {
    ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_FIRST,
				     actionCommand, e.getWhen(), e.getModifiers());
    ActionListener[] listeners = getActionListeners();
    for (int i=listeners.length-1; i>=0; i--) {
      listeners[i].actionPerformed(ae);
    }
  }

  /**
   * Tree node wrapping one directory; its userObject is the File, and its children are loaded the
   * first time they are counted or enumerated.
   */
  private class DirNode extends DefaultMutableTreeNode {
    private boolean childrenLoaded = false;
    private int childCount = 0;
    /**
     * Set by the parent's loadChildren when the folder has no subdirectories, so the tree shows no
     * expand handle; the root stays false.
     */
    private boolean leaf = false;
    private String displayName;
    private EbusFsvFile dir;
  
    DirNode(EbusFsvFile dir) {
      super(dir.file);
      this.dir = dir;
      displayName = dir.systemDisplayName;
    }
  
    public EbusFsvFile getDir() {
      return dir;
    }
  
    public boolean areChildrenLoaded() {
      return childrenLoaded;
    }
  
    /**
     * Counting the children loads them, so rendering by the tree itself can trigger a load on the
     * event thread; the count is cached afterwards.
     */
    public int getChildCount() {
      if (!childrenLoaded) {
        loadChildren();
        childCount = super.getChildCount();
        childrenLoaded = true;
      }
      return childCount;
    }
  
    public Enumeration children() {
      if (!childrenLoaded) {
        loadChildren();
        childCount = super.getChildCount();
        childrenLoaded = true;
      }
      return super.children();
    }
  
    public boolean isLeaf() {
      return leaf;
    }
  
    
    private void loadChildren() {
      if (children == null) {
        EbusFsvFile dir = getDir();
        EbusFsvFile p2 = new EbusFsvFile(dir.file, dir.isTraversable, dir.systemDisplayName, dir.nr, false);
        p2.pfad = dir.pfad;
        p2.isDrive = dir.isDrive;
        EbusFsvFile files[] = fileSystemView.getFiles2(p2, true);
        boolean sortieren = true;
        // In case-insensitive mode, a listing that contains any drive keeps the view's order;
        // otherwise entries are sorted by display name, ignoring case when caseInsensitive is set.
        if (caseInsensitive) {
          for (int i=0; i<files.length; i++)
            if (files[i].isDrive) {
              sortieren = false;
              break;
            }
        }
        if (sortieren) {
          Arrays.sort(files, new Comparator() {
                         public int compare(Object o1, Object o2) {
                           if (caseInsensitive)
                                return ((EbusFsvFile)o1).systemDisplayName.toLowerCase().compareTo(((EbusFsvFile)o2).systemDisplayName.toLowerCase());
                           else return ((EbusFsvFile)o1).systemDisplayName.compareTo(((EbusFsvFile)o2).systemDisplayName);
                         }});
        }
        // Only traversable entries become nodes, appended in list order; hasSubDirs sets each
        // node's leaf flag up front.
        for (int i = 0; i < files.length; i++) {
          EbusFsvFile currentFileBean = files[i];
          if (currentFileBean.isTraversable) {
            DirNode newNode = new DirNode(currentFileBean);
            if (!fileSystemView.hasSubDirs(currentFileBean.file, true)) 
              newNode.leaf = true;
            insert(newNode, (children == null) ? 0 : children.size());
          }
        }
      }
    }
  
    public String toString() {
      return displayName;
    }
  
    /**
     * Nodes are equal when they wrap equal File objects, which TreePath equality relies on.
     */
    public boolean equals(Object o) {
      return (o instanceof DirNode &&
  	    userObject.equals(((DirNode)o).userObject));
    }
  }
  /**
   * Saves the size, disposes the dialog, then marks the chooser finished and wakes every thread
   * waiting on beendet_sync before calling setWindowFocus.
   */
  private void closeDialog() {
    ebus.make_ini_dateiname();
    ebus.writeIniFileData("Ebus","directorychooser_height",String.valueOf(dialog.getSize().height));
    ebus.writeIniFileData("Ebus","directorychooser_width",String.valueOf(dialog.getSize().width));
    dialog.dispose();
    synchronized (beendet_sync) {
      beendet = true;
      beendet_sync.notifyAll();
    }
    ebus.setWindowFocus(1);
  }
  /**
   * Alt and AltGr combinations are ignored. Plain Enter accepts the selected directory like OK; it
   * does nothing with Shift held or with no directory selected, and Ctrl+Enter does nothing
   * either. Escape is consumed and closes without a result unless Shift or Ctrl is held.
   */
  public void keyPressed(KeyEvent e) {
    ebus.reset_taste_pending(e);
    if (e.isAltGraphDown() || e.isAltDown()) 
      return;
    switch (e.getKeyCode()) {
      case KeyEvent.VK_ENTER: {
        if (e.isControlDown())
          break;
        if (e.isShiftDown() || view.getSelectedDirectory()==null)
          return;
        retcode = 1;
        retdatei = view.getSelectedDirectory().toString();
        closeDialog();
        break;
      }
      case KeyEvent.VK_ESCAPE: {
        e.consume();
        if (e.isShiftDown() || e.isControlDown())
          return;
        closeDialog();
        break;
      }
    }
  }
  public void keyTyped(KeyEvent e) {
  }
  public void keyReleased(KeyEvent e) {
  }
}
