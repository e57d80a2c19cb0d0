/*
 * Supplies a Swing Metal look-and-feel theme whose three primary colours are shades of green, from
 * dark to light, while all other colours come from DefaultMetalTheme.
 */
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class EbusMetalThemeGreen extends DefaultMetalTheme {
	
	private final ColorUIResource primaryDark   = new ColorUIResource(0x33,0x66,0x33);	
	private final ColorUIResource primaryMid    = new ColorUIResource(0x66,0x99,0x66);
	private final ColorUIResource primaryLight  = new ColorUIResource(0x99,0xcc,0x99);	
	
	protected ColorUIResource getPrimary1() { return primaryDark; }
	protected ColorUIResource getPrimary2() { return primaryMid; }
	protected ColorUIResource getPrimary3() { return primaryLight; }	
}
