/*
 * start hands a task to the executor. On that thread the scheduler runs syncItems as a critical
 * section, which passes each TransportContext from dataSource.listIds to processor.process with a
 * second argument of 1.
 */
package unnamed;

import java.util.concurrent.Executor;

public class SyncWorker {
    private final Executor executor;
    private final TaskStore dataSource;
    private final ItemProcessor processor;
    private final CriticalSectionRunner scheduler;

    SyncWorker(
            Executor executor,
            TaskStore dataSource,
            ItemProcessor processor,
            CriticalSectionRunner scheduler) {
        this.executor = executor;
        this.dataSource = dataSource;
        this.processor = processor;
        this.scheduler = scheduler;
    }

    /**
     * Always returns null; the work is done through processor.process.
     */
    private Object syncItems() {
        for (TransportContext transportContext : dataSource.listIds()) {
            processor.process(transportContext, 1);
        }

        return null;
    }

    private void scheduleSync() {
        scheduler.runCriticalSection(
                () -> syncItems());
    }

    /**
     * Returns at once, and every call queues another full pass.
     */
    public void start() {
        executor.execute(
                () -> {
                    scheduleSync();
                });
    }
}
