/*
 * Shows one chat dialog as a scrolling message list with a text input panel, a strip of pending
 * attachments and popup menus for attaching files and acting on a message. onCreate reads the chat
 * id and optional pending text from the arguments; onViewCreated builds the ChatMessageAdapter and
 * wires the views; onStart attaches the adapter, subscribes five listeners to Publisher channels,
 * loads the dialog and scrolls; onStop undoes those steps in the same pairs. Publisher events
 * reload the dialog, refresh the title, input panel and menu, and show error toasts. loadDialog
 * and scrollToTarget share the dialogLoaded and scrollTarget fields, so loadDialog has to run
 * before each scroll. Outgoing attachments and the selected message live in chatViewModel, which
 * the fragment observes and updates.
 */
package net.syronix.channels;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import unnamed.AttachmentCache;
import unnamed.AttachmentOpener;
import unnamed.AttachmentFileViewer;
import unnamed.AttachmentStore;
import unnamed.ActionMatcher;
import unnamed.TabletLayoutStatus;
import unnamed.ChatFileStore;
import unnamed.ChatRepository;
import unnamed.ChatTitles;
import unnamed.MenuEntry;
import unnamed.ConnectionBridge;
import unnamed.DialogUtils;
import unnamed.FileChooserUtils;
import unnamed.FileInfo;
import unnamed.ImageListAdapter;
import unnamed.Listener;
import unnamed.Logger;
import unnamed.LinkPreviewPresenter;
import unnamed.OptionsMenuRebuilder;
import unnamed.PopupPresenter;
import unnamed.ChatNotifier;
import unnamed.MessageLinkShare;
import unnamed.MessageMenuPopup;
import unnamed.OutgoingMessage;
import unnamed.PlaybackControl;
import unnamed.PublisherListener;
import unnamed.PushNotifier;
import unnamed.SwipeDismissCallback;
import unnamed.TaskAction;
import unnamed.TimeRange;
import unnamed.ViewUtils;

/**
 * Chat fragment
 */
public class ChatFragmentOld extends HiltChatFragmentOldBase
        implements View.OnClickListener,
                   TextView.OnEditorActionListener,
                   ViewTreeObserver.OnGlobalLayoutListener {
    // log tag
    private static final String TAG = "Chat";

    // request code for taking a photo
    public static final int TAKE_PHOTO_REQUEST = R.id.take_photo_request + 1;

    // request code for picking a file
    public static final int PICK_FILE_REQUEST = R.id.pick_file_request + 1;

    // chat dialog id
    private long                   chatId;
    // chat messages adapter
    private ChatMessageAdapter     messageAdapter;
    // input panel with text entering filed
    private View                   inputPanel;
    // container of scrollable list of messages
    private View                   messageContainer;
    // text entering field
    private EditText               inputField;
    // send message button
    private View                   sendButton;
    // dialog subscribe button
    private View                   attachButton;
    // opens the attachment menu
    private View                   menuButton;
    // message preview panel
    private LinkPreviewPresenter refreshBar;
    // list of pending attachments
    private RecyclerView           attachmentList;
    // flag, that indicates that dialog is editable
    private boolean                dialogLoaded = false;
    // last known message count of the current dialog
    private int                    lastMessageCount;
    // position to scroll to after loading
    private int                    scrollTarget = 0;
    // message to send immediately after creating dialog
    private String                 pendingSendText;
    // file for a photo taken by the camera
    private File                   photoFile = null;
    /**
     * Handed to the ChatMessageAdapter constructor in onViewCreated; nothing else here reads it.
     */
    @Inject ChatFileStore          attachmentLoader;
    // file open handler
    @Inject AttachmentFileViewer       fileViewer;
    // log writer
    @Inject Logger                 logger;
    /**
     * Its isActive result gates onGlobalLayout and the clear on event 14; it is also passed to the
     * attach popup.
     */
    @Inject TabletLayoutStatus             networkState;
    /**
     * This field and the next are passed straight to the ChatMessageAdapter constructor.
     */
    @Inject AttachmentStore        userCache;
    @Inject AttachmentOpener       contactCache;
    // dialogs and messages store
    @Inject ChatRepository         chatStore;
    // images cache
    @Inject AttachmentCache        imageLoader;
    // background downloads scheduler
    @Inject DownloadDispatcher     downloadDispatcher;
    /**
     * This field and the next are also adapter constructor arguments only.
     */
    @Inject MessageLinkShare      messageSource;
    @Inject ActionMatcher          attachmentSource;
    /**
     * Told in onStart and onStop whether this chat is on screen.
     */
    @Inject ChatNotifier           chatNotifier;
    /**
     * resetAndDismiss is called on every onStart.
     */
    @Inject PushNotifier           presenceTracker;
    /**
     * Cleared when event 14 reports this dialog while networkState is inactive.
     */
    @Inject ConnectionBridge       dialogUpdater;
    // popup menu presenter
    @Inject PopupPresenter menuPresenter;
    // attachments adapter
    private final ImageListAdapter messageListener = new ImageListAdapter()
            .setClickListener(attachment -> ChatFragmentOld.this.onAttachmentClicked(attachment));
    // pause listener
    private final PublisherListener pauseListener = new PublisherListener()
    {
        @Override
        public void onEvent(int id, int arg1, Object arg2)
        {
            // Cancels a pending delayed refresh so it cannot reload the adapter after the pause.
            if (messageList != null)
                messageList.removeCallbacks(layoutCheckTask);
            getMessageAdapter().pause();
        }
    };
    // resume listener
    private final PublisherListener resumeListener = new PublisherListener()
    {
        @Override
        public void onEvent(int id, int arg1, Object arg2)
        {
            // Schedules the delayed refresh for 2000 ms later, then starts the adapter at once.
            scheduleRefresh();
            getMessageAdapter().start();
        }
    };
    // delayed refresh task
    private Runnable layoutCheckTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs on the list's handler 2000 ms after scheduleRefresh: it pauses the adapter,
            // reloads its data and updates the empty view.
            getMessageAdapter().pause();
            getMessageAdapter().refresh();
            updateEmptyView();
        }
    };
    // chat update listener
    private final PublisherListener chatUpdateListener = new PublisherListener()
    {
        @Override
        public void onEvent(int id, int arg1, Object arg2)
        {
            // Forwards every event as code 6 with flag arg1 != 0. When arg1 is 0 and id is
            // non-zero it also adds one unread, so id 5 with arg1 0 gives onMessageEvent(6, false,
            // chatId) plus one unread.
            onMessageEvent(6, arg1 != 0, chatId);
            if (arg1 == 0 && id != 0)
                addUnreadCount(1);
        }
    };
    // dialog changes
    private final PublisherListener dialogStateListener = new PublisherListener() {
        @Override
        public void onEvent(int id, int arg1, Object arg2) {
            // Events can arrive after the fragment is detached; without an activity nothing is
            // done.
            if (getActivity() == null)
                return;
            // Only codes 3, 4 and 5 reload, rescroll and forward. Code 5 also reaches
            // eventListener on the same channel 1020, and the second loadDialog call then returns
            // early unless the dialog still counts as not loaded or scrollTarget is
            // Integer.MAX_VALUE.
            if (id == 3 ||
                    id == 4 ||
                    id == 5) {
                loadDialog();
                scrollToTarget();
                onMessageEvent(id, arg1 != 0, chatId);
            }
        }
    };
    // events listener
    private final PublisherListener eventListener = new PublisherListener()
    {
        // Exceptions from the viewer are only logged, so a file that cannot be shown does not
        // break event delivery.
        private void openFile(Object arg2)
        {
            try {
                fileViewer.openAttachment((File) arg2);
            } catch (Throwable error) {
                logger.log(TAG, "unable to show file content");
            }
        }
        @Override
        public void onEvent(int code, int arg1, Object arg2)
        {
            final FragmentActivity activity = getActivity();
            if (activity == null)
                return;
            // Runs on every event; loadDialog does its work only while the dialog is not yet
            // loaded or scrollTarget is Integer.MAX_VALUE.
            loadDialog();
            // lastMessageCount starts at 0, so the first code 5 event with a non-empty list always
            // rescrolls. Later ones rescroll only when the item count changes, for example from 40
            // to 41.
            if (code == 5 &&
                    lastMessageCount != messageAdapter.getItemCount()) {
                // rescroll when message count changes
                lastMessageCount = messageAdapter.getItemCount();
                scrollToTarget(); // rescroll list
            }
            // Code 0 refreshes the title, input panel and menu whatever dialog it concerns; code 1
            // below does so only when arg2 is a Long equal to chatId.
            if (code == 0)
            {
                updateTitle();
                updateInputPanel();
                // redraw menu
                new OptionsMenuRebuilder().prepareMenu(getActivity(), ChatFragmentOld.this);
            }
            if (code == 1 &&
                    arg2 instanceof Long && (Long) arg2 == chatId)
            {
                updateTitle();
                updateInputPanel();
                // redraw menu
                new OptionsMenuRebuilder().prepareMenu(getActivity(), ChatFragmentOld.this);

                // redraw messages
                if (messageAdapter != null) {
                    // Code 1 also redraws the messages, which code 0 does not.
                    messageAdapter.refresh();
                    updateEmptyView();
                }
            }
            // Download result: a negative arg1 is an error, with -11 meaning not available and any
            // other negative value a failed download. An arg1 of 0 with a File in arg2 opens the
            // file on the UI thread, and positive arg1 values are ignored.
            if (code == 17)
            {
                if (arg1 < 0)
                {
                    if (arg1 == -11) {
                        Toast.makeText(activity, R.string.file_not_available,
                               Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, R.string.file_download_failed,
                               Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // file downloaded successful
                    if (arg2 instanceof File && arg1 == 0)
                        activity.runOnUiThread(() -> openFile(arg2));
                }
            }
            else if (code == 6)
            {
                // The access error is shown only for dialogs of type 1 and includes the dialog
                // name; a missing dialog shows nothing.
                if (arg1 == -9) {
                    final Resources resources = activity.getResources();
                    ChatDialog dialog = chatStore.getDialogById(chatId);
                    if (dialog == null || dialog.type != 1)
                        return;
                    // show access error
                    Toast.makeText(activity, resources.getString(R.string.dialog_access_denied,
                                                                 dialog.name),
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (code == -2)
            {
                // Only the -2 / -2 pair shows the authorization toast; other arg1 values under
                // code -2 are ignored.
                if (arg1 == -2) {
                    // draw message
                    final Resources resources = activity.getResources();
                    Toast.makeText(activity, resources.getString(R.string.authorization_failed),
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (code == 16)
            {
                // Only arg1 -9 under code 16 shows the rejected-message toast.
                if (arg1 == -9) {
                    // draw message
                    Toast.makeText(activity, R.string.message_not_accepted,
                        Toast.LENGTH_LONG).show();
                }
            }
            else if (code == 14 && arg1 > 0 && arg2 != null)
            {
                // the current dialog appeared in the list
                if (((ChatDialog) arg2).id == chatId && !networkState.isActive())
                    dialogUpdater.clear();
            }
            else if (code == 23)
            {
                // The request counts as completed only when arg1 is non-zero and arg2 is a
                // non-zero Long; a missing or non-Long arg2 gives id 0 and the failure toast. The
                // input panel is refreshed either way.
                long id = 0;
                if (arg2 instanceof Long) {
                    id = (Long) arg2;
                }
                if (arg1 != 0 && id != 0) {
                    Toast.makeText(activity, R.string.request_completed,
                        Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, R.string.request_not_completed,
                            Toast.LENGTH_LONG).show();
                }
                // refresh view
                updateInputPanel();
            }
        }
    };
    // visible message positions [firstVisible, lastVisible]
    private Integer firstVisiblePosition, lastVisiblePosition;
    // selection listener
    private final Listener<ChatMessage> selectionListener = new Listener()
    {
        // Kept separate so the delayed post can call the fragment's menu builder by a plain method
        // reference.
        private void showMenu(final ChatMessage message, final View itemView, final View messageView)
        {
            // listener for selection events, that draws options menu
            ChatFragmentOld.this.showMessageMenu(message, itemView, messageView);
        }
        @Override
        public void onItemLongClick(Object what) {
            // A long click is the only gesture that opens the message menu; plain clicks fall to
            // the interface default.
            onItemSelected((ChatMessage) what);
        }
        @Override
        public void onItemClick(Object object) {
            Listener.super.onItemClick(object);
        }
        public void onItemSelected(final ChatMessage message)
        {
            // -1 means the message is not in the filtered list, and then no menu appears.
            final long position = chatStore.findFilteredPosition(message.id);
            if (position != -1)
            {
                final int messagePosition = (int) position;
                // The holder is null when the row is not laid out, for example when it has
                // scrolled off screen, and the selection is then dropped.
                final RecyclerView.ViewHolder view = messageList.findViewHolderForAdapterPosition(messagePosition);
                if (view == null)
                    return;
                // When the keyboard is open it is hidden first and the menu waits 50 ms, so the
                // popup is placed against the resized layout; otherwise it shows on the next pass
                // with no delay.
                final int delay;
                final View messageView = messageAdapter.buildView(messagePosition);
                final View itemView = view.itemView;
                // hide keyboard when message is selected
                if (ViewUtils.isImeVisible(ChatFragmentOld.this.getView())) {
                    ViewUtils.hideKeyboard(getActivity(),
                        ChatFragmentOld.this.getView());
                    delay = 50;
                } else {
                    delay = 0;
                }
                // buildView can return null, and then no menu is shown.
                if (messageView != null) {
                    itemView.postDelayed(()
                            -> showMenu(message, itemView, messageView), delay);
                }
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * values are passed through arguments instead.
     */
    public ChatFragmentOld()
    {
        super();
    }

    @Override
    // retrieve arguments here
    public void onCreate(final Bundle savedState)
    {
        super.onCreate(savedState);
        final Bundle args = this.getArguments();
        if (args != null)
        {
            // Bundle.getLong returns 0 for a missing key, and chatId also stays 0 when there are
            // no arguments at all. pendingSendText stays null unless "chat_send" is given.
            chatId = args.getLong("chat_id");
            pendingSendText = args.getString("chat_send");
        }
        // subscribe for attachment list changes
        chatViewModel.getMessages().observe(this, messageListener::setItems);
    }

    @Override
    // initialize view here
    public void onViewCreated(View view, Bundle savedState)
    {
        super.onViewCreated(view, savedState);
        // Looked up once here to build the adapter and decide on swipe support; it may be null
        // when the id is unknown.
        ChatDialog dialog = chatStore.getDialogById(chatId);
        messageAdapter = new ChatMessageAdapter(dialog,
            null,
            getActivity(),
            attachmentLoader,
            selectionListener,
            chatStore,
            userCache,
            contactCache,
            imageLoader,
            downloadDispatcher,
            messageSource,
            attachmentSource);

        inputPanel = view.findViewById(R.id.input_panel);

        inputField = view.findViewById(R.id.input_field);
        if (inputField != null) {
            // Losing focus hides the keyboard, and the IME send action goes to onEditorAction.
            inputField.setOnFocusChangeListener((v, hasFocus) -> ChatFragmentOld.this.onInputFocusChanged(v, hasFocus));
            inputField.setOnEditorActionListener(this);
            InputFilter [] filters  = new InputFilter[1];
            // Input longer than 5120 characters, typed or pasted, is cut off by the length filter.
            filters[0] = new InputFilter.LengthFilter(5120);
            inputField.setFilters(filters);
        }

        // buttons
        sendButton = view.findViewById(R.id.send_button);
        attachButton = view.findViewById(R.id.attach_button);
        menuButton = view.findViewById(R.id.menu_button);

        // Only the menu and attach buttons are routed to onClick.
        if (menuButton != null)
            menuButton.setOnClickListener(this);

        if (attachButton != null)
            attachButton.setOnClickListener(this);

        messageContainer = view.findViewById(R.id.message_container);
        attachmentList = view.findViewById(R.id.attachments_list);
        // The attachment strip shows the items that chatViewModel.getMessages emits, as observed
        // in onCreate.
        if (attachmentList != null)
            attachmentList.setAdapter(messageListener);
        // Closing the preview bar clears the view model's message event.
        refreshBar = new LinkPreviewPresenter(getContext(), view, chatStore).setOnCloseListener(() -> onPreviewClosed());
        // Tied to the view lifecycle, so the observer is dropped when the view is destroyed; a
        // non-null message opens the keyboard.
        chatViewModel.messageEvents.observe(getViewLifecycleOwner(), message -> onSelectedMessageChanged(message));

        // swipe support
        if (DialogUtils.canSendMessages(dialog))
            enableSwipe();
    }

    protected void handleBackPress() {
    }

    /**
     * Adds no items here; the menu is rebuilt through OptionsMenuRebuilder when events 0 and 1
     * arrive.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
    }

    /**
     * Used only when the dialog accepts messages. A swipe passes the row's adapter position to
     * onMessageSwiped, and the list's item animator is removed. messageList must already be set
     * when this runs.
     */
    private void enableSwipe()
    {
        final SwipeDismissCallback swipeCallback =
                new SwipeDismissCallback(getContext(),
                                         this::onMessageSwiped);
        ItemTouchHelper swipeHelper =
                new ItemTouchHelper(swipeCallback);
        swipeHelper.attachToRecyclerView(messageList);
        messageList.setItemAnimator(null);
    }

    /**
     * Returns null while the fragment has no context, and the caller checks for that.
     */
    private NotificationManager getNotificationManager()
    {
        Context context = getContext();
        if (context != null) {
            return ((NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE));
        }
        return null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        final ChatDialog dialog = chatStore.getDialogById(chatId);
        // The chat is marked visible before anything else, and onStop clears the same flag first.
        chatNotifier.setChatVisible(getActivity(), dialog, true);

        if (messageList != null) {
            // init a list adapter
            messageList.setAdapter(messageAdapter);
        }
        // An activity that implements TaskAction has its task run on every start.
        if (getActivity() instanceof TaskAction) {
            ((TaskAction)getActivity()).execute();
        }
        // 0 stands in for the id when the dialog is not found, both here and for selectDialog.
        PushNotifier.setPendingChatId(dialog == null ? 0 : dialog.id);
        // selected chat identifier
        chatStore.selectDialog(dialog != null ? dialog.id : 0);
        // context change listeners
        Publisher.subscribe(1020,
                            eventListener);
        // eventListener and dialogStateListener share channel 1020, chatUpdateListener uses 1008,
        // resume 1040 and pause 1039. onStop unsubscribes the same five pairs, and any new
        // subscription needs a matching unsubscribe there.
        Publisher.subscribe(1008,
                chatUpdateListener);
        Publisher.subscribe(1020,
                            dialogStateListener);
        Publisher.subscribe(1040,
                            resumeListener);
        Publisher.subscribe(1039,
                            pauseListener);
        // update title and action bar buttons
        updateTitle();
        updateInputPanel();
        presenceTracker.resetAndDismiss(getActivity());
        // Reports event 4 for this chat on each start, whether or not the dialog exists.
        onMessageEvent(4, false, chatId);
        if (dialog != null) {
            loadDialog();
            final NotificationManager notificationManager = getNotificationManager();
            if (notificationManager != null) {
                // The notification is cancelled by tag, the dialog id as a string, with
                // notification id 0.
                notificationManager.cancel(String.valueOf(dialog.id), 0);
            }
            final View view = getView();
            // subscribe for global layout changes
            if (view != null)
                view.getViewTreeObserver().addOnGlobalLayoutListener(this);
            // Comes after loadDialog because scrollToTarget reads the scrollTarget value that
            // loadDialog sets.
            scrollToTarget();
        }
    }

    // keyboard send button
    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // Only the IME send action is consumed (true); any other action returns false and gets the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // send message to server
            chatViewModel.sendMessage();
            // hide soft keyboard
            hideSoftInput(view);
            return true;
        }
        return false;
    }

    @Override
    /**
     * Buttons click handler
     */
    public void onClick(final View view) {
        if (view == null)
            return;
        final int id = view.getId();
        // The menu button opens the attach popup. The attach button subscribes to the current
        // dialog, which may be null, and clears the highlight.
        if (id == R.id.menu_button) {
            showAttachMenu();
        } else if (id == R.id.attach_button) {
            final ChatDialog dialog = chatStore.getDialogById(chatId);
            chatStore.subscribeDialog(dialog);
            messageAdapter.resetHighlight();
        }
    }

    /**
     * Pick a file to send to server
     */
    public void showAttachMenu()
    {
        // Without an attached activity there are no resources and no popup.
        final Context context = getActivity();
        Resources resources = null;
        if (context != null)
            resources = context.getResources();
        if (resources == null)
            return;
        ItemPopupWindow popup = new ItemPopupWindow(context, networkState);
        // Positions 0, 1 and 2 must match the branches in onAttachMenuItem; reordering here means
        // reordering there.
        CharSequence[] items = new CharSequence[3];
        items[0] = resources.getString(R.string.attach_take_photo);
        items[1] = resources.getString(R.string.attach_image);
        items[2] = resources.getString(R.string.attach_file);
        popup.setTitle(resources.getString(R.string.attach_title));
        popup.setItems(items,
                       (dialog, which) -> onAttachMenuItem(dialog, which));
        // The keyboard is hidden before the popup is drawn.
        hideSoftInput(getView());
        // draw popup
        menuPresenter.show(popup);
        messageAdapter.resetHighlight();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentActivity activity = getActivity();
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == TAKE_PHOTO_REQUEST) {
            // photoFile is set when the camera is launched from menu index 0; if it is null here,
            // only a log line is written.
            if (photoFile != null) {
                Uri uri = Uri.fromFile(photoFile);
                chatViewModel.addMessage(new OutgoingMessage(uri.toString(), null));
            } else {
                logger.log(TAG, "take photo internal error");
            }
        }
        // Both the image picker and the file picker return under PICK_FILE_REQUEST. The extension
        // is kept only for non-images: a file with mime type "image/png" is sent with a null
        // extension, while one with "application/pdf" or no mime type at all keeps its extension.
        if (requestCode == PICK_FILE_REQUEST && data != null && activity != null) {
            Uri uri = data.getData();
            FileInfo file = FileInfo.fromUri(getActivity(), uri);
            String extension = null;
            if (file != null) {
                String mimeType = file.getMimeType();
                if (mimeType == null || !mimeType.contains("image")) {
                    extension = file.getExtension();
                }
            }
            chatViewModel.addMessage(new OutgoingMessage(uri.toString(), extension));
        }
    }

    // called when a message was swiped
    private void onMessageSwiped(final int position)
    {
        // Rows that are not ChatMessage items are ignored. The swiped message is selected through
        // the same view-model call that the reply menu entry uses.
        Object object = messageAdapter.getItemAt(position, false);
        if (object instanceof ChatMessage) {
            // select the swiped message
            chatViewModel.onChatMessage((ChatMessage)object);
        }
    }

    /**
     * Load the dialog contents and send the pending message if any
     */
    private void loadDialog()
    {
        // Proceeds on the first call, after onConnectionChanged resets dialogLoaded, whenever
        // isDialogEditable returned false, or while scrollTarget is Integer.MAX_VALUE.
        if (dialogLoaded && scrollTarget != Integer.MAX_VALUE) {
            // already loaded
            return;
        }
        ChatDialog dialog = chatStore.getDialogById(chatId);
        boolean pendingSend = !TextUtils.isEmpty(pendingSendText);
        // getMemberCount becomes the scroll position, and dialogLoaded records whether the dialog
        // is editable, so a non-editable dialog is reloaded on every call.
        scrollTarget = chatStore.getMemberCount(chatId);
        dialogLoaded = chatStore.isDialogEditable(dialog);
        // update adapter
        messageAdapter.refresh();
        // refresh message view if any
        updateEmptyView();
        // The pending text is sent once and then cleared, so later reloads do not send it again.
        // scrollTarget -1 makes scrollToTarget jump to the last item.
        if (pendingSend) {
            // prevent scrolling on view
            scrollTarget = -1;
            messageAdapter.resetHighlight();
            chatStore.sendMessage(dialog, pendingSendText, null, null);
            pendingSendText = null;
        } else if (dialog != null) {
            // The last-access message is highlighted only when the target is non-negative and
            // differs from the item count: a target of 40 with 50 items highlights, while 50 with
            // 50 clears the highlight.
            if (scrollTarget != messageAdapter.getItemCount() && scrollTarget >= 0) {
                messageAdapter.setHighlightId(dialog.lastAccess);
            } else {
                messageAdapter.resetHighlight();
            }
        }
        // Runs on every load that gets this far, including when the dialog is null.
        chatStore.updateDialogState(dialog);
        chatStore.markDialogRead(dialog);
    }

    @Override
    protected void performSelectedAction()
    {
    }

    @Override
    protected PlaybackControl getMessageAdapter()
    {
        // Read by the pause and resume listeners and by the delayed refresh task; it is null until
        // onViewCreated runs.
        return messageAdapter;
    }

    @Override
    protected void onConnectionChanged()
    {
        super.onConnectionChanged();
        if (sendButton != null) {
            // The send and menu buttons are enabled only while sessionState is active.
            sendButton.setEnabled(sessionState.isActive());
        }
        if (menuButton != null) {
            menuButton.setEnabled(sessionState.isActive());
        }
        // force loading dialog after every connection restart
        loadDialog();
        // The reset comes after loadDialog, so a dropped connection still loads once and then
        // reloads on the next call.
        if (!sessionState.isActive()) {
            // reload the dialog on the next connection
            dialogLoaded = false;
        }
    }

    /**
     * Called when the visible range changes. Releases images
     * of messages scrolled out of view
     */
    @Override
    protected void onVisibleRangeChanged(final int firstVisible, final int lastVisible)
    {
        // The first call only records the range, so nothing is released.
        if (firstVisiblePosition == null || lastVisiblePosition == null) {
            // cold start
            firstVisiblePosition = firstVisible;
            lastVisiblePosition = lastVisible;
            return;
        }
        // unload scrolled out chat messages attachments
        if (firstVisible > firstVisiblePosition)
        {
            // Releases rows that left from the top: going from 10..20 to 13..22 releases 10, 11
            // and 12.
            for (int i = firstVisiblePosition, count = firstVisible;
                 i < count; ++i)
                releaseImages(i);
        }
        if (lastVisiblePosition > lastVisible)
        {
            // Releases rows that left from the bottom: going from 10..20 to 8..17 releases 20, 19
            // and 18.
            for (int i = lastVisiblePosition, count = lastVisible;
                 i > count; --i)
                releaseImages(i);
        }
        firstVisiblePosition = firstVisible;
        lastVisiblePosition = lastVisible;
    }

    /**
     * Release image attachments of the message at the position
     */
    private void releaseImages(final int position)
    {
        // Only image attachments of real message rows are removed from imageLoader; other rows and
        // attachment types are left alone.
        final Object object = messageAdapter.getItemAt(position, false);
        if (object instanceof ChatMessage)
        {
            List<MessageAttachment> attachments =
                    ((ChatMessage)object).getAttachments();
            for (MessageAttachment att : attachments)
            {
                if (att.isImage()) {
                    imageLoader.removeAttachment(att);
                }
            }
        }
    }

    @Override
    public void onGlobalLayout()
    {
        // resize the message container on keyboard show
        boolean hasNetwork = networkState.isActive();
        // Does nothing while networkState is inactive, and also when there is no activity, no
        // container or no root view.
        if (!hasNetwork)
            return;
        final FragmentActivity activity = getActivity();
        final View root = getView();
        if (activity == null || messageContainer == null || root == null)
            return;
        Rect rootDim = new Rect();
        final int scrollLength;
        root.getWindowVisibleDisplayFrame(rootDim);
        final int screenHeight = rootDim.bottom;
        // The offset is the input panel's bottom in root coordinates minus the bottom of the
        // visible frame. For example, a panel top of 1700 with height 200 against a frame bottom
        // of 1500 gives 400, which is subtracted from the container height. A zero offset leaves the
        // layout untouched.
        if ((scrollLength = (getTopInRoot(inputPanel) +
                inputPanel.getHeight() - screenHeight)) != 0)
        {
            final ViewGroup.LayoutParams params = messageContainer.getLayoutParams();
            // A negative offset grows the container by that amount; any result below zero is
            // clamped to 0 before the new params are applied.
            if ((params.height -= scrollLength) < 0)
                params.height = 0;
            messageContainer.setLayoutParams(params);
        }
    }

    /**
     * Hide a soft keyboard
     */
    protected void hideSoftInput(final View focus)
    {
        // Without an attached activity the keyboard is left as it is.
        final Activity activity = getActivity();
        if (activity == null)
            return;
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Any view in the same window works here, because only its window token is used.
        inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        final ChatDialog dialog = chatStore.getDialogById(chatId);
        // Undoes onStart: the chat is marked not visible, marked read and deselected (0), and the
        // pending state is reset.
        chatNotifier.setChatVisible(getActivity(), dialog, false);
        chatStore.markDialogRead(dialog);
        // selected chat identifier
        chatStore.selectDialog(0);
        PushNotifier.resetPendingState();
        // The same five channel and listener pairs that onStart subscribed.
        Publisher.unsubscribe(1020, eventListener);
        Publisher.unsubscribe(1008,
                chatUpdateListener);
        Publisher.unsubscribe(1020, dialogStateListener);
        Publisher.unsubscribe(1040, resumeListener);
        Publisher.unsubscribe(1039, pauseListener);
        final View view = getView();
        if (view != null) {
            // Stops layout callbacks once the fragment is stopped; onStart adds the listener
            // again.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (messageList != null) {
            // clear list adapter
            messageList.setAdapter(null);
        }
    }

    @Override
    protected void onListNearTop()
    {
        // Both edge callbacks do nothing until loadDialog has set dialogLoaded.
        if (!dialogLoaded) {
            return;
        }
        ChatDialog dialog = chatStore.getDialogById(chatId);
        chatStore.isDialogEditable(dialog);
    }

    @Override
    protected void onListNearBottom()
    {
        if (!dialogLoaded) {
            return;
        }
        ChatDialog dialog = chatStore.getDialogById(chatId);
        chatStore.updateDialogState(dialog);
    }

    // update title and subtitle
    private void updateTitle()
    {
        // A missing dialog or an empty name falls back to the default title resource, and then no
        // subtitle is set.
        final ChatDialog dialog = chatStore.getDialogById(chatId);
        String title = ChatTitles.getDialogName(dialog);
        if (dialog != null && !TextUtils.isEmpty(title)) {
            setTitle(title);
            setSubtitle(ChatTitles.getSubtitle(chatStore,
                    dialog, getContext()));
        } else {
            setTitleRes(R.string.chat_default_title);
        }
    }

    // top of the view relative to the root view
    private int getTopInRoot(View view)
    {
        // Adds the view's top to each ancestor's top until the parent is the root view. A panel at
        // 100 inside a parent at 1600, whose parent is the root, gives 1700. The view must be
        // attached beneath the root.
        if (view.getParent() == view.getRootView())
            return view.getTop();
        else
            return (view.getTop() + getTopInRoot((View)view.getParent()) );
    }

    // show the input panel or the subscribe button
    private void updateInputPanel()
    {
        // Skipped entirely when the layout has no input panel.
        final ChatDialog dialog = chatStore.getDialogById(chatId);
        if (inputPanel != null) {
            // A dialog that accepts messages shows the input panel and hides the subscribe button.
            // Otherwise the button appears only for a hidden dialog of type 3.
            boolean inputIsVisible = DialogUtils.canSendMessages(dialog);
            if (inputIsVisible) {
                inputPanel.setVisibility(View.VISIBLE);
                attachButton.setVisibility(View.GONE);
            } else {
                inputPanel.setVisibility(View.GONE);
                if (dialog != null && dialog.isHidden()
                        && dialog.type == 3) {
                    attachButton.setVisibility(View.VISIBLE);
                } else {
                    attachButton.setVisibility(View.GONE);
                }
            }
        }
    }

    // count messages below the last visible one
    private void updateBottomOffset()
    {
        // Counts the rows below the last visible one: 50 items with row 44 last visible gives 5.
        // The value is stored in unreadCount and shown as the badge.
        final int last = lastVisiblePositionOf(messageList);
        showUnreadBadge(unreadCount = (messageAdapter.getItemCount() - last - 1));
    }

    // scroll chat list to the target position
    private void scrollToTarget()
    {
        if (messageList == null)
            return;
        // Integer.MAX_VALUE and negative targets both jump to the last item. A non-negative target
        // scrolls to that row, and the badge is computed in a post because the visible range is
        // only known after the next layout.
        if (scrollTarget == Integer.MAX_VALUE) {
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        } else if (scrollTarget >= 0) {
            messageList.scrollToPosition(scrollTarget);
            messageList.post(this::updateBottomOffset);
        } else if (scrollTarget < 0) {
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    private void onAttachmentClicked(OutgoingMessage message)
    {
        // Tapping an attachment in the strip removes it from the outgoing list in the view model.
        chatViewModel.removeMessage(message);
    }

    private void onAttachMenuItem(DialogInterface dialog, int i)
    {
        // The indices follow the item order built in showAttachMenu. Only the camera returns a
        // file, which is kept until onActivityResult.
        if (i == 0) {
            // take a photo
            photoFile =  FileChooserUtils.openCameraCapture(this, TAKE_PHOTO_REQUEST);
        } else if (i == 1) {
            // for images
            FileChooserUtils.openImagePicker(this, PICK_FILE_REQUEST);
        } else if (i == 2) {
            // for any file
            FileChooserUtils.openFilePicker(this, PICK_FILE_REQUEST);
        }
    }

    private void onInputFocusChanged(View v, boolean focused)
    {
        // The keyboard is hidden only when focus is lost.
        if (!focused) {
            hideSoftInput(v);
        }
    }

    private void onPreviewClosed()
    {
        chatViewModel.clearMessageEvent();
    }

    private void onSelectedMessageChanged(ChatMessage message)
    {
        // A null message does nothing; a non-null one opens the keyboard on the input field so the
        // user can type a reply.
        if (message != null) {
            ViewUtils.showKeyboard(getActivity(), inputField);
        }
    }

    // schedule the delayed refresh task
    private void scheduleRefresh()
    {
        if (messageList != null) {
            // Removing the callback first keeps at most one refresh pending, however often this is
            // called.
            messageList.removeCallbacks(layoutCheckTask);
            messageList.postDelayed(layoutCheckTask, 2000);
        }
    }

    // draw contextual menu, when message is selected
    private void showMessageMenu(final ChatMessage message, final View itemView, final View messageView)
    {
        // build menu
        final MessageMenuPopup actionMenu =
                new MessageMenuPopup(getActivity(), messageMenuViewModel);
        // The popup reads its entries from messageMenuViewModel, which is asked for this message's
        // menu after the popup is shown.
        actionMenu.setListener(new Listener()
        {
            @Override
            public void onItemSelected(Object item) {
                Listener.super.onItemSelected(item);
            }
            @Override
            public void onSelected(Object object) {
                onItemClicked((MenuEntry) object);
            }
            public void onItemClicked(final MenuEntry item)
            {
                ChatMessage msg = null;
                // Only TimeRange entries carry a message id, taken from getStartTime. The reply
                // entry selects that message in the view model, and any other entry, or an id with
                // no stored message, does nothing here.
                if (item instanceof TimeRange) {
                    long messageId = ((TimeRange) item).getStartTime();
                    msg = chatStore.getMessageById(messageId);
                }
                // check clicked item
                if (msg != null && item.getId() == R.id.menu_reply) {
                    // select the message
                    chatViewModel.onChatMessage(msg);
                }
            }
        });
        // Anchored on the list row, with the built message view shown inside the popup.
        actionMenu.show(itemView, messageView);
        messageMenuViewModel.loadMenu(message.id, chatId);
    }
}
