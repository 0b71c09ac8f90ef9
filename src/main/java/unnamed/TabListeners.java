/*
 * Static handlers called by TabChangeListener's default methods; each ignores its listener and
 * tab, so unselect, reselect and change events do nothing unless overridden.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * Default handlers of {@link TabChangeListener}: they ignore the event.
 */
public final class TabListeners {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private TabListeners() {
    }

    public static void onTabUnselected(TabChangeListener listener, TabLayout.Tab tab) {
    }

    public static void onTabReselected(TabChangeListener listener, TabLayout.Tab tab) {
    }

    public static void onTabSelectedChanged(TabChangeListener listener, TabLayout.Tab tab) {
    }
}
