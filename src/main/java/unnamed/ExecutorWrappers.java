package unnamed;

import java.util.concurrent.Executor;

/**
 * Wraps an executor in a DelegatingExecutor, so callers never get the raw instance.
 */
public class ExecutorWrappers {
    public static Executor wrap(Executor executor) {
        return new DelegatingExecutor(executor);
    }
}
