package unnamed;

/**
 * A request handler that the chat engine runs on its own thread.
 */
public interface ChatTask extends RequestHandler {
}
