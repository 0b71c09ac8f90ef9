/*
 * Thread that drops to the lowest Android thread priority, 19, then waits on its own monitor until
 * interrupted, which ends it.
 */
package unnamed;

final class DynamiteThread extends Thread {

    DynamiteThread(ThreadGroup threadGroup, String threadName) {
        super(threadGroup, "GmsDynamite");
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(19);
        synchronized (this) {
            try {
                while (true) {
                    wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
