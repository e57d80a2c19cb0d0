/**
 * A thread named "Ebus" plus its default name and the stack frame that constructed it.
 */
public class EbusThread extends Thread {

	public EbusThread(Runnable target) {
		super(target);

		StackTraceElement[] stackTrace = (new Exception( "EbusThread" )).getStackTrace();
		String name = "Ebus" + super.getName();
		if ( stackTrace.length > 1 ) {
			name = name + " " + stackTrace[1];
		}
		setName(name);
	}
}
