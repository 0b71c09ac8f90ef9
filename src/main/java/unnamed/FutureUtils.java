/*
 * Turns a pending operation into a Task. It registers a status listener holding the operation, a
 * task source, the caller's mapper and a shared converter, then returns the source's task.
 * toVoidFuture uses a NullResultCallback mapper.
 */
package unnamed;

public class FutureUtils {

    public interface Mapper<R extends StatusHolder, T> {
        T apply(R result);
    }

    /**
     * One converter instance is shared by every call.
     */
    private static final StatusConverter executor = new DefaultStatusConverter();

    public static <R extends StatusHolder, T> Task<T> toFuture(PendingOperation<R> async, Mapper<R, T> mapper) {
        StatusConverter exec = executor;
        TaskSource<T> future = new TaskSource<>();
        async.addStatusListener(new StatusListenerAdapter(async, future, mapper, exec));
        return future.getTask();
    }

    public static <R extends StatusHolder> Task<Void> toVoidFuture(PendingOperation<R> async) {
        return FutureUtils.toFuture(async, new NullResultCallback());
    }
}
