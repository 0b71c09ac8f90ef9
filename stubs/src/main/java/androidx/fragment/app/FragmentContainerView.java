// Stand-in for androidx.fragment.app.FragmentContainerView (fragment).
package androidx.fragment.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that holds fragments' views. Inflated with android:name and android:id, it adds that fragment (in
 * this view) to the FragmentManager of whatever inflates it, an activity or a parent fragment, and commits at once.
 */
public final class FragmentContainerView extends FrameLayout {

    public FragmentContainerView(Context context) {
        super(context);
    }

    public FragmentContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Views added later are not checked in this stub; the library rejects views that belong to no
     * fragment.
     */
    FragmentContainerView(Context context, AttributeSet attrs, FragmentManager fragmentManager) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.name, android.R.attr.tag});
        String name = a.getString(0);
        String tag = a.getString(1);
        a.recycle();
        int id = getId();
        if (name == null || fragmentManager.findFragmentById(id) != null) {
            return;
        }
        if (id == View.NO_ID) {
            throw new IllegalStateException("FragmentContainerView must have an android:id to add Fragment " + name);
        }
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), name);
        fragmentManager.beginTransaction().add(id, fragment, tag).commitNow();
    }
}
