package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import java.util.Collections;
import java.util.List;

/**
 * Entry point for scheduling work; the implementation is provided by {@link WorkManagerImpl}.
 */
@SuppressLint("AddedAbstractMethod")
public abstract class WorkManager {

    protected WorkManager() {}

    /**
     * Returns the {@link WorkManager} instance for the given context.
     */
    public static WorkManager getInstance(Context context) {
        // Depends on WorkManagerImpl having been initialized, either automatically or through
        // initialize.
        return WorkManagerImpl.getInstance(context);
    }

    /**
     * Initializes {@link WorkManager} with the given configuration.
     */
    public static void initialize(Context context, Configuration configuration) {
        WorkManagerImpl.initialize(context, configuration);
    }

    /**
     * Wraps a single request in a list and passes it to {@link #enqueueList(List)}.
     */
    public final WorkChain enqueue(SingleWorkRequest request) {
        // The single-element list is immutable.
        return enqueueList(Collections.singletonList(request));
    }

    /**
     * Wraps a single request in a list and passes it to {@link #enqueueWorkSpecList(List)}.
     */
    public final OperationState enqueueWorkSpec(WorkRequestBase state) {
        return enqueueWorkSpecList(Collections.singletonList(state));
    }

    /**
     * Enqueues the given requests together and returns the resulting chain.
     */
    public abstract WorkChain enqueueList(
            List<SingleWorkRequest> requests);

    /**
     * Enqueues several work specs and returns the operation state.
     */
    public abstract OperationState enqueueWorkSpecList(List<? extends WorkRequestBase> states);
}
