/*
 * Lets the user pick members for a new chat group or channel and then asks Mql5Api to create it,
 * taking the name, flags and avatar from the fragment arguments that openCreateGroup puts
 * together. Typing in the filter field runs searchUsers, and its results arrive in the
 * ChatSearchView whose id is content_list_groups. Tapping a row toggles that user in
 * selectedUsers, and each change is mirrored by the icons in selectedUsersContainer and by the
 * selection marks in the list. The create button calls createGroup and stays disabled until an
 * event of type 18 on publisher channel 4001 reports the outcome. The subscription lasts from
 * onStart to onStop, and onStop also clears the search state held by Mql5Api.
 */
package net.syronix.metatrader4.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.types.ChatDialog;
import net.syronix.metatrader4.types.ChatUser;
import net.syronix.metatrader4.ui.chat.controls.ChatUserIcon;
import net.syronix.metatrader4.ui.common.BaseFragment;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.mql5.Mql5Api;

import unnamed.ChatScreen;
import unnamed.DeviceType;
import unnamed.PublisherCallback;

@SuppressLint("ParcelCreator")
public class ChatGroupConstructor extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Users chosen so far, in the order they were added. Entry i here matches child i of
     * selectedUsersContainer, and removeUser relies on this when it removes the view at the same
     * index; addUser never adds a second entry with the same id.
     */
    private List<ChatUser> selectedUsers = new ArrayList<>();

    private ViewGroup selectedUsersContainer;
    private ChatSearchView usersList;
    private SearchView filterView;
    private View createButton;

    public ChatGroupConstructor() {
        super(2);
    }

    /**
     * Creates the group from the fragment arguments and the selected users.
     */
    private void createGroup() {

        // getView returns null before the view is created or after it is destroyed, and in that
        // case nothing is sent.
        final View owner = getView();
        if (owner == null) {
            return;
        }

        final Bundle arguments = getArguments();
        // The group parameters only come from the arguments bundle, so without it there is nothing
        // to create and the screen is left.
        if (arguments == null) {
            navigateBack();
            return;
        }

        final String name           = arguments.getString("name", "");
        final boolean isChannel     = arguments.getBoolean("is_channel", false);
        final boolean isLimited     = arguments.getBoolean("is_limited", false);
        final boolean isPublic      = arguments.getBoolean("is_public", false);
        final Bitmap avatar         = arguments.getParcelable("avatar");

        // A name made only of whitespace, such as "   ", trims to "" and nothing is sent; the
        // button then stays enabled.
        final String name_filtered = name.trim();
        if (!TextUtils.isEmpty(name_filtered)) {

            // The API takes plain user ids, so the selection is flattened into a long array in
            // selection order. With no users selected the array has length 0 and the request is
            // still sent.
            final long[] users = new long[selectedUsers.size()];

            for (int index = 0; index < selectedUsers.size(); index++) {
                final ChatUser user = selectedUsers.get(index);
                users[index] = user.id;
            }

            Mql5Api.getInstance().createChat(
                name_filtered,
                isChannel,
                isPublic,
                isLimited,
                users,
                avatar
            );
            // Disabling the button blocks a second request while this one is pending. The event
            // listener enables it again when event type 18 arrives, whether or not that event
            // carries a dialog.
            createButton.setEnabled(false);
        }
    }

    /**
     * Add a user to the selected list.
     */
    private void addUser(ChatUser received_user) {

        final Activity activity = getActivity();
        // The activity is needed as the Context for the new icon view; a null user is ignored.
        if (activity == null || received_user == null) {
            return;
        }

        // Users are compared by id, so a second ChatUser object with the same id is not added
        // twice.
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (selectedUsers.get(i).id == received_user.id) {
                return;
            }
        }

        // The list entry and the icon are appended together so that list index and container child
        // index stay aligned.
        selectedUsers.add(received_user);

        final ChatUserIcon icon = new ChatUserIcon(activity);
        icon.setUser(received_user);
        icon.setOnClickListener(userClickListener);
        selectedUsersContainer.addView(icon);

        // Pushes the whole selection to the list so its rows can show the check mark for the
        // selected ids.
        usersList.setSelectedUsers(selectedUsers);
    }

    /**
     * Remove a user from the selected list.
     */
    private void removeUser(ChatUser user) {

        if (user == null) {
            return;
        }

        for (int i = 0; i < selectedUsers.size(); i++) {
            if (selectedUsers.get(i).id == user.id) {
                // Removing the view at the same index relies on the alignment kept by addUser; for
                // example, removing the second of three selected users removes child 1.
                selectedUsers.remove(i);
                selectedUsersContainer.removeViewAt(i);
                usersList.setSelectedUsers(selectedUsers);
                return;
            }
        }
    }

    /**
     * Start the users search request.
     */
    private void searchUsers(String filter, final int id) {

        // A filter of "  abc " is searched as "abc".
        if (filter != null) {
            filter = filter.trim();
        }

        final Mql5Api api = Mql5Api.getInstance();

        //  search users
        if (filter != null && filter.length() >= 3) {
            // Example: "ab" is too short and sends nothing, while "abc" searches. The results
            // later arrive as an event tagged with id.
            api.searchUsers(filter, id);
        }
        //  request the default list
        else if (TextUtils.isEmpty(filter)) {
            // A null or empty filter requests list 4 instead, so clearing the field restores the
            // default list. Filters of one or two characters fall through both branches and leave
            // the current results in place.
            api.requestList(4, id);
        }
    }

    /**
     * Touch on a user icon in the selected list removes the user from the list.
     */
    private final View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only views whose tag is a ChatUser act; a null view or any other tag is ignored.
            final Object data = v == null ? null : v.getTag();
            if (data instanceof ChatUser) {
                final ChatUser user = (ChatUser) data;
                removeUser(user);
            }
        }
    };

    /**
     * Handle input text change event.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) { return true; }
        @Override
        public boolean onQueryTextChange(String filter) {
            // Each change reruns the search with the list view's id as request id, because
            // ChatSearchView accepts only results carrying its own id.
            searchUsers(filter, R.id.content_list_groups);
            return false;
        }
    };

    /**
     * Handle publisher events: chat creation result and errors.
     */
    private final PublisherCallback eventListener = new PublisherCallback() {
        @Override
        public void onEvent(final int type, final int result, final Object data) {

            // Events can arrive after the fragment is detached, and without an activity there is
            // nothing to show a toast or a screen on.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            switch (type) {
                case 18:
                    // A ChatDialog payload means the chat was created; its id is handed to the
                    // chat screen.
                    if (data instanceof ChatDialog) {
                        final ChatDialog dialog = (ChatDialog) data;
                        final Bundle extras = new Bundle();
                        extras.putLong("chat_id", dialog.id);
                        // On non-tablet devices this constructor screen is closed before the chat
                        // screen is shown; on tablets it is kept.
                        if (!DeviceType.isTablet()) {
                            closeScreen();
                        }
                        showScreen(ChatScreen.CHAT, extras);
                    }
                    else {
                        Toast.makeText(
                            activity,
                            R.string.chat_create_error,
                            Toast.LENGTH_SHORT
                        ).show();
                    }
                    // The button is re-enabled after either outcome so the user can try again.
                    createButton.setEnabled(true);
                    break;
                case 16:
                    // Only result -9 of event type 16 shows a message; other results of that type
                    // are ignored.
                    if (result == -9) {
                        Toast.makeText(
                            activity,
                            R.string.chat_not_all_banned,
                            Toast.LENGTH_LONG
                        ).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        selectedUsersContainer = (ViewGroup) view.findViewById(R.id.list_users);

        filterView = (SearchView) view.findViewById(R.id.filter);
        if (filterView != null) {
            // The query is reset before the listener is attached, so the submit flag here does not
            // reach queryListener.
            filterView.setQuery("", true);
            filterView.setOnQueryTextListener(queryListener);
        }

        usersList = (ChatSearchView) view.findViewById(R.id.content_list_groups);
        if (usersList != null) {
            usersList.setOnItemClickListener(this);
        }

        //  bind users list
        searchUsers(null, R.id.content_list_groups);

        createButton = view.findViewById(R.id.create_group);
        if (createButton != null) {
            createButton.setOnClickListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must use the same channel and listener object as the subscribe in onStart; otherwise
        // events keep reaching a stopped fragment.
        Publisher.unsubscribe((short) 4001, eventListener);
        Mql5Api.getInstance().clearSearch();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(
            R.layout.fragment_chat_constructor,
            container,
            false
        );
    }

    @Override
    public void onStart() {

        super.onStart();

        //  title
        final Bundle arguments = getArguments();
        // The title is the group name from the arguments; a missing bundle or an empty name falls
        // back to a fixed string resource.
        final String arg_name = arguments == null ? "" : arguments.getString("name", "");
        if (!TextUtils.isEmpty(arg_name)) {
            setTitleText(arg_name);
        }
        else setTitleResource(R.string.push_notifications);
        setActionBarBackground(
            R.drawable.accounts_background,
            R.color.nav_bar_blue
        );
        refreshActionBar();

        //  notifications listener
        Publisher.subscribe(
            (short) 4001,
            eventListener
        );
    }

    /**
     *
     * @param parent        A click is performed in parent.
     * @param view          The view clicked within parent.
     * @param position      The position of the view in the parent.
     * @param id            The row id of the item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // getUser returns null for positions outside the current results.
        final ChatUser user = usersList.getUser(position);
        // Rows whose user has no login cannot be selected.
        if (user == null || user.login == null) {
            return;
        }

        // Clicking a row that is already selected toggles it off; otherwise the user is added.
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (selectedUsers.get(i).id == user.id) {
                removeUser(user);
                return;
            }
        }

        addUser(user);
        // Clearing the field fires onQueryTextChange, which requests the default list again.
        filterView.setQuery("", false);
    }

    /**
     * Opens the group constructor screen with the given group parameters.
     */
    public static void openCreateGroup(
            final MetaTraderBaseActivity activity,
            final String name,
            final boolean is_channel,
            final boolean is_limited,
            final boolean is_public,
            final Bitmap avatar
    ) {

        // A null activity or an empty name opens nothing.
        if (TextUtils.isEmpty(name) || activity == null) {
            return;
        }

        final Bundle arguments = new Bundle();

        // The name is trimmed here and trimmed again in createGroup.
        final String name_filtered = name.trim();
        arguments.putString("name",             name_filtered);
        arguments.putBoolean("is_channel",      is_channel);
        arguments.putBoolean("is_limited",      is_limited);
        arguments.putBoolean("is_public",       is_public);
        arguments.putParcelable("avatar",       avatar);

        // A name made only of spaces passes the first check but trims to empty, so nothing opens;
        // " x " opens with the name "x".
        if (!TextUtils.isEmpty(name_filtered)) {
            activity.openScreen(
                ChatScreen.CHAT_NEW_GROUP,
                arguments
            );
        }
    }

    @Override
    public void onClick(View v) {
        // Only createButton registers this fragment as its click listener, so any click here means
        // create.
        createGroup();
    }

}
