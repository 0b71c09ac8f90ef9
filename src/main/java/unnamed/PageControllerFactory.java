/*
 * Hands out NavigationModule's page controller, which is the given NavigationManager itself.
 */
package unnamed;

import dagger.internal.Preconditions;

/**
 * AppComponent's provider of the PageController binding of NavigationModule.
 */
public final class PageControllerFactory {

    private PageControllerFactory() {
    }

    public static PageController provide(NavigationModule module, NavigationManager navigationManager) {
        // A null from the module throws instead of being returned.
        return Preconditions.checkNotNullFromProvides(module.providePageController(navigationManager));
    }
}
