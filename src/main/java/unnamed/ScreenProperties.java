package unnamed;

/**
 * Tells the chat screens whether they run in the tablet layout.
 */
public class ScreenProperties {
    public boolean isTablet() {
        return DisplayUtils.isTablet();
    }
}
