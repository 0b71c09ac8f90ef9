package unnamed;

/**
 * The default bodies of ActivityCallbacks.Callback's methods, for callbacks that only need one.
 */
public final class CallbackDefaults {
    /**
     * Holds static defaults only, so it is never instantiated.
     */
    private CallbackDefaults() {
    }

    /** Leaving the foreground needs no action by default. */
    public static void defaultOnDeactivated(ActivityCallbacks.Callback callback) {
    }
}
