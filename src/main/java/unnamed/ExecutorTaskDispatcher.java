/*
 * Hands each completed task to the executor, wrapped in a CompleteTask that receives this
 * dispatcher. The static getters expose the result and error handlers, which dispatch itself never
 * calls.
 */
package unnamed;

import java.util.concurrent.Executor;

final class ExecutorTaskDispatcher implements CompletionListener {
   private final Executor executor;
   private final ResultHandler3 resultHandler;
   private final ErrorHandler errorHandler;

   public ExecutorTaskDispatcher(Executor executor, ResultHandler3 resultHandler, ErrorHandler errorHandler) {
      this.executor = executor;
      this.resultHandler = resultHandler;
      this.errorHandler = errorHandler;
   }

   static ResultHandler3 getResultHandler(ExecutorTaskDispatcher dispatcher) {
      return dispatcher.resultHandler;
   }

   static ErrorHandler getErrorHandler(ExecutorTaskDispatcher dispatcher) {
      return dispatcher.errorHandler;
   }

   @Override
   public final void dispatch(Task task) {
      this.executor.execute(new CompleteTask(this, task));
   }
}
