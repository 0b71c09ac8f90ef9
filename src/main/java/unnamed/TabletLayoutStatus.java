package unnamed;

/**
 * Tells the chat screens whether they run in the tablet layout (panels side by side), where they
 * open pages in the side panel and have no toolbar menu of their own.
 */
public interface TabletLayoutStatus {
    /**
     * True in the side-by-side layout; pages then open in the side panel.
     */
    boolean isActive();
}
