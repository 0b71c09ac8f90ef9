package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab listener whose unselect, reselect and change events default to the no-op handlers in
 * {@link TabListeners}, so an implementation only has to handle selection.
 */
public interface TabChangeListener extends TabLayout.OnTabSelectedListener {

    /**
     * The defaults delegate, so the no-op bodies live in one place.
     */
    @Override
    default void onTabUnselected(TabLayout.Tab tab) {
        TabListeners.onTabUnselected(this, tab);
    }

    @Override
    default void onTabReselected(TabLayout.Tab tab) {
        TabListeners.onTabReselected(this, tab);
    }

    /**
     * This is not a TabLayout callback, so TabLayout never calls it.
     */
    default void onTabSelectedChanged(TabLayout.Tab tab) {
        TabListeners.onTabSelectedChanged(this, tab);
    }
}
