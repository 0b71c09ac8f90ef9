package unnamed;

/**
 * How this build shows push notifications.
 */
public interface ServerConnection {
    /**
     * Whether pushes other than chat messages are shown.
     */
    boolean isPushEnabled();

    /**
     * Whether notifications use the app's default icons rather than per-category ones.
     */
    boolean usesDefaultIcons();
}
