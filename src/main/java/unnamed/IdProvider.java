package unnamed;

/**
 * How the chat screens sit in this app: the destination that is the root of the chat's
 * navigation, and whether the chat runs as an app of its own (with its own toolbar and search)
 * rather than inside the terminal.
 */
public interface IdProvider {
    int getRootDestination();

    boolean isStandalone();
}
