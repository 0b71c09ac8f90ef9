package unnamed;

/**
 * Gets one ChatTitleBar result.
 */
public interface ChatTitleBarClient {
    void onResult(ChatTitleBar crumb);
}
