/*
 * Browses symbol groups so that symbols can be added to the selected list. onViewCreated finds the
 * views, wires the adapter, click listeners and search listener, and loads the bare group list.
 * Each search text change runs LoadSymbolsTask: an empty query loads only groups, while a
 * non-empty one loads groups and matching symbols together. With no query, clicking an empty group
 * fills it on the spot, and clicking a symbol adds it to the terminal's selected list and removes
 * it from the group. A string from the channel listener navigates to the symbols page with that
 * filter.
 */
package net.syronix.metatrader4.ui.symbols;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.channels.WeakListenerHolder;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalSelected;
import net.syronix.metatrader4.terminal.TerminalSymbols;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.SymbolRecord;
import net.syronix.metatrader4.types.SymbolsGroupRecord;

import unnamed.FintezaEvents;
import unnamed.PageController;
import unnamed.SymbolsGroup;

public class SymbolsFoldersFragment extends SymbolsFoldersFragmentBase {
    private SearchView searchView;
    private View progressView;
    private View emptyMark;
    private ExpandableListView listView;
    private SymbolsExpandableAdapter adapter;
    PageController navigator;
    WeakListenerHolder channel;
    /**
     * Built once in the constructor, so channel.setListener receives this one bound method
     * reference.
     */
    private final WeakListenerHolder.StringListener queryCallback;

    public SymbolsFoldersFragment() {
        this.queryCallback = this::navigateToSymbols;
    }

    /**
     * Sends the filter under "SELECTED_FILTER" to navigator, targeting the nav_symbols destination
     * inside R.id.content.
     */
    private void navigateToSymbols(String query) {
        Bundle args = new Bundle();
        args.putString("SELECTED_FILTER", query);
        navigator.sendCommand(R.id.content, R.id.nav_symbols, args);
    }

    private boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        return addSymbolToSelected(groupPosition, childPosition);
    }

    private boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return loadGroupSymbols(groupPosition);
    }

    /**
     * Shows the spinner; updateEmptyState hides it after the task posts its result.
     */
    private void loadSymbols(String query) {
        progressView.setVisibility(View.VISIBLE);
        final LoadSymbolsTask loadTask = new LoadSymbolsTask(query);
        loadTask.execute();
    }

    private void loadAllSymbols() {
        loadSymbols(null);
    }

    private class LoadSymbolsTask extends AsyncTask<Void, Void, List<SymbolsGroup>> {
        private final String filter;

        LoadSymbolsTask(String query) {
            filter = query;
        }

        /**
         * Returns null when the terminal fails to list groups.
         */
        private List<SymbolsGroup> loadGroups(TerminalInstance base) {
            ArrayList<SymbolsGroupRecord> groups = new ArrayList<>();
            if (!base.symbolsGetGroups(groups)) {
                return null;
            }
            return SymbolsGroup.fromGroups(groups);
        }

        /**
         * Both calls must succeed. && skips symbolsGet when the groups call fails, and the native
         * string is released on either path before the result is checked.
         */
        private List<SymbolsGroup> loadGroupsAndSymbols(TerminalInstance base, String query) {
            MQString filterString;
            boolean result;
            filterString = new MQString();
            filterString.addString(query);
            ArrayList<SymbolsGroupRecord> groups = new ArrayList<>();
            ArrayList<SymbolRecord> symbols = new ArrayList<>();
            result = base.symbolsGetGroups(groups);
            result = result && base.symbolsGet(filterString, symbols, false);
            filterString.release();
            if (!result) {
                return null;
            }
            return SymbolsGroup.fromGroupsAndSymbols(groups, symbols);
        }

        @Override
        protected List<SymbolsGroup> doInBackground(Void... params) {
            TerminalInstance base = TerminalInstance.getInstance();
            if (base == null) {
                return null;
            }
            // A null or empty filter loads only groups; their symbols are fetched on a group
            // click.
            if (filter == null || filter.isEmpty()) {
                return loadGroups(base);
            }
            return loadGroupsAndSymbols(base, filter);
        }

        @Override
        protected void onPostExecute(final List<SymbolsGroup> groups) {
            // Uses the query shown at delivery time rather than the task's filter, then shows
            // either the list or the empty mark.
            adapter.setItems(groups, searchView.getQuery());
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * Returning true consumes the click, so the list does not toggle the group; returning false
     * lets ExpandableListView expand or collapse it. Loading happens only when the search is empty
     * and the group has no symbols yet. For example, a first click on an empty group loads its
     * symbols, and a later click returns false and toggles it.
     */
    private boolean loadGroupSymbols(int groupPosition) {
        CharSequence query = searchView.getQuery();
        boolean isEmpty = query == null || query.length() == 0;
        if (!isEmpty) {
            return false;
        }
        SymbolsGroup group = adapter.getGroupItem(groupPosition);
        if (!group.symbols.isEmpty()) {
            return false;
        }
        ArrayList<SymbolRecord> children = new ArrayList<>();
        TerminalSymbols symbols = TerminalInstance.getInstance();
        boolean result = symbols != null && symbols.symbolsGet(group.filter, children, false);
        // On failure the error is only logged: children stays empty, the loop adds nothing, and
        // the click is still consumed.
        if (!result) {
            Journal.add("SymbolsList", "Symbols base returned error, while trying to get symbols list");
        }
        for (SymbolRecord ch : children) {
            group.addSymbol(ch);
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Adds the clicked symbol to the terminal's selected list and saves it. The row is removed
     * from its group only after both steps, and a refused add returns false so the click is not
     * consumed.
     */
    private boolean addSymbolToSelected(int group, int position) {
        TerminalSelected base = TerminalInstance.getInstance();
        SymbolsGroup parentGroup = adapter.getGroupItem(group);
        SymbolRecord record = parentGroup.symbols.get(position);
        if (record == null || base == null) {
            return false;
        }
        boolean added = base.addSelected(record.name);
        if (!added) {
            return false;
        }
        FintezaEvents.logEvent("selected add", record.name);
        base.selectedSave();
        // Removing the row keeps a symbol that is already selected from being offered again in
        // this list.
        parentGroup.symbols.remove(position);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Returns early without a view, leaving the spinner as it was. Otherwise it hides the spinner
     * and either shows the empty mark or shows the list with every group expanded.
     */
    private void updateEmptyState() {
        final View view = getView();
        if (view == null) return;
        if (adapter.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyMark.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            for (int i = 0, k = adapter.getGroupCount(); i < k; i++) {
                listView.expandGroup(i);
            }
            emptyMark.setVisibility(View.GONE);
        }
        progressView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_symbols_folder, container, false);
    }

    /**
     * Runs after onViewCreated, so searchView is already set. The query is cleared each start; the
     * submit request is consumed by onQueryTextSubmit without loading.
     */
    @Override
    public void onStart() {
        super.onStart();
        setTitleRes(R.string.add_symbol);
        hideNavigation();
        searchView.setQuery("", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the views are found, so channel events from here on reach
        // navigateToSymbols.
        channel.setListener(queryCallback);
        searchView = view.findViewById(R.id.search_view);
        emptyMark = view.findViewById(R.id.empty_content_mark);
        progressView = view.findViewById(R.id.search_progress);
        adapter = new SymbolsExpandableAdapter(requireContext());
        listView = view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this::onChildClick);
        listView.setOnGroupClickListener(this::onGroupClick);
        searchView.clearFocus();
        searchView.setFocusableInTouchMode(true);
        // Every text change, including clearing the text, starts a new load with the current text.
        searchView.setOnQueryTextListener(new QueryListener(this::loadSymbols));
        loadAllSymbols();
    }

    /**
     * Receives each new search text from QueryListener.
     */
    private interface QueryCallback {
        void onQueryChanged(String query);
    }

    private static class QueryListener implements SearchView.OnQueryTextListener {
        private final QueryCallback callback;

        QueryListener(QueryCallback callback) {
            this.callback = callback;
        }

        /**
         * Returning true consumes submit; search runs only on text changes.
         */
        @Override
        public boolean onQueryTextSubmit(String query) {
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            callback.onQueryChanged(query);
            return true;
        }
    }
}
