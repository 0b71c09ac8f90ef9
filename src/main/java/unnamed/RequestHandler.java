package unnamed;

/**
 * Serves the chat requests of one class on the chat thread.
 */
public interface RequestHandler {
    /**
     * The ChatRequest class this handler serves; handle gets requests of that class.
     */
    Class<?> requestClass();

    void handle(ChatRequest request);
}
