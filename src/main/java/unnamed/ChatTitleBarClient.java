package unnamed;

/**
 * A chat screen whose title, subtitle and options menu are shown by a toolbar host.
 */
public interface ChatTitleBarClient {
    /**
     * The screen writes its title, subtitle and menu through the host it is given.
     */
    void setToolbarHost(ChatTitleBar toolbarHost);
}
