/*
 * Lets the user start a private chat with a searched user, or set up a group or channel with a
 * name, options and an avatar. onViewCreated looks up the views, applies the current chat type and
 * asks for the default user list. Search text flows through searchUsers to Mql5Api, and the
 * answers arrive in onResults, which switches between the logo and the list. Typing a name enables
 * the create button and starts a delayed avatar preview. A picked image returns through
 * onActivityResult, goes to AvatarUploader, and comes back in onAvatarReady. The publisher
 * subscription on topic 4001 lives only between onStart and onStop, and its events open the chat
 * that was created.
 */
package net.syronix.metatrader4.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.List;

import net.syronix.common.ui.TextInput;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.types.ChatDialog;
import net.syronix.metatrader4.types.ChatUser;
import net.syronix.metatrader4.ui.common.BaseFragment;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader4.ui.common.TabBar;

import unnamed.ChatScreen;
import unnamed.ImageSource;
import unnamed.PublisherCallback;

public class ChatCreateFragment extends BaseFragment implements
    AdapterView.OnItemClickListener,
    ChatSearchView.SearchResultsListener,
    View.OnClickListener,
    AvatarUploader.Listener
{
    private View logoView;
    private ChatSearchView contentList;
    private TextInput groupNameInput;
    private ImageView avatarView;
    private View createButton;
    private CheckedTextView limitedCheck;
    private CheckedTextView publicCheck;
    private View privateChatPage;
    private View groupChatPage;

    /**
     * Events 13 and 18 take the same path: a ChatDialog argument opens the chat screen with its id
     * under "chat_id", and any other argument shows an error toast. Other event codes are ignored,
     * and nothing happens once the fragment is detached from its activity.
     */
    private final PublisherCallback chatEventListener = new PublisherCallback()
    {
        @Override
        public void onEvent(int event, int param, Object arg)
        {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (event == 13) {
                if (arg instanceof ChatDialog) {
                    // go into created dialog
                    ChatDialog chat = (ChatDialog) arg;
                    Bundle parameters = new Bundle();
                    parameters.putLong("chat_id", chat.id);
                    showScreen(ChatScreen.CHAT, parameters);
                } else {
                    // dialog is missing - show warning
                    Toast.makeText(activity, R.string.chat_create_error, Toast.LENGTH_SHORT).show();
                }
            } else if (event == 18) {
                if (arg instanceof ChatDialog) {
                    // go into created dialog
                    ChatDialog chat = (ChatDialog) arg;
                    Bundle parameters = new Bundle();
                    parameters.putLong("chat_id", chat.id);
                    showScreen(ChatScreen.CHAT, parameters);
                } else {
                    // dialog is missing - show warning
                    Toast.makeText(activity, R.string.chat_create_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Submitting is consumed and does nothing, since searching already happens on each change.
     * Returning false from the change callback leaves the SearchView's default handling in place.
     */
    private final SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            searchUsers(newText, R.id.content_list);
            return false;
        }
    };

    public ChatCreateFragment()
    {
        super(2);
    }

    /**
     * Returns early when the fragment has no view.
     */
    private void createChat()
    {
        View pageView = getView();
        if (pageView == null) {
            return;
        }

        // The title is passed untrimmed, and it is an empty string when the input is missing.
        String title = groupNameInput == null ? "" : groupNameInput.getText().toString();

        // Both checkboxes are read whatever the chat type, even though selectChatType shows at
        // most one of them.
        boolean limited = limitedCheck != null && limitedCheck.isChecked();
        boolean isPublic = publicCheck != null && publicCheck.isChecked();

        // way to chat constructor flow
        ChatGroupConstructor.openCreateGroup(
            (MetaTraderBaseActivity) getActivity(),
            title,
            chatType == 2 /* channel */,
            limited,
            isPublic,
            avatarBitmap
        );
    }

    private final TextWatcher nameWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        // The button is enabled only for a non-blank name, so "  " disables it and " a " enables
        // it. Every edit then asks for an avatar preview refresh.
        @Override
        public void afterTextChanged(Editable s)
        {
            // trim input
            String name = s == null ? "" : s.toString();
            name = name.trim();

            // enable/disable create button
            if (createButton != null) {
                createButton.setEnabled(!TextUtils.isEmpty(name));
            }

            // update avatar
            scheduleAvatarUpdate();
        }
    };

    /**
     * Holds the uploaded avatar. It is set by onAvatarReady and cleared by the picker's remove
     * option. When it is non-null, it replaces the generated letters avatar and is passed to the
     * group constructor.
     */
    private Bitmap avatarBitmap = null;
    /**
     * Debounce flag. While it is true, a posted avatarUpdater is waiting, and further scheduling
     * requests are folded into that one post.
     */
    private boolean avatarUpdatePending = false;
    // rate control timer for keyboard input
    private Runnable avatarUpdater = new Runnable()
    {
        // Skips the update if updateAvatarPreview already ran and cleared the flag, for example
        // when onStart refreshed the preview before the delayed post fired.
        @Override
        public void run()
        {
            // do not update twice
            if (!avatarUpdatePending) {
                return;
            }
            updateAvatarPreview();
        }
    };

    /**
     * Updates chat group/channel title preview.
     */
    private void updateAvatarPreview()
    {
        Activity activity = getActivity();
        if (avatarView == null || groupNameInput == null || activity == null) {
            return;
        }

        // The text is read when the preview runs, not when the update was scheduled, so the latest
        // typed name is always used.
        String title = groupNameInput.getText().toString();

        // trim input
        title = title.trim();
        if (TextUtils.isEmpty(title)) {
            title = "";
        }

        // chat frame avatar
        String abbr;
        // An empty title gives an empty abbreviation, so the letters avatar shows nothing instead
        // of passing an empty string to twoLettersTitle.
        abbr = TextUtils.isEmpty(title) ? "" : ChatDialog.twoLettersTitle(title);

        if (avatarBitmap != null) {
            avatarView.setImageBitmap(avatarBitmap);
        } else {
            ChatAvatars.AvatarDrawable frameAvatar = new ChatAvatars.AvatarDrawable(activity, abbr, title);
            frameAvatar.prepare();
            avatarView.setImageDrawable(frameAvatar);
        }

        // Clearing the flag here lets the next edit post a new delayed update.
        avatarUpdatePending = false;
    }

    /**
     * Schedule avatar update after one second of inactivity.
     */
    private void scheduleAvatarUpdate()
    {
        // Without the avatar view there is no view to post on, so nothing is scheduled.
        if (avatarView == null) {
            return;
        }

        // check if user continue typing
        if (!avatarUpdatePending) {
            // Only the first change in a burst posts the runnable. For example, typing "abc"
            // quickly posts once, and that single run shows whatever text exists one second after
            // the first keystroke.
            avatarUpdatePending = true;

            avatarView.postDelayed(avatarUpdater, 1000);
        }
    }

    /**
     * Initiates user search by name.
     *
     * @param filter Filter text
     * @param source Result handler ID
     */
    private void searchUsers(String filter, int source)
    {
        // Lengths are checked after trimming, so "  ab " counts as two characters.
        if (filter != null) {
            filter = filter.trim();
        }

        net.syronix.mql5.Mql5Api mql5 = net.syronix.mql5.Mql5Api.getInstance();

        // Three or more characters start a name search. Null or empty text requests the default
        // user list with argument 4. One or two characters, coming from the content list, clear
        // the results so the logo shows; for example "ab" shows the empty state and "abc" runs a
        // search.
        if (!TextUtils.isEmpty(filter) && filter.length() >= 3) {
            mql5.searchUsers(filter, source);
        }
        else if (TextUtils.isEmpty(filter)) {
            // empty filter
            mql5.requestUsers(4, source);
        }
        else if (source == R.id.content_list) {
            // filter too short - show empty state
            onResults(null);
        }
    }

    /**
     * Shows dialog to select method to load avatar.
     *
     * @return Whether menu was opened or not.
     */
    private boolean showAvatarPicker()
    {
        // Returns false when there is no activity to build the dialog on.
        Activity activity = getActivity();
        Resources resources = activity == null ? null : activity.getResources();
        if (resources == null) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The case indexes follow the order of the items array built below. Index 2 exists
                // only when an avatar is set, because "remove" is added only then.
                switch (which) {
                    case 0:
                        // Both pickers use R.id.chat_resent as the request code, and
                        // onActivityResult matches the result against that same value.
                        ImageSource.pickFromGallery(ChatCreateFragment.this, R.id.chat_resent);
                        break;

                    case 1:
                        ImageSource.pickFromFile(ChatCreateFragment.this, R.id.chat_resent);
                        break;

                    case 2:
                        // Remove avatar
                        avatarBitmap = null;
                        scheduleAvatarUpdate();
                        break;
                }
            }
        };

        CharSequence[] items;
        if (avatarBitmap == null) {
            items = new CharSequence[]{
                resources.getString(R.string.document_from_gallery),
                resources.getString(R.string.document_from_file)
            };
        } else {
            items = new CharSequence[]{
                resources.getString(R.string.document_from_gallery),
                resources.getString(R.string.document_from_file),
                resources.getString(R.string.remove)
            };
        }
        builder.setItems(items, onClickListener);
        builder.show();

        return true;
    }

    /**
     * Content list items click handler. Opens chat with selected user.
     *
     * @param adapterView List
     * @param view Click view
     * @param position Click position
     * @param id Chat ID
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // open chat with user

        ChatUser user = contentList.getUser(position);
        // Users without a login are ignored, so a click on them opens nothing.
        if (user != null && user.login != null) {
            net.syronix.mql5.Mql5Api.getInstance().openChat(user);
        }
    }

    /**
     * Creates layout view.
     *
     * @return Layout view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_chat_create, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The toolbar is set up again on every start.
        setToolbarTitle(R.string.push_notifications);
        setToolbarBackground(R.drawable.accounts_background, R.color.nav_bar_blue);
        updateToolbar();

        // Refreshes the preview at once and clears the pending flag, so any runnable still waiting
        // becomes a no-op.
        updateAvatarPreview();

        // start listening for data
        Publisher.subscribe((short) 4001, chatEventListener);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Publisher.unsubscribe((short) 4001, chatEventListener);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState)
    {
        SearchView searchView = (SearchView) root.findViewById(R.id.filter);
        if (searchView != null) {
            // The query is cleared before the listener is attached, so this reset does not go
            // through searchQueryListener.
            searchView.setQuery("", true);
            searchView.setOnQueryTextListener(searchQueryListener);
        }

        logoView = root.findViewById(R.id.logo);

        contentList = (ChatSearchView) root.findViewById(R.id.content_list);
        if (contentList != null) {
            contentList.setOnItemClickListener(this);
            contentList.setOnDataListener(this);
        }
        createButton = root.findViewById(R.id.create_group);
        if (createButton != null) {
            createButton.setOnClickListener(this);
        }
        TabBar tabBar = (TabBar) root.findViewById(R.id.tabs);
        if (tabBar != null) {
            // The tab bar is synced with the stored chatType, which survives view recreation while
            // the fragment instance lives.
            tabBar.setSelected(chatType);
            tabBar.setOnItemSelected(this);
        }

        avatarView = (ImageView) root.findViewById(R.id.avatar);
        groupNameInput = (TextInput) root.findViewById(R.id.group_name);
        limitedCheck = (CheckedTextView) root.findViewById(R.id.limited);
        publicCheck = (CheckedTextView) root.findViewById(R.id.public_mark);
        privateChatPage = root.findViewById(R.id.page_private_chat);
        groupChatPage = root.findViewById(R.id.page_group_chat);

        // The visibility is applied only after all the page views are found, so every null check
        // in selectChatType sees the real views. The null filter then takes the default user list
        // path in searchUsers.
        selectChatType(chatType);
        searchUsers(null, R.id.content_list);

        // watch group name for changes to update avatar preview
        if (groupNameInput != null) {
            groupNameInput.addTextWatcher(nameWatcher);
        }
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }

    }

    /**
     * Handles data loading result. Hides logo view if content exists.
     *
     * @param users List of users
     */
    @Override
    public void onResults(List<ChatUser> users)
    {
        // A null list counts as empty. Zero users shows the logo and hides the list, and any user
        // does the reverse.
        int count = users == null ? 0 : users.size();

        if (logoView != null) {
            logoView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
        if (contentList != null) {
            contentList.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped without a message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The bitmap is loaded here but stored only once AvatarUploader calls onAvatarReady.
        if (requestCode == R.id.chat_resent && data != null) {
            try {
                Uri uri = data.getData();
                if (uri == null) {
                    Journal.add("Chat", "unable to read avatar image: uri null");
                    return;
                }
                Journal.debug("%1$s", "Avatar uri: " + uri.toString());
                Bitmap avatar = net.syronix.mql5.Mql5Api.loadBitmap(getActivity(), uri);

                if (avatar == null) {
                    Journal.add("Chat", "unable to read avatar image from \"" + uri + "\"");
                } else {
                    AvatarUploader.upload(getBaseActivity(), avatar, this);
                }
            } catch (OutOfMemoryError e) {
                Journal.add("Chat", "unable to process avatar image: out of memory");
                System.gc();

                Activity activity = getActivity();
                if (activity != null) {
                    Toast toast = Toast.makeText(getActivity(), R.string.chat_avatar_error, Toast.LENGTH_LONG);
                    if (toast != null) {
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * createChat compares chatType with the literal 2, which equals TYPE_CHANNEL.
     */
    private static final int TYPE_PRIVATE = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHANNEL = 2;

    private int chatType = TYPE_PRIVATE;

    /**
     * Selects chat type. Controls UI visibility.
     *
     * @param type Chat type
     */
    private void selectChatType(int type)
    {
        // The private page shows only for TYPE_PRIVATE, and the group page for both group and
        // channel. The limited checkbox appears only for a group and the public checkbox only for
        // a channel.
        this.chatType = type;

        // show hide public options
        if (privateChatPage != null) {
            privateChatPage.setVisibility(type == TYPE_PRIVATE ? View.VISIBLE : View.GONE);
        }
        if (groupChatPage != null) {
            groupChatPage.setVisibility((type == TYPE_GROUP || type == TYPE_CHANNEL) ? View.VISIBLE : View.GONE);
        }

        if (limitedCheck != null) {
            limitedCheck.setVisibility(type == TYPE_GROUP ? View.VISIBLE : View.GONE);
        }
        if (publicCheck != null) {
            publicCheck.setVisibility(type == TYPE_CHANNEL ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onClick(View view)
    {
        if (view == null) {
            return;
        }
        // Dispatches the tab views, the create button and the avatar to their handlers. Any other
        // id is ignored, and the last case needs no break.
        switch (view.getId()) {
            case R.id.private_chat:
                selectChatType(TYPE_PRIVATE);
                break;
            case R.id.group_chat:
                selectChatType(TYPE_GROUP);
                break;
            case R.id.channel_chat:
                selectChatType(TYPE_CHANNEL);
                break;
            case R.id.create_group:
                createChat();
                break;
            case R.id.avatar:
                showAvatarPicker();
        }
    }

    @Override
    public void onAvatarReady(Bitmap bitmap)
    {
        // The new bitmap goes through the same debounced path as typing, so it appears when the
        // next scheduled preview runs.
        avatarBitmap = bitmap;
        scheduleAvatarUpdate();
    }
}
