package unnamed;

import java.io.Closeable;

/**
 * Persistent store of task records keyed by q82 identifiers. Closing it releases the backing
 * store.
 */
public interface TaskStore extends Closeable {
    StoredRecord insert(q82 task, RecordPayload jobInfo);

    boolean hasTask(q82 context);

    void setStartTime(q82 context, long startTimeMs);

    void updateTasks(Iterable<StoredRecord> tasks);

    int countTasks();

    void deleteTasks(Iterable<StoredRecord> tasks);

    Iterable<StoredRecord> getTasksFor(q82 context);

    Iterable<q82> listIds();

    /**
     * Reads the stored timestamp for the given identifier.
     */
    long getTimestamp(q82 context);
}
