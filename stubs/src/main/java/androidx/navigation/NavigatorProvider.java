// Stand-in for androidx.navigation.NavigatorProvider (navigation-common): the navigators of a NavController by name.
package androidx.navigation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The navigators of a NavController, by the destination kind each opens ("fragment", "dialog"). */
public class NavigatorProvider {

    private final NavController controller;
    private final Map<String, Navigator> navigators = new LinkedHashMap<>();

    NavigatorProvider(NavController controller) {
        this.controller = controller;
    }

    public final Navigator addNavigator(String name, Navigator navigator) {
        navigator.controller = controller;
        return navigators.put(name, navigator);
    }

    public final Navigator getNavigator(String name) {
        Navigator navigator = navigators.get(name);
        if (navigator == null) {
            throw new IllegalStateException("Could not find Navigator with name \"" + name
                    + "\". You must call NavController.getNavigatorProvider().addNavigator() for it.");
        }
        return navigator;
    }

    final Collection<Navigator> all() {
        return navigators.values();
    }
}
