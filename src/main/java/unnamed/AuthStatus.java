package unnamed;

/**
 * Tells the chat screens whether the device is online, so chat requests can be made.
 */
public interface AuthStatus {
    boolean isActive();
}
