package unnamed;

import dagger.internal.Preconditions;

/**
 * AppComponent's provider of the LifecycleHook binding of NavigationModule.
 */
public final class LifecycleHookFactory {

    private LifecycleHookFactory() {
    }

    public static LifecycleHook provide(NavigationModule module, NavigationManager navigationManager) {
        // Dagger's check throws NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(module.provideLifecycleHook(navigationManager));
    }
}
