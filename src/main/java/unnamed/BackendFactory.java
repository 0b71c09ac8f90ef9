package unnamed;

import android.content.Context;

/**
 * Creates the backend.
 */
public abstract class BackendFactory {
    /**
     * Will create a new Backend.
     *
     * @param context      Focused context.
     * @param taskStore    Task store.
     * @param config       App config.
     * @param timeSource   Time source, not used.
     */
    static Backend create(Context context, TaskStore taskStore, ConfigProvider config, TimeSource timeSource) {
        // Always builds a DefaultBackend; the time source is ignored.
        return new DefaultBackend(context, taskStore, config);
    }
}
