/*
 * Turns the fragment's menu into a row of icon actions in the bottom_menu container, each of which
 * passes its item to onFragmentMenuItemSelected when clicked. The title and subtitle methods
 * deliberately do nothing.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.syronix.metatrader4.R;

/**
 * The tablet's bottom pane header: the tab bar names the page, so titles are dropped and only the
 * page's menu icons are shown, in the header's menu strip.
 */
public class BottomPanel extends MenuItemRenderer implements ChatTitleBar {

    public BottomPanel(Fragment fragment) {
        super(fragment, R.drawable.customtitle_icon);
    }

    @Override
    public void setTitle(String title, int textSize) {
    }

    @Override
    public void setSubtitle(String subtitle, int textSize) {
    }

    @Override
    public void showTitle(String title, int textSize) {
    }

    @Override
    public void showSubtitle(String subtitle, int textSize) {
    }

    @Override
    public void tintTitle(int color) {
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // With no such view, or one that is not a ViewGroup, nothing changes and earlier actions
        // remain.
        final View view = findFragmentView(R.id.bottom_menu);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        final ViewGroup container = (ViewGroup) view;
        // Cleared first so that repeated calls do not stack duplicate actions.
        container.removeAllViews();
        if (menu == null) {
            // A null menu leaves the container empty but does not change its visibility.
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            final Drawable icon = item.getIcon();
            // Hidden items and items without an icon are skipped; of three items with one hidden
            // and one lacking an icon, only one action is added.
            if (item.isVisible() && icon != null) {
                addAction(getHostContext(), container, item, icon, item.getItemId(),
                        v -> onFragmentMenuItemSelected(item));
            }
        }
        // Hidden when no action was added, so an empty strip takes no space.
        container.setVisibility(container.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }
}
