package unnamed;

/**
 * Gets one ChatTitleBar result.
 */
public interface ResultCallback3 {
    void onResult(ChatTitleBar crumb);
}
