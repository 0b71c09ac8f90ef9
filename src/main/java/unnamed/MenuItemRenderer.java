/*
 * Builds toolbar action buttons for menu items and reaches its host fragment through a weak
 * reference, so the renderer does not keep that fragment alive. createActionButton wraps an icon,
 * or the item's action view, in a fixed-width container with a click handler, a background and a
 * long-press title toast. addAction supplies the background stored at construction. The accessors
 * return null when the fragment, its activity or the expected activity type is unavailable, and
 * selected items are forwarded to the fragment.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import net.syronix.common.ui.BaseActivity;

public abstract class MenuItemRenderer implements OptionsMenuHandler {

    /**
     * 52 density-independent units are converted to pixels once when the class loads. For example,
     * density 2.0 gives 104 px.
     */
    protected static final int itemWidth = (int)(DisplayUtils.getDensity() * 52);

    private final WeakReference<Fragment> fragmentRef;
    private final int actionBackgroundRes;

    public MenuItemRenderer(Fragment context, int backgroundRes) {
        fragmentRef = new WeakReference<>(context);
        actionBackgroundRes = backgroundRes;
    }

    public static void createActionButton(final Context context, final ViewGroup parent, final MenuItem item,
                                          final Drawable icon, final int viewId,
                                          final View.OnClickListener listener, int menuItemBackgroundRes) {
        // A null icon, or a null parent below, returns without adding anything.
        if (icon == null)
            return;

        ImageView image = new ImageView(context);
        // When the item has an action view, that view is added instead of the icon image.
        final View view = item == null ? null : item.getActionView();
        final RelativeLayout container = new RelativeLayout(context);
        if (parent == null)
            return;
        container.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setGravity(Gravity.CENTER);

        // A null item counts as enabled. A disabled item gets neither the click listener nor the
        // background.
        if (item == null || item.isEnabled()) {
            container.setOnClickListener(listener);
            container.setBackgroundResource(menuItemBackgroundRes);
        }

        if (item != null) {
            // A long press shows the item's title in a toast placed at the container's window x,
            // with y set just below it (top plus height).
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] coordinates = new int[2];
                    container.getLocationInWindow(coordinates);

                    Toast toast = Toast.makeText(context, item.getTitle(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.LEFT | Gravity.TOP, coordinates[0], coordinates[1] + container.getHeight());

                    // A NullPointerException from show is swallowed, and the long press still
                    // reports handled.
                    try {
                        toast.show();
                    } catch (NullPointerException np) {
                    }

                    return true;
                }
            });
        }

        container.setId(viewId);
        image.setImageDrawable(icon);
        // The image's enabled state follows the item, so a disabled item's icon can render as
        // disabled.
        image.setEnabled(item == null || item.isEnabled());

        if (view != null)
            container.addView(view);
        else
            container.addView(image);
        parent.addView(container);
    }

    protected void addAction(final Context context, final ViewGroup parent, final MenuItem item, final Drawable icon,
                             final int viewId, final View.OnClickListener listener) {
        createActionButton(context, parent, item, icon, viewId, listener, actionBackgroundRes);
    }

    /**
     * NullPointerException covers both a cleared reference and a fragment with no activity; the
     * caller gets null.
     */
    protected View findFragmentView(int viewId) {
        try {
            return fragmentRef.get().getActivity().findViewById(viewId);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    protected Context getHostContext() {
        try {
            return fragmentRef.get().getActivity();
        } catch (NullPointerException ex) {
            return null;
        }
    }

    /**
     * A ClassCastException, thrown when the host activity is not a BaseActivity, also yields null.
     */
    protected View getToolbarView() {
        try {
            BaseActivity activity = (BaseActivity) fragmentRef.get().getActivity();
            return activity.getToolbar();
        } catch (NullPointerException | ClassCastException ex) {
            return null;
        }
    }

    /**
     * The selection is dropped silently once the fragment has been collected.
     */
    public void onFragmentMenuItemSelected(MenuItem item) {
        Fragment fragment = fragmentRef.get();

        if (fragment == null) {
            return;
        }
        fragment.onOptionsItemSelected(item);
    }
}
