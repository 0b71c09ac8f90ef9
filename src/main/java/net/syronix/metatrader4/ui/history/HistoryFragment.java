/*
 * Shows the account's trade history as a list, with toolbar menus for period, symbol filter and
 * sort order, and keeps it in step with the terminal. Menu choices go to the shared TerminalTrade
 * instance: period changes go through applyPeriodicity, symbol filtering through a FilterTask
 * delayed on the handler, and sorting through a SortTask that also saves the choice to Settings.
 * Terminal events subscribed in onResume and dropped in onPause lead to refreshList, which sets
 * list visibility and clears the loading flag; that flag decides which toolbar items addMenuItems
 * builds. On tablets a fixed column header sits above the list and taps open a details popup; on
 * phones the period header scrolls with the list and taps toggle the row.
 */
package net.syronix.metatrader4.ui.history;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.ui.ListViewStateManager;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.common.ToolbarFragment;
import net.syronix.metatrader4.ui.trade.TradeFragment;
import net.syronix.metatrader4.ui.trade.TradeRecordView;

import unnamed.Analytics;
import unnamed.DisplayUtils;
import unnamed.IconLoader;
import unnamed.ListPopupMenu;
import unnamed.HistoryPeriodView;
import unnamed.ScreenNavigator;
import unnamed.TradeDetailsPopup;
import unnamed.TradeSortAdapter;

/**
 * History tab
 */
public class HistoryFragment extends ToolbarFragment
        implements AdapterView.OnItemClickListener, HistoryAdapter.Listener {
    /**
     * Its spinner is stopped by onDataRefreshed, by onTradeRecordsChanged, or by reloadTradePeriod
     * when the terminal refuses the request.
     */
    private SwipeRefreshLayout swipeRefresh; // Refresh history layout
    /**
     * Added as a list header only on phones, but refreshList calls bindHistory on it on every
     * device.
     */
    private HistoryPeriodView headerView;    // History period header
    private HistoryAdapter historyAdapter;
    private PeriodicityAdapter periodicityAdapter; // Periodicity menu
    /**
     * Created in onViewCreated and null before that, which is why listeners and lifecycle methods
     * check it before use.
     */
    private HistorySymbolAdapter symbolAdapter = null;    // Filter menu
    private TradeSortAdapter sortAdapter = null;   // Sort menu

    // List view filtering and sorting task
    private HistoryFragment.FilterTask filterTask = new HistoryFragment.FilterTask();
    /**
     * Like filterTask, a single reused Runnable, so removeCallbacks and post always act on the
     * same object; each setSort call overwrites its settings.
     */
    private HistoryFragment.SortTask sortTask = new HistoryFragment.SortTask();

    /**
     * Set by applyPeriodicity and the custom-period callback, cleared by refreshList. While true,
     * the symbol and sort items are left out of the toolbar and period taps are ignored.
     */
    private boolean loading = false;
    /**
     * Built with the no-argument constructor, so posted tasks run on the looper of the thread that
     * creates the fragment.
     */
    private final Handler handler = new Handler();

    public HistoryFragment() {
        super(true);
    }

    // Shows the no-content state and stops the refresh indicator
    private final ScreenNavigator reloadListener = this::onDataRefreshed;
    private void onDataRefreshed(int objectId, int entryCode, Object arg) {
        setListState(false, true);

        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Ignores every objectId except 3. It reapplies the period with force false, so a custom
     * period re-sends its stored range instead of opening the date dialog.
     */
    private final ScreenNavigator tradeListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int objectId, int entryCode, Object arg) {
            if (objectId == 3) {
                // Reapply period and symbol filter, then refresh the list
                applyPeriodicity(periodicityAdapter.getPeriodicity(), false);
                applySymbolFilter(symbolAdapter.getSelectedSymbol());
                refreshList();
            }
        }
    };

    // Refreshes the symbol menu
    private final ScreenNavigator symbolsListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int objectId, int entryCode, Object arg) {
            if (symbolAdapter != null)
                symbolAdapter.refresh();
        }
    };

    // Refreshes the list and stops the refresh indicator
    private final ScreenNavigator tradeUpdateListener = this::onTradeRecordsChanged;
    private void onTradeRecordsChanged(int objectId, int entryCode, Object arg) {
        // refreshList also clears the loading flag, so the full toolbar comes back.
        refreshList();

        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Posted with a 600 ms delay by applySymbolFilter; the filter field is read only when it runs,
     * so only the last value set before it fires is applied.
     */
    private class FilterTask implements Runnable {
        private String filter;

        public void setFilter(String filter) {
            this.filter = filter;
        }

        @Override
        public void run() {
            TerminalTrade trade = TerminalInstance.getInstance();
            if (trade == null)
                return;

            // Null and empty strings both clear the filter by passing null; applySymbolFilter
            // labels the empty symbol as all symbols.
            if (TextUtils.isEmpty(filter))
                trade.tradeHistoryFilter(null);
            else {
                MQString symbol = new MQString();
                symbol.addString(filter);
                trade.tradeHistoryFilter(symbol);
                symbol.release();
            }
        }
    }

    /**
     * Posted on the handler by the sort menu and by onSortChanged. setSort runs on the caller and
     * saves the choice to Settings at once, under the same keys onStart reads back; run then sorts
     * in the terminal, invalidates the list and syncs the sort menu.
     */
    private class SortTask implements Runnable {
        private int sortMode;
        private boolean sortDirection;

        public void setSort(int mode, boolean direction) {
            sortMode = mode;
            sortDirection = direction;
            Settings.putInt("History.Sort", mode);
            Settings.putBoolean("History.Sort.Direction", direction);
        }

        @Override
        public void run() {
            TerminalTrade trade = TerminalInstance.getInstance();
            if (trade == null)
                return;

            // Sort history records
            trade.tradeHistorySort(sortMode, sortDirection);

            // Update current data with new sort mode
            historyAdapter.notifyDataSetInvalidated();

            // Update UI
            FragmentActivity activity = getActivity();
            // applySortMode updates the sort adapter, so it is sent to the UI thread; if the
            // fragment is detached the sort still happens but the menu is not updated.
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applySortMode();
                    }
                });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Adapters and the period header are created here rather than in the constructor, so they
        // exist only once the view has been created.
        symbolAdapter = new HistorySymbolAdapter(requireContext());
        periodicityAdapter = new PeriodicityAdapter(requireContext());
        sortAdapter = new TradeSortAdapter(requireContext(), true);
        headerView = new HistoryPeriodView(requireContext());
        historyAdapter = new HistoryAdapter(requireContext(), this);

        // Initialize swipe refresh layout
        swipeRefresh = v.findViewById(R.id.swipe_refresh_layout);
        // A pull-to-refresh re-requests the current period from the terminal.
        swipeRefresh.setOnRefreshListener(this::reloadTradePeriod);

        ListView historyList = v.findViewById(R.id.history);
        if (historyList != null) {
            new ListViewStateManager(historyList, R.id.list_view_state_history)
                    .attachToLifecycle(getViewLifecycleOwner());

            // On phones the period header becomes the first list row, added before setAdapter; the
            // false flag makes it non-selectable.
            if (!DisplayUtils.isTablet())
                historyList.addHeaderView(headerView, null, false);
            historyList.setAdapter(historyAdapter);
            historyList.setOnItemClickListener(this);
        }

        // Phones hide the layout's fixed header and divider because the period header scrolls with
        // the list; tablets instead put the adapter's column header into that container.
        if (!DisplayUtils.isTablet()) {
            View header = v.findViewById(R.id.header);
            View divider = v.findViewById(R.id.divider);
            if (divider != null)
                divider.setVisibility(View.GONE);
            if (header != null)
                header.setVisibility(View.GONE);
        }
        else {
            ViewGroup header = v.findViewById(R.id.header);
            if (header != null)
                header.addView(historyAdapter.getHeaderView());
        }

        if (symbolAdapter != null) {
            // Applies the saved period without forcing, so a custom period reuses its stored range
            // and no dialog opens, then applies the saved symbol filter; invalidateOptionsMenu
            // rebuilds the toolbar for the new state.
            applyPeriodicity(periodicityAdapter.getPeriodicity(), false);
            applySymbolFilter(symbolAdapter.getSelectedSymbol());
            getActivity().invalidateOptionsMenu();
        }
        Analytics.AnalyticsScreen.HISTORY.track();
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitleRes(R.string.tab_history);
        showNavigation();
        if (symbolAdapter != null)
            setSubtitle(symbolAdapter.getTitle());

        // Restore previous sort mode
        TerminalTrade trade = TerminalInstance.getInstance();
        // Sort order is restored from Settings, defaulting to mode 1 and direction true;
        // applySortMode then copies what the terminal reports into the sort menu.
        if (trade != null)
            trade.tradeHistorySort(
                    Settings.getInt("History.Sort", 1),
                    Settings.getBoolean("History.Sort.Direction", true));
        applySortMode();
    }

    /**
     * Start subscription to terminal updates
     */
    @Override
    public void onResume() {
        super.onResume();
        // The list state is refreshed before the terminal check, so this runs even when there is
        // no terminal to subscribe to.
        refreshList();

        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher == null)
            return;

        if (symbolAdapter != null)
            symbolAdapter.refresh();
        // Each subscription here is paired with an unsubscribe of the same code and listener in
        // onPause; the symbol listener is registered only when the symbol adapter exists, and
        // onPause uses the same condition.
        publisher.subscribe((short) 1001, tradeUpdateListener);
        publisher.subscribe((short) 1002, reloadListener);
        publisher.subscribe((short) 1, tradeListener);
        if (symbolAdapter != null)
            publisher.subscribe((short) 10, symbolsListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher == null)
            return;

        publisher.unsubscribe((short) 1001, tradeUpdateListener);
        publisher.unsubscribe((short) 1002, reloadListener);
        publisher.unsubscribe((short) 1, tradeListener);
        if (symbolAdapter != null)
            publisher.unsubscribe((short) 10, symbolsListener);
    }

    /**
     * Show trade record details popup on tablet devices
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View ssView, int position, long id) {
        if (ssView == null)
            return;

        // Tablets show a details popup for the TradeRecord stored in the row's tag; the activity
        // is passed as the action listener only if it implements TradeActionListener, otherwise
        // null is passed.
        if (DisplayUtils.isTablet() && historyAdapter != null) {
            FragmentActivity activity = getActivity();
            TradeFragment.TradeActionListener listener = (activity instanceof TradeFragment.TradeActionListener)
                    ? (TradeFragment.TradeActionListener) activity
                    : null;
            getChildFragmentManager();
            Object tag = ssView.getTag();
            if (tag instanceof TradeRecord) {
                TradeDetailsPopup popup = new TradeDetailsPopup(activity, listener);
                popup.showPosition((TradeRecord) tag, true);
                View view = popup.getContentView();
                MainActivity act = (MainActivity) getActivity();
                if (act != null && view != null) {
                    // dy adds the popup height to the row height and is passed negated; dx centres
                    // the popup on the adapter's centre X, e.g. a centre of 400 and a popup width
                    // of 300 give a dx of 250.
                    int dy = view.getMeasuredHeight() + ssView.getMeasuredHeight();
                    int dx = historyAdapter.getCenterX() - view.getMeasuredWidth() / 2;
                    act.showPopupAt(popup, ssView, dx, -dy);
                }
            }
        }
        else {
            // On phones only TradeRecordView rows react, by toggling their own animated state;
            // other views are ignored.
            if (!(ssView instanceof TradeRecordView))
                return;
            ((TradeRecordView)ssView).toggleAnimated();
        }
    }

    /**
     * Add history toolbar menu items
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        IconLoader loader = new IconLoader(getContext());
        // Tablets tint with a fixed gray, phones with the toolbar selector.
        int tintRes = DisplayUtils.isTablet()
                ? R.color.gray_6 : R.color.toolbar_icon_selector;

        // While loading, only the period item is added; the sort item is also left out on tablets.
        if (!loading) {
            MenuItem symbols = menu.add(Menu.NONE, R.id.menu_history_symbols, 1, R.string.symbol);
            symbols.setIcon(loader.getTintedIcon(R.drawable.ic_change_symbol, tintRes));
            symbols.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            if (!DisplayUtils.isTablet()) {
                MenuItem sort = menu.add(Menu.NONE, R.id.menu_history_sort, 1, R.string.sort);
                sort.setIcon(loader.getTintedIcon(R.drawable.ic_menu_sort, tintRes));
                sort.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
        // The period icon follows the adapter's current period, with the day icon as the fallback
        // before the adapter exists.
        int drawable = periodicityAdapter == null
                ? R.drawable.ic_menu_period_day : periodicityAdapter.getIconRes();
        MenuItem period = menu.add(Menu.NONE, R.id.menu_periodicity, 1, R.string.period);
        period.setIcon(loader.getTintedIcon(drawable, tintRes));
        period.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // The progress bar becomes the period item's action view; setLoading rebuilds the menu on
        // the UI thread whenever the flag changes.
        if (loading) {
            // set action view if action is running
            LayoutInflater inflaterLoading = getActivity().getLayoutInflater();
            View pb = inflaterLoading.inflate(R.layout.action_progress_bar, null);
            period.setActionView(pb);
        }
    }

    /**
     * Process toolbar menu selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null)
            return false;
        final Activity activity = getActivity();
        if (activity == null)
            return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_periodicity:
                // Period taps are consumed and ignored while loading.
                if (loading)
                    return true;
                {
                    View anchor = activity.findViewById(R.id.menu_periodicity);
                    ListPopupMenu menu = new ListPopupMenu(getActivity());
                    // Created against the activity here if onViewCreated has not built it yet.
                    if (periodicityAdapter == null)
                        periodicityAdapter = new PeriodicityAdapter(activity);
                    menu.setAdapter(periodicityAdapter);
                    menu.setItemListener(new ListPopupMenu.OnItemSelectedListener() {
                        public void onItemSelected(int position) {
                            // Picks from this menu force the period, so choosing the custom entry
                            // opens the date dialog.
                            applyPeriodicity(position, true);
                        }
                    });
                    showPopup(menu, anchor);
                }
                return true;
            case R.id.menu_history_symbols:
                {
                    View anchor = activity.findViewById(R.id.menu_history_symbols);
                    ListPopupMenu menu = new ListPopupMenu(activity);
                    menu.setAdapter(symbolAdapter);
                    menu.setItemListener(new ListPopupMenu.OnItemSelectedListener() {
                        public void onItemSelected(int position) {
                            if (symbolAdapter != null) {
                                // The selection is stored in the adapter first, and
                                // applySymbolFilter reads it back, which also updates the
                                // subtitle.
                                symbolAdapter.selectSymbol(position);
                                applySymbolFilter(symbolAdapter.getSelectedSymbol());
                            }
                        }
                    });
                    showPopup(menu, anchor);
                }
                break;
            case R.id.menu_history_sort:
                {
                    View anchor = activity.findViewById(R.id.menu_history_sort);
                    ListPopupMenu menu = new ListPopupMenu(activity);
                    menu.setAdapter(sortAdapter);
                    menu.setItemListener(new ListPopupMenu.OnItemSelectedListener() {
                        public void onItemSelected(int position) {
                            TradeSortAdapter.SortItem sort = (TradeSortAdapter.SortItem) sortAdapter.getItem(position);
                            TerminalTrade trade = TerminalInstance.getInstance();
                            if (sort == null || trade == null)
                                return;
                            // The previous mode and direction come from the terminal. Because ==
                            // binds tighter than ^, the new direction is oldDirection XOR (same
                            // mode): with mode 2 and true active, picking mode 2 gives false, and
                            // picking mode 3 keeps true.
                            int oldMode = trade.tradeHistorySortMode();
                            boolean oldDirection = trade.tradeHistorySortDirection();
                            handler.removeCallbacks(filterTask);
                            // Selecting the current sort mode again flips the direction
                            sortTask.setSort(sort.mode, oldDirection ^ sort.mode == oldMode);
                            handler.post(sortTask);
                        }
                    });
                    showPopup(menu, anchor);
                }
                break;
        }
        // The symbol and sort cases return the superclass result, while the period case returns
        // true itself.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Apply history period; period 4 is a custom time range
     */
    public void applyPeriodicity(int period, boolean force) {
        TerminalTrade trade = TerminalInstance.getInstance();
        if (trade == null || periodicityAdapter == null)
            return;

        if (period == 4) {
            // Without force, period 4 re-sends the range stored in the adapter and marks loading
            // at once, whatever the call returns; no dialog is shown.
            if (!force) {
                setLoading(true);
                trade.setCustomTradePeriod(periodicityAdapter.getFrom(),
                        periodicityAdapter.getTo(), false);
                return;
            }

            // Request period from the terminal
            long[] range = new long[2];
            // With force, the terminal's current period seeds the dialog, with from at index 0 and
            // to at index 1; if the terminal cannot report one, nothing opens.
            if (!trade.tradePeriod(range))
                return;

            // Create the dialog around terminal parameters
            Bundle args = new Bundle();
            args.putLong("from", range[0]);
            args.putLong("to", range[1]);

            CustomPeriodDialog calendar = new CustomPeriodDialog();
            calendar.setArguments(args);
            // The chosen range is applied in customPeriodListener.onPeriodSelected, not here.
            calendar.setCallback(customPeriodListener);

            Activity activity = getActivity();
            if (activity != null)
                calendar.show(activity.getFragmentManager(), "");
        }
        else {
            // Other periods are stored in the adapter before the request, so the menu icon changes
            // even if the terminal declines; loading is set only when setTradePeriod returns true.
            periodicityAdapter.setPeriodicity(period);
            if (trade.setTradePeriod(period, force))
                setLoading(true);
        }
    }

    /**
     * Cancelling changes nothing. On selection the adapter switches to period 4 before the
     * terminal call, but the range is stored in the adapter only when the terminal accepts it.
     */
    private final CustomPeriodDialog.Callback customPeriodListener
            = new CustomPeriodDialog.Callback() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onPeriodSelected(long from, long to) {
            if (periodicityAdapter != null)
                periodicityAdapter.setPeriodicity(4);

            TerminalTrade trade = TerminalInstance.getInstance();
            if (trade == null)
                return;

            if (!trade.setCustomTradePeriod(from, to, true))
                return;

            if (periodicityAdapter != null)
                periodicityAdapter.setCustomPeriod(from, to);
            setLoading(true);
        }
    };

    /**
     * Called through HistoryAdapter.Listener; uses the same cancel-and-post path as the sort menu,
     * but takes the direction as given instead of deriving it from the current mode.
     */
    @Override
    public void onSortChanged(int sort, boolean direction) {
        if (sortTask == null || handler == null)
            return;
        handler.removeCallbacks(filterTask);
        sortTask.setSort(sort, direction);
        handler.post(sortTask);
    }

    private void applySymbolFilter(String symbol) {
        if (symbol == null) // adapter is not initialized
            return;

        // Start filter task
        handler.removeCallbacks(filterTask);
        // Debounces filtering: any pending run is cancelled and a new one is queued 600 ms later,
        // so two picks 200 ms apart apply only the second. The subtitle changes at once.
        filterTask.setFilter(symbol);
        handler.postDelayed(filterTask, 600);

        Context context = getActivity();
        if (context == null)
            return;
        Resources res = context.getResources();
        if (res == null)
            return;
        // An empty symbol means no filter and is shown with the all-symbols label.
        setSubtitle(symbol.length() == 0 ?
                res.getString(R.string.all_symbols) :
                symbol);
    }

    /**
     * Swipe-refresh handler: re-requests the stored period with force. When the terminal turns the
     * request down, the spinner is stopped here; otherwise one of the event listeners stops it.
     */
    private void reloadTradePeriod() {
        if (periodicityAdapter == null)
            return;
        TerminalTrade trade = TerminalInstance.getInstance();
        if (trade == null)
            return;
        int num = periodicityAdapter.getPeriodicity();
        if (num == 4) {
            if (!trade.setCustomTradePeriod(periodicityAdapter.getFrom(), periodicityAdapter.getTo(), true))
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
        }
        else if (!trade.setTradePeriod(num, true))
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
    }

    /**
     * Refresh the history list
     */
    private void refreshList() {
        // The list is shown only once the adapter reports it is loaded, and the no-content view is
        // used until then; either way loading is cleared and the toolbar is rebuilt.
        if (historyAdapter != null && historyAdapter.isLoaded()) {
            setListState(true, historyAdapter.isEmpty());
            headerView.bindHistory();
        }
        else
            setListState(false, false);

        setLoading(false);

        // Refresh symbols menu
        FragmentActivity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (symbolAdapter != null)
                        symbolAdapter.refresh();
                }
            });
    }

    /**
     * Show + hide list and empty views
     */
    private void setListState(boolean success, boolean empty) {
        // Needs the root view and all five child views; if any is missing, nothing changes.
        View view = getView();
        if (view == null)
            return;
        View list = view.findViewById(R.id.swipe_refresh_layout);
        View empty_list = view.findViewById(R.id.empty_list);
        View no_content = view.findViewById(R.id.no_content);
        View header = view.findViewById(R.id.header);
        View divider = view.findViewById(R.id.divider);
        if (list == null || empty_list == null || no_content == null || header == null || divider == null)
            return;

        // Set list contents visibility
        if (!success) {
            // Failure shows only the no-content view; the early return skips the visibility
            // changes when it is already shown.
            if (no_content.getVisibility() == View.VISIBLE) // no-content view is already shown
                return;

            list.setVisibility(View.GONE);
            empty_list.setVisibility(View.GONE);
            no_content.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
        }
        else if (empty) {
            // An empty result hides the list, divider and header, and shows both the no-content
            // and the empty-list views.
            if (list.getVisibility() == View.VISIBLE) {
                list.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                header.setVisibility(View.GONE);
            }

            if (no_content.getVisibility() != View.VISIBLE)
                no_content.setVisibility(View.VISIBLE);
            empty_list.setVisibility(View.VISIBLE);
        }
        else {
            // With data, the no-content view is hidden and the list shown; the header and divider
            // come back only on tablets and only when the list was hidden before. The empty-list
            // view is not touched in this branch.
            no_content.setVisibility(View.GONE);
            if (list.getVisibility() != View.VISIBLE) {
                list.setVisibility(View.VISIBLE);
                if (DisplayUtils.isTablet()) {
                    divider.setVisibility(View.VISIBLE);
                    header.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Update list and menu progress indicator
     */
    private void setLoading(boolean load) {
        // The flag is written on the calling thread, while the menu rebuild that reads it through
        // addMenuItems is posted to the UI thread.
        loading = load;
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inflateOptionsMenu();
                }
            });
    }

    /**
     * Copies the terminal's current sort mode and direction into the sort menu adapter so its
     * selection matches; does nothing without a terminal.
     */
    private void applySortMode() {
        TerminalTrade trade = TerminalInstance.getInstance();
        if (trade == null)
            return;
        int mode = trade.tradeHistorySortMode();
        if (sortAdapter != null)
            sortAdapter.setSort(mode, trade.tradeHistorySortDirection());
    }
}
