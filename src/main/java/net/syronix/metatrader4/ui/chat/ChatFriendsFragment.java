/*
 * Shows chat contacts and push-notification categories in one ListView, under a header that
 * switches between the signed-in chat user and a login/register panel. onViewCreated binds the
 * views and adapter, and onStart registers two Terminal listeners that onStop removes before
 * saving friends, so the listeners stay attached only while the fragment is started. Taps open a
 * chat or a category page, or toggle selection in selection mode. Long taps and logout go through
 * confirmation dialogs whose button listeners do the work. Select-all and deletion work on the
 * selectedIds set inherited from the base class.
 */
package net.syronix.metatrader4.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.syronix.common.ui.RobotoTextView;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalListener;
import net.syronix.metatrader4.tools.Screen;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.ChatFriend;
import net.syronix.metatrader4.ui.common.BaseListFragment;
import net.syronix.metatrader4.ui.messages.fragments.PushCategoriesFragment;

import unnamed.Device;
import unnamed.PushCategory;

public class ChatFriendsFragment extends BaseListFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Set in onViewCreated, so it is null before the view exists; isNotAllSelected reads it
     * unchecked and relies on callers such as syncSelection having checked it first.
     */
    FriendsAdapter adapter;
    private ListView contentList;
    private View emptyListMessage;
    private ImageView userIcon;
    private TextView userName;
    private View logoutView;
    private View registerPanel;

    public ChatFriendsFragment() {
        super((byte) 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is given the inherited selectedIds set; after this fragment changes that set
        // it calls notifyDataSetChanged so the rows redraw.
        adapter = new ChatFriendsAdapter(this, view.getContext(), selectedIds);

        emptyListMessage = view.findViewById(R.id.empty_list_message);
        contentList = (ListView) view.findViewById(R.id.content_list);
        userIcon = (ImageView) view.findViewById(R.id.user_icon);
        userName = (TextView) view.findViewById(R.id.user_name);
        logoutView = view.findViewById(R.id.logout);
        registerPanel = view.findViewById(R.id.register_panel);

        // Each lookup is null-checked and listeners are attached only to views the inflated layout
        // actually contains.
        if (contentList != null) {
            contentList.setAdapter(adapter);
            contentList.setOnItemClickListener(this);
            contentList.setOnItemLongClickListener(this);
        }

        View loginView = view.findViewById(R.id.login_button);
        View registerView = view.findViewById(R.id.register_button);

        if (loginView != null)
            loginView.setOnClickListener(this);

        if (registerView != null)
            registerView.setOnClickListener(this);

        // On tablets the logout view is clickable; on phones it is hidden, leaving the
        // options-menu logout item as the way out.
        if (logoutView != null) {
            if (Device.isTablet())
                logoutView.setOnClickListener(this);
            else
                logoutView.setVisibility(View.GONE);
        }
        // Both refreshes run once the views are bound; onStart repeats them whenever a Terminal
        // exists.
        updateListVisibility();
        updateUserHeader();
    }

    @Override
    public void onStart() {
        super.onStart();

        setupHeader();

        Terminal terminal = Terminal.getInstance();
        // Without a Terminal only the title is set and no listeners are registered, matching
        // onStop, which then skips removal.
        if (terminal == null) {
            setTitle(R.string.push_notifications);
        } else {
            final String login = terminal.getLogin();
            // Phones title the screen with the login; tablets, or a missing login, get the
            // push-notifications title. updateUserHeader may later replace this title.
            if (!Device.isTablet() && login != null)
                setTitle(login);
            else
                setTitle(R.string.push_notifications);

            if (terminal.chatLoginState(login) != 2 && login != null)
                terminal.log("no messages to update", false);

            // The listeners are registered under codes 4001 and 4000 and must be removed under the
            // same codes in onStop, keeping each registration paired with one start.
            Terminal.addListener((short) 4001, statusListener);
            Terminal.addListener((short) 4000, friendsListener);
            updateListVisibility();
            updateUserHeader();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Terminal terminal = Terminal.getInstance();
        if (terminal != null) {
            Terminal.removeListener((short) 4000, friendsListener);
            Terminal.removeListener((short) 4001, statusListener);
            // Friends are saved on every stop while a Terminal exists, after both listeners are
            // detached.
            terminal.chatBaseSaveFriends();
        }
    }

    @Override
    public final void createMenu(Menu menu, MenuInflater inflater) {
        Terminal terminal = Terminal.getInstance();
        if (terminal != null) {
            // The combined count only decides whether the search item is offered; for example 0
            // notifications and 3 chat messages give 3, so search is shown.
            final long messagesTotal =
                    terminal.notificationsTotal() +
                    terminal.chatMessagesCount();

            MenuItem copyView = menu.add(0, R.id.menu_copy, 0, R.string.copy_mqid);
            copyView.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            copyView.setIcon(R.drawable.ic_mqid);

            if (messagesTotal > 0) {
                MenuItem searchItem = menu.add(0, R.id.menu_message_search, 0, R.string.find_messages);
                searchItem.setIcon(R.drawable.ic_menu_search);
                searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // The add item appears only when chatLoginState for the current login returns 1, and
            // is disabled while selection mode is on.
            if (terminal.chatLoginState(terminal.getLogin()) == 1) {
                // add button
                MenuItem add = menu.add(0, R.id.menu_chat_add, 0, getString(R.string.menu_add));
                add.setIcon(R.drawable.ic_menu_add);
                add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                add.setEnabled(!selectionMode);
            }

            // log out button, enabled only while logged in
            final boolean loginPresent = terminal.chatLoginState(terminal.getLogin()) == 1;
            MenuItem logout = menu.add(0, R.id.menu_logout, 0, R.string.logout);
            logout.setEnabled(loginPresent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so every listed case reports the item as consumed; unknown ids go to the
        // superclass, whose answer is returned.
        boolean handled = true;
        final Terminal terminal = Terminal.getInstance();

        switch (item.getItemId()) {
        case R.id.menu_message_search:
            Activity activity = getActivity();
            if (activity != null)
                activity.startSearch(null, false, null, false);
            break;
        case R.id.menu_logout:
            showLogoutDialog();
            break;
        case R.id.menu_chat_add:
            // Repeats the state check made in createMenu before opening the chat search page with
            // empty arguments.
            if (terminal != null && terminal.chatLoginState(terminal.getLogin()) == 1)
               openPage(Screen.CHAT_SEARCH, new Bundle());
            break;
        case R.id.menu_copy:
            PushCategoriesFragment.copyMqId(getActivity());
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Only search intents are handled; the query is trimmed when present and passed, possibly
        // null, as MESSAGES_FILTER to the push search page.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String filter  = intent.getStringExtra(SearchManager.QUERY);
            if (filter != null)
                filter = filter.trim();

            Bundle args = new Bundle();
            args.putString("MESSAGES_FILTER", filter);
            openPage(Screen.PUSH_SEARCH, args);
        }
    }

    @Override
    public final boolean isSearchEnabled() {
        return true;
    }

    /**
     * Picks the header from whether a login exists and its chatLoginState is not 2: the registered
     * branch shows the user name and avatar and hides the register panel, the other shows the
     * panel with the chat category title. Both branches end by refreshing the action bar.
     */
    final void updateUserHeader() {
        final Terminal terminal = Terminal.getInstance();
        final String login =
            terminal == null ? null : terminal.getLogin();

        // The short-circuit keeps terminal from being dereferenced when it is null, because login
        // is then null as well.
        boolean registered = login != null &&
                terminal.chatLoginState(login) != 2;
        if (registered) {
            if (registerPanel != null)
                registerPanel.setVisibility(View.GONE);
            // Tablets show the logout view; on phones, or when that view is missing, the login
            // becomes the title instead.
            if (Device.isTablet() && logoutView != null) {
                logoutView.setVisibility(View.VISIBLE);
            } else {
                setTitle(login);
            }
            if (userIcon != null && userName != null) {
                userIcon.setVisibility(View.VISIBLE);
                userName.setVisibility(View.VISIBLE);
                userName.setText(login);

                Activity activity = getActivity();
                // The avatar drawable is built only while an activity is attached, because it
                // takes the activity as its context.
                if (activity != null) {
                    AvatarDrawable drawable =
                            new AvatarDrawable(activity, terminal.getAvatar());
                    userIcon.setImageDrawable(drawable);
                }
            }
            updateActionBar();
        } else {
            if (logoutView != null)
                logoutView.setVisibility(View.GONE);

            if (registerPanel != null)
                registerPanel.setVisibility(View.VISIBLE);

            if (userIcon != null && userName != null) {
                userIcon.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
            }

            setTitle(R.string.category_chat);

            updateActionBar();
        }
    }

    @Override
    protected final void syncSelection() {
        // Acts as a select-all toggle: if any row is unselected every adapter item id is added,
        // otherwise the set is cleared. With 5 rows and 3 selected the result is all 5; with 5 of
        // 5 it is none.
        if (adapter == null || adapter.getCount() == 0)
            return;
        if (isNotAllSelected()) {
            for (int i = 0; i < adapter.getCount(); i++)
                selectedIds.add(adapter.getItemId(i));
        } else {
            selectedIds.clear();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected final boolean isNotAllSelected() {
        // Compares sizes only, so equal counts read as all selected even if the set holds ids that
        // are no longer rows.
        return adapter.getCount() != selectedIds.size();
    }

    @Override
    protected final void deleteSelected() {
        final Terminal terminal = Terminal.getInstance();
        if (adapter != null && terminal != null) {
            // When the selection size equals the row count, one delete-all call removes
            // everything; otherwise each row whose item id is in the set is deleted by that id
            // cast to int.
            if (adapter.getCount() == selectedIds.size()) {
                terminal.notificationsDeleteAll();
            } else {
                for (int i = 0; i < adapter.getCount(); i++) {
                    long id = adapter.getItemId(i);
                    if (selectedIds.contains(id))
                        terminal.notificationsDeleteAll((int) id);
                }
            }
            // Selection is cleared only when both adapter and Terminal were present; otherwise it
            // is left unchanged.
            selectedIds.clear();
        }
    }

    @Override
    protected final void setSelectionMode(boolean mode) {
        super.setSelectionMode(mode);

        // reset selection on every mode toggle
        selectedIds.clear();

        // Redraws the rows so they reflect the emptied selection.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    final void updateListVisibility() {
        final Terminal terminal = Terminal.getInstance();
        if (terminal != null) {
            // A stored time of 0, the default when the setting is absent, only logs a message; the
            // adapter is refreshed either way while a Terminal exists.
            final long lastFriendsRequestTime =
                    Settings.getLong("Chat.LastFriendsRequestTime", 0L);
            if (lastFriendsRequestTime == 0)
                terminal.logMessage("unable to show friends(%d)");

            if (adapter != null)
                adapter.refresh();
        }

        if (adapter != null) {
            // The empty message and the list swap visibility on isListEmpty, and a non-empty list
            // is refreshed once more after the switch.
            final boolean hasItems = !adapter.isListEmpty();

            if (emptyListMessage != null) {
                emptyListMessage.setVisibility(
                        hasItems ? View.GONE : View.VISIBLE);
            }

            if (contentList != null) {
                contentList.setVisibility(
                        hasItems ? View.VISIBLE : View.GONE);
            }

            if (hasItems) {
                adapter.refresh();
            }
        }
    }

    /**
     * Created once with the fragment so the same instances are registered in onStart and removed
     * in onStop.
     */
    private final TerminalListener statusListener =
        new StatusListener(this);

    private final TerminalListener friendsListener =
        new FriendsListener(this);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps when there is no Terminal or adapter, or when the position is outside the
        // adapter's range.
        if (Terminal.getInstance() == null || adapter == null || position < 0 || position >= adapter.getCount())
            return;

        Object item = adapter.getItem(position);

        if (item instanceof ChatFriend) {
            ChatFriend friend = (ChatFriend) item;

            // In selection mode a friend toggles by list position; otherwise its login is passed
            // as chat_user to the chat page.
            if (selectionMode) {
                toggleSelection(position);
                adapter.notifyDataSetChanged();
            } else {
                // open chat
                Bundle args = new Bundle();
                args.putString("chat_user", friend.login);
                openPage(Screen.CHAT, args);
            }
        }

        if (item instanceof PushCategory) {
            PushCategory category = (PushCategory) item;

            if (selectionMode) {
                // A category toggles by its negated id rather than its position; otherwise its id
                // opens the category's message page.
                toggleSelection(-category.id);
                adapter.notifyDataSetChanged();
            } else {
                // open category
                Bundle args = new Bundle();
                args.putInt("MESSAGES_CATEGORY", category.id);
                openPage(Screen.PUSH_MESSAGES, args);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons build the same bundle, differing only in the registration flag; tablets
        // show ChatLoginDialog, phones open the login page. Other ids leave the bundle unused.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
        case R.id.logout:
            showLogoutDialog();
            break;
        case R.id.register_button:
            bundle.putBoolean("registration", true);
            if (Device.isTablet()) {
                ChatLoginDialog dialog = new ChatLoginDialog();
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), null);
            } else {
                openPage(Screen.CHAT_LOGIN, bundle);
            }
            break;
        case R.id.login_button:
            bundle.putBoolean("registration", false);
            if (Device.isTablet()) {
                ChatLoginDialog dialog = new ChatLoginDialog();
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), null);
            } else {
                openPage(Screen.CHAT_LOGIN, bundle);
            }
            break;
        }
    }

    private void showLogoutDialog() {
        final Terminal terminal = Terminal.getInstance();
        Activity activity = getActivity();
        // resources is null only when activity is, and the method returns without a dialog when
        // the fragment is detached or no Terminal exists.
        Resources resources = activity == null ? null : activity.getResources();
        if (activity == null || terminal == null || resources == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView messageView = new RobotoTextView(activity);
        messageView.setText(resources.getString(R.string.chat_logout, terminal.getLogin()));
        messageView.setBackgroundColor(Color.TRANSPARENT);
        messageView.setPadding(16, 32, 16, 0);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.BLACK);
        messageView.setTextSize(16);
        builder.setView(messageView);

        builder.setPositiveButton(R.string.logout,
            new LogoutClickListener(this, terminal));
        // cancel
        builder.setNegativeButton(R.string.cancel,
            new LogoutCancelListener(this));

        // Nothing is shown while the activity is finishing; afterwards the built-in message view
        // is centered if the dialog has one.
        if (!activity.isFinishing()) {
            AlertDialog dialog = builder.show();
            if (dialog != null) {
                TextView view = (TextView) dialog.findViewById(android.R.id.message);
                if (view != null)
                    view.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Terminal terminal = Terminal.getInstance();
        Activity activity = getActivity();
        Resources resources = activity == null ? null : activity.getResources();
        if (activity == null || terminal == null || resources == null || adapter == null)
            return false;

        // Returning false leaves the long press unconsumed when state is missing or the row has no
        // item.
        Object item = adapter.getItem(position);
        if (item == null)
            return false;

        // At most one of friend and category is non-null; for any other item the dialog still
        // appears with empty text and both are passed as null to DeleteClickListener.
        final ChatFriend friend =
            item instanceof ChatFriend ? (ChatFriend) item : null;
        final PushCategory category =
            item instanceof PushCategory ? (PushCategory) item : null;

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);

        TextView messageView = new RobotoTextView(activity);
        if (friend != null) {
            messageView.setText(resources.getString(R.string.chat_delete, friend.getDisplayName()));
        }
        if (category != null) {
            messageView.setText(resources.getString(R.string.chat_delete, resources.getString(category.nameId)));
        }
        messageView.setBackgroundColor(Color.TRANSPARENT);
        messageView.setPadding(16, 32, 16, 0);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.BLACK);
        messageView.setTextSize(16);
        builder.setView(messageView);

        // delete friend or category
        builder.setPositiveButton(R.string.delete,
            new DeleteClickListener(this, friend, terminal, category));
        // cancel
        builder.setNegativeButton(R.string.cancel,
            new DeleteCancelListener(this));

        // As in the logout dialog, showing is skipped while the activity is finishing.
        if (!activity.isFinishing()) {
            AlertDialog dialog = builder.show();
            if (dialog != null) {
                TextView view1 = (TextView) dialog.findViewById(android.R.id.message);
                if (view1 != null)
                    view1.setGravity(Gravity.CENTER);
            }
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
