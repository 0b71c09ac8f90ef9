/*
 * Search screen with two tabs: tab 0 shows filtered notifications and messages in a RecyclerView,
 * and tab 1 shows matching channels in a ListView. A new filter arrives through the listener
 * registered on resultListenerHost. It is written into navigation arguments and then applied to
 * notifications and the chat repository, after which the results adapter recounts and view
 * visibility is recomputed. Between onStart and onStop the fragment is subscribed to Publisher
 * channel 1020, whose events refresh the message results or fill DialogsAdapter's two lists.
 * selectedPage is static, so the last chosen tab is shared by all instances within the process.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.TabletLayoutStatus;
import unnamed.ChatDialogItemView;
import unnamed.ChatFileStore;
import unnamed.ChatRepository;
import unnamed.ConnectionBridge;
import unnamed.PublisherListener;
import unnamed.TaskAction;
import unnamed.TintedIconFactory;

/**
 * Search page (messages or channels)
 * Страница для поиска (сообщения или каналы)
 */

public class ChatSearchFragment extends ChatSearchFragmentBase implements PublisherListener, AdapterView.OnItemClickListener {
    // Search pages (messages or channels) | Страницы для поиска (сообщения или каналы)
    // Selected page | Выбранная страница (вкладка)
    private static int selectedPage = 0;
    /**
     * Kept in a field so the same instance stays referenced for as long as it is registered with
     * resultListenerHost.
     */
    private final WeakListenerHolder.StringListener filterListener = filter -> onFilterChanged(filter);

    /**
     * These package-private collaborators must be assigned before onViewCreated, which hands them
     * to the adapters and registers the filter listener.
     */
    ChatFileStore dataSourceFactory;
    WeakListenerHolder resultListenerHost;
    ConnectionBridge navigator;
    NotificationsBase notifications;
    ChatRepository chatRepository;
    TabletLayoutStatus featureFlags;

    // Filter | Фильтр
    private String filterText;

    private DialogsAdapter dialogsAdapter;
    // Data display units | Блоки отображения данных
    private ResultsAdapter resultsAdapter;
    private RecyclerView searchResults;
    private ListView dialogList;
    private View[] tabViews = new View[2];
    private TabBar tabBar;
    private View emptyFilterView;
    private View emptyView;
    /**
     * Cleared each time the channels tab is selected and set by event 22. It lets tab 1 tell
     * "search not run yet" apart from "search found nothing".
     */
    private boolean hasSearched = false;

    /**
     * Picks which placeholder to show. On page 0, emptyView is always hidden and emptyFilterView
     * appears when there are no results. On page 1: not searched and empty shows emptyView,
     * searched and empty shows emptyFilterView. A null tabBar counts as page 0.
     */
    private void updateVisibility() {
        int page = tabBar == null ? 0 : tabBar.getSelected();
        // Search by messages | Поиск по сообщениям
        if (page == 0) {
            // Whether there are search results | Есть ли результаты поиска
            boolean hasResults = resultsAdapter != null && resultsAdapter.countMessages() > 0;

            // The search was not performed | Поиск не выполнялся
            emptyView.setVisibility(View.GONE);
            // No filter | Нет фильтра
            emptyFilterView.setVisibility(hasResults ? View.GONE : View.VISIBLE);
            searchResults.setVisibility(hasResults ? View.VISIBLE : View.GONE);
        } else if (page == 1) {
            // By channels | По каналам
            boolean hasResults = dialogsAdapter != null && dialogsAdapter.getCount() > 0;

            // The search was not performed | Поиск не выполнялся
            emptyView.setVisibility(!hasSearched && !hasResults ? View.VISIBLE : View.GONE);
            // An empty list of search results | Пустой список результатов поиска
            emptyFilterView.setVisibility(hasSearched && !hasResults ? View.VISIBLE : View.GONE);
            searchResults.setVisibility(hasSearched && hasResults ? View.VISIBLE : View.GONE);
        }
    }

    private void onFilterChanged(String filter) {
        filterText = filter;
        Bundle extras = new Bundle();
        extras.putString("MESSAGES_FILTER", filter);
        // Any selected tab other than 0 is stored as page 1.
        extras.putInt("PAGE", tabBar.getSelected() == 0 ? 0 : 1);
        navigator.navigate(R.id.content, R.id.nav_chat_search, extras);

        applyFilter(filter);
    }

    /**
     * Does nothing once the fragment is detached. resultsAdapter must already exist, so this only
     * works after onViewCreated. The title uses filterText, which both callers have just set to
     * filter.
     */
    private void applyFilter(String filter) {
        if (!isAdded()) {
            return;
        }
        notifications.filter(filter);
        chatRepository.filterChats(filter);
        // Apply the filter to the title, filter the results | Применяем фильтр к заголовку, фильтруем результаты
        setTitle(getString(R.string.search_title) + " " + filterText);
        // Update the data | Обновить данные
        resultsAdapter.updateCounts();
        resultsAdapter.refresh();
        updateVisibility();
    }

    private void selectTab(int tabId) {
        // Saved before the null check, so a tab chosen before the views exist is still remembered.
        selectedPage = tabId;
        if (searchResults == null || dialogList == null) {
            return;
        }
        // Make the tab visible | Сделать вкладку видимой
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] != null) {
                tabViews[i].setVisibility(tabId == i ? View.VISIBLE : View.GONE);
            }
        }

        if (tabId == 1) {
            // By channels | По каналам
            hasSearched = false;
            // Passes the filter and the channel list's view id to the repository. updateVisibility
            // then shows emptyView until event 22 sets hasSearched.
            chatRepository.verifyCode(filterText, dialogList.getId());
        }

        updateVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.chat_search_fragment, container, false);
    }

    public void updateTabBar() {
        if (tabBar == null) {
            return;
        }
        // Role 2 hides the tab bar and forces tab 0. Any other role hides it only while
        // featureFlags is active.
        if (chatRepository.getCurrentUserRole() == 2) {
            // Only "Messages" available
            // Доступны только "Сообщения"
            tabBar.setVisibility(View.GONE);
            tabBar.setSelected(0);
        } else {
            tabBar.setVisibility(featureFlags.isActive() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Receives Publisher channel 1020 events. Every event first re-checks the tab bar, and events
     * 29 and 22 carry lists of ChatDialog that are cast unchecked.
     */
    @Override
    public void onEvent(int event, int dialogId, Object eventData) {

        Activity context = getActivity();
        if (context == null) {
            return;
        }

        // Update tabs | Обновить вкладки
        updateTabBar();

        // Handle events | Обработать события
        switch (event) {
            case 4:
            case 5:
                resultsAdapter.refresh();
                updateEmptyView();
                break;
            case 29:
                dialogsAdapter.setContactDialogs((List<ChatDialog>) eventData);
                updateVisibility();
                break;
            case 22:
                // Set before the list so updateVisibility treats this as a completed search, even
                // when the list is empty.
                hasSearched = true;
                dialogsAdapter.setOtherDialogs((List<ChatDialog>) eventData);
                updateVisibility();
                break;
            case 0:
                dialogsAdapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity context = getActivity();
        if (context == null) {
            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId() == R.id.menu_search) {
            // Starts the activity's system search with no initial query.
            context.startSearch(null, false, null, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (activity instanceof TaskAction) {
            ((TaskAction) activity).execute();
        }

        // Set title | Установить заголовок
        setTitleRes(R.string.chat_search);
        updateTabBar();

        // Apply filter | Применить фильтр
        applyFilter(filterText);
        // Subscribe to the list update events | Подписываемся на события обновления списка
        Publisher.subscribe(1020, this);
        selectTab(tabBar == null ? 0 : tabBar.getSelected());
    }

    @Override
    public void onClick(View v) {
        // Tab click | Клик по вкладке
        int id = v.getId();
        if (id == R.id.tab_messages) {
            // First Tab - messages | Первая вкладка - сообщения
            selectTab(0);
        } else if (id == R.id.tab_channels) {
            // The second tab - Channels | Вторая вкладка - Каналы
            selectTab(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row yields null and so falls through the type check below, making header
        // clicks do nothing.
        Object item = dialogsAdapter == null ? null : dialogsAdapter.getItem(position);

        if (!(item instanceof ChatDialog)) {
            return;
        }

        ChatDialog dialog = (ChatDialog) item;

        chatRepository.canDeleteDialog(dialog);
        // Navigates only when the repository can resolve the dialog's id. The target container is
        // content_right while featureFlags is active, and content otherwise.
        if (chatRepository.getDialogById(dialog.id) != null) {
            Bundle extras = new Bundle();
            // Chat ID | ID канала
            extras.putLong("chat_id", dialog.id);
            int currentPage = featureFlags.isActive()
                    ? R.id.content_right
                    : R.id.content;
            navigator.navigate(currentPage, R.id.nav_chat_messages, extras);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribe from channel update events
        // Отписываемся от событий обновления канала
        Publisher.unsubscribe(1020, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        // We wait for the message to filter the results and remember it | Ожидаем сообщение для фильтрации результатов и запоминаем его
        resultListenerHost.setListener(filterListener);

        // Restore filter from record | Восстановить фильтр из записи
        Bundle routeData = getArguments();
        if (routeData != null) {
            filterText = routeData.getString("MESSAGES_FILTER");
            // Arguments override the static selectedPage; when PAGE is absent the current value is
            // kept.
            selectedPage = routeData.getInt("PAGE", selectedPage);
        }

        super.onViewCreated(view, savedState);

        // Prepare adapters | Приготовить адаптеры
        dialogsAdapter = new DialogsAdapter(getActivity(), chatRepository, notifications);
        resultsAdapter = new ResultsAdapter(dataSourceFactory);

        // Embed | Встроить
        searchResults = view.findViewById(R.id.search_results);
        dialogList = view.findViewById(R.id.channels_list);
        emptyFilterView = view.findViewById(R.id.empty_filter);
        emptyView = view.findViewById(R.id.empty_view);
        tabViews[0] = view.findViewById(R.id.messages_page);
        // The channel tab's page is the list itself, so selectTab hides or shows the whole
        // ListView.
        tabViews[1] = dialogList;
        tabBar = view.findViewById(R.id.tab_bar);

        // Attach adapters | Прицепить адаптеры
        if (dialogList != null) {
            dialogList.setAdapter(dialogsAdapter);
            dialogList.setOnItemClickListener(this);
        }
        if (tabBar != null) {
            tabBar.setOnItemSelected(this);
            // The listener is attached first, then the restored tab is selected.
            tabBar.setSelected(selectedPage);
        }
        if (searchResults != null) {
            searchResults.setLayoutManager(new LinearLayoutManager(view.getContext()));
            searchResults.setAdapter(resultsAdapter);
        }

    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // Add search button | Добавляем кнопку поиска
        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_search, 1, null);
        menuItem.setIcon(new TintedIconFactory(getContext()).create(R.drawable.ic_search));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Lists notification matches first, then message matches. With notificationCount 3, position 5
     * maps to filtered message 2.
     */
    private class ResultsAdapter extends ChatMessageAdapter {
        private String lastFilter;
        // Messages found | Найденные сообщения
        private int notificationCount;    // Messages | Сообщения
        private int dialogCount;        // Chats | Каналы

        public ResultsAdapter(ChatFileStore dataSourceFactory) {
            super(
                    null,
                    null,
                    ChatSearchFragment.this.getActivity(),
                    dataSourceFactory,
                    null,
                    chatRepository,
                    ChatSearchFragment.this.userCache,
                    ChatSearchFragment.this.contactCache,
                    ChatSearchFragment.this.imageLoader,
                    ChatSearchFragment.this.downloadDispatcher,
                    ChatSearchFragment.this.messageSource,
                    ChatSearchFragment.this.attachmentSource);
            this.dialogCount = 0;
            this.notificationCount = 0;
        }

        @Override
        protected Object getItemAt(int position, boolean header) {
            if (position < notificationCount) {
                return notifications.getFiltered(position);
            }
            return chatRepository.getFilteredMessage(position - notificationCount);
        }

        @Override
        protected boolean isSelectionMode() {
            return ChatSearchFragment.this.isSelectionMode();
        }

        /**
         * A null filter zeroes both counts so the list is empty. An empty string is not null and
         * still queries the counts.
         */
        public void updateCounts() {
            lastFilter = filterText;
            if (lastFilter != null) {
                notificationCount = notifications.filteredCount();
                dialogCount = (int) chatRepository.getFilteredCount();
            } else {
                dialogCount = 0;
                notificationCount = 0;
            }

        }

        @Override
        public int countMessages() {
            return notificationCount + dialogCount;
        }

    }

    /**
     * Rows are contact dialogs, then one header, then other dialogs. The header exists only when
     * both lists are non-empty, and duplicates of contact dialogs are dropped from the other list.
     */
    private static class DialogsAdapter extends BaseAdapter {
        /**
         * Values 0 to 2 match getViewTypeCount, as ListView view types must.
         */
        private static int TYPE_FOUND = 0;
        private static int TYPE_DIALOG = 1;
        private static int TYPE_HEADER = 2;
        private final Context context;
        private final ChatRepository chatRepository;
        private final NotificationsBase notifications;
        // Channels listed after the header | Каналы после заголовка
        private List<ChatDialog> otherDialogs;
        // Channels listed first | Каналы в начале списка
        private List<ChatDialog> contactDialogs;

        public DialogsAdapter(
                Context context,
                ChatRepository chatRepository,
                NotificationsBase notifications) {
            this.context = context;
            this.chatRepository = chatRepository;
            this.notifications = notifications;

            setContactDialogs(null);
            setOtherDialogs(null);
        }

        // Remove from the other list the channels already listed first
        // Удалить из прочего списка каналы, уже показанные в начале
        private void removeDuplicateDialogs() {
            // Removes from otherDialogs in place any dialog whose id also appears in
            // contactDialogs. i-- keeps the element shifted into slot i from being skipped.
            // Example: other ids [5, 7, 9] with contact ids [7] leave [5, 9].
            if (contactDialogs == null || otherDialogs == null) {
                return;
            }

            for (int i = 0; i < otherDialogs.size(); i++) {
                long dialogId = otherDialogs.get(i).id;
                for (int j = 0; j < contactDialogs.size(); j++) {
                    if (contactDialogs.get(j).id == dialogId) {
                        otherDialogs.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }

        private View getHeaderView(View convertView, ViewGroup parent) {

            // Get data or elements of display design
            // Получить элементы разметки отображения или данные
            View view = convertView != null ? convertView : ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_header, parent, false);
            TextView textView = view.findViewById(R.id.header_title);
            if (textView != null) {
                textView.setText(R.string.channels_header);
            }

            return view;
        }

        public void setOtherDialogs(List<ChatDialog> otherDialogs) {
            if (otherDialogs == null) {
                // null is replaced with an empty list, so getCount and getItem never see a null
                // list.
                this.otherDialogs = new ArrayList<>();
            } else {
                this.otherDialogs = otherDialogs;
            }

            removeDuplicateDialogs();
            notifyDataSetInvalidated();
        }

        public void setContactDialogs(List<ChatDialog> contactDialogs) {
            if (contactDialogs == null) {
                this.contactDialogs = new ArrayList<>();
            } else {
                this.contactDialogs = contactDialogs;
            }

            removeDuplicateDialogs();
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            // Example: 2 contacts and 3 others give 2 + 3 + 1 header = 6 rows. With either list
            // empty there is no header row.
            return otherDialogs.size() + contactDialogs.size() + ((otherDialogs.size() > 0 && contactDialogs.size() > 0) ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Example with 2 contacts and 3 others: positions 0 to 1 are contacts, 2 is the header
            // (null), and 3 to 5 map to other indexes 0 to 2.
            if (position < contactDialogs.size()) {
                return contactDialogs.get(position);
            }

            position -= contactDialogs.size();
            if (contactDialogs.size() > 0) {
                if (position == 0) {
                    return null;
                }
                position--;
            }

            return otherDialogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return otherDialogs.size() > 0 && contactDialogs.size() > 0 && position == contactDialogs.size()
                    ? TYPE_HEADER
                    : (position < contactDialogs.size() ? TYPE_FOUND : TYPE_DIALOG);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Display type | Тип отображения
            int type = getItemViewType(position);
            // Display header | Отображение заголовка
            if (type == TYPE_HEADER) {
                return getHeaderView(convertView, parent);
            }

            // Channel display | Отображение канала
            Object dialog = getItem(position);
            // convertView is reused only when it is a ChatDialogItemView, so a recycled header
            // view gets a fresh row.
            ChatDialogItemView rowView = convertView instanceof ChatDialogItemView
                    ? (ChatDialogItemView) convertView
                    : new ChatDialogItemView(context, chatRepository, notifications);
            rowView.setUnreadMarkEnable(false);
            rowView.setData((ChatDialog) dialog);
            // Only the last contact row has setMarkVisible false; with 2 contacts, that is
            // position 1.
            rowView.setMarkVisible(type != TYPE_FOUND || position + 1 != contactDialogs.size());
            if (type == TYPE_DIALOG) {
                // Only rows from the other list get the dialog description as their subtitle.
                rowView.setSubtitle(((ChatDialog) dialog).description);
            }

            return rowView;
        }

    }
}
