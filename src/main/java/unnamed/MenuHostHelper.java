/*
 * Keeps MenuProvider objects in insertion order and passes each menu callback to all of them in
 * that order. Adding or removing a provider runs the invalidate callback so the host rebuilds its
 * menu. Removal also detaches any lifecycle binding stored for that provider.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.MenuProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MenuHostHelper {
    private final Runnable invalidateCallback;

    /**
     * A copy-on-write list lets a provider add or remove providers during a callback without
     * ConcurrentModificationException. Each loop keeps iterating over the snapshot taken when it
     * began.
     */
    private final CopyOnWriteArrayList<MenuProvider> providers = new CopyOnWriteArrayList<>();

    private final Map<MenuProvider, LifecycleBinding> lifecycleBindings = new HashMap<>();

    public MenuHostHelper(Runnable invalidateCallback) {
        this.invalidateCallback = invalidateCallback;
    }

    public void addMenuProvider(MenuProvider provider) {
        providers.add(provider);
        invalidateCallback.run();
    }

    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        for (MenuProvider provider : providers) {
            provider.onCreateMenu(menu, menuInflater);
        }
    }

    public void onPrepareMenu(Menu menu) {
        for (MenuProvider provider : providers) {
            provider.onPrepareMenu(menu);
        }
    }

    /**
     * Stops at the first provider that returns true, so later providers are not asked.
     */
    public boolean onMenuItemSelected(MenuItem menuItem) {
        for (MenuProvider provider : providers) {
            if (provider.onMenuItemSelected(menuItem)) {
                return true;
            }
        }
        return false;
    }

    public void onMenuClosed(Menu menu) {
        for (MenuProvider provider : providers) {
            provider.onMenuClosed(menu);
        }
    }

    /**
     * The invalidate callback runs even when the provider was not in the list.
     */
    public void removeMenuProvider(MenuProvider provider) {
        providers.remove(provider);
        LifecycleBinding binding = lifecycleBindings.remove(provider);
        if (binding != null) {
            binding.unbind();
        }
        invalidateCallback.run();
    }

    private static class LifecycleBinding {
        androidx.lifecycle.Lifecycle lifecycle;
        private androidx.lifecycle.LifecycleEventObserver observer;

        /**
         * Stops the observer from receiving further events from lifecycle.
         */
        void unbind() {
            lifecycle.removeObserver(observer);
            observer = null;
        }
    }
}
