/*
 * Shows the broker's news messages in a list, opens the one the user taps, and supports
 * multi-select deletion. A single static adapter reloads messages from the terminal instance,
 * filtered by the current language code, every time it is notified, so each refresh re-queries the
 * terminal rather than just redrawing. Opening an item marks it read and asks the page controller
 * for the news view, in the right pane on tablets or in the main content otherwise. While resumed,
 * a subscribed listener refreshes the list on the UI thread when news arrives, and the selection
 * marks kept in selectedIds are drawn as checkboxes.
 */
package net.syronix.metatrader4.ui.news.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNews;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.types.NewsMessage;

import unnamed.Analytics;
import unnamed.ClipboardUtils;
import unnamed.DisplayUtils;
import unnamed.IconLoader;
import unnamed.LanguageCodeHelper;
import unnamed.PageController;
import unnamed.ScreenNavigator;

/*
 * Fragment with list of news
 */
public class NewsListFragment extends NewsListFragmentBase implements AdapterView.OnItemClickListener {
    /**
     * Language used to filter the adapter's query. It is reset to 9 before each lookup, so any
     * failed step leaves that default.
     */
    private static int languageCode = 9;
    /**
     * Static, so it is shared by all instances. It is replaced on every attach and read elsewhere
     * through getAdapter().
     */
    private static NewsListAdapter adapter;

    PageController navigationController;
    /**
     * Position of the last opened row, or -1 when nothing is chosen; updateEmptyState moves it
     * between -1 and 0.
     */
    private int selectedPosition = -1;
    /*
     * Handle the news update from the broker
     */
    private final ScreenNavigator newsUpdateListener = new ScreenNavigator() {
        // In favorites mode the list is left as is and only the empty-state layout is refreshed;
        // otherwise the adapter re-queries the terminal.
        private void update() {
            final TerminalNews news = TerminalInstance.getInstance();
            if (adapter != null && news != null &&
                    news.newsNeedFavorites() == false) {
                adapter.notifyDataSetChanged();
            }
            updateEmptyState();
        }

        @Override
        public void navigateTo(int terminalId, int code, Object data) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The callback may arrive on another thread, so the view work is posted to the UI
            // thread. The update is skipped entirely once the fragment has no activity.
            activity.runOnUiThread(() -> update());
        }
    };
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the fragment;
     * used for the delayed refresh after opening a message.
     */
    private final Handler handler = new Handler();

    public NewsListFragment() {
        super(2);
    }

    public static NewsListAdapter getAdapter() {
        return adapter;
    }

    /*
     * Open the news at the given position
     */
    private void openNewsItem(final int position) {
        // Requires a non-null adapter. Tapping the row that is already highlighted returns early,
        // so the same message is not reopened.
        final TerminalNews news = TerminalInstance.getInstance();
        if (news == null) {
            return;
        }
        final NewsMessage data = (NewsMessage) adapter.getItem(position);
        if (data == null) {
            return;
        }
        if (adapter.getSelectedItemId() == data.id) {
            return;
        }
        // Marks the message read before navigating; only tablets record the highlight, because on
        // phones the view replaces the list.
        news.setReaded(data.id);
        if (DisplayUtils.isTablet()) {
            adapter.setSelectedItemId(data.id);
        }
        Bundle arguments = new Bundle();
        arguments.putInt("NewsPosition", position);
        navigationController.sendCommand(
                DisplayUtils.isTablet() ? R.id.content_right : R.id.content,
                R.id.nav_news_view, arguments);
        // Refreshes the list again after 500 ms so the row redraws with the message's new read
        // state.
        handler.postDelayed(this::refreshAdapter, 500);
    }

    /*
     * Get current language code
     */
    private void updateLanguageCode() {
        // The locale is mapped to a name and then to an id; a MissingResourceException from that
        // lookup falls back to 9.
        languageCode = 9;
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        final Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        final Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            return;
        }
        final Locale locale = configuration.locale;
        if (locale == null) {
            return;
        }
        try {
            languageCode = LanguageCodeHelper.getLanguageId(LanguageCodeHelper.getLanguageName(locale));
        } catch (MissingResourceException ignored) {
            languageCode = 9;
        }
    }

    /*
     * Delete all selected news
     */
    @Override
    public void deleteSelected() {
        final TerminalNews news = TerminalInstance.getInstance();
        if (news == null || adapter == null) {
            return;
        }
        // When the selection covers every message, a single delete-all call replaces the per-id
        // calls. For example, 3 of 3 selected calls newsDeleteAll, while 2 of 3 calls newsDelete
        // twice.
        if (news.newsTotal() == selectedIds.size()) {
            news.newsDeleteAll();
        } else {
            for (final Long id : selectedIds) {
                news.newsDelete(id);
            }
        }
        refreshAdapter();
        // If the opened message was among those deleted, the first remaining row is opened
        // instead. This runs before selectedIds is cleared so the check can still see the deleted
        // ids.
        if (selectedIds.contains(adapter.getSelectedItemId())) {
            openNewsItem(0);
        }
        selectedIds.clear();
        updateEmptyState();
        setSelectionMode(false);
    }
    /*
     *   Make the next selection "select all"
    */
    @Override
    protected boolean isAllSelected() {
        // True means not everything is selected yet, so the next selectAll adds all rows. For
        // example, 2 of 5 selected gives true and selectAll marks all 5, while 5 of 5 gives false
        // and it clears them.
        return adapter.getCount() != selectedIds.size();
    }

    /*
     * Attach to the activity and create adapter
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        updateLanguageCode();
        // The language code is set first because the adapter's constructor already loads items
        // filtered by it.
        adapter = new NewsListAdapter(context);
    }
    /*
     *  Select all or clear all
     */
    @Override
    protected void selectAll() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (!isAllSelected()) {
            selectedIds.clear();
        } else {
            for (int i = 0; i < adapter.getCount(); i++) {
                selectedIds.add(adapter.getItemId(i));
            }
        }
        adapter.notifyDataSetChanged();
    }
    /*
     *   Change selection mode. Clear marks.
     */
    @Override
    protected boolean setSelectionMode(final boolean enable) {
        // Selection marks are cleared only when the parent actually switched the mode.
        if (!super.setSelectionMode(enable)) {
            return false;
        }
        selectedIds.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    /*
     * Reload the list data
     */
    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /*
     * Update the layout for no-data case
     */
    public void updateEmptyState() {
        final View view = getView();
        if (view == null) {
            return;
        }
        final View contentView = view.findViewById(R.id.content_list);
        final View emptyIcon = view.findViewById(R.id.empty_list_icon);
        final TextView emptyLabel = (TextView) view.findViewById(R.id.empty_list);
        final TerminalNews news = TerminalInstance.getInstance();
        // With no rows, the empty icon replaces the list and the position resets to -1. The label
        // is switched to the favorites text only in favorites mode; otherwise it keeps whatever it
        // already shows.
        if (adapter == null || adapter.getCount() == 0) {
            if (emptyIcon != null) {
                emptyIcon.setVisibility(View.VISIBLE);
            }
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
            if (emptyLabel != null && news != null && news.newsNeedFavorites()) {
                emptyLabel.setText(R.string.empty_favorites_news);
            }
            selectedPosition = -1;
        } else {
            if (emptyIcon != null) {
                emptyIcon.setVisibility(View.GONE);
            }
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
            // Defaults to the first row once data exists, so a later tablet resume has a position
            // to show.
            if (selectedPosition == -1) {
                selectedPosition = 0;
            }
        }
    }

    /*
     * Process menu item click
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item == null) {
            return false;
        }
        // Categories always open in the main content, even on tablets.
        if (item.getItemId() == R.id.menu_news_categories) {
            navigationController.sendCommand(
                    R.id.content,
                    R.id.nav_news_categories,
                    null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Update menu. Categories menu item is off for no-news case
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        final MenuItem menuCategories = menu.findItem(R.id.menu_news_categories);
        final TerminalNews news = TerminalInstance.getInstance();
        if (news != null && menuCategories != null) {
            // The categories item is enabled only while the terminal holds at least one message.
            menuCategories.setEnabled(news.newsTotal() != 0);
        }
    }

    /*
     * Refresh the list and subscribe to news updates
     */
    @Override
    public void onResume() {
        super.onResume();
        showNavigation();
        setTitleRes(R.string.menu_news);
        // The locale may have changed while the fragment was paused, so the code is refreshed
        // before the list reloads.
        updateLanguageCode();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
        final TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher != null) {
            // Uses the same key, 5000, that onPause passes to unsubscribe, so the listener is
            // removed again.
            publisher.subscribe((short) 5000, newsUpdateListener);
        }
        // On tablets the right pane is refilled with the remembered position; this can be -1 when
        // the list is empty.
        if (DisplayUtils.isTablet()) {
            Bundle arguments = new Bundle();
            arguments.putInt("NewsPosition", selectedPosition);
            navigationController.sendCommand(
                    R.id.content_right,
                    R.id.nav_news_view,
                    arguments);
        }
    }

    /*
     * Process item click
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final TerminalNews news = TerminalInstance.getInstance();
        if (news == null) {
            return;
        }
        final NewsMessage data = (NewsMessage) adapter.getItem(position);
        if (data == null) {
            return;
        }
        // In selection mode a tap only toggles the mark; otherwise it records the position and
        // opens the message.
        if (isSelectionEnabled()) {
            super.toggleSelection(data.id);
            adapter.notifyDataSetChanged();
        } else {
            selectedPosition = position;
            openNewsItem(position);
        }
    }

    /*
     * Stop listening to news updates
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Drops the highlight so that, after resuming, tapping the previously opened row is
            // not skipped by openNewsItem's same-item check.
            adapter.setSelectedItemId(Integer.MIN_VALUE);
        }
        final TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher != null) {
            publisher.unsubscribe((short) 5000, newsUpdateListener);
        }
    }

    /*
     * Initialize the list
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Without an adapter the list is not wired and the parent's onViewCreated is not reached.
        if (adapter == null) {
            return;
        }
        final ListView listView = (ListView) view.findViewById(R.id.content_list);
        if (listView != null) {
            listView.setAdapter(adapter);
            registerForContextMenu(listView);

            listView.setOnItemClickListener(this);
        }
        updateEmptyState();
        Analytics.AnalyticsScreen.NEWS.track();
        super.onViewCreated(view, savedInstanceState);
    }

    /*
     * Add the menu items if they are necessary
     */
    @Override
    public void addMenuItems(final Menu menu, final MenuInflater inflater) {
        final TerminalNews news = TerminalInstance.getInstance();
        if (adapter != null && news != null) {
            final MenuItem menuCategories = (MenuItem) menu.add(
                    Menu.NONE, R.id.menu_news_categories, Menu.NONE, R.string.categories);
            final IconLoader loader = new IconLoader(getContext());
            menuCategories.setIcon(loader.getIcon(R.drawable.ic_folder));
            menuCategories.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menuCategories.setEnabled(news.newsTotal() != 0);
        }
        // The parent's menu items are added only while the list has rows.
        if (adapter != null && adapter.getCount() != 0) {
            super.addMenuItems(menu, inflater);
        }
    }

    /*
     * News list adapter
     */
    public class NewsListAdapter extends BaseAdapter {
        /**
         * Filled only by notifyDataSetChanged, which clears it and asks the terminal for messages
         * matching languageCode.
         */
        private final List<NewsMessage> items = new ArrayList<>();
        private int baseTextColor;
        private int infoTextColor;
        private int selectedBackgroundColor;
        private int selectedTextColor;
        private int transparentColor;

        private LayoutInflater inflater;
        /**
         * Id of the highlighted message; -1 initially, and Integer.MIN_VALUE after onPause.
         */
        private long selectedItemId = -1L;

        public NewsListAdapter(final Context context) {
            // With a null context the inflater and colors are left unset.
            if (context == null) {
                return;
            }
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Resources resources = context.getResources();

            baseTextColor          = resources.getColor(R.color.list_item_base_color);
            infoTextColor          = resources.getColor(R.color.news_list_item_info_color);
            transparentColor       = resources.getColor(R.color.transparent);
            selectedBackgroundColor = resources.getColor(R.color.news_list_item_selected);
            selectedTextColor      = resources.getColor(R.color.news_list_item_selected_text);

            // Loads the first batch of items as soon as the adapter is built.
            notifyDataSetChanged();
        }

        public long getSelectedItemId() {
            return selectedItemId;
        }

        public void setSelectedItemId(final long id) {
            selectedItemId = id;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(final int position) {
            if (position < 0 || position >= items.size()) {
                // Out-of-range positions yield a placeholder message with id 0 and empty text
                // instead of null, so getItemId returns 0 for them.
                return new NewsMessage(0, "", "", 0, false, false, 9);
            }
            return items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            NewsMessage message = (NewsMessage) getItem(position);
            return message == null ? 0 : message.id;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            final NewsMessage message = (NewsMessage) getItem(position);

            if (view == null) {
                view = inflater.inflate(R.layout.record_news_message, parent, false);
            }
            if (message == null) {
                return view;
            }
            if (message.id == selectedItemId) {
                view.setBackgroundColor(selectedBackgroundColor);
            } else {
                view.setBackgroundColor(transparentColor);
            }

            final TextView text = (TextView) view.findViewById(R.id.message);

            if (text != null) {
                text.setText(message.text);
                // Text color priority: the highlighted row first, then grey for messages not
                // marked important, and otherwise the base color.
                if (message.id == selectedItemId) {
                    text.setTextColor(selectedTextColor);
                } else if (message.important == false) {
                    text.setTextColor(Color.GRAY);
                } else {
                    text.setTextColor(baseTextColor);
                }
            }

            final StringBuilder timeText = new StringBuilder();
            // The title is used as a prefix only when it is not empty; a title of "Alerts" gives
            // "Alerts, " followed by the formatted time.
            if (message.title.length() > 0) {
                timeText.append(message.title);
                timeText.append(", ");
            }

            final View favorite = view.findViewById(R.id.favorite);
            if (favorite != null) {
                // The favorite view is visible exactly when the message's read flag is set.
                favorite.setVisibility(message.read ? View.VISIBLE : View.GONE);
            }

            timeText.append(ClipboardUtils.formatTime(message.time));
            final TextView timeTextView = (TextView) view.findViewById(R.id.message_outer);

            if (timeTextView != null) {
                if (message.id == selectedItemId) {
                    timeTextView.setTextColor(selectedTextColor);
                } else {
                    timeTextView.setTextColor(infoTextColor);
                }
                timeTextView.setText(timeText);
            }

            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.delete_checkbox);
            if (checkBox != null) {
                // Checkboxes appear only in selection mode, ticked when the message id is in
                // selectedIds.
                if (isSelectionEnabled() == false) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(selectedIds.contains(message.id));
                }
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            final TerminalNews news = TerminalInstance.getInstance();
            // Clears the items before re-querying, so a missing terminal leaves the list empty
            // rather than stale.
            items.clear();
            if (news != null) {
                news.newsGetByCategoriesOrFavorites(languageCode, items);
            }
            super.notifyDataSetChanged();
        }
    }
}
