/*
 * Applies the relay's continuation to the stored task. A thrown exception goes to the relay's
 * completion source, and a null result goes to the relay's onError. A non-null result task is
 * handed the relay three times, each with the executor w42.b.
 */
package unnamed;

import java.util.concurrent.Executor;

final class ContinuationRunnable implements Runnable {
   final TaskCompletionRelay relay;
   final Task task;

   ContinuationRunnable(TaskCompletionRelay relay, Task task) {
      this.relay = relay;
      this.task = task;
   }

   @Override
   public final void run() {
      Task next;
      try {
         next = (Task) TaskCompletionRelay.getContinuation(this.relay).a(this.task);
      } catch (WrappedException e) {
         // A WrappedException is unwrapped only when its cause is an Exception; otherwise the
         // wrapper itself is passed on.
         if (e.getCause() instanceof Exception) {
            TaskCompletionRelay.getTaskCompletionSource(this.relay).o((Exception) e.getCause());
            return;
         }
         TaskCompletionRelay.getTaskCompletionSource(this.relay).o(e);
         return;
      } catch (Exception e) {
         TaskCompletionRelay.getTaskCompletionSource(this.relay).o(e);
         return;
      }
      if (next == null) {
         this.relay.onError(new NullPointerException("Continuation returned null"));
         return;
      }
      Executor executor = w42.b;
      next.e(executor, this.relay);
      next.d(executor, this.relay);
      next.a(executor, this.relay);
   }
}
