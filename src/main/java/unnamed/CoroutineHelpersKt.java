/*
 * Static entry points that forward each call unchanged to CoroutineSupport, except cancelFuture,
 * which forwards to FutureCancellation. The $default variants pass their mask and handler
 * arguments through exactly as given. Callers therefore get the same behaviour whichever of the
 * two classes they call.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

public final class CoroutineHelpersKt {

	public static final lz launch(mv0 parent) {
		return CoroutineSupport.launch(parent);
	}

	public static lz launch$default(mv0 parent, int mask, Object handler) {
		return CoroutineSupport.launch$default(parent, mask, handler);
	}

	public static final void cancelJob(u30 context, CancellationException cause) {
		CoroutineSupport.cancelJob(context, cause);
	}

	public static void cancelJob$default(u30 context, CancellationException cause, int mask, Object handler) {
		CoroutineSupport.cancelJob$default(context, cause, mask, handler);
	}

	public static final void cancelFuture(Cancellable<?> continuation, Future<?> future) {
		FutureCancellation.cancelFuture(continuation, future);
	}

	public static final void cancelScope(u30 context) {
		CoroutineSupport.cancelScope(context);
	}

	public static final void cancelAll(mv0 job) {
		CoroutineSupport.cancelAll(job);
	}
}
