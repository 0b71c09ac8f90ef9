/*
 * Shows the push messages of one category as a newest-first list, with search, multi-select
 * deletion and an empty-list placeholder. The category id comes from the "MESSAGES_CATEGORY"
 * argument. ensureAdapter reads it to choose a highlighted message, and onStart resolves it into
 * the category field that the adapter reads when it recounts. The adapter caches its item count
 * and recounts only inside notifyDataSetChanged, so every change to the stored notifications must
 * be followed by that call. Between onStart and onStop the fragment listens for publisher event
 * 4000 to refresh the list, menu and empty state, and it marks the category read on both start and
 * stop.
 */
package net.syronix.metatrader4.ui.messages.fragments;

import android.app.Activity;
import android.app.NotificationManager;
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashSet;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.types.PushMessage;
import net.syronix.metatrader4.ui.chat.BaseChatFragment;
import net.syronix.metatrader4.ui.chat.ChatSearchFragment;
import net.syronix.metatrader4.ui.chat.MessagesListAdapter;
import net.syronix.metatrader4.ui.chat.controls.ChatMessagesList;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.mql5.NotificationsBase;

import unnamed.DeviceType;
import unnamed.MessageCategory;
import unnamed.NotificationHelper;
import unnamed.PublisherCallback;

public class PushMessagesFragment extends BaseChatFragment {

    private MessagesListAdapter adapter;
    private MessageCategory category;
    private ChatMessagesList messagesList;

    /**
     * Runs for each event 4000 received between onStart and onStop. Comparing the count before and
     * after the refresh detects added messages, and the list then jumps to position 0, where the
     * newest message sits; for example a count going from 5 to 6 triggers scrollToItem(0).
     */
    private final PublisherCallback updateListener = new PublisherCallback() {
        @Override
        public void onEvent(int id, int flags, Object object) {
            // Events can still arrive after the fragment is detached, and then there is nothing to
            // refresh.
            if (getActivity() == null)
                return;

            if (adapter != null) {
                int cnt = adapter.getCount();
                adapter.notifyDataSetChanged();
                if (cnt < adapter.getCount() && messagesList != null)
                    messagesList.scrollToItem(0);
            }

            refreshMenu();
            updateEmptyState(false);
        }
    };

    /**
     * Swaps between the list and the placeholder text, and search selects the filter wording. It
     * returns without change if the view is gone, if either view is missing from the layout, or if
     * the placeholder is not a TextView.
     */
    public void updateEmptyState(boolean search) {
        View view = getView();
        if (view == null)
            return;

        View list = view.findViewById(R.id.content_list);
        TextView empty;
        try {
            empty = (TextView) view.findViewById(R.id.empty_list_message);
            if (list == null || empty == null)
                return;
        } catch (ClassCastException ignore) {
            return;
        }

        if (adapter.getCount() == 0) {
            empty.setText(search ? R.string.empty_messages_filter : R.string.empty_messages_list);
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void buildOptionsMenu(Menu menu, MenuInflater inflater) {
        // Search and the base class items are offered only when total() is above zero.
        int total = NotificationsBase.getInstance().total();

        // The copy action is added only on non-tablet devices.
        if (!DeviceType.isTablet()) {
            MenuItem item = menu.add(0, R.id.menu_copy, 1, R.string.copy_mqid);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(R.drawable.ic_mqid);
        }

        if (total > 0) {
            MenuItem item = menu.add(0, R.id.menu_message_search, 1, null);
            item.setIcon(R.drawable.ic_menu_search);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            super.buildOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Search intents are ignored until onStart has resolved a category. The query is trimmed,
        // and a null query is passed on as null.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && category != null) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (query != null)
                query = query.trim();
            ChatSearchFragment.openSearch((MetaTraderBaseActivity) getActivity(), query);
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    protected void deleteSelected() {
        Terminal terminal = Terminal.getInstance();
            if (adapter != null && terminal != null && category != null) {

                // When every listed message is selected, the whole category is cleared in one
                // call. For example, 3 messages with 3 selected go to deleteAll, while 3 messages
                // with 2 selected are deleted one id at a time.
                if (adapter.getCount() == selectedItems.size()) {
                    NotificationsBase.getInstance().deleteAll(category.id);
                } else {
                    for (long id : selectedItems.toArray(new Long[selectedItems.size()])) {
                        NotificationsBase.getInstance().delete(id);
                    }
                }
                selectedItems.clear();
                // Recounts after the deletion; if the category is now empty, the screen is left.
                adapter.notifyDataSetChanged();

                if (adapter.getCount() == 0)
                    navigateBack();
            }
    }

    @Override
    protected boolean isSelectionPartial() {
        // An empty selection on a non-empty list also counts as partial. For example, 4 items with
        // 0 selected is partial, so toggleSelectAll selects all 4.
        return adapter.getCount() != selectedItems.size();
    }

    @Override
    protected void toggleSelectAll() {
        if (adapter == null || adapter.getCount() == 0)
            return;

        // A full selection is cleared; any other selection is filled with every item id, and ids
        // already present are not duplicated by the set.
        if (!isSelectionPartial()) {
            selectedItems.clear();
        } else {
            for (int i = 0; i < adapter.getCount(); ++i)
                selectedItems.add(adapter.getItemId(i));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean setSelectionMode(boolean selectionMode) {
        // If the base class rejects the change, the current selection is kept. Otherwise the
        // selection is emptied on every switch, whether entering or leaving selection mode.
        if (!super.setSelectionMode(selectionMode))
            return false;
        selectedItems.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pushmessage_list, parent, false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Activity activity = getActivity();
        if (activity == null)
            return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_copy:
                PushCategoriesFragment.copyMqId(getActivity());
                break;
            case R.id.menu_message_search:
                activity.startSearch(null, false, null, false);
                break;
            default:
                // Items not handled here go to the base class, and the list is redrawn afterwards
                // so that the rows reflect whatever the base class changed.
                boolean res = super.onOptionsItemSelected(item);
                adapter.notifyDataSetChanged();
                return res;
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Bundle bundle = getArguments();
        // -1 stands for a missing argument. A negative id leaves category null, and the title
        // falls back to the generic push notifications text.
        int categoryId = -1;
        if (bundle != null)
            categoryId = bundle.getInt("MESSAGES_CATEGORY", -1);
        category = categoryId < 0 ? null : MessageCategory.byId(categoryId);

        prepareActionBar();
        setTitle(category != null ? category.titleRes : R.string.push_notifications);
        if (category != null)
            NotificationHelper.setActiveCategory(category.id);
        NotificationHelper.onViewShown();

        Publisher.subscribe((short) 4000, updateListener);
        if (category != null) {
            // Marks the category read, then cancels its system notification using the category tag
            // with id 0.
            NotificationsBase.getInstance().markReadCategory(category.id);
            String tag = NotificationHelper.getNotificationTag(category.id);
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(tag, 0);
            }
        }

        // On first display, ensureAdapter ran from onViewCreated before category was set, so its
        // count was 0; this recount is what fills the list.
        adapter.notifyDataSetChanged();
        updateEmptyState(false);
        refreshMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        NotificationHelper.onViewHidden();
        // Uses the same listener instance that onStart subscribed.
        Publisher.unsubscribe((short) 4000, updateListener);

        // Marking read again covers messages that arrived while the screen was visible.
        if (category != null)
            NotificationsBase.getInstance().markReadCategory(category.id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureAdapter();
        // The cast assumes that content_list in this layout is a ChatMessagesList.
        messagesList = (ChatMessagesList) view.findViewById(R.id.content_list);
    }

    @Override
    protected BaseAdapter ensureAdapter() {
        // Built once per fragment instance and shares the fragment's selectedItems set, so
        // selection changes on either side are seen by both.
        if (adapter != null)
            return adapter;

        adapter = new CategoryAdapter(selectedItems);

        final Bundle bundle = getArguments();
        int categoryId = -1;
        if (bundle != null)
            categoryId = bundle.getInt("MESSAGES_CATEGORY", -1);
        if (categoryId >= 0) {
            NotificationsBase base = NotificationsBase.getInstance();
            // Highlights the message at store position equal to the category's unread count; for
            // example, with 2 unread it is getByPosition(2, categoryId). Nothing is highlighted if
            // that lookup returns null.
            PushMessage message = base.getByPosition(base.unread(categoryId), categoryId);
            if (message != null) {
                adapter.setHighlightedId(message.id);
            }
        }

        adapter.notifyDataSetChanged();
        return adapter;
    }

    @Override
    public boolean hasSearchMenu() {
        return true;
    }

    /**
     * Keeps its own copy of the fragment's category and a cached count, and refreshes both only in
     * refreshCount.
     */
    private class CategoryAdapter extends MessagesListAdapter {
        private MessageCategory category;
        private int count = 0;

        public CategoryAdapter(HashSet<Long> selectedItems) {
            super(null, selectedItems, PushMessagesFragment.this.getActivity());
        }

        private void refreshCount() {
            category = PushMessagesFragment.this.category;
            count = category != null ? NotificationsBase.getInstance().totalCategory(category.id)
                    : 0;
        }

        // positions are reversed so that the newest message comes first
        @Override
        protected Object getMessageAt(int position, boolean search) {
            // With a count of 10, position 0 maps to store position 9 and position 9 maps to store
            // position 0.
            return category != null
                    ? NotificationsBase.getInstance()
                        .getByPosition(getCount() - position - 1, category.id)
                    : null;
        }

        @Override
        public int getCount() {
            // Returns the cached value, so messages stored since the last notifyDataSetChanged
            // stay hidden until the next call.
            return count;
        }

        @Override
        protected boolean isSelectionEnabled() {
            return PushMessagesFragment.this.isSelectionMode();
        }

        @Override
        public void notifyDataSetChanged() {
            // Recounts before notifying, so the observers that re-query the adapter already see
            // the new count.
            refreshCount();
            super.notifyDataSetChanged();
        }
    }
}
