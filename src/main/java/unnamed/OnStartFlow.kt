/*
 * Runs the start action through a SafeCollector before collecting upstream, so anything the action
 * emits reaches the collector first.
 */
package unnamed

import kotlin.coroutines.coroutineContext

class OnStartFlow<T>(
  private final val action: suspend FlowCollector<T>.() -> Unit,
  private final val upstream: Flow<T>
) : Flow<T> {
  public override suspend fun collect(collector: FlowCollector<T>) {
    val safeCollector: SafeCollector<T> = SafeCollector(collector, coroutineContext);
    try {
      this.action.invoke(safeCollector);
    } finally {
      safeCollector.releaseIntercepted();
    }
    // Upstream receives the caller's collector directly, not the safe wrapper.
    this.upstream.collect(collector);
  }
}
