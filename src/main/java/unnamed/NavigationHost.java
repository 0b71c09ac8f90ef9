package unnamed;

/**
 * An activity that the chat screens can ask to go back or to refresh its chrome (toolbar, tabs).
 */
public interface NavigationHost {
    /**
     * Asks the activity to go back one step.
     */
    void onBack();

    /**
     * Redraws the toolbar and tabs after a chat screen changes them.
     */
    void onRefresh();
}
