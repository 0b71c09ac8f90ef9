// Stand-in for androidx.navigation.fragment.FragmentNavigator (navigation-fragment): opens <fragment> destinations.
package androidx.navigation.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigator;

import java.util.List;

/**
 * Shows the topmost "fragment" entry of the back stack in the host's container: when it changes, a new fragment of
 * the destination's class (made by the FragmentManager's FragmentFactory, with the entry's arguments and the entry's
 * id as its tag) replaces the one shown.
 */
public class FragmentNavigator extends Navigator {

    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private String shownEntryId;

    public FragmentNavigator(Context context, FragmentManager fragmentManager, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    @Override
    public void onBackStackChanged(List<NavBackStackEntry> backStack) {
        NavBackStackEntry top = null;
        for (int i = backStack.size() - 1; i >= 0; i--) {
            if ("fragment".equals(backStack.get(i).getDestination().getNavigatorName())) {
                top = backStack.get(i);
                break;
            }
        }
        if (top == null) {
            if (shownEntryId != null) {
                Fragment shown = fragmentManager.findFragmentByTag(shownEntryId);
                if (shown != null) {
                    fragmentManager.beginTransaction().remove(shown).commit();
                }
                shownEntryId = null;
            }
            return;
        }
        if (top.getId().equals(shownEntryId)) {
            return;
        }
        Fragment fragment = instantiateFragment(top.getDestination());
        fragment.setArguments(top.getArguments());
        fragmentManager.beginTransaction().replace(containerId, fragment, top.getId()).commit();
        shownEntryId = top.getId();
    }

    private Fragment instantiateFragment(NavDestination destination) {
        String className = destination.getClassName();
        if (className == null) {
            throw new IllegalStateException("Fragment class was not set for " + destination);
        }
        if (className.charAt(0) == '.') {
            className = context.getPackageName() + className;
        }
        return fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), className);
    }
}
