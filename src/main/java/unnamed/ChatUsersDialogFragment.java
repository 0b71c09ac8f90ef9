/*
 * Dialog fragment for picking chat users for one role: initViews wires the views, then a
 * fragment-scoped ChatUsersViewModel whose state events drive the header, counter, search results
 * and failure toasts. Search text is debounced by 500 ms and only searched at three or more
 * characters, and checkbox clicks add or remove users in the view model. On invite, a new group
 * (chatId -1 with a result callback) gets a merged, recounted user list through the callback;
 * otherwise the view model saves and the dialog closes two seconds later. The chained setters only
 * take effect if called before initViews runs.
 */
package unnamed;

import net.syronix.channels.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatUsersViewModel;

public class ChatUsersDialogFragment extends BaseHiltFragment
{
    /**
     * Read only by ensureChatLoaded, so it must be set before initViews runs for any chatId other
     * than -1.
     */
    ChatRepository chatRepository;

    private ChatUsersViewModel viewModel;
    /**
     * Defaults to 0 when setChatId is never called, so the fragment then takes the existing-chat
     * path, not the new-group one.
     */
    private long chatId; // -1 for new group
    /**
     * Held by reference from setSelectedUsers; it seeds the view model, filters search results and
     * is copied, not modified, by saveAndClose, which requires it non-null.
     */
    private List<ChatUserItem> selectedUsers;
    /**
     * Chooses the role label, the sort order of loaded users and the role given to users added in
     * this dialog.
     */
    private ChatUserItem.ChatUserSortMode role = ChatUserItem.ChatUserSortMode.ADMIN;
    private TextView roleLabel;
    private TextView counterText;
    private TextView listHeader;
    private View minLengthHint;
    private EditText searchEdit;
    private ImageView clearButton;
    private RecyclerView recyclerView;
    private View loadingView;
    private UsersAdapter adapter;
    private Button inviteButton;
    private ChatDialog chatDialog;

    /**
     * Run by onCloseRequested just before dismiss; the new-group path in saveAndClose dismisses
     * without it.
     */
    private ClickListener closeCallback;
    /**
     * Used only by the new-group path of saveAndClose.
     */
    private ResultCallback<List<ChatUserItem>> resultCallback;

    /**
     * Kept as one instance so removeCallbacks can cancel the search already pending before a new
     * one is posted.
     */
    private Runnable searchRunnable = this::runSearch;
    /**
     * Posted after saveChanges, so the dialog closes through onCloseRequested two seconds after
     * saving starts.
     */
    private Runnable retryRunnable = this::onCloseRequested;

    public ChatUsersDialogFragment()
    {
    }

    protected void showToast(int resourceId)
    {
        Toast.makeText(getContext(), resourceId, Toast.LENGTH_LONG).show();
    }

    private void showFormattedToast(int resourceId, String arg)
    {
        Toast.makeText(getContext(), getString(resourceId, arg), Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the text when the delayed post fires, not when it was typed; fewer than three
     * characters start no search.
     */
    private void runSearch()
    {
        String text = searchEdit.getText().toString();
        if (text.length() >= 3) {
            viewModel.search(text);
        }
    }

    /**
     * The count comes from the view model's users and is passed to the format as a string.
     */
    private void updateCounter()
    {
        String text = String.format(Locale.getDefault(),
                getString(R.string.users_selected),
                String.valueOf(viewModel.getUsers().size()));
        counterText.setText(text);
    }

    /**
     * Static entry point that lets code outside this class reach the private onSearchTextChanged.
     */
    public static void updateSearchText(ChatUsersDialogFragment fragment, String text)
    {
        fragment.onSearchTextChanged(text);
    }

    /**
     * Caches the dialog for chatId; a missing one dismisses the fragment and returns false.
     */
    private boolean ensureChatLoaded()
    {
        chatDialog = chatRepository.getDialogById(chatId);
        if (chatDialog == null) {
            dismiss();
            return false;
        }

        return true;
    }

    /**
     * Must run after setupViews, because the state observer writes into the views and
     * getViewLifecycleOwner needs the view to exist.
     */
    private void setupViewModel()
    {
        viewModel = new ViewModelProvider(this).get(ChatUsersViewModel.class);
        getLifecycle().addObserver(viewModel);
        viewModel.getState().observe(getViewLifecycleOwner(), this::handleUsersEvent);
        viewModel.setDialogId(chatId).setUserSorter(role);
        // Seeds the view model with the caller's users; bind asks the view model through
        // containsUser whether a row is checked, and updateCounter counts its users.
        if (selectedUsers != null) {
            viewModel.setUsers(selectedUsers);
        }
    }

    private void setupViews()
    {
        View view = findView(R.id.close_button);
        view.setOnClickListener(this::onCancelClick);

        roleLabel = findView(R.id.role_title);
        roleLabel.setText(InitialsFormatter.roleLabelRes(role));

        listHeader = findView(R.id.selected_users);

        searchEdit = findView(R.id.search_edit);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        clearButton = findView(R.id.search_clear);
        clearButton.setOnClickListener(this::onClearClick);
        minLengthHint = findView(R.id.search_progress);
        counterText = findView(R.id.counter);

        recyclerView = findView(R.id.users_list);
        recyclerView.setItemAnimator(null);
        adapter = new UsersAdapter();
        recyclerView.setAdapter(adapter);

        loadingView = findView(R.id.save_progress);

        inviteButton = findView(R.id.invite_button);
        inviteButton.setOnClickListener(this::onInviteClick);
    }

    /**
     * event.data depends on event.type: a list of ChatUserItem for the three list events, a String
     * for the two formatted failures, nothing for the banned case; a wrong type throws
     * ClassCastException, and unlisted types are ignored.
     */
    private void handleUsersEvent(net.syronix.channels.ChatUsersState event)
    {
        switch (event.type) {
        case USERS_LOADED:
            @SuppressWarnings("unchecked")
            List<ChatUserItem> users = (List<ChatUserItem>) event.data;
            // Freshly loaded users are sorted by role; USERS_CHANGED below shows the list as
            // given.
            showUsers(users, true);
            break;
        case USERS_CHANGED:
            @SuppressWarnings("unchecked")
            List<ChatUserItem> changedUsers = (List<ChatUserItem>) event.data;
            showUsers(changedUsers, false);
            break;
        case INVITE_TO_GROUP_FAIL:
            showFormattedToast(R.string.invite_to_group_fail, (String) event.data);
            break;
        case INVITE_FAIL_BANNED:
            showToast(R.string.invite_fail_banned);
            break;
        case INVITE_TO_CHANNEL_FAIL:
            showFormattedToast(R.string.invite_to_channel_fail, (String) event.data);
            break;
        case SEARCH_USERS_LOADED:
            @SuppressWarnings("unchecked")
            List<ChatUserItem> searchUsers = (List<ChatUserItem>) event.data;
            showSearchResults(searchUsers);
            break;
        }
    }

    private void onCancelClick(View view)
    {
        dismiss();
    }

    /**
     * Debounce: with "a", "ab" and "abc" typed quickly, each edit cancels the previous post, so
     * only runSearch 500 ms after the last keystroke fires, for "abc". The minLengthHint view
     * shows while a search of three or more characters is pending and is hidden when results or
     * users arrive.
     */
    private void onSearchTextChanged(String text)
    {
        setViewVisible(minLengthHint, text.length() >= 3);
        setViewVisible(clearButton, !TextUtils.isEmpty(text));
        showView(inviteButton);
        searchEdit.removeCallbacks(searchRunnable);
        searchEdit.postDelayed(searchRunnable, 500L);
    }

    private void onClearClick(View view)
    {
        searchEdit.setText("");
    }

    private void onInviteClick(View view)
    {
        saveAndClose();
    }

    private void onCloseRequested()
    {
        if (closeCallback != null) {
            closeCallback.onClick();
        }

        dismiss();
    }

    /**
     * Static because it needs only the dialog; when the dialog is a Material BottomSheetDialog it
     * turns off fit-to-contents, so the expanded sheet is not limited to its content height.
     */
    private static void expandBottomSheet(DialogInterface dialog)
    {
        if (dialog instanceof com.google.android.material.bottomsheet.BottomSheetDialog) {
            ((com.google.android.material.bottomsheet.BottomSheetDialog) dialog).getBehavior().setFitToContents(false);
        }
    }

    private void loadUsers()
    {
        viewModel.refreshDialog();
    }

    /**
     * Changes the list it receives in place: a result is removed when a selected user has the same
     * id and a different role.
     */
    private void showSearchResults(List<ChatUserItem> users)
    {
        // Filter users, which already added to group
        if (selectedUsers != null) {
            ListIterator<ChatUserItem> iter = users.listIterator();
            while (iter.hasNext()) {
                ChatUserItem user = iter.next();
                for (ChatUserItem u : selectedUsers) {
                    if (user.getRole() != u.getRole()) {
                        if (user.id == u.id) {
                            iter.remove();
                        }
                    }
                }
            }
        }

        hideView(minLengthHint);
        adapter.setItems(users);
        // Jumps back to the first row so each new result set starts at the top.
        recyclerView.scrollToPosition(0);
    }

    /**
     * updateList true sorts the list in place by role first; in all cases the header shows the
     * joined user names, the counter is refreshed and the pending-search hint is hidden.
     */
    private void showUsers(List<ChatUserItem> users, boolean updateList)
    {
        if (updateList) {
            viewModel.sortUsers(users, role);
        }

        ViewAnimations.animate(listHeader, 100);
        TextSetter.bindText(listHeader, viewModel.joinUserNames(users));

        updateCounter();

        hideView(minLengthHint);
    }

    private void saveAndClose()
    {
        // Only a new group with a result callback builds the list here; anything else, including a
        // new group without a callback, goes through saveChanges below.
        if (chatId == -1L && resultCallback != null) {
            // Users added in this dialog take the dialog's role before being merged in.
            List<ChatUserItem> newUsers = viewModel.getAddedUsers();
            for (ChatUserItem user : newUsers) {
                user.setRole(role);
            }

            List<ChatUserItem> allUsers = new ArrayList<>(selectedUsers);
            ListIterator<ChatUserItem> iter = allUsers.listIterator();
            // Removes this role's user rows (view type 2), so the role's members come only from
            // newUsers after the merge.
            while (iter.hasNext()) {
                ChatUserItem user = iter.next();
                if (user.getViewType() == 2 && user.getRole() == role) {
                    iter.remove();
                }
            }

            // offset ends as the index of the last header row (view type 1) for this role, or 0
            // when none matches. Example: [ADMIN header, user, MODERATOR header, user] with role
            // MODERATOR gives offset 2, so new users go in from index 3.
            int zeroCount = 0;
            int offset = 0;
            for (int index = 0; index < allUsers.size(); index++) {
                ChatUserItem user = allUsers.get(index);
                if (user.getViewType() == 1) {
                    if (user.getRole() == role) {
                        offset = index;
                    }
                }
            }

            // Resets every header count to zero; all four branches set the same value before the
            // recount below.
            for (ChatUserItem user : allUsers) {
                if (user.getViewType() == 1) {
                    if (user.getRole() == ChatUserItem.ChatUserSortMode.ADMIN) {
                        user.setUsersCount(zeroCount);
                    } else if (user.getRole() == ChatUserItem.ChatUserSortMode.MODERATOR) {
                        user.setUsersCount(zeroCount);
                    } else if (user.getRole() == ChatUserItem.ChatUserSortMode.WRITER) {
                        user.setUsersCount(zeroCount);
                    } else {
                        user.setUsersCount(zeroCount);
                    }
                }
            }

            // Inserts the role's users right after its header.
            allUsers.addAll(offset + 1, newUsers);

            // Counts user rows by role; any role other than ADMIN, MODERATOR and WRITER counts as
            // a subscriber.
            int admins = 0, moderators = 0, subscribers = 0, writers = 0;

            for (int position = 0; position < allUsers.size(); position++) {
                ChatUserItem user = allUsers.get(position);
                if (user.getViewType() != 2) {
                    continue;
                } else if (user.getRole() == ChatUserItem.ChatUserSortMode.ADMIN) {
                    admins++;
                } else if (user.getRole() == ChatUserItem.ChatUserSortMode.MODERATOR) {
                    moderators++;
                } else if (user.getRole() == ChatUserItem.ChatUserSortMode.WRITER) {
                    writers++;
                } else {
                    subscribers++;
                }
            }

            // Writes each header's count for its role; for example two admin rows and three
            // subscriber rows set the ADMIN header to 2 and the subscriber header to 3.
            for (ChatUserItem user : allUsers) {
                if (user.getViewType() == 1) {
                    if (user.getRole() == ChatUserItem.ChatUserSortMode.ADMIN) {
                        user.setUsersCount(admins);
                    } else if (user.getRole() == ChatUserItem.ChatUserSortMode.MODERATOR) {
                        user.setUsersCount(moderators);
                    } else if (user.getRole() == ChatUserItem.ChatUserSortMode.WRITER) {
                        user.setUsersCount(writers);
                    } else {
                        user.setUsersCount(subscribers);
                    }
                }
            }

            if (resultCallback != null) {
                resultCallback.onResult(allUsers);
            }

            // Dismisses without calling closeCallback.
            dismiss();
        } else {
            // Shows progress and hides invite while saving; the dialog closes after two seconds
            // whether or not failure events have arrived.
            showView(loadingView);
            hideView(inviteButton);
            viewModel.saveChanges();
            requireView().postDelayed(retryRunnable, 2000L);
        }
    }

    /**
     * Stores the caller's list without copying it; like the other setters it returns this for
     * chaining.
     */
    public ChatUsersDialogFragment setSelectedUsers(List<ChatUserItem> users)
    {
        selectedUsers = users;
        return this;
    }

    public ChatUsersDialogFragment setRole(ChatUserItem.ChatUserSortMode role)
    {
        this.role = role;
        return this;
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.dialog_chat_users;
    }

    @Override
    public String getFragmentTag()
    {
        return ChatUsersDialogFragment.class.getSimpleName();
    }

    /**
     * Views come first because the view model observer updates them; a new group (-1) skips the
     * repository lookup and refresh.
     */
    @Override
    protected void initViews()
    {
        setupViews();
        setupViewModel();
        if (chatId != -1L) {
            ensureChatLoaded();
            loadUsers();
        }
    }

    /**
     * Drops a pending debounced search so it cannot run against the destroyed view.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (searchEdit != null) {
            searchEdit.removeCallbacks(searchRunnable);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The expand setting is applied once the dialog is shown.
        dialog.setOnShowListener(ChatUsersDialogFragment::expandBottomSheet);
        return dialog;
    }

    public ChatUsersDialogFragment setResultCallback(ResultCallback<List<ChatUserItem>> callback)
    {
        resultCallback = callback;
        return this;
    }

    public ChatUsersDialogFragment setChatId(long chatId)
    {
        this.chatId = chatId;
        return this;
    }

    public ChatUsersDialogFragment setCloseCallback(ClickListener closeCallback)
    {
        this.closeCallback = closeCallback;
        return this;
    }

    /**
     * Inner class so holders can reach the view model and updateCounter; rows match by id and are
     * redrawn when equals reports a change.
     */
    private class UsersAdapter extends SelectableListAdapter<ChatUserItem, UsersAdapter.UserViewHolder>
    {

        @Override
        protected int getItemLayout(int position)
        {
            return R.layout.item_chat_user;
        }

        @Override
        protected boolean areContentsTheSame(ChatUserItem oldItem, ChatUserItem newItem)
        {
            return Objects.equals(oldItem, newItem);
        }

        @Override
        protected boolean areItemsTheSame(ChatUserItem oldItem, ChatUserItem newItem)
        {
            return oldItem.id == newItem.id;
        }

        @Override
        protected void bindViewHolder(UserViewHolder holder, ChatUserItem item)
        {
            holder.bind(item);
        }

        @Override
        protected UserViewHolder createViewHolder(View view, int viewType)
        {
            return new UserViewHolder(view);
        }

        public class UserViewHolder extends RecyclerView.ViewHolder
        {
            private TextView nameText;
            private ImageView avatarView;
            private CheckBox checkBox;

            public UserViewHolder(View itemView)
            {
                super(itemView);

                nameText = itemView.findViewById(R.id.user_name);
                avatarView = itemView.findViewById(R.id.user_avatar);
                checkBox = itemView.findViewById(R.id.user_checkbox);
            }

            /**
             * Reads the checkbox after the click has toggled it, then refreshes the selected
             * count.
             */
            private void onCheckChanged(ChatUserItem item, View view)
            {
                if (checkBox.isChecked()) {
                    viewModel.addUser(item);
                } else {
                    viewModel.removeUser(item);
                }

                updateCounter();
            }

            /**
             * Shows "name (login)", for example name "A" and login "b" give "A (b)". The check
             * state comes from the view model on every bind, and the click listener is set again
             * so a recycled holder acts on its current item; a click listener, unlike a change
             * listener, does not fire for the setChecked call here.
             */
            public void bind(ChatUserItem item)
            {
                String text = String.format(Locale.getDefault(), "%s (%s)", item.name, item.login);
                nameText.setText(text);

                ChatRequestFactory.buildUserRequest(item).into(avatarView).load();

                boolean checked = viewModel.containsUser(item);
                checkBox.setChecked(checked);
                checkBox.setOnClickListener(v -> onCheckChanged(item, v));
            }
        }
    }
}
