/*
 * A thread, started by its own constructor, waits up to timeoutMillis on doneLatch. If nobody
 * counts the latch down in time, or the wait is interrupted, it calls onTimeout and sets timedOut.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class TimeoutWatcher extends Thread {
	private final WeakReference<TimeoutTarget> target;
	private final long timeoutMillis;
	final CountDownLatch doneLatch;
	boolean timedOut;

	public TimeoutWatcher(TimeoutTarget target, long timeoutMillis) {
		this.target = new WeakReference<>(target);
		this.timeoutMillis = timeoutMillis;
		this.doneLatch = new CountDownLatch(1);
		this.timedOut = false;
		start();
	}

	private final void notifyTimeout() {
		// The target is held weakly; once it has been collected, a timeout does nothing and
		// timedOut stays false.
		TimeoutTarget current = this.target.get();
		if (current != null) {
			current.onTimeout();
			this.timedOut = true;
		}
	}

	public final void run() {
		try {
			if (!this.doneLatch.await(this.timeoutMillis, TimeUnit.MILLISECONDS)) {
				notifyTimeout();
			}
		} catch (InterruptedException e) {
			notifyTimeout();
		}
	}
}
