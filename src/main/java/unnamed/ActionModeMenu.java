/*
 * Implements an action mode drawn into the caller's own layout instead of the system bar, with the
 * same object acting as its menu and being handed to the renderer for each item button. The
 * constructor finds the done view, title text and bar inside the parent view and, when a callback
 * exists, posts startActionMode to the main thread. That method clears the items, lets the
 * callback create and prepare them, shows the bar and renders the buttons. Clicks reaching onClick
 * either finish the mode or forward the matching item to the callback, and invalidate re-prepares
 * and re-renders. Items are kept in a vector in insertion order.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.Vector;

import net.syronix.metatrader4.R;

public class ActionModeMenu extends ActionMode implements Menu, View.OnClickListener {

    /**
     * Shared by all instances: each constructor replaces it with a new 150 ms fade, and finish
     * uses its duration to time hiding the bar.
     */
    private static Animation fadeOutAnimation;

    private final Context context;
    private final boolean animated;
    private final ViewGroup menuContainer;
    /**
     * Position in this vector, not the order value given to add, decides the order in which
     * buttons are rendered and searched.
     */
    private final Vector<ActionMenuItem> items = new Vector<>();
    private final ActionMode.Callback callback;
    private final TextView titleView;
    private final View actionBarView;
    /**
     * Bound to the main looper, so the deferred start and the delayed hide run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Passed unchanged to MenuItemRenderer for every rendered button.
     */
    private final int flags;
    /**
     * Id of the done view: a click on a view with this id finishes the mode instead of being
     * dispatched as an item click.
     */
    private final int viewId;

    /**
     * With a null parentView every view field stays null, and the object then works only as a menu
     * plus callback driver, with no visible bar.
     */
    public ActionModeMenu(Context context, View parentView, ActionMode.Callback callback,
                          boolean fadeAnimation, int viewDoneId, int actionBarViewId, int menuContainerId, int flags) {

        this.viewId = viewDoneId;
        this.flags = flags;
        this.animated = fadeAnimation;

        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(150);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(150);

        this.context = context;
        this.callback = callback;

        View viewDone = parentView == null ? null : parentView.findViewById(viewDoneId);
        titleView = parentView == null ? null : parentView.findViewById(R.id.button_done_text);
        actionBarView = parentView == null ? null : parentView.findViewById(actionBarViewId);
        menuContainer = actionBarView == null ? null : actionBarView.findViewById(menuContainerId);

        if (viewDone != null) {
            viewDone.setOnClickListener(this);
        }
        if (titleView != null) {
            titleView.setText(null);
        }
        if (callback != null) {
            // A zero delay still defers startActionMode to a later pass of the main loop, so it
            // runs after the constructor returns and the callback receives a fully built object.
            handler.postDelayed(this::startActionMode, 0);
        }
        // Without fadeAnimation the bar's visibility is left untouched here and only changes in
        // startActionMode or finish.
        if (actionBarView != null && fadeAnimation) {
            actionBarView.setAnimation(fadeInAnimation);
        }
    }

    /**
     * Rebuilds the button row from scratch, so items removed from the list disappear and state
     * changes become visible only when this runs. Null entries are skipped, and this is passed to
     * the renderer along with each item.
     */
    private void renderItems() {
        if (menuContainer != null) {
            menuContainer.removeAllViews();
        }
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            if (item != null) {
                MenuItemRenderer.createActionButton(context, menuContainer, item, item.getIcon(), item.getItemId(), this, flags);
            }
        }
    }

    private void hideActionBar() {
        actionBarView.setVisibility(View.GONE);
    }

    /**
     * Clearing first keeps a repeated start from duplicating items. If onCreateActionMode returns
     * false, the bar is not shown and nothing is rendered, although items the callback already
     * added stay in the list.
     */
    private void startActionMode() {
        clear();
        if (!callback.onCreateActionMode(this, this)) {
            return;
        }
        callback.onPrepareActionMode(this, this);
        if (actionBarView != null) {
            actionBarView.setVisibility(View.VISIBLE);
        }
        renderItems();
    }

    // MenuItem

    private static class ActionMenuItem implements MenuItem {
        /**
         * Fields hold only what the setters below keep. Setters for action views, shortcuts,
         * intents, listeners and condensed titles store nothing and return null.
         */
        private final int groupId;
        private final Context context;
        private final int itemId;
        private CharSequence title;
        private final int order;
        private Drawable icon;
        /**
         * Bit 0x01 is checkable, 0x02 is checked, 0x04 means hidden (set = invisible) and 0x08 is
         * enabled, so a new item starts enabled, visible, unchecked and not checkable.
         */
        private int stateFlags = 0x08; // enabled

        public ActionMenuItem(Context context, int groupId, int itemId, int order, CharSequence title) {

            this.context = context;
            this.itemId = itemId;
            this.groupId = groupId;
            this.order = order;
            this.title = title;
        }

        /**
         * Action views and providers are not supported: the setters return null rather than the
         * item, and the matching getters report nothing expanded or attached.
         */
        @Override
        public MenuItem setActionView(View view) {
            return null;
        }

        @Override
        public MenuItem setActionProvider(ActionProvider provider) {
            return null;
        }

        @Override
        public MenuItem setActionView(int resId) {
            return null;
        }

        @Override
        public boolean collapseActionView() {
            return false;
        }

        @Override
        public boolean isActionViewExpanded() {
            return false;
        }

        @Override
        public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
            return null;
        }

        @Override
        public boolean expandActionView() {
            return false;
        }

        @Override
        public ActionProvider getActionProvider() {
            return null;
        }

        @Override
        public View getActionView() {
            return null;
        }

        @Override
        public char getAlphabeticShortcut() {
            return 0;
        }

        @Override
        public int getGroupId() {
            return groupId;
        }

        @Override
        public Drawable getIcon() {
            return icon;
        }

        @Override
        public Intent getIntent() {
            return null;
        }

        @Override
        public int getItemId() {
            return itemId;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            return null;
        }

        @Override
        public char getNumericShortcut() {
            return 0;
        }

        @Override
        public int getOrder() {
            return order;
        }

        @Override
        public SubMenu getSubMenu() {
            return null;
        }

        @Override
        public CharSequence getTitle() {
            return title;
        }

        @Override
        public CharSequence getTitleCondensed() {
            return null;
        }

        @Override
        public boolean hasSubMenu() {
            return false;
        }

        @Override
        public boolean isCheckable() {
            return (stateFlags & 0x01) != 0;
        }

        @Override
        public boolean isChecked() {
            return (stateFlags & 0x02) != 0;
        }

        @Override
        public boolean isEnabled() {
            return (stateFlags & 0x08) != 0;
        }

        @Override
        public boolean isVisible() {
            // The hidden bit is inverted: visible means 0x04 is clear.
            return (stateFlags & 0x04) == 0;
        }

        @Override
        public MenuItem setAlphabeticShortcut(char i) {
            return null;
        }

        @Override
        public MenuItem setCheckable(boolean b) {
            // Clears the bit, then sets it again only when b is true. Example: from 0x08,
            // setCheckable(true) gives 0x09, and setCheckable(false) returns it to 0x08 while
            // other bits stay intact.
            stateFlags = (stateFlags & ~0x01) | (b ? 0x01 : 0x00);
            return this;
        }

        @Override
        public MenuItem setChecked(boolean b) {
            stateFlags = (stateFlags & ~0x02) | (b ? 0x02 : 0x00);
            return this;
        }

        @Override
        public MenuItem setEnabled(boolean b) {
            stateFlags = (stateFlags & ~0x08) | (b ? 0x08 : 0x00);
            return this;
        }

        @Override
        public MenuItem setIcon(Drawable drawable) {
            icon = drawable;
            return this;
        }

        @Override
        public MenuItem setIcon(int iconRes) {
            // With no context the icon is left as it was and the item is still returned. Otherwise
            // the drawable is loaded without a theme.
            return context == null ? this : setIcon(ResourcesCompat.getDrawable(context.getResources(), iconRes, null));
        }

        @Override
        public MenuItem setIntent(Intent intent) {
            return null;
        }

        @Override
        public MenuItem setNumericShortcut(char i) {
            return null;
        }

        @Override
        public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
            return null;
        }

        @Override
        public MenuItem setShortcut(char c1, char c2) {
            return null;
        }

        /**
         * Ignored: every non-null item is rendered as a button regardless of this value.
         */
        @Override
        public void setShowAsAction(int i) {
        }

        @Override
        public MenuItem setShowAsActionFlags(int i) {
            return null;
        }

        @Override
        public MenuItem setTitle(CharSequence charSequence) {
            title = charSequence;
            return this;
        }

        @Override
        public MenuItem setTitle(int titleResId) {
            // With no context the title is left unchanged.
            return context == null ? this : setTitle(context.getString(titleResId));
        }

        @Override
        public MenuItem setTitleCondensed(CharSequence charSequence) {
            return null;
        }

        @Override
        public MenuItem setVisible(boolean b) {
            // Writes the inverted bit. Example: from 0x08, setVisible(false) gives 0x0C and
            // isVisible then returns false; setVisible(true) clears it back to 0x08.
            stateFlags = (stateFlags & ~0x04) | (b ? 0x00 : 0x04);
            return this;
        }
    }

    // ActionMode

    @Override
    public void setTitle(CharSequence title) {
        // A no-op when the parent view had no title text view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleResId) {
        // Resolves the resource through the context, then reuses setTitle(CharSequence).
        Resources res = context.getResources();
        if (res != null) {
            setTitle(res.getString(titleResId));
        }
    }

    /**
     * Subtitle and custom view are not supported; the setters do nothing and the getters return
     * null.
     */
    @Override
    public void setSubtitle(CharSequence subtitle) {
    }

    @Override
    public void setSubtitle(int subtitleResId) {
    }

    @Override
    public void setCustomView(View customView) {
    }

    /**
     * Does not clear the items: onPrepareActionMode edits the existing ones before the row is
     * rebuilt. Nothing happens without a callback.
     */
    @Override
    public void invalidate() {
        if (callback != null) {
            callback.onPrepareActionMode(this, this);
            renderItems();
        }
    }

    /**
     * When animated, the bar is set to GONE only after the fade-out's duration has elapsed, so the
     * fade can play first. onDestroyActionMode is called right away, not after the fade, and the
     * items are kept.
     */
    @Override
    public void finish() {
        if (actionBarView != null) {
            if (animated) {
                handler.postDelayed(this::hideActionBar, fadeOutAnimation.getDuration());
                actionBarView.setAnimation(fadeOutAnimation);
            } else {
                actionBarView.setVisibility(View.GONE);
            }
        }
        if (callback != null) {
            callback.onDestroyActionMode(this);
        }
    }

    /**
     * The mode and its menu are the same object.
     */
    @Override
    public Menu getMenu() {
        return this;
    }

    @Override
    public CharSequence getTitle() {
        // Returns an empty string when there is no title view, and never null.
        return titleView == null ? "" : titleView.getText();
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // No inflater is provided, so callbacks must build the menu through the add methods.
        return null;
    }

    // Menu

    @Override
    public MenuItem add(CharSequence title) {
        // Group, id and order all become 0. findItem(0) therefore returns only the first such
        // item.
        return add(0, 0, 0, title);
    }

    @Override
    public MenuItem add(int title) {
        return add(context.getString(title));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int title) {
        return add(groupId, itemId, order, context.getString(title));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        // Always appends, whatever the order argument is, and returns the item just added.
        items.add(new ActionMenuItem(context, groupId, itemId, order, title));
        return items.lastElement();
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        // Intent options and submenus are not supported: nothing is added, and 0 or null is
        // returned.
        return 0;
    }

    @Override
    public SubMenu addSubMenu(int title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int title) {
        return null;
    }

    @Override
    public void clear() {
        // Empties only the list. Buttons already on screen remain until renderItems runs again.
        items.clear();
    }

    @Override
    public void close() {
    }

    @Override
    public MenuItem findItem(int id) {
        // Linear scan in insertion order that returns the first item with a matching id, or null
        // if none matches.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).getItemId() == id) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public MenuItem getItem(int index) {
        // An index past the end yields null. A negative index reaches Vector.get, which throws.
        return index < items.size() ? items.get(index) : null;
    }

    @Override
    public boolean hasVisibleItems() {
        // Hidden items are counted by size() but ignored here.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    /**
     * Group operations, close and qwerty mode are no-ops.
     */
    @Override
    public void removeGroup(int groupId) {
    }

    /**
     * Removes the first item whose id matches the argument.
     */
    @Override
    public void removeItem(int id) {
        // The on-screen button is not removed until the next render.
        MenuItem item = findItem(id);
        if (item != null) {
            items.remove(item);
        }
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }

    @Override
    public int size() {
        // Counts every stored item, including hidden ones.
        return items.size();
    }

    // OnClickListener

    @Override
    public void onClick(View view) {
        // The done view is checked first, so it finishes the mode even without a callback and is
        // never dispatched as an item. Other clicks are matched to items by view id; unmatched ids
        // are ignored, and the callback's return value is not used.
        if (view != null && view.getId() == viewId) {
            finish();
        } else if (callback != null && view != null) {
            MenuItem item = findItem(view.getId());
            if (item != null) {
                callback.onActionItemClicked(this, item);
            }
        }
    }
}
