/**
 * Registers a sub-program with the given Ebus. Under ebus.subprog_sync it increments the shared
 * counter, takes the new value as its id and joins ebus.subprogs. An EbusProg argument gets
 * missing ebus/ebusmain links filled in; any other non-null argument must be an EbusMain.
 */
public class EbusSubProg {
    public Ebus ebus;
    public EbusProg prog;
    public EbusMain main;
    public String name;
    public int id;
    public int menue_gestartet = 0;
    public EbusSubProg(Ebus ebus, String name, Object act_proc) {
        this.ebus = ebus;
        this.name = name;
        synchronized(ebus.subprog_sync) {
            ebus.lfd_subprog_id++;
            id = ebus.lfd_subprog_id;
            ebus.subprogs.add(this);
        }
        if (act_proc instanceof EbusProg) {
            prog = (EbusProg) act_proc;
            main = null;
            if (prog.ebus == null) prog.ebus = ebus;
            if (prog.ebusmain == null && ebus instanceof EbusMain) prog.ebusmain = (EbusMain) ebus;
        }
        else {
            prog = null;
            main = (EbusMain) act_proc;
        }
    }
}
