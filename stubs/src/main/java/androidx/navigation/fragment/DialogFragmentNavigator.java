// Stand-in for androidx.navigation.fragment.DialogFragmentNavigator (navigation-fragment): opens <dialog> destinations.
package androidx.navigation.fragment;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows every "dialog" entry of the back stack as a DialogFragment of the host's FragmentManager (tagged with the
 * entry's id) and dismisses those popped. A dialog the user dismisses pops its entry and those above it.
 */
public final class DialogFragmentNavigator extends Navigator {

    private final Context context;
    private final FragmentManager fragmentManager;
    private final Map<String, DialogFragment> shown = new LinkedHashMap<>();

    public DialogFragmentNavigator(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBackStackChanged(List<NavBackStackEntry> backStack) {
        Set<String> wanted = new HashSet<>();
        for (NavBackStackEntry entry : backStack) {
            if ("dialog".equals(entry.getDestination().getNavigatorName())) {
                wanted.add(entry.getId());
            }
        }
        for (String id : new ArrayList<>(shown.keySet())) {
            if (!wanted.contains(id)) {
                DialogFragment dialog = shown.remove(id);
                dialog.dismiss();
            }
        }
        for (NavBackStackEntry entry : backStack) {
            if (wanted.contains(entry.getId()) && !shown.containsKey(entry.getId())) {
                show(entry);
            }
        }
    }

    private void show(final NavBackStackEntry entry) {
        NavDestination destination = entry.getDestination();
        String className = destination.getClassName();
        if (className == null) {
            throw new IllegalStateException("DialogFragment class was not set for " + destination);
        }
        if (className.charAt(0) == '.') {
            className = context.getPackageName() + className;
        }
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), className);
        if (!(fragment instanceof DialogFragment)) {
            throw new IllegalArgumentException("Dialog destination " + className + " is not an instance of DialogFragment");
        }
        final DialogFragment dialog = (DialogFragment) fragment;
        dialog.setArguments(entry.getArguments());
        dialog.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            // The entry is popped only once the dialog fragment is destroyed; the library already
            // pops at ON_STOP when the fragment's dialog is no longer showing.
            if (event == Lifecycle.Event.ON_DESTROY && shown.get(entry.getId()) == dialog) {
                shown.remove(entry.getId());
                List<NavBackStackEntry> stack = getController().getCurrentBackStack().getValue();
                if (stack.contains(entry)) {
                    getController().popBackStack(entry.getDestination().getId(), true);
                }
            }
        });
        shown.put(entry.getId(), dialog);
        dialog.show(fragmentManager, entry.getId());
    }
}
