/*
 * Attaches a LifecycleOwner to a view under R.id.tag, and finds the nearest one by checking the
 * view and then walking up its parents.
 */
package unnamed;

import net.syronix.channels.R;

import android.view.View;
import android.view.ViewParent;

import androidx.lifecycle.LifecycleOwner;

/**
 * Utilities for interacting with views with {@link LifecycleOwner}.
 */
public class ViewTagHelper {
    static public LifecycleOwner getTagUpward(View view) {
        LifecycleOwner viewTagData = (LifecycleOwner) view.getTag(R.id.tag);
        if (viewTagData != null)
            return viewTagData;
        ViewParent parent = view.getParent();
        // Stops at the first tagged ancestor or when the parent is no longer a View, such as the
        // view root, and returns null if none is tagged.
        while (viewTagData == null && parent instanceof View) {
            viewTagData = (LifecycleOwner) ((View) parent).getTag(R.id.tag);
            parent = parent.getParent();
        }
        return viewTagData;
    }

    static public void setDataTag(View view, LifecycleOwner viewTagData) {
        view.setTag(R.id.tag, viewTagData);
    }
}
