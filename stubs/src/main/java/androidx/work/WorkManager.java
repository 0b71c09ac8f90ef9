// Stands in for androidx.work.WorkManager: runs enqueued workers on a background executor, with unique work, tags, retries and cancelling.
package androidx.work;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WorkManager {
    private static final String TAG = "WorkManager";
    private static WorkManager instance;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, r -> {
        Thread t = new Thread(r, "WorkManager");
        t.setDaemon(true);
        return t;
    });
    /**
     * This stub holds work only in memory, so it is lost when the process dies. The library stores
     * work in a database so that it survives process death.
     */
    private final Map<UUID, Item> items = new HashMap<>();
    private final Map<String, List<UUID>> uniqueNames = new HashMap<>();

    private final class Item {
        final WorkRequest request;
        WorkInfo.State state = WorkInfo.State.ENQUEUED;
        int attempt;
        Data output = Data.EMPTY;
        ListenableWorker worker;
        ScheduledFuture<?> scheduled;
        /** Work that must finish before this one runs (APPEND). */
        final List<UUID> prerequisites = new ArrayList<>();
        final MutableLiveData<WorkInfo> liveData = new MutableLiveData<>();

        Item(WorkRequest request) {
            this.request = request;
        }

        WorkInfo info() {
            return new WorkInfo(request.getId(), state, output, request.getTags(), attempt);
        }
    }

    WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new WorkManager(app != null ? app : context);
        }
        return instance;
    }

    public void enqueue(WorkRequest request) {
        synchronized (this) {
            add(request);
        }
    }

    public void enqueue(List<? extends WorkRequest> requests) {
        synchronized (this) {
            for (WorkRequest request : requests) add(request);
        }
    }

    public void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        synchronized (this) {
            List<UUID> ids = uniqueNames.get(uniqueWorkName);
            List<UUID> pending = new ArrayList<>();
            if (ids != null) {
                for (UUID id : ids) {
                    Item item = items.get(id);
                    // Only unfinished work becomes a prerequisite. So APPEND after a failed or
                    // cancelled run starts at once, and APPEND_OR_REPLACE acts as APPEND. The
                    // library instead fails or cancels new APPEND work behind such a run, and
                    // starts a fresh chain for APPEND_OR_REPLACE.
                    if (item != null && !item.state.isFinished()) pending.add(id);
                }
            }
            if (!pending.isEmpty()) {
                if (policy == ExistingWorkPolicy.KEEP) return;
                if (policy == ExistingWorkPolicy.REPLACE) {
                    for (UUID id : pending) cancel(items.get(id));
                    pending.clear();
                }
            }
            if (ids == null || policy == ExistingWorkPolicy.REPLACE) {
                ids = new ArrayList<>();
                uniqueNames.put(uniqueWorkName, ids);
            }
            ids.add(request.getId());
            Item item = new Item(request);
            item.prerequisites.addAll(pending);
            items.put(request.getId(), item);
            publish(item);
            if (pending.isEmpty()) schedule(item, request.initialDelayMillis);
        }
    }

    public void cancelWorkById(UUID id) {
        synchronized (this) {
            Item item = items.get(id);
            if (item != null) cancel(item);
        }
    }

    public void cancelAllWorkByTag(String tag) {
        synchronized (this) {
            for (Item item : new ArrayList<>(items.values())) {
                if (item.request.getTags().contains(tag)) cancel(item);
            }
        }
    }

    public void cancelUniqueWork(String uniqueWorkName) {
        synchronized (this) {
            List<UUID> ids = uniqueNames.get(uniqueWorkName);
            if (ids == null) return;
            for (UUID id : ids) {
                Item item = items.get(id);
                if (item != null) cancel(item);
            }
        }
    }

    public void cancelAllWork() {
        synchronized (this) {
            for (Item item : new ArrayList<>(items.values())) cancel(item);
        }
    }

    public LiveData<WorkInfo> getWorkInfoByIdLiveData(UUID id) {
        synchronized (this) {
            Item item = items.get(id);
            return item != null ? item.liveData : new MutableLiveData<>();
        }
    }

    // ------------------------------------------------------------------------

    private void add(WorkRequest request) {
        Item item = new Item(request);
        items.put(request.getId(), item);
        publish(item);
        schedule(item, request.initialDelayMillis);
    }

    private void publish(Item item) {
        item.liveData.postValue(item.info());
    }

    private void schedule(Item item, long delayMillis) {
        item.scheduled = executor.schedule(() -> run(item), Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }

    private void cancel(Item item) {
        if (item.state.isFinished()) return;
        item.state = WorkInfo.State.CANCELLED;
        if (item.scheduled != null) item.scheduled.cancel(false);
        if (item.worker != null) item.worker.stop();
        publish(item);
        finished(item);
    }

    private void run(Item item) {
        ListenableWorker worker;
        synchronized (this) {
            if (item.state != WorkInfo.State.ENQUEUED) return;
            item.state = WorkInfo.State.RUNNING;
            publish(item);
            try {
                WorkerParameters params = new WorkerParameters(item.request.getId(), item.request.inputData,
                        item.request.getTags(), item.attempt);
                worker = item.request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, params);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "Could not create worker " + item.request.workerClass.getName(), e);
                item.state = WorkInfo.State.FAILED;
                publish(item);
                finished(item);
                return;
            }
            item.worker = worker;
        }
        ListenableWorker.Result result;
        try {
            result = worker.startWork().get();
        } catch (Exception e) {
            Log.e(TAG, "Worker " + item.request.workerClass.getName() + " failed", e);
            result = ListenableWorker.Result.failure();
        }
        synchronized (this) {
            item.worker = null;
            if (item.state != WorkInfo.State.RUNNING) return;
            if (result instanceof ListenableWorker.Result.Retry) {
                // Exponential backoff from 30 s, as WorkManager's default policy.
                long delay = WorkRequest.DEFAULT_BACKOFF_DELAY_MILLIS << Math.min(item.attempt, 10);
                // The shift stops at 10, so attempt 10 and every later one wait 30720 s (30000 ms
                // << 10). The library caps backoff at five hours instead.
                item.attempt++;
                item.state = WorkInfo.State.ENQUEUED;
                publish(item);
                schedule(item, delay);
                return;
            }
            item.output = result.getOutputData();
            item.state = result instanceof ListenableWorker.Result.Success ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
            publish(item);
            finished(item);
        }
    }

    /** Starts appended work whose prerequisites have all finished; a failed or cancelled prerequisite fails it. */
    private void finished(Item done) {
        for (Item item : new ArrayList<>(items.values())) {
            if (!item.prerequisites.remove(done.request.getId()) || item.state != WorkInfo.State.ENQUEUED) continue;
            if (done.state == WorkInfo.State.CANCELLED) {
                cancel(item);
            } else if (done.state == WorkInfo.State.FAILED) {
                item.state = WorkInfo.State.FAILED;
                publish(item);
                finished(item);
            } else if (item.prerequisites.isEmpty()) {
                schedule(item, item.request.initialDelayMillis);
            }
        }
    }
}
