/*
 * Finds the toolbar in the nearest enclosing fragment whose view contains the toolbar id.
 */
package unnamed;

import net.syronix.channels.R;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * 在上级 Fragment 的视图中查找 Toolbar
 */
public class ToolbarFinder {
    /**
     * The search starts at the parent, not the fragment itself, and skips ancestors that have no
     * view. It returns null for a null fragment or when no ancestor has the toolbar.
     */
    public static Toolbar findToolbar(Fragment fragment) {
        if (fragment == null) {
            return null;
        }

        Toolbar toolbar = null;
        Fragment parent = fragment.getParentFragment();
        while (parent != null) {
            View view = parent.getView();
            if (view != null) {
                toolbar = view.findViewById(R.id.toolbar);
            }
            if (toolbar != null) {
                break;
            }
            parent = parent.getParentFragment();
        }
        return toolbar;
    }
}
