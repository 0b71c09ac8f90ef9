/*
 * Lets a thread block until an asynchronous call finishes: success, cancel and failure all count
 * down the same one-shot latch, and neither the result nor the exception is kept.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class BlockingCallback<T> implements CompletionListener<T> {
	private final CountDownLatch latch;

	BlockingCallback(AccessMarker marker) {
		latch = new CountDownLatch(1);
	}

	@Override
	public final void onSuccess(T result) {
		latch.countDown();
	}

	public final void await() throws InterruptedException {
		latch.await();
	}

	@Override
	public final void onCanceled() {
		latch.countDown();
	}

	@Override
	public final void onFailure(Exception exception) {
		latch.countDown();
	}

	/**
	 * Returns false if the time ran out before any outcome arrived.
	 */
	public final boolean awaitTimeout(long timeout, TimeUnit unit) throws InterruptedException {
		return latch.await(timeout, unit);
	}
}
