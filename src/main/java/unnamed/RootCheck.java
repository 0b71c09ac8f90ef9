package unnamed;

/**
 * Tells whether the device is rooted.
 */
public interface RootCheck {
    /**
     * True when root is detected; implementations decide how to check.
     */
    boolean isRooted();
}
