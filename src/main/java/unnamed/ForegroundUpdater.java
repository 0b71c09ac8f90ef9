/*
 * Sets foreground info for a running work item asynchronously. On the task executor it loads the
 * work spec by id, fails if the spec is missing or finished, registers the info with the
 * foreground processor, and then starts the foreground service with an intent built from the
 * spec's generational id. The returned future completes with null when this succeeds, or with
 * whatever was thrown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;

import java.util.UUID;

public class ForegroundUpdater implements ForegroundRequester {
    private static final String TAG = WorkLogger.tagWithPrefix("WMFgUpdater");

    final Subscriptions foregroundProcessor;

    private final TaskExecutor2 taskExecutor;
    final WorkSpecDao workSpecDao;

    public ForegroundUpdater(
        WorkDatabase workDatabase,
        Subscriptions foregroundProcessor,
        TaskExecutor2 taskExecutor) {
      this.foregroundProcessor = foregroundProcessor;
      this.taskExecutor = taskExecutor;
      workSpecDao = workDatabase.workSpecDao();
    }

    @Override
    public ListenableFuture<Void> setForegroundAsync2(
        Context context,
        final UUID id,
        final ForegroundInfo info) {
      final SettableFuture<Void> future = SettableFuture.create();
      taskExecutor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            // A future cancelled before the task runs skips the lookup, the subscription and the
            // service start.
            if (!future.isCancelled()) {
              String workSpecId = id.toString();
              WorkSpec workSpec = workSpecDao.getWorkSpec(workSpecId);
              // A missing or finished work spec becomes an IllegalStateException on the future.
              if ((workSpec == null) || workSpec.state.isFinished()) {
                  throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker"
                          + " signals completion of work by returning an instance of Result.");
              }
              // The info is registered with the processor before the start intent is sent to the
              // service.
              foregroundProcessor.subscribe(workSpecId, info);
              Intent intent = androidx.work.impl.foreground.SystemForegroundDispatcher.createStartForegroundIntent(context, WorkSpecs.generationalId(workSpec), info);
              context.startService(intent);
            }
            future.set(null);
          } catch (Throwable throwable) {
            future.setException(throwable);
          }
        }
      });
      return future;
    }
  }
