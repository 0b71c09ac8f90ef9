package unnamed;

/**
 * This build's client identity for the chat server (the terminal generation and its build) and
 * how it shows push notifications.
 */
public class ErrorReporter implements ServerConnection {
    private static final int CLIENT_MAJOR = 4;
    private static final int CLIENT_BUILD = 1392;

    public int getMajorId() {
        return CLIENT_MAJOR;
    }

    public int getMinorId() {
        return CLIENT_BUILD;
    }

    @Override
    public boolean isPushEnabled() {
        return true;
    }

    @Override
    public boolean usesDefaultIcons() {
        return true;
    }
}
