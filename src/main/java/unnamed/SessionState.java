package unnamed;

/**
 * Whether the chat can send at the moment (the device is online).
 */
public interface SessionState {
    /**
     * True while online; false means the chat should not send now.
     */
    boolean isActive();
}
