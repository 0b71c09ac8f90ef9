package unnamed;

/**
 * Writes a tagged line to the chat log.
 */
public interface ChatLogger {
    /**
     * The tag groups lines in the log; the callers shown here all pass "Chat".
     */
    void log(String tag, String message);
}
