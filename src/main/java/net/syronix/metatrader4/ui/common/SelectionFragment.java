/*
 * Adds multi-select with a contextual action mode on top of a toolbar fragment. The toolbar's
 * delete item calls setSelectionMode(true), which clears the id set and starts an action mode on
 * the fragment's view offering select-all and delete; subclasses toggle ids with toggleSelection
 * and implement isAllSelected and deleteSelected. Ending the action mode, or onStop, calls
 * setSelectionMode(false), and each mode change rebuilds the options menu so the toolbar delete
 * item is enabled only outside selection.
 */
package net.syronix.metatrader4.ui.common;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.HashSet;

import net.syronix.metatrader4.R;

import unnamed.IconLoader;

public abstract class SelectionFragment extends ToolbarFragment
{
    /**
     * Ids of the selected rows; as a set it holds each id at most once, and its size becomes the
     * action-mode title.
     */
    protected final HashSet<Long> selectedIds;
    /**
     * Changed only through setSelectionMode, apart from the reset in onViewCreated.
     */
    public volatile boolean selectionEnabled = false;
    private ActionMode actionMode;
    /**
     * Drives the contextual bar started by startActionMode.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item == null) {
                return false;
            }
            if (mode == null) {
                return false;
            }
            switch (item.getItemId()) {
                default: {
                    return false;
                }
                // Deletes through the subclass; finishing the mode then triggers
                // onDestroyActionMode and so leaves selection mode.
                case R.id.action_mode_close: {
                    SelectionFragment.this.deleteSelected();
                    mode.finish();
                    return true;
                }
                // selectAll is a no-op here, so unless a subclass overrides it this only refreshes
                // the title and icon.
                case R.id.action_mode_select_all: {
                    SelectionFragment.this.selectAll();
                    SelectionFragment.this.updateActionModeTitle();
                    mode.invalidate();
                    return true;
                }
            }
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            final IconLoader iconLoader = new IconLoader(SelectionFragment.this.requireContext());
            final MenuItem selectAllItem = menu.add(0, R.id.action_mode_select_all, 0, R.string.select_all);
            // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, keeping both actions visible in the bar.
            selectAllItem.setShowAsAction(2);
            // The icon reflects the current state: ic_select_all when everything is selected,
            // ic_select_none otherwise.
            selectAllItem.setIcon(iconLoader.getIcon(SelectionFragment.this.isAllSelected() ? R.drawable.ic_select_all : R.drawable.ic_select_none));
            final MenuItem deleteItem = menu.add(0, R.id.action_mode_close, 0, R.string.delete);
            deleteItem.setShowAsAction(2);
            deleteItem.setIcon(iconLoader.getIcon(R.drawable.ic_delete));
            SelectionFragment.this.updateActionModeTitle();
            return true;
        }

        // Covers the mode being closed by the user or the system, not only by the delete action.
        public void onDestroyActionMode(ActionMode mode) {
            SelectionFragment.this.setSelectionMode(false);
        }

        // Runs after mode.invalidate() from toggleSelection and select-all, so the select-all icon
        // follows the selection.
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            final MenuItem item = menu.findItem(R.id.action_mode_select_all);
            if (item != null) {
                final int icon = SelectionFragment.this.isAllSelected() ? R.drawable.ic_select_all : R.drawable.ic_select_none;
                final IconLoader iconLoader = new IconLoader(SelectionFragment.this.requireContext());
                item.setIcon(iconLoader.getIcon(icon));
            }
            return false;
        }
    };

    public boolean isSelectionEnabled() {
        return this.selectionEnabled;
    }

    protected abstract boolean isAllSelected();

    protected abstract void deleteSelected();

    /**
     * Toggles membership: toggling 42 twice leaves it unselected. The title and the select-all
     * icon are refreshed after each change.
     */
    protected void toggleSelection(final long id) {
        if (this.selectedIds.contains(id)) {
            this.selectedIds.remove(id);
        } else {
            this.selectedIds.add(id);
        }
        this.updateActionModeTitle();
        if (this.actionMode != null) {
            this.actionMode.invalidate();
        }
    }

    protected void selectAll() {
    }

    /**
     * Returns null when there is no view, which leaves actionMode null.
     */
    protected ActionMode startActionMode(final View view) {
        if (view != null) {
            return view.startActionMode(this.actionModeCallback);
        }
        return null;
    }

    /**
     * Returns false and does nothing when already in the requested state, so repeated calls from
     * onStop and onDestroyActionMode act only once.
     */
    protected boolean setSelectionMode(final boolean selectionEnabled) {
        if (this.selectionEnabled == selectionEnabled) {
            return false;
        }
        this.selectionEnabled = selectionEnabled;
        if (this.selectionEnabled) {
            // A new selection mode starts with nothing selected.
            this.selectedIds.clear();
            this.actionMode = this.startActionMode(this.getView());
        } else if (this.actionMode != null) {
            final ActionMode actionMode = this.actionMode;
            this.actionMode = null;
            // finish() calls onDestroyActionMode, whose setSelectionMode(false) returns early
            // because selectionEnabled is already false.
            actionMode.finish();
        }
        // Rebuilds the toolbar menu so addMenuItems can enable or disable the delete item for the
        // new state.
        this.inflateOptionsMenu();
        return true;
    }

    protected void updateActionModeTitle() {
        if (this.getView() == null) {
            return;
        }
        if (this.actionMode != null) {
            // Three selected ids give the title "3"; an empty set clears the title.
            if (this.selectedIds.size() > 0) {
                this.actionMode.setTitle((CharSequence)Integer.toString(this.selectedIds.size()));
            } else {
                this.actionMode.setTitle((CharSequence)null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem == null) {
            return false;
        }
        // The toolbar delete item starts selection mode rather than deleting anything.
        if (menuItem.getItemId() == R.id.menu_action_delete) {
            this.setSelectionMode(true);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaves selection mode, finishing any open action mode, whenever the fragment stops.
        this.setSelectionMode(false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        if (view == null) {
            return;
        }
        // A new view starts with no selection and selection mode off.
        this.selectedIds.clear();
        this.selectionEnabled = false;
    }

    @Override
    public void addMenuItems(final Menu menu, final MenuInflater menuInflater) {
        final MenuItem item = menu.add(0, R.id.menu_action_delete, 1, (CharSequence)this.getString(R.string.delete));
        item.setIcon(new IconLoader(this.getContext()).getIcon(R.drawable.ic_menu_delete));
        item.setShowAsAction(2);
        // Disabled while selection mode is on, when the action mode carries its own delete.
        item.setEnabled(!this.isSelectionEnabled());
    }

    public SelectionFragment() {
        this.selectedIds = new HashSet<Long>();
    }

    public SelectionFragment(final int orientation) {
        super(orientation);
        this.selectedIds = new HashSet<Long>();
    }

    public SelectionFragment(final boolean compact) {
        super(compact);
        this.selectedIds = new HashSet<Long>();
    }
}
