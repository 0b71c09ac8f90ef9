/*
 * Schedules a CompleteTaskRunnable on the executor for each completed task, but only while handler
 * is non-null. The null check holds the lock, and static getters expose both that lock and the
 * handler.
 */
package unnamed;

import java.util.concurrent.Executor;

final class LockedTaskDispatcher implements CompletionListener {
   private final Object lock = new Object();
   private final Executor executor;
   private TaskListener handler;

   public LockedTaskDispatcher(Executor executor, TaskListener handler) {
      this.executor = executor;
      this.handler = handler;
   }

   static TaskListener getHandler(LockedTaskDispatcher dispatcher) {
      return dispatcher.handler;
   }

   static Object getLock(LockedTaskDispatcher dispatcher) {
      return dispatcher.lock;
   }

   @Override
   public final void dispatch(Task task) {
      synchronized(this.lock) {
         if(this.handler == null) {
            return;
         }
      }

      this.executor.execute(new CompleteTaskRunnable(this, task));
   }
}
