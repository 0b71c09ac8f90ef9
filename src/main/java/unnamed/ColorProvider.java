package unnamed;

/**
 * A screen that picks the colours of the system status and navigation bars shown with it.
 */
public interface ColorProvider {
    int getStatusBarColor();

    int getNavigationBarColor();
}
