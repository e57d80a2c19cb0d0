/**
 * Holds a return code starting at 1, an exitmacro value and a wait flag.
 */
public class EbusSyncObject {
    public int returnCode = 1;
    public int exitmacro = 0;
    public boolean wait = true;

    public EbusSyncObject(int exitmacro, boolean wait) {
	this.exitmacro = exitmacro;
	this.wait = wait;
    }
}
