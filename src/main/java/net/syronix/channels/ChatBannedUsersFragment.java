/*
 * Screen listing banned chat users. After inflating, it builds views, creates the view model,
 * observes its list and starts a load. Search text reaches the view model through
 * BannedUsersWatcher and handleSearchChanged. Tapping a row asks for confirmation, then unbans
 * through the view model. Its LiveData updates refresh the adapter and the empty view.
 */
package net.syronix.channels;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import unnamed.BannedUsersWatcher;
import unnamed.ConnectionBridge;
import unnamed.ChatRequestFactory;
import unnamed.IdProvider;
import unnamed.ToolbarPanel;
import unnamed.DisplayUtils;
import unnamed.SelectableListAdapter;
import unnamed.ViewUtils;

public class ChatBannedUsersFragment extends ChatBannedUsersFragmentBase {
    ConnectionBridge chatController;
    IdProvider authManager;
    private ChatBannedUsersViewModel viewModel;
    private ChatBannedUsersFragment.UsersAdapter adapter;
    private ImageView clearButton;
    private EditText searchField;
    private View emptyView;

    /**
     * Entry point for the search text watcher.
     */
    public static void handleSearchChanged(ChatBannedUsersFragment fragment, String search) {
        // Gives the watcher, which lives outside this class, a route into the private
        // onSearchChanged.
        fragment.onSearchChanged(search);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host title is set only when not standalone; on standalone phones the ToolbarPanel in
        // showAuthDialog shows it instead.
        if (!authManager.isStandalone()) {
            setTitleRes(R.string.banned_users);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_banned_users, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews comes before observeUsers because showUsers, run by the observer, uses
        // emptyView and adapter. observeUsers creates viewModel, which loadUsers needs.
        showAuthDialog();
        initViews();
        observeUsers();
        viewModel.loadUsers();
    }

    private void showAuthDialog() {
        // On phones in standalone mode a ToolbarPanel shows the title and a left icon whose click
        // calls onRetry.
        if (authManager.isStandalone() && !DisplayUtils.isTablet()) {
            new ToolbarPanel(this.getActivity(), getContext(), getView())
                    .setTitleResource(R.string.banned_users)
                    .setLeftIcon(R.drawable.ic_dialog)
                    .setLeftListener(this::onRetry);
        }
    }

    private void observeUsers() {
        // Scoped to the fragment and observed with the view lifecycle owner, so updates stop when
        // the view is destroyed.
        viewModel = new ViewModelProvider(this).get(ChatBannedUsersViewModel.class);
        viewModel.getUsers().observe(getViewLifecycleOwner(), this::showUsers);
    }

    private void initViews() {
        emptyView = findView(R.id.empty_view);
        clearButton = (ImageView) findView(R.id.clear_button);
        clearButton.setOnClickListener(this::onClearClicked);

        searchField = (EditText) findView(R.id.search_field);
        searchField.addTextChangedListener(new BannedUsersWatcher(this));

        RecyclerView recyclerView = (RecyclerView) findView(R.id.users_list);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter = new UsersAdapter());
    }


    private void onRetry() {
        chatController.clear();
    }

    private void showUsers(List<ChatUser> users) {
        // The empty view shows whenever the delivered list, filtered or not, has no users.
        setViewVisible(emptyView, users.isEmpty());
        adapter.setItems(users);
    }

    private void onClearClicked(View view) {
        searchField.setText("");
    }

    private void onSearchChanged(String search) {
        // The clear button animates on every text change, then shows only when the search text is
        // not empty.
        ViewUtils.animateIn(clearButton, 100);
        setViewVisible(clearButton, !TextUtils.isEmpty(search));
        // An empty search makes the view model republish the full list.
        viewModel.filterUsers(search);
    }

    private void unbanUser(ChatUser user, DialogInterface dialog, int which) {
        viewModel.unbanUser(user);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Confirming calls unbanUser. The list refreshes when the repository callback reapplies the
     * current filter.
     */
    private void confirmUnban(ChatUser user) {
        new AlertDialog.Builder(requireContext(), R.style.dialog_theme)
                .setTitle(getString(R.string.unban_user_question, user.name))
                .setPositiveButton(getString(R.string.unban), (dialog, which) -> unbanUser(user, dialog, which))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    private class UsersAdapter extends SelectableListAdapter<ChatUser, UsersAdapter.UserViewHolder> {

        @Override
        protected ChatBannedUsersFragment.UsersAdapter.UserViewHolder createViewHolder(View view, int viewType) {
            return new UserViewHolder(view);
        }

        @Override
        protected boolean areItemsTheSame(ChatUser oldItem, ChatUser newItem) {
            // Rows are identified by user id; content equality defers to ChatUser.equals.
            return oldItem.id == newItem.id;
        }

        @Override
        protected boolean areContentsTheSame(ChatUser oldItem, ChatUser newItem) {
            return Objects.equals(oldItem, newItem);
        }

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.item_banned_user;
        }

        @Override
        protected void bindViewHolder(ChatBannedUsersFragment.UsersAdapter.UserViewHolder holder, ChatUser item) {
            holder.bind(item);
        }

        public class UserViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatTextView nameView;
            private final AppCompatTextView loginView;
            private final ImageView avatarView;

            public UserViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.user_name);
                loginView = view.findViewById(R.id.user_login);
                avatarView = view.findViewById(R.id.user_avatar);
            }

            public void bind(ChatUser user) {
                // Each bind reloads the avatar and resets the click listener, so a recycled row
                // always confirms for the user it now shows.
                ChatRequestFactory.buildUserRequest(user)
                        .into(avatarView)
                        .load();

                nameView.setText(user.name);
                loginView.setText(user.login);
                itemView.setOnClickListener(view -> onUnbanClick(user, view));
            }

            private void onUnbanClick(ChatUser user, View view) {
                confirmUnban(user);
            }
        }
    }
}
