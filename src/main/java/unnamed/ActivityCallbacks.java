package unnamed;

/**
 * Told when the app comes to the foreground (one of its activities starts) and when it leaves it.
 */
public interface ActivityCallbacks {

    /**
     * Each call marks one transition: entering the foreground or leaving it.
     */
    interface Callback {
        void onActivated();

        void onDeactivated();
    }
}
