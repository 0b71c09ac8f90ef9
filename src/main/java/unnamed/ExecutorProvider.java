/*
 * Hands out the executor factory through a volatile field that starts as, and is never reassigned
 * from, the built-in default. That default builds fixed-size thread pools from the caller's
 * ThreadFactory, and a single-thread executor is just a pool of size 1.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorProvider {
    private final static ExecutorFactory2 defaultFactory = new DefaultExecutorFactory();
    private static volatile ExecutorFactory2 executorFactory = defaultFactory;

    public static ExecutorFactory2 getExecutorFactory() {
        return executorFactory;
    }

    private static class DefaultExecutorFactory implements ExecutorFactory2 {

        @Override
        public ExecutorService createSingleThreadExecutor(
                ThreadFactory threadFactory,
                PowerMode powerMode
        ) {
            return createThreadPool(1, threadFactory, powerMode);
        }

        @SuppressLint("ThreadPoolCreation")
        public ExecutorService createThreadPool(
                int corePoolSize,
                ThreadFactory threadFactory,
                PowerMode powerMode
        ) {
            // Core and maximum size are equal and the queue is unbounded, so the pool never grows
            // beyond corePoolSize and extra tasks wait in the queue.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    corePoolSize,
                    corePoolSize,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    threadFactory
            );
            // Lets even core threads end after 60 seconds idle, so an unused pool holds no
            // threads.
            executor.allowCoreThreadTimeOut(true);
            // The wrapper hides ThreadPoolExecutor's setters, so callers cannot resize or
            // reconfigure the pool.
            return Executors.unconfigurableExecutorService(executor);
        }
    }
}
