// Replacement for Java Advanced Imaging (not served by any registry): does the work through javax.imageio.
package javax.media.jai.operator;

public class TransposeDescriptor
{
	public static final Object ROTATE_90 = "ROTATE_90";
	public static final Object ROTATE_180 = "ROTATE_180";
	public static final Object ROTATE_270 = "ROTATE_270";
}
