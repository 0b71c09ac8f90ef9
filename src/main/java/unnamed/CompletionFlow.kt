/*
 * Runs an action once upstream collection ends, passing the failure cause, or null when collection
 * completed normally.
 */
package unnamed

import kotlin.coroutines.coroutineContext

class CompletionFlow<T>(
  private final val upstream: Flow<T>,
  private final val action: suspend FlowCollector<T>.(Throwable?) -> Unit
) : Flow<T> {
  public override suspend fun collect(collector: FlowCollector<T>) {
    try {
      this.upstream.collect(collector);
    } catch (e: Throwable) {
      // On failure the action gets a ThrowingCollector holding the cause, and the original
      // exception is rethrown afterwards.
      invokeSafely(ThrowingCollector(e), this.action, e);
      throw e;
    }
    // On success the action may emit through a SafeCollector, which is released in finally.
    val safeCollector: SafeCollector<T> = SafeCollector(collector, coroutineContext);
    try {
      this.action.invoke(safeCollector, null);
    } finally {
      safeCollector.releaseIntercepted();
    }
  }
}
