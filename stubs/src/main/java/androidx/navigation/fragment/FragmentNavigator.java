// Stand-in for androidx.navigation.fragment.FragmentNavigator (navigation-fragment): opens <fragment> destinations.
package androidx.navigation.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows the topmost "fragment" entry of the back stack in the host's container: when it changes, a new fragment of
 * the destination's class (made by the FragmentManager's FragmentFactory, with the entry's arguments and the entry's
 * id as its tag) replaces the one shown. Going back to an entry shows the fragment made for it again, as its fields
 * (state the page keeps while covered) survive on the real back stack.
 */
public class FragmentNavigator extends Navigator {

    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private String shownEntryId;
    /** The fragment made for each entry still on the back stack: going back shows that same instance again. */
    private final Map<String, Fragment> instances = new HashMap<>();

    public FragmentNavigator(Context context, FragmentManager fragmentManager, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    @Override
    public void onBackStackChanged(List<NavBackStackEntry> backStack) {
        Set<String> ids = new HashSet<>();
        for (NavBackStackEntry entry : backStack) {
            ids.add(entry.getId());
        }
        List<Fragment> dropped = new ArrayList<>();
        for (Map.Entry<String, Fragment> instance : instances.entrySet()) {
            if (!ids.contains(instance.getKey())) {
                dropped.add(instance.getValue());
            }
        }
        instances.keySet().retainAll(ids);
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
        Fragment fragment = instances.get(top.getId());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // the page covered stays created (its view goes) while its entry is on the back stack
        Fragment shown = shownEntryId == null ? null : fragmentManager.findFragmentByTag(shownEntryId);
        if (shown != null && instances.containsKey(shownEntryId)) {
            transaction.detach(shown);
        }
        for (Fragment popped : dropped) {
            transaction.remove(popped);
        }
        if (fragment != null && fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            if (fragment == null) {
                fragment = instantiateFragment(top.getDestination());
                fragment.setArguments(top.getArguments());
                instances.put(top.getId(), fragment);
            }
            transaction.replace(containerId, fragment, top.getId());
        }
        transaction.commit();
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
