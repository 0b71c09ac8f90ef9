/*
 * Lists symbols the user can add, taken either from one folder or from a search query, and adds a
 * tapped symbol to the terminal's selected set. onViewCreated registers the search listener and
 * creates the adapter. onStart then reads the arguments and starts either a GroupLoadTask or a
 * SearchTask. Each task shows a progress state, fetches symbols from the terminal off the main
 * thread and refills the shared resultsAdapter on completion. A new search query is not run in
 * place; it is sent through the navigator as a filter argument.
 */
package net.syronix.metatrader4.ui.symbols;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import unnamed.PageController;

public class SymbolsFragment extends SymbolsFragmentBase implements AdapterView.OnItemClickListener {

    PageController navigator;
    WeakListenerHolder searchChannel;

    /**
     * Forwards each query arriving on the search channel to openSearchResults.
     */
    private final WeakListenerHolder.StringListener filterListener = query -> openSearchResults(query);

    private SymbolsAdapter  resultsAdapter;
    /**
     * Starts out pending. loadGroup replaces it once it has been used, because an AsyncTask can be
     * executed only once.
     */
    private GroupLoadTask   groupTask = new GroupLoadTask();
    /**
     * Non-null while a search is in flight; searchSymbols uses it to drop overlapping queries.
     */
    private SearchTask      searchTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_symbols, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the activity's search UI with no initial query and no app data. The item counts as
        // handled even when there is no activity.
        if (item.getItemId() == R.id.menu_symbols_find) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startSearch(null, false, null, false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitle(getString(R.string.add_symbol));
        hideNavigation();

        Bundle args = getArguments();
        SymbolsGroupRecord group = null;
        String filter = null;
        if (args != null) {
            group = args.getParcelable("SELECTED_FOLDER");
            filter = args.getString("SELECTED_FILTER");
        }

        // A filter takes precedence when both arguments are present; with neither, the list is
        // left untouched.
        if (filter != null) {
           setSubtitle(getString(R.string.search_result_for) + " " + filter);
           searchSymbols(filter);
        } else if (group != null) {
            loadGroup(group);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TerminalSelected terminal = TerminalInstance.getInstance();
        if (terminal != null && resultsAdapter != null) {
            SymbolRecord symbol = (SymbolRecord) resultsAdapter.getItem(position);
            if (symbol == null)
                return;
            // Only a symbol the terminal accepts is removed from the list. Once the last one is
            // gone, the navigator is told through handleEvent.
            if (terminal.selectedAdd(symbol.symbolId)) {
                resultsAdapter.remove(symbol);
                if (resultsAdapter.getCount() == 0)
                    navigator.handleEvent(this);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchChannel.setListener(filterListener);
        // Created here, before onStart can start a task that fills it; onItemClick does nothing
        // while it is still null.
        resultsAdapter = new SymbolsAdapter(getActivity());

        ListView list = view.findViewById(R.id.symbols_list);
        if (list != null) {
            list.setOnItemClickListener(this);
        }
    }

    private static class SymbolsAdapter extends ArrayAdapter<SymbolRecord> {

        public SymbolsAdapter(Context context) {
            // ArrayAdapter writes each record's toString() into symbol_name, and getView adds the
            // description to the same row.
            super(context, R.layout.record_symbol, R.id.symbol_name);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                SymbolRecord symbol = (SymbolRecord) getItem(position);
                TextView description = view.findViewById(R.id.symbol_description);
                if (symbol != null) {
                    description.setText(symbol.description);
                }
            }
            return view;
        }
    }

    private class GroupLoadTask extends AsyncTask<SymbolsGroupRecord, Void, List<SymbolRecord>> {

        private SymbolsGroupRecord group;

        @Override
        protected List<SymbolRecord> doInBackground(SymbolsGroupRecord... groups) {
            ArrayList<SymbolRecord> symbols = new ArrayList<>();
            TerminalSymbols terminal = TerminalInstance.getInstance();
            // Kept for onPostExecute, which shows the group's title as the subtitle.
            group = groups[0];
            // A missing terminal and a failed query both yield null, which onPostExecute ignores.
            if (terminal == null || !terminal.symbolsGet(group.filter, symbols, false)) {
                Journal.add("Symbols", "Symbols base returned error, while trying to get symbols list");
                symbols = null;
            }
            return symbols;
        }

        @Override
        protected void onPreExecute() {
            // Passing a null adapter clears the list, shows the progress indicator and clears the
            // subtitle.
            showList(null, null);
        }

        @Override
        protected void onPostExecute(List<SymbolRecord> symbols) {
            // On failure the progress indicator stays visible, because nothing replaces the null
            // adapter.
            if (symbols == null)
                return;
            // A BadTokenException raised while updating a window that no longer exists is
            // swallowed, so the results are simply not shown.
            try {
                resultsAdapter.clear();
                for (SymbolRecord symbol : symbols) {
                    resultsAdapter.add(symbol);
                }
                showList(resultsAdapter, group.title);
            } catch (WindowManager.BadTokenException e) {
                // the window is no longer valid
            }
        }
    }

    private class SearchTask extends AsyncTask<String, Void, List<SymbolRecord>> {

        private MQString searchQuery;

        @Override
        protected List<SymbolRecord> doInBackground(String... params) {
            ArrayList<SymbolRecord> symbols = new ArrayList<>();
            TerminalSymbols terminal = TerminalInstance.getInstance();
            searchQuery = new MQString();
            // The query text is wrapped in an MQString for symbolsGet and released again in
            // onPostExecute.
            searchQuery.addString(params[0]);
            if (terminal == null || !terminal.symbolsGet(searchQuery, symbols, false)) {
                Journal.add("Selected", "Symbols base returned error, while trying to find symbols list");
                symbols = null;
            }
            return symbols;
        }

        @Override
        protected void onPreExecute() {
            showList(null, null);
        }

        @Override
        protected void onPostExecute(List<SymbolRecord> symbols) {
            // Results are dropped if the fragment is no longer added. Even then, the MQString is
            // released and searchTask is cleared so that the next search can start.
            if (symbols != null && isAdded()) {
                resultsAdapter.clear();
                for (SymbolRecord symbol : symbols) {
                    resultsAdapter.add(symbol);
                }
                showResults(resultsAdapter, getString(R.string.search_result_for) + " " + searchQuery.toString());
            }
            searchQuery.release();
            searchTask = null;
        }
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(0, R.id.menu_symbols_find, 1, R.string.search_symbols);
        item.setIcon(R.drawable.ic_menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    public void searchSymbols(String query) {
        // A query that arrives while a search is running is ignored, not queued.
        if (searchTask != null)
            return;
        searchTask = new SearchTask();
        searchTask.execute(query);
    }

    private void loadGroup(SymbolsGroupRecord group) {
        AsyncTask.Status status = groupTask.getStatus();
        // A running task is cancelled with interrupt and replaced, so its onPostExecute never
        // fills the adapter. A finished task is replaced, and a pending one is reused. If two
        // folders are opened in quick succession, only the second load completes.
        if (status == AsyncTask.Status.RUNNING) {
            groupTask.cancel(true);
            groupTask = new GroupLoadTask();
        } else if (status == AsyncTask.Status.FINISHED) {
            groupTask = new GroupLoadTask();
        }
        groupTask.execute(group);
    }

    /**
     * Unlike showList, this always hides the progress indicator, even when the adapter is null.
     */
    private void showResults(ListAdapter adapter, String subtitle) {
        View view = getView();
        if (view == null)
            return;

        ListView list = view.findViewById(R.id.symbols_list);
        View mark = view.findViewById(R.id.empty_content_mark);
        View progress = view.findViewById(R.id.search_progress);
        // The empty-content mark is hidden only if it is currently shown.
        if (mark != null && mark.isShown())
            mark.setVisibility(View.INVISIBLE);
        if (list != null)
            list.setAdapter(adapter);
        if (progress != null)
            progress.setVisibility(View.GONE);
        setSubtitle(subtitle);
    }

    private void showList(ListAdapter adapter, String subtitle) {
        View view = getView();
        if (view == null)
            return;

        ListView list = view.findViewById(R.id.symbols_list);
        View mark = view.findViewById(R.id.empty_content_mark);
        View progress = view.findViewById(R.id.search_progress);
        if (mark != null && mark.isShown())
            mark.setVisibility(View.INVISIBLE);
        if (list != null)
            list.setAdapter(adapter);
        // The progress indicator is visible exactly while no adapter is set.
        if (progress != null)
            progress.setVisibility(adapter == null ? View.VISIBLE : View.GONE);
        setSubtitle(subtitle);
    }

    /**
     * Passes the query under the same SELECTED_FILTER key that onStart reads, asking the navigator
     * to show the symbols page in the content area.
     */
    private void openSearchResults(String filter) {
        Bundle args = new Bundle();
        args.putString("SELECTED_FILTER", filter);
        navigator.sendCommand(R.id.content, R.id.nav_symbols, args);
    }
}
