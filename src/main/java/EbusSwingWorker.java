/*
 * Runs construct() on an EbusThread once start() is called, stores its return value, then queues
 * finished() on the Swing event thread. ThreadVar holds the worker thread until construct ends or
 * interrupt runs, and get() blocks by joining that thread.
 */
import javax.swing.SwingUtilities;

abstract public class EbusSwingWorker {
    private Object result;
    private ThreadVar threadVar;

    protected synchronized Object getResult() {
        return result;
    }

    private synchronized void setResult(Object x) {
        result = x;
    }

    abstract public Object construct();

    public void finished() {}

    /**
     * Clearing the thread here makes later get calls return at once with whatever result is
     * stored, possibly null.
     */
    public void interrupt() {
        Thread t = threadVar.getThread();
        if (t != null) {
            t.interrupt();
        }
        threadVar.clear();
    }

    /**
     * Re-reads the thread after each join and returns only once ThreadVar is cleared; if the
     * waiting caller is interrupted, its flag is restored and null is returned.
     */
    public Object get() {
        while (true) {
            Thread t = threadVar.getThread();
            if (t == null) {
                return getResult();
            }
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    public EbusSwingWorker() {
        final Runnable doFinished = new Runnable() {
                public void run() { finished(); }
            };

        Runnable doConstruct = new Runnable() {
                public void run() {
                    try {
                        setResult(construct());
                    } finally {
                        // Clearing in finally, even when construct throws, lets get stop waiting
                        // before finished is queued.
                        threadVar.clear();
                    }

                    SwingUtilities.invokeLater(doFinished);
                }
            };

        Thread t = new EbusThread(doConstruct);
        threadVar = new ThreadVar(t);
    }

    /**
     * Does nothing once the thread was cleared by completion or interrupt.
     */
    public void start() {
        Thread t = threadVar.getThread();
        if (t != null) {
            t.start();
        }
    }

    private static class ThreadVar {
        private Thread thread;
        ThreadVar(Thread t) {
            thread = t;
        }

        synchronized Thread getThread() {
            return thread;
        }

        synchronized void clear() {
            thread = null;
        }
    }
}
