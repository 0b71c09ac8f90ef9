// Stands in for androidx.work.WorkRequest: which worker to run, with what input, tags and delay.
package androidx.work;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class WorkRequest {
    public static final long DEFAULT_BACKOFF_DELAY_MILLIS = 30000L;

    private final UUID id;
    final Class<? extends ListenableWorker> workerClass;
    final Data inputData;
    final Set<String> tags;
    final long initialDelayMillis;

    WorkRequest(Builder<?, ?> builder) {
        this.id = builder.id;
        this.workerClass = builder.workerClass;
        this.inputData = builder.inputData;
        this.tags = Collections.unmodifiableSet(new HashSet<>(builder.tags));
        this.initialDelayMillis = builder.initialDelayMillis;
    }

    public UUID getId() {
        return id;
    }

    public String getStringId() {
        return id.toString();
    }

    public Set<String> getTags() {
        return tags;
    }

    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        UUID id = UUID.randomUUID();
        final Class<? extends ListenableWorker> workerClass;
        Data inputData = Data.EMPTY;
        final Set<String> tags = new HashSet<>();
        long initialDelayMillis;

        Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
            tags.add(workerClass.getName());
        }

        abstract B getThis();

        abstract W buildInternal();

        public final B setInputData(Data inputData) {
            this.inputData = inputData;
            return getThis();
        }

        public final B addTag(String tag) {
            tags.add(tag);
            return getThis();
        }

        public B setInitialDelay(long duration, TimeUnit timeUnit) {
            // Unlike WorkManager, which throws IllegalArgumentException when the delay would push
            // the scheduled time past Long.MAX_VALUE, this stub stores any converted delay
            // unchecked, however large.
            initialDelayMillis = timeUnit.toMillis(duration);
            return getThis();
        }

        public final W build() {
            W request = buildInternal();
            id = UUID.randomUUID();
            return request;
        }
    }
}
