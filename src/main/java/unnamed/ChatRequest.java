package unnamed;

/**
 * A unit of work queued to the chat thread. Plain requests carry a type code and the fields
 * that type needs; subclasses carry their own data and are served by the engine's request
 * handlers.
 */
public class ChatRequest {
    /**
     * The type decides which of the other fields matter; the unused ones keep Java defaults (0 or
     * null).
     */
    public int type;
    public long dialogId;
    public long userId;
    public int flags;
    public int requestId;
    public String text;
    public Runnable task;
}
