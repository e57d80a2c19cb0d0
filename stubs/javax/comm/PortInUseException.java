// Stand-in for javax.comm (Java Communications API), see CommPortIdentifier.
package javax.comm;

public class PortInUseException extends Exception
{
	public PortInUseException(String s)
	{
		super(s);
	}
}
