package unnamed;

/**
 * The chat log as the UI and the request handlers see it.
 */
public interface Logger extends ChatLogger {
}
