/*
 * Shows the symbol list as an editable list: rows can be dragged to reorder or, in selection mode,
 * checked and deleted. EditAdapter holds SelectedRecord items loaded from the terminal by
 * reloadSymbols. Drag moves are applied to the adapter by moveItem and sent to the terminal by
 * onDrop. Deletion sends the checked symbol ids to the terminal and removes the matching rows only
 * if the terminal accepts them. Checked ids live in selectedIds, stored as long symbolIds, and
 * only symbols the terminal reports as deletable can be checked. Dragging and checking don't
 * overlap: selection mode turns dragging off and hides the drag handle.
 */
package net.syronix.metatrader4.ui.selected;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNetwork;
import net.syronix.metatrader4.terminal.TerminalSelected;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.ui.widgets.OrderEditList;

import unnamed.Analytics;
import unnamed.IconLoader;
import unnamed.PageController;
import unnamed.ThreadChecker;

/**
 * Symbol list, used for selected view controlling - deleting, ordering
 */
public class SelectedEditFragment extends SelectedEditBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Created in onViewCreated and null before then; several methods below check for that.
     */
    private EditAdapter symbolAdapter;
    /**
     * Receives the command to open the symbol folders page, and receives the fragment itself when
     * the list view has the wrong type.
     */
    PageController navigator;

    /**
     * Returns true when there is nothing to select, and otherwise true only when the checked count
     * differs from the number of deletable rows; selectAll uses this to decide between checking
     * all and clearing.
     */
    @Override
    protected boolean isAllSelected() {

        TerminalSelected terminal = TerminalInstance.getInstance();
        if (symbolAdapter == null || symbolAdapter.getCount() == 0 || terminal == null)
            return true;

        int selectable = 0;
        for (int i = 0; i < symbolAdapter.getCount(); i++) {
            SelectedRecord item = symbolAdapter.getItem(i);
            if (item != null && terminal.selectedCanDelete(item.symbolId))
                selectable++;
        }

        // E.g. 5 rows with 3 deletable and 3 checked gives false; with 2 checked it gives true.
        return (selectable != selectedIds.size());
    }

    private void setListVisible(boolean visible) {

        View view = getView();
        if (view == null)
            return;

        View list = view.findViewById(R.id.symbols);
        if (list != null) {
            list.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The mark view takes the list's place when the list is hidden, and is hidden when the
            // list is shown.
            view.findViewById(R.id.mark).setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void deleteSelected() {

        TerminalSelected terminal = TerminalInstance.getInstance();
        if (terminal == null || symbolAdapter == null)
            return;

        // Leave selection mode, if nothing to delete
        if (!isSelectionEnabled() || selectedIds.isEmpty()) {
            setSelectionMode(false);
            return;
        }

        // Ids are kept as long in selectedIds and narrowed back to int symbol ids for the
        // terminal.
        int[] ids = new int[selectedIds.size()];
        int count = 0;
        for (long id : selectedIds) {
            ids[count] = (int) id;
            count++;
        }

        // Rows are removed only after the terminal accepts the deletion. The index advances only
        // when nothing was removed, because remove shifts the later rows down; a null item is
        // tested as id 0.
        if (terminal.selectedDelete(ids)) {

            for (int i = 0; i < symbolAdapter.getCount(); ) {
                SelectedRecord item = symbolAdapter.getItem(i);
                if (selectedIds.contains((long) (item != null ? item.symbolId : 0)))
                    symbolAdapter.remove(item);
                else
                    i++;
            }
        }

        if (symbolAdapter.getCount() == 0)
            setListVisible(false);

        // Cleared even when the terminal rejects the deletion; selection mode itself is left as it
        // is.
        selectedIds.clear();
    }

    @Override
    protected void selectAll() {

        TerminalSelected terminal = TerminalInstance.getInstance();
        if (symbolAdapter == null || terminal == null)
            return;

        // Acts as a toggle: when every deletable row is already checked the selection is cleared,
        // otherwise all deletable rows are checked.
        if (!isAllSelected()) {
            selectedIds.clear();
        } else {
            for (int i = 0; i < symbolAdapter.getCount(); i++) {
                SelectedRecord item = symbolAdapter.getItem(i);
                if (item != null && terminal.selectedCanDelete(item.symbolId))
                    selectedIds.add((long) item.symbolId);
            }
        }

        // Redraws the rows so the checkboxes match selectedIds.
        symbolAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean setSelectionMode(boolean enabled) {

        // Nothing here runs when the base class returns false.
        if (!super.setSelectionMode(enabled))
            return false;

        selectedIds.clear();
        if (symbolAdapter != null)
            symbolAdapter.notifyDataSetChanged();

        View view = getView();
        if (view != null) {
            OrderEditList list = view.findViewById(R.id.symbols);
            // Dragging is switched off while rows can be checked, and back on when selection mode
            // ends.
            if (list != null)
                list.setDragEnabled(!enabled);
        }

        return true;
    }

    /**
     * Reload list of symbols to be shown
     */
    public void reloadSymbols() {

        ThreadChecker.check();

        List<SelectedRecord> symbols = new ArrayList<>();
        TerminalSelected terminal = TerminalInstance.getInstance();
        if (terminal == null)
            return;

        // Adapter contents are replaced only when the terminal fills the list; if it fails, the
        // old rows stay. symbolAdapter must already exist, so this must not run before
        // onViewCreated creates it.
        if (terminal.selectedGet(symbols)) {
            symbolAdapter.clear();
            for (SelectedRecord symbol : symbols)
                symbolAdapter.add(symbol);
        }

        setListVisible(symbolAdapter.getCount() > 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_selected_symbols_edit, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item == null)
            return false;

        // The add-symbol item opens the symbol folders page and reports a symbols event.
        if (item.getItemId() == R.id.menu_selected_add) {
            navigator.sendCommand(R.id.content, R.id.nav_symbols_folders, null);
            Analytics.Event.SYMBOLS.send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        super.onResume();

        setTitleRes(R.string.title_edit_symbols);
        hideNavigation();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TerminalSelected terminal = TerminalInstance.getInstance();
        if (terminal == null)
            return;

        // Clicks do nothing outside selection mode.
        if (!isSelectionEnabled())
            return;

        SelectedRecord item = symbolAdapter.getItem(position);
        // Rows the terminal won't let you delete are ignored; a null item still triggers a refresh
        // without toggling anything.
        if (item == null || terminal.selectedCanDelete(item.symbolId)) {

            if (item != null)
                toggleSelection(item.symbolId);

            symbolAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        FragmentActivity context = getActivity();
        // The adapter has to exist before reloadSymbols, which fills it.
        symbolAdapter = new EditAdapter(context);
        reloadSymbols();

        // findViewById casts to OrderEditList; if the symbols view is of another type, the
        // exception is journaled and the fragment is handed to navigator.
        try {

            OrderEditList list = view.findViewById(R.id.symbols);
            if (list != null) {
                list.setOnItemClickListener(this);
                list.setDragMarkId(R.id.drag_icon);
                list.setAdapter(symbolAdapter);
            }

        } catch (ClassCastException e) {
            Journal.add("Selected", e.getMessage());
            navigator.handleEvent(this);
        }
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {

        TerminalNetwork network = TerminalInstance.getInstance();

        // Adding symbols is enabled only while networkConnectionState returns 3.
        menu.add(0, R.id.menu_selected_add, 0, R.string.add_symbol)
                .setIcon(new IconLoader(this.requireContext()).getIcon(R.drawable.ic_menu_add))
                .setEnabled(network != null && network.networkConnectionState() == 3)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.addMenuItems(menu, inflater);
    }

    /**
     * Adapter for selected list
     */
    private class EditAdapter extends ArrayAdapter<SelectedRecord> implements OrderEditList.DragListener {

        private int dragPosition = -1;
        /**
         * Together with selection mode, decides whether a row shows its drag handle or its
         * checkbox.
         */
        private boolean editable = true;

        public EditAdapter(Context context) {
            super(context, R.layout.record_selected_edit_list_item, R.id.symbol_name);
        }

        /**
         * Listener, called when item is moved within list.
         * @param fromIndex Initial index of the item
         * @param delta Length of move
         */
        @Override
        public void onDrop(int fromIndex, int delta) {
            // Turns the relative move into a destination index, e.g. fromIndex 2 with delta -1
            // gives 1, applies the shift in the terminal's list and redraws the rows.
            int toIndex = fromIndex + delta;

            TerminalSelected terminal = TerminalInstance.getInstance();
            if (terminal == null)
                return;

            terminal.selectedShift(fromIndex, toIndex);
            notifyDataSetChanged();
        }

        /**
         * Move row item in UI list
         * @param fromIndex Initial index of the item
         * @param toIndex Destination index
         */
        @Override
        public void moveItem(int fromIndex, int toIndex) {

            // Sources past the end are ignored. The destination is compared against the count
            // after removal, so with 4 rows, moving 0 to 3 leaves 3 rows and appends the item.
            if (fromIndex >= getCount())
                return;

            SelectedRecord item = getItem(fromIndex);

            if (item == null)
                return;

            remove(item);
            if (toIndex < getCount())
                insert(item, toIndex);
            else
                add(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The superclass inflates the row and writes the record's string form into
            // symbol_name; the description and controls are added here.
            View view = super.getView(position, convertView, parent);
            SelectedRecord rec = getItem(position);

            TextView text = view.findViewById(R.id.symbol_description);
            if (rec != null) {

                if (text != null)
                    text.setText(rec.description);

                view.setBackgroundResource(R.drawable.drag_list_background);
                // The drag handle is visible only outside selection mode and INVISIBLE otherwise,
                // so the row layout keeps its width.
                ImageView icon = view.findViewById(R.id.drag_icon);
                if (icon != null)
                    icon.setVisibility(!isSelectionEnabled() && editable ? View.VISIBLE : View.INVISIBLE);
            }

            CheckBox check = view.findViewById(R.id.delete_checkbox);
            if (check != null) {
                if (rec != null) {
                    // In selection mode a row that can't be deleted gets an INVISIBLE checkbox
                    // that keeps its space; outside selection mode the checkbox is GONE.
                    if (isSelectionEnabled() && editable) {
                        TerminalSelected terminal = TerminalInstance.getInstance();
                        if (terminal != null && terminal.selectedCanDelete(rec.symbolId))
                            check.setVisibility(View.VISIBLE);
                        else
                            check.setVisibility(View.INVISIBLE);

                        check.setChecked(selectedIds.contains((long) rec.symbolId));
                    } else {
                        check.setVisibility(View.GONE);
                    }
                }
            }

            return view;
        }
    }
}
