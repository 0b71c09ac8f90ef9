package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * View-model factories scoped to a navigation back-stack entry: injected view models are made
 * by the host activity's component, the others by the entry's default factory.
 */
public final class ViewModelFactories {
    private ViewModelFactories() {
    }

    public static ViewModelProvider.Factory create(Context context, NavBackStackEntry entry) {
        // The context may be a wrapper; findActivity unwraps it to reach the host activity.
        Context activity = FragmentComponentManager.findActivity(context);
        if (!(activity instanceof Activity)) {
            throw new IllegalStateException("Expected an activity context for creating a HiltViewModelFactory for a "
                    + "NavBackStackEntry but instead found: " + activity);
        }
        // The entry's arguments serve as default saved-state arguments. View models without Hilt
        // injection fall back to the entry's own factory.
        return HiltViewModelFactory.createInternal((Activity) activity, entry, entry.getArguments(),
                entry.getDefaultViewModelProviderFactory());
    }
}
