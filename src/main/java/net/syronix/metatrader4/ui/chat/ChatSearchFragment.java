/*
 * Shows search results for a text filter on two tab pages: page 0 lists found messages and page 1
 * lists found channels. The filter comes from the MESSAGES_FILTER argument or from an
 * ACTION_SEARCH intent. runSearch passes it both to NotificationsBase.filter and to
 * Mql5Api.searchMessages, while choosing page 1 sends a channel search. Results arrive as events
 * on publisher channel 4001, which the fragment receives itself between onStart and onStop; these
 * events refresh the shared messages adapter or store the channel list. updateEmptyState then
 * switches between a list, an empty message and a loader, depending on the page and on whether the
 * channels have arrived.
 */
package net.syronix.metatrader4.ui.chat;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.types.ChatDialog;
import net.syronix.metatrader4.ui.chat.controls.ChatDialogView;
import net.syronix.metatrader4.ui.chat.controls.ChatMessagesList;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader4.ui.common.TabBar;
import net.syronix.mql5.Mql5Api;
import net.syronix.mql5.NotificationsBase;

import unnamed.ChatScreen;
import unnamed.PublisherCallback;

public class ChatSearchFragment
    extends BaseChatFragment
    implements View.OnClickListener, PublisherCallback, AdapterView.OnItemClickListener
{

    /**
     * Static, so the last page chosen outlives this fragment instance. It becomes the default page
     * for the next instance unless a PAGE argument overrides it.
     */
    private static int selectedPage = 0;

    /**
     * Pages of the tabs: messages and channels.
     */
    private View[] tabViews = new View[2];

    private ListView channelsList;
    private ChatSearchFragment.DialogsAdapter dialogsAdapter;
    private ChatMessagesList messagesList;
    private ChatMessagesAdapter messagesAdapter;
    private TextView emptyView;
    private View loader;
    private TabBar tabBar;

    /**
     * The trimmed search text, or null when the screen was opened without one; a null filter makes
     * SearchResultsAdapter report zero rows.
     */
    private String filter;

    /**
     * False from the moment a channel search is sent until event type 22 delivers its list. While
     * it is false, the channels page shows only the loader.
     */
    private boolean channelsLoaded = false;

    /**
     * Opens the search screen for the given filter.
     */
    public static void openSearch(MetaTraderBaseActivity parent, String filter) {

        final Bundle args = new Bundle();

        if (parent == null) {
            return;
        }
        // The filter is passed untrimmed. PAGE is not set, so the page comes from the static
        // selectedPage.
        args.putString("MESSAGES_FILTER", filter);
        parent.openScreen(ChatScreen.CHAT_SEARCH, args);
    }

    /**
     * Opens the search screen for the given filter on the messages or channels page.
     */
    public static void openSearchPage(MetaTraderBaseActivity parent, String filter, boolean messages) {

        final Bundle args = new Bundle();

        if (parent == null) {
            return;
        }
        args.putString("MESSAGES_FILTER", filter);
        // true maps to page 0 (messages) and false to page 1 (channels).
        args.putInt("PAGE", messages ? 0 : 1);
        parent.openScreen(ChatScreen.CHAT_SEARCH, args);
    }

    public void updateTabVisibility() {
        if (tabBar == null) {
            return;
        }

        final Mql5Api api = Mql5Api.getInstance();
        // For account type 2 the tab bar is hidden and reset to position 0, so only the messages
        // page is reachable.
        if (api.getAccountType() == 2) {
            tabBar.setVisibility(View.GONE);
            tabBar.setSelected(0);
        }
        else {
            tabBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The same instance is returned on every call, so the base class and this fragment share
        // one SearchResultsAdapter. onEvent relies on this when it calls createAdapter() just to
        // refresh it.
        if (messagesAdapter != null) {
            return messagesAdapter;
        }
        return messagesAdapter = new SearchResultsAdapter();
    }

    /**
     * Update empty message and progress bar.
     */
    private void updateEmptyState() {

        // Without a tab bar the messages page is assumed.
        final int selectedTab = tabBar == null ? 0 : tabBar.getSelected();
        if (selectedTab == 0) {

            // The messages page never shows the loader: it shows the rows the adapter counts, or
            // the empty text when there are none.
            final boolean hasData = messagesAdapter != null && messagesAdapter.getCount() > 0;

            loader.setVisibility(View.GONE);
            emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
            messagesList.setVisibility(hasData ? View.VISIBLE : View.GONE);
            emptyView.setText(R.string.empty_messages_filter);

        } else if (selectedTab == 1) {

            final boolean hasData = dialogsAdapter != null && dialogsAdapter.getCount() > 0;

            // Example: right after selectTab(1), channelsLoaded is false and only the loader
            // shows. After event 22 with no dialogs, the empty text appears instead.
            loader.setVisibility(channelsLoaded ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(channelsLoaded && !hasData ? View.VISIBLE : View.GONE);
            messagesList.setVisibility(channelsLoaded && hasData ? View.VISIBLE : View.GONE);
            emptyView.setText(R.string.empty_messages_filter);
        }
    }

    @Override
    public void onCreateMenu(
        final Menu menu,
        final MenuInflater inflater
    ) {
        // The id menu_message_search is what onOptionsItemSelected matches to start the search.
        MenuItem actionItem = menu.add(0, R.id.menu_message_search, 1, null);
        actionItem.setIcon(R.drawable.ic_menu_search);
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(
        final MenuItem item
    ) {

        final Activity activity = getActivity();
        if (activity == null) {
            return super.onOptionsItemSelected(item);
        }
        final int item_id = item.getItemId();

        switch (item_id) {
            case R.id.menu_message_search:
                // Opens the system search dialog; onNewIntent handles ACTION_SEARCH intents that
                // carry the query in SearchManager.QUERY.
                activity.startSearch(null,false,null,false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewIntent(Intent intent){
        String filter;

        final String action = intent.getAction();

        // Intents with any other action are ignored.
        if (Intent.ACTION_SEARCH.equals(action)) {
            filter = intent.getStringExtra(SearchManager.QUERY);
            // The query is trimmed, so " eur " becomes "eur"; a missing extra leaves it null.
            if (filter != null)
                filter = filter.trim();
            this.filter = filter;
            // Opens a search screen for the new filter on the current page; page 0 maps to
            // messages=true.
            ChatSearchFragment.openSearchPage(getBaseActivity(), this.filter, tabBar.getSelected() == 0);
            runSearch(filter);
            setTitle(getString(R.string.search_result_for) + " " + this.filter);
            messagesAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Search messages
     */
    private void runSearch(String filter) {
        // Both sources get the same filter. SearchResultsAdapter lists the NotificationsBase
        // matches first and the Mql5Api found messages after them.
        NotificationsBase.getInstance().filter(filter);
        Mql5Api.getInstance().searchMessages(filter);
        setTitle(getString(R.string.search_result_for) + " " + this.filter);
        // On SearchResultsAdapter this also re-reads both counts before the list redraws.
        messagesAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Subscribes to publisher events.
     */
    @Override
    public void onStart() {

        super.onStart();

        refreshActionBar();
        setTitleResource(R.string.push_notifications);
        setActionBarBackground(
                R.drawable.accounts_background,
                R.color.nav_bar_blue
        );
        updateTabVisibility();
        // The search runs on every start, so returning to the screen repeats it with the stored
        // filter.
        runSearch(filter);
        Publisher.subscribe((short) 4001, this);
        // Reapplies the current tab; for page 1 this sends a new channel search.
        selectTab(tabBar == null ? 0 : tabBar.getSelected());
    }

    /**
     * unsubscribe from callback
     */
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the subscribe in onStart, using the same channel and the same listener
        // object.
        Publisher.unsubscribe((short) 4001, this);
    }

    @Override
    public void onEvent(final int type, final int data_request_id, final Object data) {

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Runs for every event type, so the tab bar follows the current account type.
        updateTabVisibility();
        switch (type) {
            case 0:
                // Event type 0 only redraws the channel rows.
                dialogsAdapter.notifyDataSetChanged();
                break;
            case 4:

                // Type 4 refreshes the message counts through the shared adapter and then the
                // empty state.
                createAdapter().notifyDataSetChanged();
                updateEmptyState();

                break;
            case 22:
                // Type 22 carries the channel list, which setDialogs keeps by reference; a null
                // payload becomes an empty list.
                channelsLoaded = true;
                dialogsAdapter.setDialogs((List<ChatDialog>) data);
                updateEmptyState();
                break;
        }
    }

    /**
     * create view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_search, container, false);
    }

    /**
     * Select search page.
     */
    private void selectTab(final int index) {

        // Stored first, even when the views are not ready yet, so the choice carries over to the
        // next instance through the static field.
        selectedPage = index;

        if (messagesList == null || channelsList == null) {
            return;
        }

        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] != null) {
                tabViews[i].setVisibility(index == i ? View.VISIBLE : View.GONE);
            }
        }

        final Mql5Api api = Mql5Api.getInstance();
        // Each switch to the channels page sends a fresh search, using the channels list id as
        // request id. It also marks channels as not loaded, which shows the loader until event 22
        // arrives.
        if (index == 1) {
            channelsLoaded = false;
            api.searchChannels(filter, channelsList.getId());
        }

        updateEmptyState();
    }

    @Override
    public void onClick(View v) {
        // Tab clicks are mapped by view id: tab_messages to page 0 and tab_channels to page 1;
        // other ids do nothing.
        final int id = v.getId();
        switch (id) {
            case R.id.tab_messages:
                selectTab(0);
                break;
            case R.id.tab_channels:
                selectTab(1);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Arguments are read before the base class runs, so the filter and page are already set
        // when it does.
        Bundle args = getArguments();
        if (args != null) {
            filter = args.getString("MESSAGES_FILTER");
            // Without a PAGE argument the static selectedPage from the last search screen is kept.
            selectedPage = args.getInt("PAGE", selectedPage);
        }

        super.onViewCreated(view, savedInstanceState);

        // Starts empty, because setDialogs turns null into a new ArrayList.
        dialogsAdapter = new ChatSearchFragment.DialogsAdapter(getActivity(), null);
        // If the base class already created the adapter, createAdapter returns that one, so this
        // only makes sure messagesAdapter is set.
        createAdapter();

        messagesList = (ChatMessagesList) view.findViewById(R.id.content_list);
        channelsList = (ListView) view.findViewById(R.id.channels_list);
        emptyView = (TextView) view.findViewById(R.id.empty_list_message);
        loader = view.findViewById(R.id.loader);

        tabViews[0] = view.findViewById(R.id.tab0);
        // The channels page is the list itself, while the messages page is the tab0 container.
        tabViews[1] = channelsList;
        tabBar = (TabBar) view.findViewById(R.id.tabs);

        if (channelsList != null) {
            channelsList.setAdapter(dialogsAdapter);
            channelsList.setOnItemClickListener(this);
        }
        if (tabBar != null) {
            tabBar.setOnItemSelected(ChatSearchFragment.this);
            // Restores the stored page in the tab bar; onStart then applies it through selectTab.
            tabBar.setSelected(selectedPage);
        }
    }

    /**
     * Adapter of the found messages.
     */
    private class SearchResultsAdapter extends ChatMessagesAdapter {

        private String query;
        private int dialogCount = 0;
        private int filteredCount = 0;

        private void refreshCounts() {
            // Counts are read only when a filter is set; a null filter yields zero rows.
            if ((query = filter) != null) {
                filteredCount = NotificationsBase.getInstance().filteredCount();
                // The found-message count is narrowed to int.
                dialogCount = (int) Mql5Api.getInstance().getFoundMessagesCount();
            }
            else {
                filteredCount = dialogCount = 0;
            }
        }

        public SearchResultsAdapter() {
            super(null, null, ChatSearchFragment.this.getActivity());
        }

        /**
         * get messages count
         */
        @Override
        public int getCount() {
            // Filtered entries come first, then found messages: with 3 filtered and 5 found,
            // getCount returns 8.
            return filteredCount + dialogCount;
        }

        /**
         * get message by position
         */
        @Override
        protected Object getPageItem(int position, boolean better_page) {
            // With filteredCount 3, position 2 is filtered entry 2 and position 4 is found message
            // 1.
            if (position < filteredCount) {
                return NotificationsBase.getInstance().getFiltered(position);
            }
            return Mql5Api.getInstance().getFoundMessage(position - filteredCount);
        }

        @Override
        protected boolean isFiltered() {
            return ChatSearchFragment.this.isScreenActive();
        }

        @Override
        public void notifyDataSetChanged() {
            // Counts are refreshed before the base class notifies observers, so those observers
            // see the new counts.
            refreshCounts();
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ChatDialog item = dialogsAdapter == null ?
            null : (ChatDialog)dialogsAdapter.getItem(position);

        if (item == null) {
            return;
        }

        // The dialog is stored first so that findDialog can resolve it; the chat opens only if the
        // lookup by id then succeeds.
        Mql5Api.getInstance().storeDialog(item);
        if (Mql5Api.getInstance().findDialog(item.id) != null) {
            ChatFragment.openChat(this, item.id);
        }
    }

    private class DialogsAdapter extends BaseAdapter {

        private List<ChatDialog> dialogs;
        private final Context context;

        public DialogsAdapter(Context context, List<ChatDialog> dialogs) {
            this.context = context;
            setDialogs(dialogs);
        }

        /**
         * The caller's list is kept by reference. A null list becomes an empty one, so getCount
         * and getItem need no null check.
         */
        public void setDialogs(List<ChatDialog> dialogs) {
            if (dialogs == null) {
                this.dialogs = new ArrayList<>();
            }
            else {
                this.dialogs = dialogs;
            }
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return dialogs.size();
        }

        @Override
        public Object getItem(int position) {
            return dialogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever setDialogs replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ChatDialogView view = null;
            ChatDialog item = (ChatDialog) getItem(position);

            // Recycled ChatDialogView rows are only rebound. New rows also get the unread mark
            // turned off, which recycled rows keep from when they were created.
            if (convertView instanceof ChatDialogView) {
                view = (ChatDialogView) convertView;
                view.setData(item);
                view.setSubtitle(item.description);
            }
            else {
                view = new ChatDialogView(context);
                view.setUnreadMarkEnable(false);
                view.setData(item);
                view.setSubtitle(item.description);
            }
            return view;
        }

    }

}
