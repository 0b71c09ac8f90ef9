/*
 * Wraps a ContextMenu and forwards every call to it unchanged, while also keeping the header title
 * and header view it was given, so code holding the wrapper can read them back through getTitle
 * and getHeaderView once the menu has been filled. Items, groups and sub menus live only in the
 * wrapped menu, and size, getItem and findItem read them from there.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A context menu that the fragment fills like the system one, and that keeps its header title,
 * so that its items can be shown in the app's own popup instead.
 */
public class ContextMenuWrapper implements ContextMenu, TitledMenu {
    /**
     * Used only to turn a title resource id into text.
     */
    private final Activity activity;
    private final ContextMenu menu;
    /**
     * Copy of the last header title; null until one is set and again after clearHeader. A header
     * set only through the icon or view setters leaves it null.
     */
    private CharSequence headerTitle;
    private View headerView;

    public ContextMenuWrapper(Activity activity, ContextMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    /**
     * Returns the header title, not the title of any item.
     */
    @Override
    public CharSequence getTitle() {
        return headerTitle;
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Override
    public ContextMenu setHeaderTitle(int titleRes) {
        // Resolves the resource first so the stored copy is text; handing the id straight to the
        // wrapped menu would leave headerTitle unset.
        return setHeaderTitle(activity.getString(titleRes));
    }

    @Override
    public ContextMenu setHeaderTitle(CharSequence title) {
        headerTitle = title;
        menu.setHeaderTitle(title);
        // Returning this rather than the wrapped menu's result keeps chained header calls on the
        // wrapper, so later titles are still recorded.
        return this;
    }

    /**
     * Icons are forwarded but not kept, so nothing here can return them.
     */
    @Override
    public ContextMenu setHeaderIcon(int iconRes) {
        menu.setHeaderIcon(iconRes);
        return this;
    }

    @Override
    public ContextMenu setHeaderIcon(Drawable icon) {
        menu.setHeaderIcon(icon);
        return this;
    }

    @Override
    public ContextMenu setHeaderView(View view) {
        headerView = view;
        menu.setHeaderView(view);
        return this;
    }

    @Override
    public void clearHeader() {
        // Resets both copies along with the wrapped header, so getTitle and getHeaderView don't
        // report a header that was cleared.
        headerTitle = null;
        headerView = null;
        menu.clearHeader();
    }

    @Override
    public MenuItem add(CharSequence title) {
        // The item is created in the wrapped menu; the wrapper keeps no list of its own.
        return menu.add(title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return menu.add(titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return menu.add(groupId, itemId, order, title);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return menu.add(groupId, itemId, order, titleRes);
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return menu.addSubMenu(title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return menu.addSubMenu(titleRes);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return menu.addSubMenu(groupId, itemId, order, title);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return menu.addSubMenu(groupId, itemId, order, titleRes);
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
            Intent intent, int flags, MenuItem[] outSpecificItems) {
        return menu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, outSpecificItems);
    }

    @Override
    public void removeItem(int id) {
        menu.removeItem(id);
    }

    @Override
    public void removeGroup(int groupId) {
        menu.removeGroup(groupId);
    }

    @Override
    public void clear() {
        // Only the wrapped menu's items go; headerTitle and headerView stay as they were, and only
        // clearHeader resets them.
        menu.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        menu.setGroupCheckable(group, checkable, exclusive);
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        menu.setGroupVisible(group, visible);
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        menu.setGroupEnabled(group, enabled);
    }

    @Override
    public boolean hasVisibleItems() {
        return menu.hasVisibleItems();
    }

    @Override
    public MenuItem findItem(int id) {
        return menu.findItem(id);
    }

    @Override
    public int size() {
        return menu.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return menu.getItem(index);
    }

    @Override
    public void close() {
        menu.close();
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return menu.performShortcut(keyCode, event, flags);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return menu.isShortcutKey(keyCode, event);
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return menu.performIdentifierAction(id, flags);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        menu.setQwertyMode(isQwerty);
    }
}
