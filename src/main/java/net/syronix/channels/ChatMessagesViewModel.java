/*
 * Keeps the state behind one chat screen: the dialog id, an unsent draft (text, attachment list
 * and chosen file) mirrored into LiveData, and a paged message list built for that dialog.
 * setDialogId has to run before anything that reads dialogId, pager or pagedMessages, because it
 * restores the draft and builds the pager. onStart and onStop subscribe and unsubscribe three
 * Publisher listeners. Their callbacks turn publisher events into ChatEvent values on the actions
 * LiveData, or schedule delayed refreshes through TaskDispatcher. Draft edits go through
 * getOrCreateDraft so the DraftStore entry and the LiveData stay in step, and sendDraft hands the
 * draft to the repository and then clears both.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarFactory;
import unnamed.TabletLayoutStatus;
import unnamed.ChatNavigator;
import unnamed.ChatRepository;
import unnamed.ChatTitles;
import unnamed.DialogDraft;
import unnamed.DialogUtils;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorsKt;
import unnamed.DraftStore;
import unnamed.FileInfo;
import unnamed.Identifiable;
import unnamed.LetterAvatarDrawable;
import androidx.lifecycle.Transformations;
import unnamed.ChatMessageItem;
import unnamed.IHistoryRepository;
import androidx.lifecycle.MutableLiveData;
import unnamed.OutgoingMessage;
import unnamed.PageSettings;
import unnamed.PageSource;
import unnamed.PageStream;
import unnamed.PageStreams;
import unnamed.PagedItems;
import unnamed.PagedItemsOps;
import unnamed.PublisherListener;
import unnamed.RefreshableSourceFactory;
import unnamed.TaskDispatcher;
import unnamed.TaskExecutor;
import kotlinx.coroutines.CoroutineScope;
import unnamed.TradeHistoryDataSource;
import androidx.lifecycle.LifecycleOwner;

/**
 * Chat view model
 */

public class ChatMessagesViewModel extends androidx.lifecycle.ViewModel implements androidx.lifecycle.DefaultLifecycleObserver {
    // Data publisher | Издатель данных
    private final MutableLiveData<ChatEvent> actions = new MutableLiveData<>();
    /**
     * Holds the draft's outgoing attachments rather than chat history; every change reaches it
     * through setAttachments.
     */
    private final MutableLiveData<List<OutgoingMessage>> messages = new MutableLiveData<>();
    /**
     * Mirror of the draft text for observers; DraftStore holds the authoritative copy once a draft
     * exists.
     */
    private final MutableLiveData<String> draftText = new MutableLiveData<>();
    /**
     * The chat file picked for the draft; sendDraft sends its id along with the message.
     */
    private final MutableLiveData<ChatMessageItem> draftFile = new MutableLiveData<>();

    /**
     * Built by setupPager, so it stays null until setDialogId runs; its factory method
     * createPageSource builds page sources for the current dialogId.
     */
    private RefreshableSourceFactory<Long, Identifiable> pager;

    // Repositories | Репозитории
    private final ChatRepository dialogRepository;
    private final IHistoryRepository messageRepository;
    private final DraftStore draftStore;

    private final TaskExecutor remoteSource;
    private final ChatNavigator navigator;
    private final TabletLayoutStatus layoutSettings;
    /**
     * Replaced on every setupPager call; getPagedMessages returns null before setDialogId.
     */
    private LiveData<PagedItems<ChatMessageItem>> pagedMessages;

    /**
     * Kept as a field so the same Runnable instance can be cancelled and reposted in onSeenEvent.
     */
    private final Runnable refreshAction = () -> onRefreshTick();
    private final Runnable updateAction = () -> onUpdateTick();

    /**
     * Held in fields so onStop unsubscribes exactly the instances that onStart subscribed.
     */
    private final PublisherListener chatEventListener = (what, id, data) -> onChatEvent(what, id, data);
    private final PublisherListener messageEventListener = (what, id, data) -> onMessageEvent(what, id, data);
    private final PublisherListener seenEventListener = (what, id, data) -> onSeenEvent(what, id, data);
    // Dialog Id | Id диалога
    private long dialogId;

    // Show file receiving errors | Отобразить (показать) ошибки получения файла
    private void showUploadError(int code) {
        // Uses postValue, so upload errors may be reported from a background thread.
        actions.postValue(ChatEvent.ofWithData(ChatEvent.EventType.FILE_UPLOAD_ERROR, code));
    }

    /**
     * dialogId is left at 0 here; callers follow up with setDialogId before using the view model.
     */
    public ChatMessagesViewModel(
            ChatRepository dialogRepository,
            IHistoryRepository messageRepository,
            DraftStore draftStore,
            TaskExecutor remoteSource,
            ChatNavigator navigator,
            TabletLayoutStatus layoutSettings) {
        this.dialogRepository = dialogRepository;
        this.messageRepository = messageRepository;
        this.draftStore = draftStore;
        this.remoteSource = remoteSource;
        this.navigator = navigator;
        this.layoutSettings = layoutSettings;
    }

    /**
     * Returns the stored draft for dialogId, first creating one seeded from the current draftText
     * and attachment LiveData values when none exists. The result is read back from the store
     * after put rather than taken from the local object.
     */
    private DialogDraft getOrCreateDraft() {
        // Load storage | Загрузить хранилище
        if (draftStore.get(dialogId) == null) {
            // Create new storage | Создать новое хранилище
            DialogDraft dialogDraft = new DialogDraft(dialogId, draftText.getValue(), messages.getValue());
            // Save storage in memory | Сохранить хранилище в памяти
            draftStore.put(dialogDraft);
        }

        return draftStore.get(dialogId);
    }

    // Choose attachment position | Выбрать позицию вложения
    private int indexOfAttachment(List<OutgoingMessage> list, OutgoingMessage message) {
        // A null list or message counts as not found, so removeAttachment does nothing.
        if (list == null || message == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            // Matches by id instead of object identity, so a different instance carrying the same
            // id is found.
            if (list.get(i).getId() == message.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Restores a stored draft into the LiveData. Text and file are posted only when non-null, so a
     * draft without them leaves the previous LiveData values in place.
     */
    private void loadDraft() {
        DialogDraft dialogDraft = draftStore.get(dialogId);
        if (dialogDraft == null) {
            return;
        }

        setAttachments(dialogDraft.getAttachments());

        String text = dialogDraft.getText();
        if (text != null) {
            draftText.postValue(text);
        }

        ChatMessageItem file = dialogDraft.getFile();
        if (file != null) {
            draftFile.postValue(file);
        }
    }

    // User interface - Get data | Пользовательский интерфейс - Получить данные
    public String getChatTitle(Context context) {
        ChatDialog dialog;
        dialog = dialogRepository.getDialogById(dialogId);
        // No dialog - empty caption | Нет диалога - пустой заголовок
        if (dialog == null) {
            return "";
        }

        // Dialogue with participants | Диалог с участниками
        if (dialog.type == 3 || dialog.type == 2) {
            // Dialog types 3 and 2 show the member count formatted into chat_members_count; every
            // other type uses the repository's subtitle.
            return context.getString(R.string.chat_members_count, String.valueOf(dialog.totalUsers));
        }

        return dialogRepository.getDialogSubtitle(dialog.id);
    }

    public String getDialogDescription() {
        return ChatTitles.getDialogName(dialogRepository.getDialogById(dialogId));
    }

    public boolean isChatReadOnly() {
        return DialogUtils.isReadOnly(dialogRepository.getDialogById(dialogId));
    }

    public int getUnreadCount() {
        ChatDialog dialog;
        dialog = dialogRepository.getDialogById(dialogId);
        // Returns -1 when the dialog is missing or still pre-subscribe, so callers can tell "no
        // count" apart from zero.
        return dialog != null && !dialog.isPreSubscribe()
                ? dialogRepository.getUnreadCountFor(dialogId)
                : -1;
    }

    /**
     * Sizes pages from the unread count. With the tablet layout inactive and 50 unread: page 10,
     * prefetch max(30, 60) = 60. With the layout active both double, giving 20 and 120. With 5
     * unread or a -1 result, prefetch stays at 30 (or 60 when doubled).
     */
    private void setupPager() {
        pager = new RefreshableSourceFactory<>(
                this::createPageSource);

        int multiplier = 1;
        if (layoutSettings.isActive()) {
            multiplier = 2;
        }
        int pageSize = 10 * multiplier;
        int prefetchSize = Math.max(30, getUnreadCount() + 10) * multiplier;

        PageStream<Long, Identifiable> config = new PageStream<>(
                new PageSettings(pageSize, pageSize, false, prefetchSize),
                null,
                pager);

        // Update paged list | Обновляем постраничный список
        CoroutineScope owner = androidx.lifecycle.ViewModelKt.getViewModelScope(this);

        // Both the raw LiveData and the mapped one are cached in the view model's coroutine scope.
        // The mapped one is what getPagedMessages exposes.
        LiveData messages = PageStreams.toLiveData(config);
        PageStreams.cache(messages, owner);
        pagedMessages = Transformations.map(messages, this::transformPage);
        PageStreams.cache(pagedMessages, owner);
    }

    private PageSource createPageSource() {
        return new TradeHistoryDataSource(messageRepository, remoteSource, dialogId);
    }

    public LiveData<List<OutgoingMessage>> getMessages() {
        return messages;
    }

    public LiveData<String> getDraftText() {
        return draftText;
    }

    public LiveData<PagedItems<ChatMessageItem>> getPagedMessages() {
        return pagedMessages;
    }

    /**
     * Runs PagedItemsOps.transform with the default coroutine dispatcher as its executor, passing
     * the repository's cached item for this dialog.
     */
    private PagedItems transformPage(PagedItems paged) {
        return PagedItemsOps.transform(
                paged,
                ExecutorsKt.asExecutor(Dispatchers.getDefault()),
                messageRepository.getCachedItem(dialogId));
    }

    public LiveData<ChatMessageItem> getDraftFile() {
        return draftFile;
    }

    /**
     * Same guard as getUnreadCount: -1 for a missing or pre-subscribe dialog.
     */
    public long getLastMessageId() {
        ChatDialog dialog;
        dialog = dialogRepository.getDialogById(dialogId);
        return dialog != null && !dialog.isPreSubscribe()
                ? dialogRepository.getRecentMessageId(dialogId)
                : -1;
    }

    /**
     * Returns null for a null context; otherwise builds a round letter avatar for the dialog,
     * which may itself be null.
     */
    public LetterAvatarDrawable createChatMenu(Context context) {
        if (context == null) {
            return null;
        }
        ChatDialog dialog = dialogRepository.getDialogById(dialogId);
        LetterAvatarDrawable avatar = AvatarFactory.create(context, dialogRepository, dialog);
        avatar.setCircle();
        return avatar;
    }

    // User interface - Events | Пользовательский интерфейс - События
    public LiveData<ChatEvent> getActions() {
        return actions;
    }

    public void invalidateMessages() {
        // Needs setDialogId to have run first, since pager is only assigned in setupPager.
        pager.invalidate();
    }

    public void refreshDialog() {
        ChatDialog dialog = dialogRepository.getDialogById(dialogId);
        dialogRepository.markDialogRead(dialog);
    }

    public boolean isPreSubscribe() {
        ChatDialog dialog = dialogRepository.getDialogById(dialogId);
        return dialog != null && dialog.isPreSubscribe();
    }

    /**
     * Returns quietly when either the dialog or the message cannot be found; otherwise passes the
     * dialog and message id to the repository's hasDialogAccess.
     */
    public void deleteMessage(long messageId) {
        ChatDialog dialog = dialogRepository.getDialogById(dialogId);
        ChatMessage message = dialogRepository.getMessageById(messageId);
        if (dialog == null || message == null) {
            return;
        }
        dialogRepository.hasDialogAccess(dialog, message.id);
    }

    /**
     * Sends the stored draft in one repository call. Each attachment's URI string is parsed to a
     * Uri, the text is trimmed, and the chosen file contributes its id or null. After sending, the
     * store entry is removed and all three draft LiveData values are reset.
     */
    public void sendDraft() {
        DialogDraft dialogDraft = draftStore.get(dialogId);
        if (dialogDraft == null) {
            return;
        }
        ChatDialog dialog = dialogRepository.getDialogById(dialogId);
        if (dialog == null) {
            return;
        }

        // Prepare file attachments for sending | Подготовка файлов вложений для отправки
        List<Uri> imageUriList = new ArrayList<>();
        for (OutgoingMessage message : dialogDraft.getAttachments()) {
            imageUriList.add(Uri.parse(message.getUri()));
        }

        String text = dialogDraft.getText() != null ? dialogDraft.getText().trim() : "";
        // Example: text of three spaces and no attachments trims to empty, so nothing is sent and
        // the draft is kept.
        if (imageUriList.isEmpty() && TextUtils.isEmpty(text)) {
            return;
        }

        Long fileId = dialogDraft.getFile() != null ? dialogDraft.getFile().getId() : null;
        // Send | Отправить
        dialogRepository.sendMessage(dialog, text, imageUriList, fileId);

        // Clears information on the sent message and files | Очищает информацию об отправленном сообщении и файлах
        draftStore.remove(dialogId);
        // Deleting attached files | Удаление прикрепленных файлов
        setAttachments(new ArrayList<>());
        draftFile.postValue(null);
        draftText.postValue("");
    }

    /**
     * Unlike sendDraft, the text is not trimmed and the draft is left untouched; only null or
     * empty text is skipped.
     */
    public void sendText(final String text) {
        ChatDialog dialog = dialogRepository.getDialogById(dialogId);
        if (dialog == null || TextUtils.isEmpty(text)) {
            return;
        }

        dialogRepository.sendMessage(dialog, text, null, null);
    }

    public void sendFileToChat(Uri uri) {
        ChatDialog dialog = dialogRepository.getDialogById(dialogId);
        if (dialog == null || uri == null) {
            return;
        }
        dialogRepository.sendFileMessage(dialog, uri);
    }

    /**
     * dialogId is assigned before loadDraft and setupPager because both read it. Returns this so
     * calls can be chained.
     */
    public ChatMessagesViewModel setDialogId(long dialogId) {
        this.dialogId = dialogId;
        loadDraft();

        setupPager();
        return this;
    }

    public void setDraftText(String text) {
        DialogDraft dialogDraft = getOrCreateDraft();
        if (dialogDraft == null) {
            return;
        }
        dialogDraft.setText(text);
        draftText.postValue(text);
    }

    /**
     * A thumbnail label is set only for non-image files. A file named a.pdf with type
     * application/pdf gets "a.pdf"; an image/png file, or null info, gets null. uri must be
     * non-null because toString is called on it.
     */
    public void addFileAttachment(Uri uri, FileInfo info) {
        String thumbnail = null;
        if (info != null) {
            String mimeType = info.getMimeType();
            if (mimeType == null || !mimeType.contains("image")) {
                thumbnail = info.getName();
            }
        }
        OutgoingMessage attachment = new OutgoingMessage(uri.toString(), thumbnail);
        addAttachment(attachment);
    }

    public void removeAttachment(OutgoingMessage message) {
        DialogDraft dialogDraft = getOrCreateDraft();
        if (dialogDraft == null) {
            return;
        }
        // Removes the entry by id from the draft's own list, then reposts that same list.
        int index = indexOfAttachment(dialogDraft.getAttachments(), message);
        if (index < 0) {
            return;
        }
        dialogDraft.getAttachments().remove(index);
        setAttachments(dialogDraft.getAttachments());
    }

    public void addUriAttachment(Uri uri) {
        OutgoingMessage attachment = new OutgoingMessage(uri.toString(), null);
        addAttachment(attachment);
    }

    public void setDraftFile(ChatMessageItem file) {
        DialogDraft dialogDraft = getOrCreateDraft();
        if (dialogDraft == null) {
            return;
        }
        dialogDraft.setFile(file);
        draftFile.postValue(file);
    }

    public void clearDraftAttachment() {
        DialogDraft dialogDraft = getOrCreateDraft();
        if (dialogDraft == null) {
            return;
        }

        dialogDraft.setFile(null);
        draftFile.postValue(null);
    }

    @Override
    public void onStop(LifecycleOwner borrowed) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStop(borrowed);

        // Uses the same listener instances and channel numbers as onStart, so each subscription is
        // paired with a removal.
        Publisher.unsubscribe(1020, chatEventListener);
        Publisher.unsubscribe(1008, messageEventListener);
        Publisher.unsubscribe(1040, seenEventListener);
    }

    @Override
    public void onStart(LifecycleOwner borrowed) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStart(borrowed);

        Publisher.subscribe(1020, chatEventListener);
        Publisher.subscribe(1008, messageEventListener);
        Publisher.subscribe(1040, seenEventListener);

        // Runs on the main thread as a lifecycle callback, which the setValue call inside
        // postUpdateToolbar requires.
        postUpdateToolbar();
    }

    @Override
    public void onPause(LifecycleOwner borrower) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onPause(borrower);
    }

    @Override
    public void onDestroy(LifecycleOwner borrower) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onDestroy(borrower);
    }

    @Override
    public void onResume(LifecycleOwner borrower) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onResume(borrower);
    }

    @Override
    public void onCreate(LifecycleOwner borrower) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onCreate(borrower);
    }

    public void openChatInfo(Activity context, boolean transit) {
        if (context == null) {
            return;
        }

        ChatDialog dialog = dialogRepository.getDialogById(dialogId);
        navigator.open(context, dialog, transit);
    }

    /**
     * Tells the engine whether this chat is the one on screen, so that its messages are marked
     * read and not notified while it is.
     */
    public void setActive(Activity activity, boolean active) {
        // The dialog passed along may be null if the repository has no dialog for dialogId.
        navigator.setChatVisible(activity, dialogRepository.getDialogById(dialogId), active);
    }

    /**
     * Posts a copy of a stored message (its text and attachments) to this dialog.
     */
    public void forwardMessage(long messageId) {
        ChatDialog dialog = dialogRepository.getDialogById(dialogId);
        ChatMessage message = dialogRepository.getMessageById(messageId);
        if (dialog != null && message != null) {
            dialogRepository.sendQuotedMessage(dialog, message);
        }
    }

    public void openChatSettings() {
        ChatDialog dialog = dialogRepository.getDialogById(dialogId);
        // Passes the current dialog, which may be null, to the repository's subscribeDialog.
        dialogRepository.subscribeDialog(dialog);
    }

    public void postControlState() {
        actions.postValue(ChatEvent.of(ChatEvent.EventType.UPDATE_CONTROL_STATE));
    }

    public void postEnrichImage(Long id) {
        actions.postValue(ChatEvent.ofWithData(ChatEvent.EventType.ENRICH_IMAGE, id));
    }

    public void postMessageSeen(Long id) {
        actions.postValue(ChatEvent.ofWithData(ChatEvent.EventType.MESSAGE_SEEN, id));
    }

    public void postUpdateMessages() {
        actions.postValue(ChatEvent.of(ChatEvent.EventType.UPDATE_MESSAGES));
    }

    public void postUpdateToolbar() {
        // Unlike the other post methods, this uses setValue, so it must be called on the main
        // thread and delivers at once.
        actions.setValue(ChatEvent.of(ChatEvent.EventType.UPDATE_TOOLBAR));
    }

    public void postChatUser(Long userId) {
        actions.postValue(ChatEvent.ofWithData(ChatEvent.EventType.CHAT_USER, userId));
    }

    private void postChatDeleteState(boolean result) {
        actions.postValue(ChatEvent.ofWithData(ChatEvent.EventType.CHAT_DELETE, result));
    }

    private void postAttachmentState() {
        actions.postValue(ChatEvent.of(ChatEvent.EventType.ATTACHMENT));
    }

    private void postMessageDeleteState(boolean result) {
        actions.postValue(ChatEvent.ofWithData(ChatEvent.EventType.MESSAGE_DELETE, result));
    }

    private void postSubscribeState(boolean result) {
        actions.postValue(ChatEvent.ofWithData(ChatEvent.EventType.UPDATE_SUBSCRIBE_STATE, result));
        // Every subscribe-state result is followed by a control-state event.
        postControlState();
    }

    /**
     * Runs 2 seconds after the most recent seen event: it marks the dialog read, then asks the UI
     * to reload messages.
     */
    private void onRefreshTick() {
        refreshDialog();
        postUpdateMessages();
    }

    /**
     * Runs after the 2-second delay scheduled for event 23 with result 1; it marks the dialog read
     * and reports subscribe success.
     */
    private void onUpdateTick() {
        // Make messages read | Отметить сообщения прочитанными
        refreshDialog();
        postSubscribeState(true);
    }

    /**
     * Dispatches on the event code, and each matched branch returns. Example: event 23 with data
     * equal to dialogId and result 1 posts updateAction 2000 ms later, which ends in
     * UPDATE_SUBSCRIBE_STATE true. Any other result posts false at once. Event 23 for a different
     * dialog is ignored.
     */
    private void onChatEvent(int event, int result, Object data) {
        if (event == 39) {
            if (data instanceof Long) {
                postEnrichImage((Long) data);
            }
            return;
        }
        if (event == 1) {
            // data is unboxed and compared to dialogId, so only a matching dialog refreshes the
            // toolbar.
            if (data instanceof Long && (Long) data == dialogId) {
                postUpdateToolbar();
            }
            // The result checks run whether or not the dialog matched.
            if (result == 30) {
                postControlState();
            } else if (result == 31 && data instanceof Long) {
                postChatUser((Long) data);
            }
            return;
        }
        if (event == 34) {
            if (data instanceof Long) {
                postMessageSeen((Long) data);
            }
            return;
        }
        if (event == 23) {
            if (data instanceof Long && (Long) data == dialogId) {
                if (result == 1) {
                    // After 2 seconds, re-receive the status | Через 2 секунды повторно получить статус
                    TaskDispatcher.getInstance().postDelayed(updateAction, 2000);
                } else {
                    postSubscribeState(false);
                }
            }
            return;
        }
        if (event == 24) {
            // Every result except -9 is reported as a successful deletion.
            postMessageDeleteState(result != -9);
            return;
        }
        if (event == 17) {
            // A negative result is forwarded as the upload error code; zero or more signals that
            // an attachment changed.
            if (result < 0) {
                // There was an error uploading the file | Ошибка при загрузке файла
                showUploadError(result);
            } else {
                postAttachmentState();
            }
            return;
        }
        if (event == 14) {
            // Any non-negative result counts as a successful chat deletion.
            postChatDeleteState(result >= 0);
        }
    }

    private void onMessageEvent(int event, int errorCode, Object eventData) {
        // Every message event, whatever its code or data, triggers a message reload.
        postUpdateMessages();
    }

    private void onSeenEvent(int event, int errorCode, Object eventData) {
        // Restart the delayed refresh | Перезапустить отложенное обновление
        TaskDispatcher.getInstance().cancel(refreshAction);
        TaskDispatcher.getInstance().postDelayed(refreshAction, 2000);
    }

    private void addAttachment(OutgoingMessage attachment) {
        DialogDraft dialogDraft = getOrCreateDraft();
        if (dialogDraft == null) {
            return;
        }
        // Appends to the draft's own list in place, so the DraftStore entry and the posted
        // LiveData share the same list.
        dialogDraft.getAttachments().add(attachment);
        setAttachments(dialogDraft.getAttachments());
    }

    private void setAttachments(List<OutgoingMessage> attachments) {
        // Posts the list instance it is given, not a copy.
        messages.postValue(attachments);
    }
}
