package unnamed;

/**
 * Tells the chat screens whether they run in the tablet layout (panels side by side, no toolbar
 * of their own).
 */
public class ScreenProperties implements TabletLayoutStatus {
    public boolean isTablet() {
        return DisplayUtils.isTablet();
    }

    @Override
    public boolean isActive() {
        // Active whenever DisplayUtils reports a tablet.
        return isTablet();
    }
}
