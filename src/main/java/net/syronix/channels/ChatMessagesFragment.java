/*
 * Hosts one chat's message list, a RecyclerView laid out in reverse so the newest message sits at
 * the bottom, together with the text input, attachment pickers, a per-message popup menu and
 * swipe-to-reply. onViewCreated runs setupFragment, which builds views and view models in a fixed
 * order. From then on, LiveData from ChatMessagesViewModel feeds the paged adapter, draft text,
 * draft reply and attachment list, and handleViewEvent dispatches its one-off events. The
 * arguments for scroll target, forward id and shared text or file are used once, after the adapter
 * reports its first load. A scroll or highlight target that is not loaded yet stays in
 * pendingScrollId or pendingHighlightId and is retried each time rows are inserted.
 */
package net.syronix.channels;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.syronix.channels.paging.ChatMessagesRecyclerView;

import unnamed.FileInfo;
import unnamed.AttachmentCache;
import unnamed.AttachmentFileViewer;
import unnamed.AttachmentPicker;
import unnamed.AttachmentStore;
import unnamed.ActionMatcher;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import unnamed.Hasher;
import unnamed.ChatChannelRepository;
import unnamed.ChatFileStore;
import unnamed.OutgoingMessage;
import unnamed.ChatLogger;
import unnamed.ChatMessageItem;
import unnamed.ChatMessageFragment;
import unnamed.ChatRepository;
import unnamed.ChatTarget;
import unnamed.ChoiceFragment;
import unnamed.ConfirmDialog;
import unnamed.ConnectionBridge;
import unnamed.ComplaintSender;
import unnamed.FileChooserUtils;
import unnamed.ChatDetailsDialog;
import unnamed.ImageListAdapter;
import unnamed.InsetsListener;
import unnamed.IdProvider;
import unnamed.Listener;
import unnamed.LinkPreviewPresenter;
import unnamed.MenuEntry;
import unnamed.PagedItems;
import unnamed.MessageMenuCallbacks;
import unnamed.MessageMenuPopup;
import unnamed.ChatDownloadPolicy;
import unnamed.ScrollHelper;
import unnamed.ScrollUtils;
import unnamed.ToolbarPanel;
import unnamed.MessageInputWatcher;
import unnamed.SwipeDismissCallback;
import unnamed.TimeRange;
import unnamed.ViewAnimator;
import unnamed.ViewUtils;
import unnamed.TabletLayoutStatus;
import unnamed.ChatMessagesAdapter;

public class ChatMessagesFragment extends ChatMessagesFragmentBase {
    /**
     * The launchers are registered in field initializers because registerForActivityResult must be
     * called before the fragment is created. This one lets the user pick up to 5 items.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(5), this::onImagesPicked);

    private ActivityResultLauncher<Intent> activityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFileResult);

    private ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    private final AttachmentPicker attachmentPicker;

    /**
     * Filled from the "chat_id" argument; getLong yields 0 when that key is absent.
     */
    private long chatId;
    /**
     * Each of these argument values uses -1 or null to mean "nothing to do". They are cleared once
     * acted on so they run only once.
     */
    private long forwardMessageId = -1;
    private long scrollToMessageId = -1;
    private String shareText;
    private Uri shareFileUri;

    /**
     * None of these collaborators is assigned in this class. They must be non-null by the time
     * setupFragment runs, since setup and the adapter use them at once.
     */
    ChatFileStore permissionChecker;
    ChatRepository chatRepository;
    AttachmentCache syncManager;
    NotificationsBase notifications;
    ChatChannelRepository attachmentStore;
    IdProvider chatSettings;
    ConnectionBridge navigator;
    TabletLayoutStatus screenConfig;
    ComplaintSender dialogHelper;
    AttachmentFileViewer attachmentSender;
    ActionMatcher linkOpener;

    ChatDownloadPolicy messageSender;

    AttachmentStore attachmentMapper;
    DownloadDispatcher downloader;

    ChatLogger uiHelper;

    Hasher analytics;


    private ChatMessagesViewModel viewModel;
    private ChatMessagesAdapter messageAdapter;
    private MessageMenuViewModel menuViewModel;
    private MessageMenuCallbacks menuCallbacks;
    private ChatMessagesRecyclerView messageList;
    private RecyclerView dateList;
    private ImageListAdapter dateAdapter;
    private View loadingOverlay;
    private LinearLayout emptyPlaceholder;
    private LinearLayout topBanner;
    private EditText messageInput;
    private ImageButton attachButton;
    private ImageButton sendButton;
    private RelativeLayout attachPanel;
    private View searchPanel;
    private View rootView;
    private LinearProgressIndicator progressBar;
    private ChatMessagesLayoutManager layoutManager;

    private ToolbarPanel searchBar;
    private ScrollHelper scrollHelper;
    private LinkPreviewPresenter typingIndicator;
    private ChatDetailsDialog forwardDialog;

    /**
     * pendingScrollId is the initial scroll target taken from the arguments, and
     * pendingHighlightId is a reply target. Each stays set (not -1) until its message is loaded
     * and scrolled to.
     */
    private long pendingScrollId = -1;
    private long pendingHighlightId = -1;

    public ChatMessagesFragment() {
        attachmentPicker = new AttachmentPicker(this);
    }

    /**
     * Copies the argument into pendingScrollId before trying it, so that if the message is not
     * loaded yet, onItemsInserted can retry. Resetting the argument keeps later onAdapterLoaded
     * calls from starting the scroll again.
     */
    private void consumeScrollToMessageId() {
        if (scrollToMessageId != -1) {
            pendingScrollId = scrollToMessageId;
            applyPendingScroll();
            scrollToMessageId = -1;
        }
    }

    private void showMessageInfoSheet(ChatMessageItem message) {
        ChatMessageFragment sheet = new ChatMessageFragment()
            .setMessage(message.getMessage());
        sheet.show(getChildFragmentManager(), sheet.getTag());
    }

    /**
     * Shared text takes precedence over a shared file if both are present. Both are cleared
     * afterwards so the share is sent only once.
     */
    private void sendPendingShare() {
        if (shareText != null) {
            viewModel.sendText(shareText);
        } else if (shareFileUri != null) {
            viewModel.sendFileToChat(shareFileUri);
        }
        shareText = null;
        shareFileUri = null;
    }

    /**
     * Error code -11 gets its own message, and any other code gets the generic one.
     */
    private void showUploadError(int error) {
        showToastRes(
            error == -11
                ? R.string.y0
                : R.string.x0
        );
    }

    /**
     * Storage permission is only requested below API 33 and notification permission only from API
     * 33 on. A permission is also skipped when a rationale should be shown. For example, on API 34
     * without notification permission the launcher receives a one-element array, and when nothing
     * qualifies it is not launched at all.
     */
    private void requestRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        if (
            Build.VERSION.SDK_INT < 33 &&
                !permissionChecker.hasStoragePermission() &&
                !shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")
        ) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        if (
            Build.VERSION.SDK_INT >= 33 &&
                !permissionChecker.hasNotificationPermission() &&
                !shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")
        ) {
            permissions.add("android.permission.POST_NOTIFICATIONS");
        }

        if (!permissions.isEmpty()) {
            String[] permissionArray = new String[permissions.size()];
            permissionLauncher.launch(
                permissions.toArray(permissionArray)
            );
        }

    }

    /**
     * The popup is shown first, and loadMenu then asks menuViewModel to fill it for this message
     * and chat.
     */
    private void showMessageMenu(
        ChatMessageItem message,
        View root,
        View target
    ) {
        MessageMenuPopup popup = new MessageMenuPopup(getActivity(), menuViewModel);
        popup.setListener(new Listener<MenuEntry>() {
            @Override
            public void onSelected(MenuEntry menuItem) {
                // Only TimeRange entries are handled. The entry's start time is passed to
                // positionOfId, and nothing happens if that finds no row or no message.
                if (menuItem instanceof TimeRange) {
                    long time = ((TimeRange) menuItem).getStartTime();
                    int position = messageAdapter.positionOfId(time);
                    if (position != -1) {
                        ChatMessageItem chatMessage = messageAdapter.getMessage(position);
                        if (chatMessage == null) {
                            return;
                        }

                        // Reply makes the message the draft reply, which onCurrentChatChanged then
                        // shows. Report opens the message info sheet.
                        if (menuItem.getId() == R.id.menu_reply) {
                            viewModel.setDraftFile(chatMessage);
                        } else if (menuItem.getId() == R.id.menu_report) {
                            showMessageInfoSheet(chatMessage);
                        }
                    }
                }
            }
        });
        popup.show(root, target);

        menuViewModel.loadMenu(message.getId(), chatId);
    }

    /**
     * The order matters here. readArguments sets chatId before setupViewModels passes it on. The
     * view model must exist before updateToolbar and bindViews read from it. bindViews creates
     * messageList, scrollHelper and the overlays that applyWindowInsets and setupSwipeIfNeeded
     * attach to.
     */
    private void setupFragment() {
        notifyRefresh();
        readArguments();
        setupViewModels();
        updateToolbar();
        bindViews();
        applyWindowInsets();
        setupSwipeIfNeeded();
        requestRequiredPermissions();
    }

    /**
     * Anything that is not a ChatDialog, null included, shows "??" as the name. The positive
     * button only dismisses the dialog.
     */
    private void showDeleteChatDialog(Object data) {
        ConfirmDialog dialog = new ConfirmDialog()
            .setIcon(R.drawable.o, R.color.s);

        String name = "??";
        if (data instanceof ChatDialog) {
            name = ((ChatDialog) data).name;
        }

        dialog.setMessage(getString(R.string.e, name))
            .setPositiveButton(getString(R.string.v1), view -> dismissDialog(dialog, view));

        dialog.show(getParentFragmentManager(), null);
    }


    /**
     * When there are no arguments, every field keeps its initial value, so chatId stays 0 and the
     * other values stay at -1 or null.
     */
    private void readArguments() {
        final Bundle arguments = getArguments();

        if (arguments != null) {
            chatId = arguments.getLong("chat_id");
            forwardMessageId = arguments.getLong("forward_message_id", -1L);
            scrollToMessageId = arguments.getLong("scroll_to_message_id", -1L);
            shareText = arguments.getString("share_text");
            shareFileUri = arguments.getParcelable("share_file_uri");
        }
    }

    /**
     * Restores the input area after onSearchClicked. The search panel is hidden again, and the
     * attach panel becomes clickable again and is visible only in the pre-subscribe state. The top
     * banner is hidden for read-only chats.
     */
    private void updateInputControls() {
        hideView(searchPanel);
        setViewVisible(topBanner, !viewModel.isChatReadOnly());
        setViewVisible(attachPanel, viewModel.isPreSubscribe());
        attachPanel.setClickable(true);
    }

    /**
     * Insets are handled here only when screenConfig is inactive. The outer container gets flag 1,
     * and the list, the scroll helper's view and both overlays get flag 0. The loading overlay and
     * the empty placeholder get an alpha of 0.5 and the rest 1.0.
     */
    private void applyWindowInsets() {
        if (!screenConfig.isActive()) {
            final View linearLayout = findView(R.id.o);
            ViewCompat.setOnApplyWindowInsetsListener(linearLayout, new InsetsListener(
                linearLayout,
                androidx.core.view.WindowInsetsCompat.Type.systemBars(), androidx.core.view.WindowInsetsCompat.Type.ime(),
                1
            ));

            for (View i : Arrays.asList(
                messageList,
                scrollHelper.getView(),
                loadingOverlay,
                emptyPlaceholder
            )) {
                float alpha = i.equals(loadingOverlay) || i.equals(emptyPlaceholder)
                    ? 0.5f : 1.0f;
                ViewCompat.setOnApplyWindowInsetsListener(i, new InsetsListener(
                    i,
                    androidx.core.view.WindowInsetsCompat.Type.systemBars(), androidx.core.view.WindowInsetsCompat.Type.ime(),
                    0, alpha
                ));
            }
        }
    }

    private void setupSwipeIfNeeded() {
        if (!viewModel.isChatReadOnly()) {
            enableSwipeToReply();
        }
    }

    /**
     * Reverse layout puts adapter position 0 at the bottom. Every adapter callback routes back
     * into this fragment, and menuCallbacks tracks the load state that onItemsInserted checks.
     */
    private void setupMessageList() {
        messageList = (ChatMessagesRecyclerView) findView(R.id.b3);
        layoutManager = new ChatMessagesLayoutManager(
            messageList.getContext()
        );
        messageList.setLayoutManager(layoutManager);

        messageAdapter = new ChatMessagesAdapter(
            chatId,
            chatRepository,
            notifications,
            syncManager,
            permissionChecker,
            downloader,
            attachmentMapper,
            messageSender
        )
            .setLinkClickListener(this::openLink)
            .setUserClickListener(this::onReplyRequested)
            .setAttachmentClickListener(this::openAttachment)
            .setMessageClickListener(this::onMessageMenuRequested);

        menuCallbacks = new MessageMenuCallbacks()
            .setProgressListener(this::setProgressVisible)
            .setLoadedListener(this::onAdapterLoaded)
            .setLoadingListener(this::onLoadingChanged);

        messageAdapter.addLoadStateListener(menuCallbacks);

        messageList.setAdapter(messageAdapter);
        // Only insertions are observed. onItemsInserted turns them into auto-scroll, highlighting
        // and retries of pending scrolls.
        messageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int position, int newItems) {
                onItemsInserted(position, newItems);
            }
        });

        // Shows the loading overlay only if the first load takes longer than 200 ms.
        // onAdapterLoaded and the load handlers remove this callback when loading finishes
        // earlier.
        messageList.postDelayed(hideLoadingRunnable, 200);

        dateList = (RecyclerView) findView(R.id.c3);
        dateAdapter = new ImageListAdapter()
            .setClickListener(this::onOpenChat);
        dateList.setAdapter(dateAdapter);

        // The scroll helper appears once the first completely visible position is above 0, that
        // is, once the newest message is not fully in view. Its badge follows the same position.
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final int position = layoutManager.getFirstVisiblePosition();
                scrollHelper.setVisible(position > 0);
                scrollHelper.setPosition(position);
                scrollHelper.updateBadge(position);
            }
        });
    }

    /**
     * This runs again on every UPDATE_TOOLBAR event. In standalone mode each call builds a new
     * ToolbarPanel in the container chosen by screenConfig. Otherwise the host's title and
     * subtitle are used, falling back to a fixed title when the description is empty.
     */
    private void updateToolbar() {

        final String name = viewModel.getDialogDescription();
        final String subname = viewModel.getChatTitle(
            requireContext()
        );

        if (chatSettings.isStandalone()) {
            searchBar = new ToolbarPanel(
                requireActivity(),
                requireContext(),
                rootView,
                screenConfig.isActive()
                    ? R.id.c4
                    : R.id.b4
            )
                .setIconDrawable(viewModel.createChatMenu(requireContext()))
                .setTitle(name)
                .setLeftListener(() -> openFilePicker())
                .setBackListener(() -> showForwardPicker());

            if (screenConfig.isActive()) {
                searchBar.hideLeftButton();
            }
        } else {
            viewModel.setActive(requireActivity(), true);
            if (!TextUtils.isEmpty(name)) {
                setTitle(name);
                setSubtitle(subname);
            } else {
                setTitleRes(R.string.c1);
            }
        }
    }

    /**
     * When the view model has a last message id, that row is highlighted. The scroll is posted so
     * it runs after the list has laid out the new page. refreshDialog runs in either case.
     */
    private void restorePendingScroll() {
        final long forwardMessage = viewModel.getLastMessageId();
        if (forwardMessage != -1) {
            messageAdapter.setHighlightedId(forwardMessage);
            messageList.post(() -> scrollToMessageById(forwardMessage));
        }

        viewModel.refreshDialog();
    }

    /**
     * Both view models are scoped to this fragment. The observers are bound to the view lifecycle,
     * so they stop when the view is destroyed and are added again when it is recreated.
     */
    private void setupViewModels() {
        viewModel = new ViewModelProvider(this).get(ChatMessagesViewModel.class);
        viewModel.setDialogId(chatId);
        getLifecycle().addObserver(viewModel);

        viewModel.getPagedMessages().observe(getViewLifecycleOwner(), this::updateMessages);
        viewModel.getActions().observe(getViewLifecycleOwner(), this::handleViewEvent);
        viewModel.getDraftText().observe(getViewLifecycleOwner(), this::updateSearchText);
        viewModel.getDraftFile().observe(getViewLifecycleOwner(), this::onCurrentChatChanged);
        viewModel.getMessages().observe(getViewLifecycleOwner(), this::updateDateList);

        menuViewModel = new ViewModelProvider(this).get(MessageMenuViewModel.class);
    }

    /**
     * updateInputControls needs the view model, which is why setupViewModels runs first. The
     * scroll helper is created before setupMessageList because the scroll listener and
     * applyWindowInsets use it.
     */
    private void bindViews() {
        messageInput = (EditText) findView(R.id.l2);
        messageInput.addTextChangedListener(new MessageInputWatcher(this));
        sendButton = (ImageButton) findView(R.id.e);
        sendButton.setOnClickListener(this::onSendClicked);

        attachButton = (ImageButton) findView(R.id.s);
        attachButton.setOnClickListener(this::onAttachClicked);

        loadingOverlay = findView(R.id.n1);
        progressBar = (LinearProgressIndicator) findView(R.id.p);

        topBanner = (LinearLayout) findView(R.id.m2);
        emptyPlaceholder = (LinearLayout) findView(R.id.v0);

        searchPanel = findView(R.id.g3);
        attachPanel = (RelativeLayout) findView(R.id.f3);
        attachPanel.setOnClickListener(this::onSearchClicked);

        updateInputControls();

        scrollHelper = new ScrollHelper(
            requireContext(),
            rootView
        ).setOnClick(() -> scrollToUnread());

        typingIndicator = new LinkPreviewPresenter(requireContext(), rootView, chatRepository)
            .setOnCloseListener(() -> onPageLoadRequested());

        setupMessageList();
    }

    /**
     * End callback of the slide in animateInputHint. It re-enables sending, restores the default
     * hint and fades the input back in from alpha 0.
     */
    private void resetInputField() {
        sendButton.setClickable(true);
        messageInput.setAlpha(0.0f);
        ViewAnimator.appear(messageInput);
        messageInput.setHint(R.string.r1);
    }

    /**
     * Sending stays disabled while the input slides up by its own height over 200 ms, showing the
     * sent text as its hint, until resetInputField runs at the end.
     */
    private void animateInputHint(String hint) {
        sendButton.setClickable(false);
        messageInput.setHint(hint);
        ViewAnimator.slideVertically(
            messageInput,
            -messageInput.getHeight(),
            200,
            true,
            this::resetInputField
        );
    }

    /**
     * Swiping a row makes it the draft reply, as the menu's reply entry does.
     */
    private void onSwipeToReply(int position) {
        ChatMessageItem chatMessage = messageAdapter.getMessage(position);
        viewModel.setDraftFile(chatMessage);
    }

    /**
     * Called when the first load completes. The one-shot argument actions run only now, because
     * they need loaded rows to find their targets. After that the overlay is hidden, its delayed
     * show is cancelled, and the placeholder is shown if the list is empty.
     */
    private void onAdapterLoaded() {
        consumeScrollToMessageId();
        forwardPendingMessage();
        sendPendingShare();
        restorePendingScroll();
        messageList.removeCallbacks(hideLoadingRunnable);
        hideView(loadingOverlay);
        setViewVisible(emptyPlaceholder, messageAdapter.getItemCount() == 0);
    }

    /**
     * Does nothing while the adapter is empty, so the overlay stays until onAdapterLoaded or a
     * finished load hides it.
     */
    private void refreshEmptyState() {
        if (messageAdapter.getItemCount() > 0) {
            messageList.removeCallbacks(hideLoadingRunnable);
            hideView(loadingOverlay);
            setViewVisible(emptyPlaceholder, messageAdapter.getItemCount() == 0);
        }
    }

    /**
     * While loading, the check is posted so it runs after the current frame's updates have reached
     * the adapter.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading) {
            messageList.post(this::refreshEmptyState);
        } else {
            messageList.removeCallbacks(hideLoadingRunnable);
            hideView(loadingOverlay);
            setViewVisible(emptyPlaceholder, messageAdapter.getItemCount() == 0);
            viewModel.refreshDialog();
        }
    }

    private void onOpenChat(OutgoingMessage chatItem) {
        viewModel.removeAttachment(chatItem);
    }

    private void openLink(String url) {
        linkOpener.matches(requireContext(), url);
    }

    private void openAttachment(MessageAttachment attachment) {
        attachmentSender.openAttachment(
            attachmentMapper.getFile(attachment)
        );
    }

    /**
     * The bar fades in only if loading lasts more than 100 ms. Hiding first cancels the delayed
     * fade-in, so short loads never show it.
     */
    private void setProgressVisible(Boolean visible) {
        if (visible) {
            progressBar.postDelayed(showProgressRunnable, 100);
        } else {
            progressBar.removeCallbacks(showProgressRunnable);
            ViewAnimator.fadeOut(progressBar, 200);
        }
    }

    /**
     * Calls navigator.clear; no picker is opened here.
     */
    private void openFilePicker() {
        navigator.clear();
    }

    /**
     * A row that is already on screen is not scrolled. notifyItemChanged rebinds it so the
     * highlight set by the caller is drawn.
     */
    private void scrollToMessageById(long id) {
        int position = messageAdapter.positionOfId(id);
        if (position != -1) {

            // Scroll to message if it is not visible
            if (!layoutManager.isPositionVisible(position)) {
                ScrollUtils.scrollTo(messageList, position);
            }

            messageAdapter.notifyItemChanged(
                position
            );

            // The position is saved for the scroll helper only when the row is above the newest
            // one, position 0.
            if (position > 0) {
                scrollHelper.setSavedPosition(position);
            }
        }
    }

    /**
     * The paged data is bound to the view lifecycle, so submission stops when the view is
     * destroyed.
     */
    private void updateMessages(PagedItems<ChatMessageItem> update) {
        messageAdapter.submitData(getViewLifecycleOwner().getLifecycle(), update);
    }

    /**
     * event.data is cast according to the type. The subscribe and delete events must carry a
     * Boolean and FILE_UPLOAD_ERROR an Integer, otherwise the cast throws.
     */
    private void handleViewEvent(ChatEvent event) {
        switch (event.type) {
            case UPDATE_MESSAGES:
                viewModel.invalidateMessages();
                setViewVisible(emptyPlaceholder, messageAdapter.getItemCount() == 0);
                break;
            case UPDATE_TOOLBAR:
                updateToolbar();
                break;
            case UPDATE_SUBSCRIBE_STATE:
                showSubscribeToast((Boolean) event.data);
                break;
            case UPDATE_CONTROL_STATE:
                updateInputControls();
                break;
            case CHAT_DELETE:
                onChatDeleted((Boolean) event.data);
                break;
            case FILE_UPLOAD_ERROR:
                showUploadError((Integer) event.data);
                break;
            case LOADING:
                showView(loadingOverlay);
                break;
            case MESSAGE_DELETE:
                onMessageDeleted((Boolean) event.data);
                break;
            // These events only reload the pages when rows are already shown. Before the first
            // load there is nothing to refresh.
            case ATTACHMENT:
            case MESSAGE_SEEN:
            case CHAT_USER:
            case ENRICH_IMAGE:
                if (messageAdapter.getItemCount() > 0) {
                    viewModel.invalidateMessages();
                }
                break;
        }
    }

    /**
     * Setting the text fires the input's watcher, which writes the draft text back to the view
     * model. Comparing first ends that echo once the text matches, instead of setting it again.
     */
    private void updateSearchText(String text) {
        if (!Objects.equals(text, messageInput.getText().toString())) {
            messageInput.setText(
                text
            );
        }
    }

    // Entry point for the input text watcher.
    public static void dispatchTextChanged(ChatMessagesFragment fragment, String text) {
        fragment.applySearch(text);
    }

    /**
     * A null draft reply means none is set. The keyboard opens only when a reply is chosen, but
     * the preview is updated in both cases.
     */
    private void onCurrentChatChanged(ChatMessageItem text) {
        if (text != null) {
            ViewUtils.showKeyboard(requireContext(), messageInput);
        }
        typingIndicator
            .setMessage(text);
    }

    /**
     * The date list is hidden when items is null or empty.
     */
    private void updateDateList(List items) {
        dateAdapter.setItems(items);
        setViewVisible(dateList, items != null && !items.isEmpty());
    }

    private void applySearch(String q) {
        viewModel.setDraftText(q);
    }

    private void onPageLoadRequested() {
        viewModel.clearDraftAttachment();
    }

    /**
     * sendMessage reads the input before sendDraft runs, so the animation shows the text that was
     * sent.
     */
    private void onSendClicked(final View v) {
        sendMessage();
        viewModel.sendDraft();
    }

    private void onAttachClicked(final View v) {
        showAttachOptions();
    }

    /**
     * The attach panel stays unclickable until updateInputControls runs again.
     */
    private void onSearchClicked(final View v) {
        showView(searchPanel);
        attachPanel.setClickable(false);
        viewModel.openChatSettings();
    }

    /**
     * Pops the position saved by onReplyRequested. With nothing saved (-1) it falls back to 0, the
     * newest message.
     */
    private void scrollToUnread() {
        int position = scrollHelper.popReturnPosition();
        if (position == -1) {
            position = 0;
        }
        ScrollUtils.scrollTo(messageList, position);
    }

    /**
     * After a scroll, the list is shifted further by a third of its height. The flash runs for 800
     * ms, and only if a message row holder is bound at that position when this posted call runs.
     */
    private void highlightMessage(boolean alreadyVisible, int position) {
        if (!alreadyVisible) {
            messageList.smoothScrollBy(0, -messageList.getHeight() / 3);
        }
        RecyclerView.ViewHolder holder = messageList.findViewHolderForAdapterPosition(position);
        if (holder instanceof ChatMessagesAdapter.MessageViewHolder) {
            ViewAnimator.flashBackground(holder.itemView, R.color.i, R.color.j, 800, true);
        }
    }

    private static void dismissDialog(ConfirmDialog confirmDialog, View view) {
        confirmDialog.dismiss();
    }

    /**
     * true means the chat itself is gone, so the screen is cleared unless screenConfig is active.
     * false asks the user to confirm, naming the chat.
     */
    private void onChatDeleted(boolean isChat) {
        if (isChat) {
            if (!screenConfig.isActive()) {
                navigator.clear();
            }
        } else {
            showDeleteChatDialog(
                chatRepository.getDialogById(chatId)
            );
        }
    }

    /**
     * -1 is Activity.RESULT_OK. A multi-selection in ClipData takes precedence over the single
     * data URI, and each URI becomes one attachment with FileInfo read from it.
     */
    private void onFileResult(ActivityResult result) {
        if (result.getResultCode() == -1) {

            if (result.getData() != null) {
                Intent intent = result.getData();

                if (intent.getClipData() != null) {
                    for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                        Uri uri = intent.getClipData().getItemAt(i).getUri();
                        FileInfo builder = FileInfo.fromUri(
                            requireActivity(),
                            uri
                        );

                        viewModel.addFileAttachment(uri, builder);
                    }
                } else if (intent.getData() != null) {
                    Uri uri = intent.getData();
                    FileInfo builder = FileInfo.fromUri(
                        requireActivity(),
                        uri
                    );

                    viewModel.addFileAttachment(uri, builder);
                }
            }
        }
    }

    /**
     * A null result adds nothing. Each URI otherwise becomes one attachment, as in onFileResult.
     */
    private void onImagesPicked(List<Uri> result) {
        if (result != null) {
            for (Uri uri : result) {
                FileInfo builder = FileInfo.fromUri(
                    requireActivity(),
                    uri
                );

                viewModel.addFileAttachment(uri, builder);
            }
        }
    }

    private void onPermissionsResult(Map<String, Boolean> result) {

    }

    private void onMessageDeleted(boolean text) {
        if (text) {
            viewModel.invalidateMessages();
        }
    }

    /**
     * positionOfId returns -1 when the message is not loaded. The menu needs both a bound holder
     * and the view from inflateItemView, and it is silently skipped if either is missing.
     */
    private void onMessageMenuRequested(ChatMessageItem chatMessage) {
        long id = messageAdapter.positionOfId(
            chatMessage.getId()
        );

        if (id != -1) {
            int position = (int) id;
            RecyclerView.ViewHolder adapterView = messageList.findViewHolderForAdapterPosition(position);
            if (adapterView != null) {
                View view = messageAdapter.inflateItemView(position);
                if (view != null) {
                    showMessageMenu(chatMessage, adapterView.itemView, view);
                }
            }
        }
    }

    /**
     * Inserts before the first completed load are ignored, so the initial page neither triggers
     * auto-scroll nor retries.
     */
    private void onItemsInserted(int position, int itemCount) {
        if (!menuCallbacks.isLoaded()) {
            return;
        }

        // Position 0 means new messages arrived at the bottom. Any other position is a further
        // page of messages loaded into the list.
        boolean isForegroundMessage = position == 0;
        if (isForegroundMessage) {
            // Checks rows 0 to itemCount - 1, which are the rows just inserted.
            boolean allMessagesRead = true;
            for (int i = 0; i < itemCount; ++i) {
                ChatMessageItem chatMessage = messageAdapter.getMessage(i);

                if (chatMessage != null && !chatMessage.isRead()) {
                    allMessagesRead = false;
                }
            }

            // Jumps to the bottom when all inserted messages are read. Otherwise the reader's
            // place is kept, and the view follows to the bottom only if it was already within the
            // last two positions and the list is idle.
            if (allMessagesRead) {
                ScrollUtils.scrollTo(messageList, 0);
            } else {
                if (layoutManager.getFirstVisiblePosition() > 0) {
                    // Shifts the saved position by the number of rows inserted below it. For
                    // example, a saved 3 and 2 new rows give 5, and the row at position 4 is
                    // highlighted.
                    final int scrollOffset = itemCount + scrollHelper.getSavedPosition();

                    scrollHelper.setSavedPosition(
                        scrollOffset
                    );

                    final int scrollPosition = scrollOffset - 1;
                    final ChatMessageItem chatMessage = messageAdapter.getMessage(
                        scrollPosition
                    );

                    if (chatMessage != null) {
                        messageAdapter.setHighlightedId(chatMessage.getId());
                        messageAdapter.notifyItemChanged(scrollPosition);
                    }
                }

                if (layoutManager.getFirstVisiblePosition() < 2 && messageList.isScrollIdle()) {
                    ScrollUtils.scrollTo(messageList, 0);
                }
            }

            viewModel.refreshDialog();
        } else if (pendingHighlightId != -1) {
            scrollToMessage(pendingHighlightId);
        } else if (pendingScrollId != -1) {
            applyPendingScroll();
        }
    }

    private void showSubscribeToast(boolean subscribed) {
        Toast.makeText(
            requireActivity(),
            subscribed
                ? R.string.b0
                : R.string.a0,
            Toast.LENGTH_LONG
        ).show();
    }

    /**
     * Standalone mode opens a chat details dialog. Otherwise it navigates to the chat properties
     * into the right pane or the main content, depending on screenConfig.
     */
    private void showForwardPicker() {
        if (chatSettings.isStandalone()) {
            forwardDialog = new ChatDetailsDialog();
            forwardDialog.setChatId(chatId);
            forwardDialog.show(getChildFragmentManager(), forwardDialog.getTag());
        } else {
            final int destination = screenConfig.isActive()
                ? R.id.content_right
                : R.id.content;

            ChatTarget args = new ChatTarget(chatId);
            navigator.navigate(
                destination,
                R.id.nav_chat_properties,
                args.toBundle()
            );
        }
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // Standalone mode reaches the same screen through the ToolbarPanel's back listener, so the
        // menu item is only added otherwise.
        if (!chatSettings.isStandalone())
            menu.add(0, R.id.info, 0, R.string.chat_info);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.info)
            return super.onOptionsItemSelected(item);
        showForwardPicker();
        return true;
    }

    /**
     * Cleared in every case so a later onAdapterLoaded never forwards the message twice.
     */
    private void forwardPendingMessage() {
        if (forwardMessageId != -1) {
            viewModel.forwardMessage(
                forwardMessageId
            );
        }

        forwardMessageId = -1;
    }

    /**
     * Pushes the reply's own position so the scroll helper can return to it through scrollToUnread
     * before jumping to the quoted message.
     */
    private void onReplyRequested(ChatMessageItem chatMessage) {
        int replyPosition = messageAdapter.positionOfId(chatMessage.getId());
        scrollHelper.pushReturnPosition(replyPosition);

        scrollToMessage(
            chatMessage.getReplyTo().getId()
        );
    }

    /**
     * The first option captures with the camera, and its result arrives through LiveData tied to
     * the view lifecycle. The second option picks images, using the photo picker when available
     * and otherwise a GET_CONTENT intent limited to images. Any other id opens a chooser for any
     * file type.
     */
    private void onAttachOptionSelected(int id) {
        if (id == R.string.first_option) {
            attachmentPicker.capture(requireContext()).observe(getViewLifecycleOwner(), viewModel::addUriAttachment);
            return;
        }

        if (id == R.string.second_option) {
            if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable()) {
                imagePickerLauncher.launch(
                    new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build()
                );
            } else {
                Intent intent = FileChooserUtils.createGetContentIntent("image/*");
                activityLauncher.launch(intent);
            }
            return;
        }

        Intent intent = FileChooserUtils.createGetContentIntent("*/*");
        activityLauncher.launch(intent);
    }

    /**
     * Empty input shows no animation. The animation is posted so it starts after the current click
     * handling.
     */
    private void sendMessage() {
        if (!TextUtils.isEmpty(messageInput.getText())) {

            final String text = messageInput.getText().toString();
            messageInput.post(
                () -> animateInputHint(text)
            );
        }
    }

    /**
     * When the message is not loaded, the bar is shown, the id is kept in pendingHighlightId and
     * the last loaded item is accessed, which signals the paging adapter to load further.
     * onItemsInserted then calls this again.
     */
    private void scrollToMessage(final long chatMessageId) {
        int position = messageAdapter.positionOfId(chatMessageId);
        if (position == -1) {
            progressBar.setAlpha(1.0f);
            pendingHighlightId = chatMessageId;
            messageAdapter.getItem(messageAdapter.getItemCount() - 1);
        } else {
            ViewAnimator.hide(
                progressBar
            );


            // The target counts as on screen when the last completely visible position is at or
            // beyond it. For example, with 12 last fully visible, target 8 is not scrolled and
            // target 15 is.
            boolean alreadyVisible = layoutManager.isLastVisibleAtOrAfter(position);
            if (!alreadyVisible) {
                layoutManager.scrollToPosition(position);
            }

            // Posted so the highlight runs after the scroll has been laid out.
            messageList.post(() -> highlightMessage(alreadyVisible, position));
            pendingHighlightId = -1L;
        }
    }

    /**
     * Only attached for chats that are not read-only, as setupSwipeIfNeeded checks.
     */
    private void enableSwipeToReply() {
        SwipeDismissCallback swipeCallback = new SwipeDismissCallback(
            getContext(),
            this::onSwipeToReply
        );
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(messageList);
    }

    /**
     * An unloaded target loads more pages as in scrollToMessage and waits for onItemsInserted. A
     * loaded one is scrolled with an offset of the list height. For example, a target at 4 in a
     * list of 20 scrolls to position 5.
     */
    private void applyPendingScroll() {
        if (pendingScrollId != -1) {
            final int position = messageAdapter.positionOfId(pendingScrollId);
            if (position == -1) {
                progressBar.setAlpha(
                    1.0f
                );
                messageAdapter.getItem(messageAdapter.getItemCount() - 1);
            } else {
                ViewAnimator.hide(progressBar);
                layoutManager.scrollToPositionWithOffset(
                    position < messageAdapter.getItemCount() ? position + 1 : position,
                    messageList.getHeight()
                );

                pendingScrollId = -1;
            }
        }
    }

    /**
     * When the keyboard is open it is hidden first, and the sheet appears 250 ms later. Otherwise
     * the sheet is shown at once.
     */
    private void showAttachOptions() {
        ChoiceFragment attachMenu = new ChoiceFragment()
            .setResultListener(id -> onAttachOptionSelected((int) id));

        if (ViewUtils.isImeVisible(rootView)) {
            ViewUtils.hideKeyboard(
                requireActivity(),
                rootView
            );

            rootView.postDelayed(
                () -> showAttachMenu(attachMenu),
                250
            );
        } else {
            attachMenu.show(getChildFragmentManager(), attachMenu.getTag());
        }
    }

    private void showAttachMenu(ChoiceFragment choiceFragment) {
        choiceFragment.show(getChildFragmentManager(), choiceFragment.getTag());
    }

    @Override
    public View onCreateView(
        LayoutInflater layoutInflater,
        ViewGroup viewGroup,
        Bundle bundle
    ) {
        // rootView is kept because the toolbar, the scroll helper and the preview presenter look
        // up their views inside it.
        rootView = layoutInflater.inflate(
            R.layout.t,
            viewGroup,
            false
        );

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets the RecyclerView release its rows along with the view.
        messageList.setAdapter(null);

        if (viewModel != null) {
            viewModel.setActive(getActivity(), false);
        }

        // The standalone search bar is only hidden when screenConfig is active.
        if (screenConfig.isActive()) {
            if (searchBar != null) {
                searchBar.setPage(ToolbarPanel.Page.HIDDEN);
            }
        }
        syncManager.clearCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setupFragment();
    }

    /**
     * Shows the loading overlay. It is scheduled 200 ms ahead by setupMessageList and removed by
     * the load handlers.
     */
    private final Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            showView(loadingOverlay);
        }
    };

    /**
     * Fades the progress bar in. It is scheduled 100 ms ahead by setupProgressVisible and removed
     * when loading ends first.
     */
    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            ViewAnimator.fadeIn(progressBar, 150);
        }
    };
}
