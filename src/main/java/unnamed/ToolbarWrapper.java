/*
 * Shows one dialog page's title, subtitle and options menu on an AndroidX Toolbar; every setter
 * does nothing when the toolbar is null. setMenu takes a snapshot of the given menu's items and
 * installs a single MenuProvider that recreates them. That provider replaces the one installed
 * before, so only the latest page's menu is shown. Clicks on the recreated items go to the page
 * fragment.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The toolbar of a dialog page: shows the title, the subtitle and the options menu of the page on top.
 */
public class ToolbarWrapper {

    private final Toolbar toolbar;
    /**
     * The provider currently added to the toolbar, kept so that the next setMenu can remove it.
     */
    private MenuProvider menuProvider;

    public ToolbarWrapper(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        if (toolbar != null) {
            toolbar.setSubtitle(subtitle);
        }
    }

    /**
     * Shows a copy of the menu's items; a click on one goes to the fragment's onOptionsItemSelected.
     */
    public void setMenu(Menu menu, final Fragment fragment) {
        if (toolbar == null) {
            return;
        }
        // The list of items is fixed now, so items added to the source menu later are not shown;
        // each item's properties are read when onCreateMenu runs.
        final List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }
        // The previous provider is removed first, so the old page's items do not pile up beside
        // the new ones.
        if (menuProvider != null) {
            toolbar.removeMenuProvider(menuProvider);
        }
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(Menu target, MenuInflater inflater) {
                for (MenuItem item : items) {
                    // Group, id and order are kept, so a click on the copy carries the original
                    // item id.
                    MenuItem copy = target.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
                    Drawable icon = item.getIcon();
                    if (icon != null) {
                        copy.setIcon(icon);
                    }
                    copy.setVisible(item.isVisible());
                    copy.setEnabled(item.isEnabled());
                    copy.setCheckable(item.isCheckable());
                    copy.setChecked(item.isChecked());
                }
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // The fragment receives the copied item, which carries the original item id.
                return fragment.onOptionsItemSelected(menuItem);
            }
        };
        toolbar.addMenuProvider(menuProvider);
    }
}
