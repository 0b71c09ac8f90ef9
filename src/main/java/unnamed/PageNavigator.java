package unnamed;

import android.os.Bundle;

import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;

/**
 * The chat screens' navigation: opens pages in a panel of the activity through the PageController.
 */
public class PageNavigator implements ConnectionBridge {

    /**
     * Every call is passed to this controller. No navigation state is kept here.
     */
    private final PageController pageController;

    public PageNavigator(PageController pageController) {
        this.pageController = pageController;
    }

    /** Opens the page in the panel with this id. */
    @Override
    public void navigate(int panelId, int pageId, Bundle args) {
        pageController.sendCommand(panelId, pageId, args);
    }

    /** The page shown in the panel with this id, or null. */
    @Override
    public NavDestination getEntry(int panelId) {
        return pageController.getPage(panelId);
    }

    @Override
    public void navigateWithOptions(int panelId, int pageId, Bundle args, NavOptions options) {
        // Like navigate, but with navigation options such as animations or back-stack handling.
        pageController.requestPage(panelId, pageId, args, options);
    }

    /** Leaves the current page of the main panel. */
    @Override
    public void clear() {
        // A null event is how the controller is told to leave the main panel's page.
        pageController.handleEvent(null);
    }
}
