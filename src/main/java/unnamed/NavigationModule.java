package unnamed;

/**
 * The navigation bindings of AppComponent: the one NavigationManager serves as the page controller and as a
 * lifecycle hook of every activity.
 */
public class NavigationModule {

    /**
     * Both bindings return the same NavigationManager, so page control and lifecycle hooks share
     * one instance.
     */
    public PageController providePageController(NavigationManager navigationManager) {
        return navigationManager;
    }

    public LifecycleHook provideLifecycleHook(NavigationManager navigationManager) {
        return navigationManager;
    }
}
