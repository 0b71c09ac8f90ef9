package unnamed;

/**
 * Field setter called by the fragment component; it only assigns the given dependency.
 */
public final class NavigationDialogInjector {
    public static void injectPageController(EulaDialog instance, PageController value) {
        // Only assigns the field. It must run before the dialog uses navigator.
        instance.navigator = value;
    }
}
