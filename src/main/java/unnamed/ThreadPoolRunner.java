/*
 * Runs each submitted Runnable on a pool of exactly 12 threads; work beyond that waits in an
 * unbounded queue. The 120-second keep-alive does not stop these core threads, because core
 * time-out is never enabled.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolRunner implements TaskExecutor {

    /**
     * Static, so executors of every instance take tasks from this one queue.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    private static final TimeUnit timeUnit = TimeUnit.SECONDS;

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(12, 12, 120, timeUnit, workQueue);

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
