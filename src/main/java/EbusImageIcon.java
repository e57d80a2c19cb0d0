/*
 * Bundles an image loaded from a file with its Swing icon, its pixel buffer and its transparency
 * settings. The constructor just stores its six arguments.
 */
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class EbusImageIcon
	{
	public String dateiname;
	private ImageIcon icon;
	public BufferedImage bufferedImage;
	public boolean transparentColor_verwenden;
	public int java_transparent_color;
	/**
	 * The constructor copies this value and java_transparent_color unchanged, so nothing here
	 * converts one into the other.
	 */
	public int bmp_transparent_color;

	public EbusImageIcon(String dateiname, ImageIcon icon, BufferedImage buImg, boolean transparentColor_verwenden,int java_transparent_color,int bmp_transparent_color)
		{
		this.dateiname=dateiname;
		this.icon=icon;
		this.bufferedImage=buImg;
		this.transparentColor_verwenden=transparentColor_verwenden;	// Dieser Parameter muss im Imagecache erhalten bleiben
		this.java_transparent_color=java_transparent_color;
		this.bmp_transparent_color=bmp_transparent_color;
		}
	}
