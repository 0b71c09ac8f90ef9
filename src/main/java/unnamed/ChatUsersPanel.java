/*
 * Drives a user search screen made of a text box, a result list with single-choice rows and a bar
 * that shows once a user is selected. Each text change clears the list, updates the hint and icon,
 * and reschedules runSearch 500 ms later on the input view. runSearch asks the view model to
 * search once at least 3 characters are typed, and results come back through setUsers. Tapping a
 * row stores it in selectedUser, which the row binding and the selection bar both read; tapping
 * the bar opens that user's chat.
 */
package unnamed;

import net.syronix.channels.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.radiobutton.MaterialRadioButton;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.syronix.channels.ChatUser;
import net.syronix.channels.ChatUsersViewModel;
import net.syronix.channels.ViewControllerBase;

public class ChatUsersPanel extends ViewControllerBase {

    private final ChatUsersViewModel viewModel;

    private EditText searchInput;
    private ImageView searchIcon;
    private RecyclerView recyclerView;
    private RelativeLayout selectedContainer;
    private View hintView;
    private View emptyView;

    /**
     * The chosen row, or null when none is chosen; bind uses it to set each checkbox, and setUsers
     * resets it.
     */
    private ChatUserItem selectedUser;
    private UsersAdapter adapter;

    /**
     * Kept as one field instance so that removeCallbacks cancels the exact Runnable posted
     * earlier; a new method reference made at each call would not match it.
     */
    private final Runnable searchRunnable = this::runSearch;

    public ChatUsersPanel(final Context context, final View rootView, final ChatUsersViewModel viewModel) {
        super(context, rootView);
        this.viewModel = viewModel;

        initialize();
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        // With no item animator, notifyItemChanged redraws a row's checkbox at once, without an
        // animated change.
        recyclerView.setItemAnimator(null);

        adapter = new UsersAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        searchInput = (EditText) findView(R.id.search_input);
        searchIcon = (ImageView) findView(R.id.search_icon_view);
        hintView = findView(R.id.hint_view);
        emptyView = findView(R.id.empty_view);

        initRecycler();

        searchIcon.setOnClickListener(this::onSearchIconClick);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        selectedContainer = (RelativeLayout) findView(R.id.selected_container);
        selectedContainer.setOnClickListener(this::onSelectedClick);
        // The selection bar starts hidden and is only shown through updateSelectedVisibility once
        // selectedUser is set.
        hideView(selectedContainer);
    }

    private void onSearchIconClick(final View v) {
        clearSearch();
    }

    private void onSearchTextChanged(String text) {
        // Old results are dropped at once, so matches for the previous text do not stay on screen
        // during the 500 ms wait.
        adapter.clear();
        // The hint is visible from 3 characters on: "ab" hides it, "abc" shows it, and setUsers
        // hides it again when results arrive.
        setViewVisible(hintView, text.length() >= 3);
        // The icon shows ic_clear whenever there is text, and a tap on it calls clearSearch.
        searchIcon.setImageResource(TextUtils.isEmpty(text)
                ? R.drawable.ic_search
                : R.drawable.ic_clear
        );
        updateSelectedVisibility();

        // Debounce: each change cancels the pending search and posts a new one, so typing "a",
        // "ab", "abc" quickly leads to a single runSearch for "abc".
        searchInput.removeCallbacks(searchRunnable);
        searchInput.postDelayed(searchRunnable, 500);
    }

    private void onSelectedClick(final View v) {
        onClearSelectionClick();
    }

    private void clearSearch() {
        searchInput.getText().clear();
        searchInput.clearFocus();
    }

    private void onClearSelectionClick() {
        hideView(selectedContainer);
        showView(emptyView);
        // The bar only becomes visible while selectedUser is non-null, so the chat opens for the
        // row that was chosen.
        viewModel.openUserChat(selectedUser);
    }

    private void runSearch() {
        searchInput.removeCallbacks(searchRunnable);

        final String text = searchInput.getText().toString();
        // Text shorter than 3 characters never reaches the view model, so the list stays empty
        // after the clear in onSearchTextChanged.
        if (text.length() >= 3) {
            viewModel.search(text);
        }
    }

    private void updateSelectedVisibility() {
        setViewVisible(selectedContainer, selectedUser != null);
    }

    // Entry point for the search text watcher.
    public static void dispatchSearchText(ChatUsersPanel panel, String text) {
        panel.onSearchTextChanged(text);
    }

    private void initialize() {
        initViews();
    }

    public void setUsers(final List<ChatUserItem> data) {
        // A new result set drops the old choice, so no row is checked and updateSelectedVisibility
        // hides the bar.
        selectedUser = null;
        adapter.setItems(data);

        hideView(hintView);

        updateSelectedVisibility();
        // Scrolls back to the first result after the list is replaced.
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected int getContentViewId() {
        return R.id.chat_users_panel;
    }

    private class UsersAdapter extends SelectableListAdapter<ChatUserItem, UsersAdapter.UserViewHolder> {

        @Override
        protected int getItemLayout(final int viewType) {
            return R.layout.chat_users_item_layout;
        }

        @Override
        protected boolean areContentsTheSame(final ChatUserItem oldItem, final ChatUserItem newItem) {
            return Objects.equals(oldItem, newItem);
        }

        @Override
        protected boolean areItemsTheSame(final ChatUserItem oldItem, final ChatUserItem newItem) {
            // Rows are matched by id and their contents by equals, so a user with the same id but
            // changed fields counts as the same row with new content.
            return oldItem.id == newItem.id;
        }

        @Override
        protected void bindViewHolder(final UserViewHolder holder, final ChatUserItem item) {
            holder.bind(item);
        }

        @Override
        protected UserViewHolder createViewHolder(final View view, final int viewType) {
            return new UserViewHolder(view);
        }

        /**
         * Scans every position and calls notifyItemChanged for each row whose id matches, so that
         * row is bound again and its checkbox recomputed from selectedUser.
         */
        private void refreshItem(final ChatUserItem item) {
            for (int pos = 0; pos < getItemCount(); pos++) {
                final ChatUser chatUser = (ChatUserItem) getItem(pos);
                if (chatUser != null && chatUser.id == item.id) {
                    notifyItemChanged(pos);
                }
            }
        }

        private void selectUser(final ChatUserItem user) {
            selectedUser = user;

            updateSelectedVisibility();
        }

        public class UserViewHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView nameView;
            private ImageView avatarView;
            private MaterialRadioButton checkBox;

            public UserViewHolder(View itemView) {
                super(itemView);

                nameView = itemView.findViewById(R.id.name_view);
                avatarView = itemView.findViewById(R.id.avatar_view);
                checkBox = itemView.findViewById(R.id.check_box);
            }

            public void bind(final ChatUserItem item) {
                // Shows the user as "name (login)", for example "Ann (ann1)".
                nameView.setText(String.format(Locale.getDefault(), "%s (%s)", item.name, item.login));

                ChatRequestFactory.buildUserRequest(item)
                        .into(avatarView)
                        .load();

                // The checked state is set on every bind from selectedUser, matched by id, so a
                // recycled view does not keep another row's check.
                checkBox.setChecked(selectedUser != null && selectedUser.id == item.id);

                itemView.setOnClickListener((view) -> onItemClick(item, view));
            }

            private void onItemClick(final ChatUserItem item, final View view) {
                // The tapped box is checked at once; the old row's redraw happens on the next
                // layout pass, after selectUser has replaced selectedUser, so that row is then
                // bound as unchecked.
                checkBox.setChecked(true);
                if (selectedUser != null) {
                    refreshItem(selectedUser);
                }
                selectUser(item);
            }
        }
    }
}
