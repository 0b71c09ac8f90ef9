package unnamed;

import java.util.function.Consumer;

/**
 * A Runnable that hands a stored value to an action when it runs, for posting with a delay.
 */
public class DelayedAction<T> implements Runnable {
    private T value;
    private Consumer<T> action;

    /**
     * The value is read when run() executes, so setting it again before then changes what the
     * action receives.
     */
    public DelayedAction<T> setValue(T value) {
        this.value = value;
        return this;
    }

    public DelayedAction<T> setAction(Consumer<T> action) {
        this.action = action;
        return this;
    }

    @Override
    public void run() {
        // Running without an action does nothing.
        if (action != null) {
            action.accept(value);
        }
    }
}
