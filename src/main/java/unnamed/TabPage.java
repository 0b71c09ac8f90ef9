package unnamed;

/**
 * A page shown under a tab of the main screen; it chooses the toolbar background and the status
 * bar colour shown with it.
 */
public interface TabPage {
    /**
     * Both return resource ids; the status bar colour goes with that background.
     */
    int getBackgroundRes();

    int getStatusBarColorRes();
}
