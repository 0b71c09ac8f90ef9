/*
 * Provides the onCompletion and onStart operators, which wrap a flow in CompletionFlow or
 * OnStartFlow, plus helpers that rethrow collector failures and run completion actions.
 */
package unnamed

public fun <T> Flow<T>.onCompletion(
  action: suspend FlowCollector<T>.(Throwable?) -> Unit
): Flow<T> {
  return CompletionFlow(this, action);
}

public fun <T> Flow<T>.onStart(
  action: suspend FlowCollector<T>.() -> Unit
): Flow<T> {
  return OnStartFlow(action, this);
}

internal fun throwCollectorFailure(collector: FlowCollector<*>) {
  if (collector is ThrowingCollector) {
    throw collector.cause;
  }
}

internal suspend fun <T> invokeSafely(
  collector: FlowCollector<T>,
  action: suspend FlowCollector<T>.(Throwable?) -> Unit,
  cause: Throwable?
) {
  try {
    action.invoke(collector, cause);
  } catch (e: Throwable) {
    // Attaches the original cause as suppressed only when the action throws a different exception,
    // because an exception cannot suppress itself.
    if (cause != null && cause !== e) {
      e.addSuppressed(cause);
    }

    throw e;
  }
}
