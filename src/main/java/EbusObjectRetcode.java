/*
 * Serializable bundle that keeps a window, an arbitrary object and a Swing panel together so they
 * can be passed as one value.
 */
import java.io.Serializable;

import javax.swing.JPanel;

public class EbusObjectRetcode implements Serializable {
	
	public EbusWindow ebusWindow;
	public Object object;
	public JPanel panel;
	
	public EbusObjectRetcode (EbusWindow ebusWindow,Object object,JPanel panel)
	{
		this.ebusWindow=ebusWindow;
		this.object = object;
		this.panel = panel;
	}
}
