package net.syronix.metatrader4.ui.chat;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.types.ChatMessage;
import net.syronix.metatrader4.types.PushMessage;
import net.syronix.metatrader4.ui.chat.controls.ChatMessagesList;
import net.syronix.metatrader4.ui.chat.controls.ChatTimeSpacer;
import net.syronix.metatrader4.ui.common.BaseListFragment;

import unnamed.ChatPermissions;
import unnamed.ClipboardUtils;
import unnamed.PublisherCallback;

/**
 * Base chat fragment with methods to handle chat message selection
 * and UI control.
 */
public abstract class BaseChatFragment extends BaseListFragment implements
        ChatMessagesList.OnScrollListener, ChatMessagesList.OnItemLongClickListener
{
    private ChatTimeSpacer topTimeSpacer;
    protected ChatMessagesList messagesList;
    private View fastScrollButton;
    private View emptyListMessage;
    private TextView numericIndicator;
    private int scrollCounter = 0;

    private boolean accessGranted = false;

    private Animator.AnimatorListener fadeListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            if (fastScrollButton != null) {
                if (fastScrollButton.getAlpha() > 0.0f) {
                    fastScrollButton.setVisibility(View.VISIBLE);
                } else {
                    fastScrollButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
    };

    public BaseChatFragment()
    {
        super(2);
    }

    /**
     * Top time spacer position and visibility update.
     */
    private void updateTopTimeSpacer()
    {
        if (topTimeSpacer == null) {
            return;
        }

        // With no rows there is no date to show.
        if (messagesList == null || messagesList.getChildCount() == 0) {
            topTimeSpacer.setVisibility(View.INVISIBLE);
            return;
        }

        // Child 0 is the topmost row on screen. Its date is bound even when the spacer stays
        // hidden.
        View itemView = messagesList.getChildAt(0);
        if (itemView == null) {
            return;
        }

        Object message = itemView.getTag();
        // A tag that is neither message type leaves the previously bound date in place.
        if (message instanceof ChatMessage) {
            topTimeSpacer.bindDate(((ChatMessage) message).time);
        } else if (message instanceof PushMessage) {
            topTimeSpacer.bindDate(((PushMessage) message).time);
        }

        // need to show spacer
        if (itemView.getY() < 0f) {
            topTimeSpacer.setVisibility(View.VISIBLE);
        }
        else {
            topTimeSpacer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Override in descendants to return view adapter.
     * @return ListAdapter
     */
    protected abstract BaseAdapter getChatAdapter();

    /**
     * Show message menu to resend failed message.
     *
     * @param message Message entity
     * @param resources Resources to load strings.
     */
    private void showResendMenu(final ChatMessage message, final Resources resources)
    {
        if (!message.isError()) {
            return;
        }

        CharSequence[] actions = new CharSequence[1];
        int[] actionIds = new int[1];

        actions[0] = resources.getString(R.string.chat_resent);
        actionIds[0] = R.id.chat_resent;

        showActionDialog(message, actions, actionIds);
    }

    /**
     * Show menu for own message copy or delete.
     *
     * @param message Message entity
     * @param resources Resources to load strings.
     */
    protected void showOwnMessageMenu(final ChatMessage message, Resources resources)
    {
        CharSequence[] actions = new CharSequence[2];
        int[] actionIds = new int[2];

        actions[0] = resources.getString(R.string.copy);
        actions[1] = resources.getString(R.string.delete);

        actionIds[0] = R.id.chat_copy;
        actionIds[1] = R.id.chat_delete;

        showActionDialog(message, actions, actionIds);
    }

    /**
     * Shows menu with file related actions.
     *
     * @param message Chat message that display actions dialog.
     * @param resources Resources handle.
     */
    protected void showFileMessageMenu(final ChatMessage message, Resources resources)
    {
        // Text messages, and files not yet downloaded, offer only copy.
        if (!message.isFile() || !message.isDownloaded(getActivity())) {
            // only copy is available for text messages
            CharSequence[] actions = new CharSequence[1];
            int[] actionIds = new int[1];

            actions[0] = resources.getString(R.string.copy);
            actionIds[0] = R.id.chat_copy;

            showActionDialog(message, actions, actionIds);
            return;
        }

        // File related actions
        CharSequence[] actions = new CharSequence[2];
        int[] actionIds = new int[2];

        actions[0] = resources.getString(R.string.share);
        actions[1] = resources.getString(R.string.delete);
        actionIds[0] = R.id.chat_share;
        actionIds[1] = R.id.chat_delete;

        showActionDialog(message, actions, actionIds);
    }

    /**
     * Updates whether the user has access to the chat.
     */
    protected void updateAccessGranted()
    {
        // Access needs both login state 1 and the chat permission. Either one failing clears the
        // flag.
        accessGranted = (net.syronix.mql5.Mql5Api.getInstance().getLoginState() == 1) && ChatPermissions.isGranted();
    }

    /**
     * Refreshes the list after a change of chat data.
     *
     * @param action Change type
     * @param scrollToStart Whether to jump to the first position
     * @param chatId Chat ID
     */
    protected void updateMessages(int action, boolean scrollToStart, long chatId)
    {
        BaseAdapter adapter = getChatAdapter();
        if (messagesList == null || adapter == null) {
            return;
        }

        int lastVisiblePosition = messagesList.getLastVisiblePosition();
        // oldCount and lastVisiblePosition are read before notifyDataSetChanged so the number of
        // inserted rows can be measured. With oldCount 50, 5 added and lastVisible 47: 47 + 5 >=
        // 50 scrolls to item 0. With lastVisible 20: 25 < 50 shifts the list by 5 instead.
        if (action == 6) {
            int oldCount = adapter.getCount();
            adapter.notifyDataSetChanged();
            int added = adapter.getCount() - oldCount;
            if (scrollToStart) {
                messagesList.jumpTo(0, false, false);
            } else if (lastVisiblePosition + added >= oldCount) {
                messagesList.smoothScrollToItem(0);
            } else {
                // keep the visible messages in place
                messagesList.offsetPosition(added);
            }
        } else if (action == 4) {
            adapter.notifyDataSetChanged();
        } else if (action == 5) {
            adapter.notifyDataSetChanged();
        }

        boolean loading = !net.syronix.mql5.Mql5Api.getInstance().isChatLoaded(chatId);
        messagesList.setLoading(loading);
        if (emptyListMessage != null) {
            // The empty-list text shows only once loading has finished and the adapter is still
            // empty, so it does not flash while messages are on their way.
            emptyListMessage.setVisibility(loading || adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Inflates chat layout.
     *
     * @return Layout view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    /**
     * Resets list scroll state.
     */
    protected void resetScrollCounter()
    {
        scrollCounter = 0;
        updateCounterIndicator();
    }

    /**
     * Adds value to scroll counter.
     *
     * @param value New delta
     */
    protected void addScrollCounter(int value)
    {
        // Negative deltas count as 0, so this method never lowers the counter.
        if (value < 0) {
            value = 0;
        }
        scrollCounter += value;

        // if last visible item is part of new items chunk - assume that we are on the bottom
        if (messagesList != null) {
            // Near the end of the list the counter is dropped. With count 100, lastVisible 95 and
            // value 4: 95 + 4 + 1 >= 100, so it resets to 0.
            if (messagesList.getLastVisiblePosition() + value + 1 >= messagesList.getCount()) {
                scrollCounter = 0;
            }
        }

        updateCounterIndicator();
    }

    /**
     * Updates scroll counter indicator.
     */
    protected void updateCounterIndicator()
    {
        if (numericIndicator == null) {
            return;
        }

        numericIndicator.setText(String.valueOf(scrollCounter));
        // A zero counter hides the indicator rather than showing "0".
        numericIndicator.setVisibility(scrollCounter == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Initiates view lookups. Prepares adapter and listeners.
     *
     * @param view Content view
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        messagesList = (ChatMessagesList) view.findViewById(R.id.content_list);
        messagesList.setAdapter(getChatAdapter());
        messagesList.setOnItemLongClickListener(this);
        messagesList.setOnScrollListener(this);

        topTimeSpacer = (ChatTimeSpacer) view.findViewById(R.id.top_message_time);
        fastScrollButton = view.findViewById(R.id.fast_scroll);
        emptyListMessage = view.findViewById(R.id.empty_list_message);

        if (fastScrollButton != null) {
            numericIndicator = (TextView) view.findViewById(R.id.chat_numeric_indicator);
            fastScrollButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View fastScroll)
                {
                    // Taps are ignored while the button is fully transparent.
                    if (messagesList != null && fastScroll.getAlpha() > 0f) {
                        messagesList.resetScrollState();
                    }
                }
            });
        }
        updateCounterIndicator();
    }

    /**
     * Whether the user has access to the chat.
     *
     * @return Access state
     */
    protected final boolean isAccessGranted()
    {
        return accessGranted;
    }

    private final PublisherCallback chatUpdateListener = new PublisherCallback()
    {
        @Override
        public void onEvent(int event, int id, Object arg)
        {
            // Any event on the 32766 channel re-reads the access state.
            updateAccessGranted();
        }
    };

    private final PublisherCallback chatStatusListener = new PublisherCallback()
    {
        @Override
        public void onEvent(int event, int code, Object arg)
        {
            // On the 4001 channel only event 25 re-reads it.
            if (event == 25) {
                updateAccessGranted();
            }
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();
        // Listeners live from onStart to onStop, so they never fire on a stopped fragment. Reading
        // the state right after subscribing picks up changes made while stopped.
        Publisher.subscribe((short) 32766, chatUpdateListener);
        Publisher.subscribe((short) 4001, chatStatusListener);
        updateAccessGranted();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Publisher.unsubscribe((short) 4001, chatStatusListener);
        Publisher.unsubscribe((short) 32766, chatUpdateListener);
    }

    /**
     * Position update handle.
     */
    protected void onScrolledToTop()
    {
        // override
    }

    /**
     * List bottom reached handle.
     */
    protected void onScrolledToBottom()
    {
        // override
    }

    /**
     * Chat page can't be refreshed.
     *
     * @return False
     */
    @Override
    protected boolean canRefresh()
    {
        // Refresh is switched off, so onRefresh is never needed.
        return false;
    }

    /**
     * Not used.
     */
    @Override
    protected void onRefresh()
    {
    }

    /**
     * Handles list scroll.
     *
     * @param absListView List view
     * @param firstVisibleItem First visible item
     * @param visibleItemCount Visible items count
     * @param totalItemCount Total items count
     */
    @Override
    public void onScroll(ChatMessagesList absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        updateTopTimeSpacer();

        // With an empty list, 0 + 0 >= 0 also counts as reaching the bottom.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            onScrolledToBottom();
        }

        // Positions 0 and 1 both count as the top. Arriving there clears the counter and fades the
        // button out.
        if (firstVisibleItem <= 1) {
            onScrolledToTop();

            if (fastScrollButton != null && fastScrollButton.getAlpha() > 0f) {
                resetScrollCounter();
                if (fastScrollButton.getAlpha() >= 1f) {
                    fastScrollButton.setAlpha(0.99f);
                }
                // Both fades share fadeListener, which sets GONE only if the alpha ends at 0.
                fastScrollButton.animate().alpha(0f).setDuration(100).setListener(fadeListener);
            }
        } else {
            if (fastScrollButton != null && fastScrollButton.getAlpha() < 1f) {
                fastScrollButton.setVisibility(View.VISIBLE);
                if (fastScrollButton.getAlpha() <= 0f) {
                    // Fading in: the same nudge from 0 to 0.01 lets the `> 0f` check above pass
                    // before the first frame, so the fade-out can take over at once.
                    fastScrollButton.setAlpha(0.01f);
                }
                fastScrollButton.animate().alpha(1f).setDuration(100).setListener(fadeListener);
            }
        }
    }

    /**
     * Handles scroll state change. Shows top time spacer if needed.
     *
     * @param absListView List
     * @param scrollState New scroll state
     */
    @Override
    public void onScrollStateChanged(ChatMessagesList absListView, int scrollState)
    {
        if (topTimeSpacer == null) {
            return;
        }

        // 0 is the idle state
        if (scrollState != 0) {
            topTimeSpacer.animate().alpha(1f).setDuration(300);
        } else {
            topTimeSpacer.animate().alpha(0f).setDuration(300);
        }
    }

    /**
     * ChatMessagesList long click handler. Shows dialog with actions available to message.
     *
     * @param contentList Chat messages list
     * @param view Message view
     * @param position Message position
     * @return Consume click event
     */
    @Override
    public boolean onItemLongClick(ChatMessagesList contentList, View view, int position, long arg3)
    {
        // getChatAdapter() must not be null here, since getItem is called without a check.
        Object item = getChatAdapter().getItem(position);

        if (item instanceof ChatMessage) {
            return onChatMessageClick((ChatMessage) item);
        }

        if (item instanceof PushMessage) {
            return onPushMessageClick((PushMessage) item);
        }

        // Any other item type still consumes the long click, with no menu.
        return true;
    }

    /**
     * Opens actions menu for selected message.
     *
     * @param message Chat message entity
     * @return Consume click event
     */
    protected boolean onChatMessageClick(ChatMessage message)
    {
        Activity activity = getActivity();
        // A detached fragment returns false, so the long click is not consumed.
        Resources resources = activity == null ? null : activity.getResources();
        if (resources == null) {
            return false;
        }

        if (message == null || message.isService()) {
            return false;
        }
        // The error check comes first, so a failed message gets resend even if the user wrote it.
        if (message.isError()) {
            // handle resend
            showResendMenu(message, resources);
        }
        else if (message.author == net.syronix.mql5.Mql5Api.getInstance().getUserId()) {
            // own message - can be copied or deleted
            showOwnMessageMenu(message, resources);
        } else {
            // other user message - shows file related options
            showFileMessageMenu(message, resources);
        }

        return true;
    }

    /**
     * Opens copy action menu for selected push notification.
     *
     * @param message Push message entity
     * @return Consume click event
     */
    protected boolean onPushMessageClick(PushMessage message)
    {
        Activity activity = getActivity();
        Resources resources = activity == null ? null : activity.getResources();
        if (resources == null) {
            return false;
        }

        CharSequence[] actions = new CharSequence[1];
        int[] actionIds = new int[1];

        actions[0] = resources.getString(R.string.copy);
        actionIds[0] = R.id.chat_copy;

        showActionDialog(message, actions, actionIds);

        return true;
    }

    /**
     * Shows action selection dialog.
     *
     * @param selected Selected message entity
     * @param actions Actions list
     * @param actionIds Action IDs by position
     */
    protected void showActionDialog(final Object selected, CharSequence[] actions, final int[] actionIds)
    {
        final Activity activity = getActivity();
        // The payload doubles as dialog title and copied text. An empty payload shows no dialog,
        // even though the long click was already consumed.
        if (activity == null || selected == null || actions == null) {
            return;
        }

        String title = null;
        if (selected instanceof ChatMessage) {
            title = ((ChatMessage) selected).payload;
        } else if (selected instanceof PushMessage) {
            title = ((PushMessage) selected).payload;
        }

        if (TextUtils.isEmpty(title)) {
            return;
        }
        final String originalText = title;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setItems(actions, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                int actionId = 0;
                // Items map to actionIds by index. An index outside the array yields 0, which no
                // case in handleMenuAction matches.
                if (actionIds != null && which >= 0 && which < actionIds.length) {
                    actionId = actionIds[which];
                }
                handleMenuAction(selected, originalText, actionId);
            }
        });
        builder.show();
    }

    /**
     * Handles action menu selection.
     *
     * @param originalMessage Source object that triggered this menu
     * @param text Payload
     * @param actionId Selected action ID
     */
    protected void handleMenuAction(Object originalMessage, String text, int actionId)
    {
        Activity activity = getActivity();
        if (activity == null || text == null) {
            return;
        }

        boolean showToast = false;

        // Only copy is handled here. Other ids reach this switch and have no effect unless a
        // subclass overrides this method.
        switch (actionId) {
            case R.id.chat_copy:
                ClipboardUtils.copy(activity, text);
                showToast = true;
                break;
        }

        if (showToast) {
            Toast toast = Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_LONG);
            if (toast != null) {
                toast.show();
            }
        }
    }
}
