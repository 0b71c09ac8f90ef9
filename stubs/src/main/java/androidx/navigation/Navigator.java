// Stand-in for androidx.navigation.Navigator (navigation-common): opens the destinations of one kind.
package androidx.navigation;

import java.util.List;

/**
 * Shows the destinations of one kind ("fragment", "dialog"). After every change of its controller's back stack it is
 * handed the whole stack and brings what it shows in line with the entries of its kind.
 */
public abstract class Navigator {

    NavController controller;

    /** The controller this navigator works for (set when it is added to the controller's NavigatorProvider). */
    protected final NavController getController() {
        return controller;
    }

    /** Shows what the back stack holds of this navigator's kind: {@code backStack} runs from bottom to top. */
    public abstract void onBackStackChanged(List<NavBackStackEntry> backStack);
}
