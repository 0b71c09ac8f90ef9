/*
 * Callback pair notified when an item of an AppCompat MenuBuilder is clicked or hovered.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuItemListener {
    void onMenuItemClick(MenuBuilder menu, MenuItem item);
    void onMenuItemHover(MenuBuilder menu, MenuItem item);
}
