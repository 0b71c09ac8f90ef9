package unnamed;

/**
 * A screen that chooses the toolbar background and the status bar colour shown with it.
 */
public interface StatusBarStyled {
    /**
     * Both return resource ids; the status bar colour goes with that background.
     */
    int getBackgroundRes();

    int getStatusBarColorRes();
}
