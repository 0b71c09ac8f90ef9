package unnamed;

import androidx.work.impl.WorkDatabase;

/**
 * Records work progress through the WorkDatabase, with the task executor held for running updates.
 */
public class ProgressRecorder implements ProgressReporter {
    static final String TAG;
    final WorkDatabase database;
    final TaskExecutor2 tracker;

    static {
        // The log tag is created once per class load.
        TAG = WorkLogger.tag("WorkProgressUpdater");
    }

    public ProgressRecorder(WorkDatabase database, TaskExecutor2 tracker) {
        super();
        this.database = database;
        this.tracker = tracker;
    }
}
