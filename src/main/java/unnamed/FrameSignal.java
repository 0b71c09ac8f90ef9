package unnamed;

/**
 * Wakes the render thread: signal() marks that there is work and wakes a thread waiting in waitForSignal(), which
 * returns at once when a signal came first.
 */
final class FrameSignal {

    private boolean signalled;

    synchronized void signal() {
        signalled = true;
        notifyAll();
    }

    synchronized void waitForSignal() throws InterruptedException {
        // The loop covers spurious wakeups.
        while (!signalled) {
            wait();
        }
        // Cleared on waking, so several signals sent before one wait give a single pass.
        signalled = false;
    }
}
