package unnamed;

/**
 * Guards code that touches the terminal's lists and the views: it must run on the main thread.
 */
public final class ThreadChecker {
    private ThreadChecker() {
    }

    public static void check() {
        // Fails at once and names the calling thread.
        if (!ThreadUtils.isMainThread()) {
            throw new IllegalStateException("Must be called on the main thread, not " + Thread.currentThread().getName());
        }
    }
}
