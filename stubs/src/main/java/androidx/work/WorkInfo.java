// Stands in for androidx.work.WorkInfo: the state and output of one work item.
package androidx.work;

import java.util.Set;
import java.util.UUID;

/**
 * Unlike the library's WorkInfo, this stub does not override equals or hashCode, so two infos with
 * the same contents compare by identity.
 */
public final class WorkInfo {
    public enum State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED;

        public boolean isFinished() {
            return this == SUCCEEDED || this == FAILED || this == CANCELLED;
        }
    }

    private final UUID id;
    private final State state;
    private final Data outputData;
    private final Set<String> tags;
    private final int runAttemptCount;

    public WorkInfo(UUID id, State state, Data outputData, Set<String> tags, int runAttemptCount) {
        this.id = id;
        this.state = state;
        this.outputData = outputData;
        this.tags = tags;
        this.runAttemptCount = runAttemptCount;
    }

    public UUID getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public Data getOutputData() {
        return outputData;
    }

    public Set<String> getTags() {
        return tags;
    }

    public int getRunAttemptCount() {
        return runAttemptCount;
    }

    @Override
    public String toString() {
        return "WorkInfo{id=" + id + ", state=" + state + ", outputData=" + outputData + ", tags=" + tags + "}";
    }
}
