// Stand-in for androidx.lifecycle.ViewTreeLifecycleOwner (lifecycle-runtime): the LifecycleOwner of a view tree.
package androidx.lifecycle;

import android.view.View;
import android.view.ViewParent;

import java.util.Map;
import java.util.WeakHashMap;

/** The LifecycleOwner set on a view (a fragment's or activity's root view) or on the nearest of its parents. */
public final class ViewTreeLifecycleOwner {

    private static final Map<View, LifecycleOwner> OWNERS = new WeakHashMap<>();

    private ViewTreeLifecycleOwner() {
    }

    public static void set(View view, LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner == null) {
            OWNERS.remove(view);
        } else {
            OWNERS.put(view, lifecycleOwner);
        }
    }

    public static LifecycleOwner get(View view) {
        View current = view;
        while (current != null) {
            LifecycleOwner owner = OWNERS.get(current);
            if (owner != null) {
                return owner;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
