/*
 * Builds a single-threaded executor wrapped in WrappedExecutor, so submitted tasks run one at a
 * time in submission order.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

abstract class ExecutorFactory {
    static Executor createSerialExecutor() {
        return new WrappedExecutor(Executors.newSingleThreadExecutor());
    }
}
