/*
 * Adds a multi-select mode to a menu-driven fragment. A toolbar item turns selection on, which
 * starts a contextual action mode with select-all and apply actions. Subclasses keep selectedIds
 * up to date and supply isAllSelected, performSelectedAction and optionally onSelectionReset. This
 * class keeps the selectionMode flag, the action mode and the menu in step, and turns selection
 * off when the fragment stops or the action mode is destroyed.
 */
package net.syronix.channels;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.HashSet;

import unnamed.IconLoader;
import unnamed.MenuRegistrar;

//
// A base fragment class with item selection mode
//
public abstract class BaseSelectionFragment extends BaseMenuFragment {

    /**
     * Ids of the selected items, filled by subclasses; its size becomes the action mode title.
     */
    protected final HashSet<Long> selectedIds = new HashSet<>();

    /**
     * Public and volatile, but within this class it changes only in setSelectionMode and
     * onViewCreated.
     */
    public volatile boolean selectionMode = false;

    /**
     * The running action mode, or null when none was started or after setSelectionMode(false)
     * ended it.
     */
    private ActionMode actionMode;

    /**
     * Constructor
     */
    public BaseSelectionFragment() {
    }

    /**
     * Constructor
     */
    public BaseSelectionFragment(boolean options) {
        super(options);
    }

    /**
     * Constructor
     */
    public BaseSelectionFragment(int fragmentContentId) {
        super(fragmentContentId);
    }

    /**
     * Perform an action for the selected items
     */
    protected abstract void performSelectedAction();

    /**
     * Close action mode
     */
    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends selection mode; when it is already off, the call returns at
        // once.
        setSelectionMode(false);
    }

    /**
     * Action mode callback
     */
    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        // action-mode-created
        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            IconLoader icons = new IconLoader(getContext());
            MenuItem item = menu.add(Menu.NONE, R.id.action_select_all, Menu.NONE, R.string.select_all);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The select-all icon shows a checked or unchecked state from isAllSelected;
            // onPrepareActionMode refreshes it later.
            item.setIcon(icons.getIcon(isAllSelected() ? R.drawable.ic_select_all_checked : R.drawable.ic_select_all_unchecked));
            item = menu.add(Menu.NONE, R.id.action_apply, Menu.NONE, R.string.selection_action);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(icons.getIcon(R.drawable.ic_action));
            updateActionTitle();
            return true;
        }

        // action-mode-selected
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            if (item == null || mode == null)
                return false;

            final int id = item.getItemId();
            if (id == R.id.action_apply) {
                performSelectedAction();
                // Finishing the mode runs onDestroyActionMode, which turns selection mode off.
                mode.finish();
                return true;
            }
            if (id == R.id.action_select_all) {
                // The subclass hook decides what select-all does; invalidate then runs
                // onPrepareActionMode so the icon follows the new isAllSelected.
                onSelectionReset();
                updateActionTitle();
                mode.invalidate();
                return true;
            }
            return false;
        }

        // action-mode-destroyed
        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            // Runs however the mode ends, so the flag and menu are reset here too.
            setSelectionMode(false);
        }

        // prepare-action-mode
        @Override
        public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
            MenuItem item = menu.findItem(R.id.action_select_all);
            if (item != null) {
                IconLoader icons = new IconLoader(getContext());
                item.setIcon(icons.getIcon(isAllSelected() ? R.drawable.ic_select_all_checked : R.drawable.ic_select_all_unchecked));
            }
            return false;
        }
    };

    /**
     * Check if all items are selected
     */
    protected abstract boolean isAllSelected();

    /**
     * Fragment content is created
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A recreated view starts with no selection; the flag is reset directly, so no action mode
        // is touched and the menu is not refreshed.
        if (view == null)
            return;
        // clean selection
        selectedIds.clear();
        selectionMode = false;
    }

    /**
     * Check if selection mode is active
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Enable or disable selection mode
     */
    protected boolean setSelectionMode(boolean state) {
        // Does nothing and returns false without a view or when the state would not change, so
        // setSelectionMode(false) from onStop or onDestroyActionMode stops here once the flag is
        // off.
        if (getView() == null || (selectionMode == state))
            return false;
        selectionMode = state;
        if (selectionMode) {
            Activity activity = getActivity();
            if (activity != null) {
                // With no activity the flag is still set to true, but no action mode starts.
                actionMode = activity.startActionMode(actionCallback);
            }
        } else {
            if (actionMode != null) {
                ActionMode mode = actionMode;
                // The field is cleared before finish(), which leads to onDestroyActionMode; its
                // nested setSelectionMode(false) returns early because the flag is already false.
                actionMode = null;
                mode.finish();
            }
        }
        // Passes this fragment to MenuRegistrar on every real change; addMenuItems reads
        // isSelectionMode to set the select item's enabled state.
        new MenuRegistrar().register(getActivity(), this);
        return true;
    }

    /**
     * Called when the selection toggle item is clicked
     */
    protected void onSelectionReset() {
    }

    /**
     * Update action mode title
     */
    protected void updateActionTitle() {
        if (getView() == null)
            return;
        if (actionMode != null) {
            // The title is the selection count, e.g. three ids give "3"; an empty set clears the
            // title.
            if (selectedIds.size() > 0) {
                actionMode.setTitle(Integer.toString(selectedIds.size()));
            } else {
                actionMode.setTitle(null);
            }
        }
    }

    /**
     * Action was selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null)
            return false;
        if (item.getItemId() == R.id.menu_select) {
            setSelectionMode(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Add menu items.
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(Menu.NONE, R.id.menu_select, 1, getString(R.string.selection_action));
        IconLoader icons = new IconLoader(getContext());
        item.setIcon(icons.getIcon(R.drawable.ic_select));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Disabled while selection mode is on, so this entry point cannot start a second action
        // mode.
        item.setEnabled(!isSelectionMode());
    }
}
