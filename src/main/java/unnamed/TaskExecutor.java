package unnamed;

import java.util.concurrent.Executor;

/**
 * Runs chat background work.
 */
public interface TaskExecutor extends Executor {
}
