package unnamed;

/**
 * A screen whose title, subtitle and options menu are shown by a toolbar host.
 */
public interface ToolbarClient {

    /**
     * ToolbarNavigator calls this when it makes or attaches the page.
     */
    void setToolbarHost(OptionsMenuHandler toolbarHost);
}
