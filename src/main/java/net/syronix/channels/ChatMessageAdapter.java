/*
 * Feeds a RecyclerView with the messages of one ChatDialog, reading each row and its two
 * neighbours from ChatRepository by index and choosing among three layouts: chat or push messages,
 * service messages and placeholders. Every bind goes through bindRow, which sets the selection
 * checkbox, then the time spacer, then the holder's own content bind. Between start() and pause(),
 * binds are queued in pendingRows and replayed at pause(). While a holder's view is attached, the
 * adapter keeps a Publisher listener for it, keyed by the holder's UUID, and drops it on detach or
 * when the adapter leaves its RecyclerView. ChatMessageHolder fills in author, linked text, status
 * icon, bubble colours, attachment lists and a link preview whose bitmap arrives asynchronously
 * and is shown only if the holder still holds that reference.
 */
package net.syronix.channels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ActionMatcher;
import unnamed.ArrowBoxDrawable;
import unnamed.AttachmentCache;
import unnamed.AttachmentOpener;
import unnamed.AttachmentStore;
import unnamed.AvatarFactory;
import unnamed.BitmapScaler;
import unnamed.ChatFileStore;
import unnamed.ChatRepository;
import unnamed.ChatTitles;
import unnamed.DateFormatter;
import unnamed.DisplayUtils;
import unnamed.EncryptionKey;
import unnamed.EnrichmentCallback;
import unnamed.EnrichmentCallbackAlt;
import unnamed.AttachmentPreviewAdapter;
import unnamed.InitialsFormatter;
import unnamed.ItemSelectionListener;
import unnamed.LinkPreviewPresenter;
import unnamed.MessageLinkShare;
import unnamed.MessageSubtitleFormatter;
import unnamed.PlaybackControl;
import unnamed.PreviewData;
import unnamed.PublisherListener;
import unnamed.TextSetter;

/*
    Message adapter implementation for dialog.


 */

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.BaseMessageHolder> implements PlaybackControl {

    /**
     * Replaced by the store's fresh copy in refresh(); holders receive it on every bind, so they
     * see the copy that was current when they were bound.
     */
    private ChatDialog dialog;
    private RecyclerView recyclerView;
    private final ChatRepository chatStore;
    private final ChatFileStore chatFileStore;
    private AttachmentStore attachmentStore;
    private final AttachmentOpener attachmentOpener;
    private final AttachmentCache imageRequests;
    private final MessageLinkShare messageSender;
    private final ActionMatcher urlOpener;
    private final Context context;
    /**
     * Cached row count, set only in the constructor and in refresh(); getItemAt checks the store's
     * live count instead, so between a store change and refresh() the two can differ and rows past
     * the live end bind as nothing.
     */
    private int itemCount;
    /**
     * Zero means no highlight: updateTimeSpacer shows the time only for a nonzero id lying between
     * a row's previous id and its own.
     */
    private long highlightId = 0;
    private final ItemSelectionListener<ChatMessage> messageListener;
    /**
     * The caller's own set is stored, not a copy, so the toggles made by the row click listener
     * are visible to whoever passed it in.
     */
    protected final HashSet<Long> selectedIds;
    /**
     * Rows whose bind was postponed while deferring; pause() binds them in insertion order and
     * then clears the list.
     */
    public LinkedList<RowState> pendingRows = new LinkedList<>();
    /**
     * Set by start() and cleared by pause(); while set, onBindViewHolder queues instead of binding
     * and refresh() skips notifyDataSetChanged.
     */
    private boolean deferring  = false;
    /**
     * One entry per attached holder, so detaching can hand Publisher the exact listener instance
     * that was subscribed.
     */
    private final Map<UUID, PublisherListener> subscriptions = new HashMap<>();
    private final DownloadDispatcher downloadDispatcher;

    public ChatMessageAdapter(
            ChatDialog dialog,
            HashSet<Long> selectedIds,
            Context context,
            ChatFileStore chatFileStore,
            ItemSelectionListener<ChatMessage> messageListener,
            ChatRepository chatStore,
            AttachmentStore attachmentStore,
            AttachmentOpener attachmentOpener,
            AttachmentCache imageRequests,
            DownloadDispatcher downloadDispatcher,
            MessageLinkShare messageSender,
            ActionMatcher urlOpener) {
        this.messageListener = messageListener;
        this.dialog = dialog;
        this.selectedIds = selectedIds;
        this.context = context;
        this.chatFileStore = chatFileStore;
        this.messageSender = messageSender;
        this.chatStore = chatStore;
        this.attachmentStore = attachmentStore;
        this.attachmentOpener = attachmentOpener;
        this.imageRequests = imageRequests;
        this.downloadDispatcher = downloadDispatcher;
        this.urlOpener = urlOpener;
        // Counted last, after dialog and chatStore are assigned, because countMessages reads both;
        // it yields 0 when either is null.
        itemCount = countMessages();
    }

    public int countMessages() {

        if (dialog == null || chatStore == null) {
            return 0;
        }

        // The store's count is narrowed to int by a plain cast.
        return (int)chatStore.getMessagesCount(dialog.id);
    }

    public void resetHighlight() {
        // Zero is the no-highlight value checked in updateTimeSpacer.
        setHighlightId(0);
    }

    /**
     * Builds and binds one row view outside the RecyclerView; position 3, for example, reads items
     * 2, 3 and 4. The bind happens at once even while deferring, and the view gets no Publisher
     * listener since only onViewAttachedToWindow registers one.
     */
    public View buildView(int position) {

        Object previousMessage = getItemAt(position-1, false);
        Object message = getItemAt(position, false);
        Object nextMessage = getItemAt(position+1, false);

        int type = messageViewType(message);
        View result = inflateLayout(type, null);
        BaseMessageHolder holder = createHolder(result, type);

        RowState rowState = new RowState(holder, previousMessage, message, nextMessage);
        bindRow(rowState.holder, rowState.previous, rowState.message, rowState.next);

        return result;
    }

    protected Object getItemAt(int index, boolean shouldUseRecycler) {

        // Out-of-range indexes give null, which is how the first row gets no previous item and the
        // last row no next one; the bounds come from the store's live count, not from itemCount.
        if (index < 0 || index >= chatStore.getMessagesCount(dialog.id)) {
            return null;
        }

        return chatStore.getMessageAt(dialog.id, index);
    }

    /**
     * The base adapter never selects; a subclass overriding this turns on the checkboxes and the
     * id toggling in bindSelectionState.
     */
    protected boolean isSelectionMode() {
        return false;
    }

    private void bindRow(BaseMessageHolder holder, Object previousMessage, Object message, Object nextMessage) {
        // An id of 0 marks an item that is neither a ChatMessage nor a PushMessage, including
        // null.
        long id = 0L;

        if (message instanceof ChatMessage) {
            id = ((ChatMessage) message).id;
        }

        if (message instanceof PushMessage) {
            id = ((PushMessage) message).id;
        }

        if (holder instanceof ChatMessageHolder) {
            bindSelectionState((ChatMessageHolder) holder, id);
        }

        // Only items with a nonzero id get the time spacer and content bound; the selection state
        // above is set regardless. The third item handed to bindMessages is the next row, which
        // holders keep as their previous message for grouping.
        if (id != 0L) {
            holder.updateTimeSpacer(previousMessage, message, highlightId);
            holder.bindMessages(message, nextMessage, dialog);
        }

    }

    private void queueRow(RowState rowState) {
        pendingRows.add(rowState);
    }

    private View inflateLayout(int viewType, ViewGroup parent) {

        // Type 0 and any unknown type fall back to the chat layout.
        int layoutId = R.layout.chat_message_item;

        if (viewType == 1) {
            layoutId = R.layout.service_message_item;
        }

        if (viewType == 2) {
            layoutId = R.layout.placeholder_item;
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView adds the view itself; buildView passes a null
        // parent.
        return inflater.inflate(layoutId, parent, false);
    }

    private BaseMessageHolder createHolder(View view, int viewType) {

        if (viewType == 1) {
            return new ServiceMessageHolder(view, chatStore);
        }

        if (viewType == 2) {
            return new PlaceholderHolder(view);
        }

        // ChatMessageHolder is a non-static inner class, so each instance also keeps a reference
        // to this adapter alongside the shared stores and listeners passed here.
        return new ChatMessageHolder(
                view,
                chatFileStore,
                messageListener,
                attachmentOpener,
                chatStore,
                attachmentStore,
                imageRequests,
                downloadDispatcher,
                urlOpener);
    }

    /**
     * Maps an item to the layout codes used by inflateLayout and createHolder: non-service items,
     * including null, give 0; service items with sub type 252 give 2; other service items give 1.
     */
    private int messageViewType(Object message) {

        if (!(message instanceof ChatServiceMessage)) {
            return 0;
        } else if (((ChatServiceMessage) message).getSubType() == 252) {
            return 2;
        } else {
            return 1;
        }
    }

    private static void forwardEvent(ChatMessageHolder host, int event, int notificationId, Object arg) {
        // Called with the listener's first int as event and its second as notificationId, which is
        // dropped here; onEvent sees only the event code and the payload.
        host.onEvent(event, arg);
    }

    private void bindSelectionState(ChatMessageHolder holder, long id) {
        // View.VISIBLE is 0 and View.GONE is 8, so the checkbox shows only in selection mode and
        // only when there is a set of ids to read from.
        if (isSelectionMode() && selectedIds != null) {
            boolean isSelected = selectedIds.contains(id);
            holder.setSelectionState(0, isSelected);
        } else {
            holder.setSelectionState(8, false);
        }

        // A fresh listener is set on every bind, replacing the holder's previous one.
        holder.setListener(new ItemSelectionListener<Object>() {
            @Override public void onItemLongClick(Object item) {
                ItemSelectionListener.super.onItemLongClick(item);
            }

            @Override public void onItemClick(Object item) {
                // Only push messages toggle membership; with id 7 in the set, a click removes it
                // and a second click adds it back.
                if (item instanceof PushMessage) {
                    PushMessage pushMessage = (PushMessage) item;

                    if (isSelectionMode()) {
                        long messageId = pushMessage.getId();
                        if (selectedIds.contains(messageId)) {
                            selectedIds.remove(messageId);
                        } else {
                            selectedIds.add(messageId);
                        }
                    }
                }

                // Outside selection mode a chat message click shares the message; push messages
                // are never shared.
                if (!isSelectionMode() && item instanceof ChatMessage) {
                    messageSender.share((ChatMessage) item);
                }

                // Rebinds every row so the checkboxes reflect the set, even when the click changed
                // nothing.
                notifyDataSetChanged();
            }
        });
    }

    private void unsubscribe(UUID id) {
        // Ids never subscribed, or already removed, are ignored, so a repeated detach for the same
        // holder has no effect.
        if (subscriptions.containsKey(id)) {
            Publisher.unsubscribe(1020, subscriptions.get(id));
            subscriptions.remove(id);
        }
    }

    /**
     * Each chat or service-message holder gets its own listener on channel 1020, keyed by the
     * holder's random UUID.
     * The matching removal is C, or z for all holders at once, so every put here needs one of
     * those to drop the entry.
     */
    @Override
    public void onViewAttachedToWindow(BaseMessageHolder holder) {
        if (holder instanceof ChatMessageHolder) {
            ChatMessageHolder chatMessageHolder = (ChatMessageHolder) holder;
            // The lambda captures this holder, so Publisher events reach exactly the holder
            // attached now; forwardEvent decides which arguments get through.
            PublisherListener listener = (notificationId, ignored1, arg) ->
                    ChatMessageAdapter.forwardEvent(chatMessageHolder, notificationId, ignored1, arg);

            subscriptions.put(holder.id, listener);

            Publisher.subscribe(1020, listener);
        } else if (holder instanceof ServiceMessageHolder) {
            // Service holders reuse the listener built in their constructor, so the same instance
            // is subscribed on every attach.
            PublisherListener listener = ((ServiceMessageHolder) holder).listener;
            subscriptions.put(holder.id, listener);
            Publisher.subscribe(1020, listener);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseMessageHolder holder) {
        // Called for every holder type; placeholders never have an entry and fall through
        // unsubscribe's check.
        unsubscribe(holder.id);
    }

    @Override
    public void onBindViewHolder(BaseMessageHolder holder, int position) {

        // Neighbours are read before the row is checked; the early return below then skips the
        // bind entirely and the holder keeps its earlier contents.
        Object previousMessage = getItemAt(position - 1, true);
        Object message = getItemAt(position, true);
        Object nextMessage = getItemAt(position + 1, true);

        if (message == null) {
            return;
        }

        RowState rowState = new RowState(holder, previousMessage, message, nextMessage);

        // While deferring, the holder and its three items are captured now, so the queued bind
        // later uses the items read at this call.
        if (!deferring) {
            bindRow(rowState.holder, rowState.previous, rowState.message, rowState.next);
        } else {
            queueRow(rowState);
        }
    }

    @Override
    public BaseMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateLayout(viewType, parent);
        return createHolder(view, viewType);
    }


    @Override
    public void start() {
        // From here until pause(), binds wait in pendingRows.
        deferring = true;
    }

    @Override
    public void pause() {
        // The reset runs before the queued binds, so they read the store after it.
        chatStore.resetComposite();

        // Replay keeps queue order; a holder queued twice is bound twice and the later entry's
        // items are what remain on screen.
        for (RowState row : pendingRows) {
            bindRow(row.holder, row.previous, row.message, row.next);
        }

        pendingRows.clear();
        deferring = false;
    }

    @Override
    public void refresh() {
        // A dialog the store no longer returns keeps the old object rather than becoming null.
        ChatDialog refreshedDialog = dialog == null ? null : chatStore.getDialogById(dialog.id);
        if (refreshedDialog != null) {
            dialog = refreshedDialog;
        }
        // Recounted even while deferring, so getItemCount already matches the store; only the
        // change notification waits.
        itemCount = countMessages();
        if (!deferring) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        // Message ids serve as row ids; positions with no item give 0.
        Object item = getItemAt(position, false);

        if (item instanceof ChatMessage) {
            return ((ChatMessage)item).id;
        }

        if (item instanceof PushMessage) {
            return ((PushMessage)item).getId();
        }

        return 0L;
    }

    @Override
    public int getItemViewType(int position) {
        return messageViewType(getItemAt(position, false));
    }

    /**
     * Takes effect at the next bind; no change notification is sent.
     */
    public void setHighlightId(long id) {
        this.highlightId = id;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Keys are copied first because unsubscribe removes entries from the map being iterated.
        for (UUID id : new ArrayList<>(subscriptions.keySet())) {
            this.unsubscribe(id);
        }
    }

    /**
     * Common base for all three row kinds: owns the UUID key for the adapter's Publisher
     * subscriptions and the optional time spacer, and routes content binding to bindChatMessages
     * or bindPushMessages, which subclasses override as needed.
     */
    abstract static class BaseMessageHolder extends RecyclerView.ViewHolder {
        /**
         * Random per holder, so it stays the same across recycling and unique between holders,
         * which makes it a usable key into the subscriptions map.
         */
        private final UUID id = UUID.randomUUID();
        private final ChatTimeSpacer timeSpacer;


        public BaseMessageHolder(View view) {
            super(view);
            // findViewById yields null when the layout has no time_spacer view; updateTimeSpacer
            // returns early in that case.
            timeSpacer = (ChatTimeSpacer)view.findViewById(R.id.time_spacer);
        }

        public void bindMessages(Object message, Object nextMessage, ChatDialog dialog) {

            // The neighbour is passed on only when it is the same kind as the message, otherwise
            // null, which both holders' grouping checks treat as not grouped. Any message that is
            // not a ChatMessage is cast to PushMessage.
            if (message instanceof ChatMessage) {
                if (nextMessage instanceof ChatMessage) {
                    bindChatMessages((ChatMessage) message, (ChatMessage) nextMessage, dialog);
                } else {
                    bindChatMessages((ChatMessage) message, null, dialog);
                }
            } else if (nextMessage instanceof PushMessage) {
                bindPushMessages((PushMessage) message, (PushMessage) nextMessage, dialog);
            } else {
                bindPushMessages((PushMessage) message, null, dialog);
            }
        }

        /**
         * Default no-ops, so a holder type that overrides neither leaves its row without content.
         */
        protected void bindChatMessages(ChatMessage message, ChatMessage prevMessage, ChatDialog dialog) {}

        protected void bindPushMessages(PushMessage message, PushMessage prevMessage, ChatDialog dialog) {}

        /**
         * messageA is the earlier item and messageB the row's own item, as bindRow passes them; a
         * missing or unknown item counts with id 0 and the current time.
         */
        public void updateTimeSpacer(Object messageA, Object messageB, long highlightId) {

            if (timeSpacer == null) {
                return;
            }

            long id1, id2;
            long senderA = 0L, senderB = 0L;
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();

            if (messageA instanceof ChatMessage) {
                senderA = ((ChatMessage)messageA).author;
                id1 = ((ChatMessage)messageA).id;
                c1.setTimeInMillis(((ChatMessage)messageA).time);
            } else if (messageA instanceof PushMessage) {
                id1 = ((PushMessage)messageA).getId();
                c1.setTimeInMillis(((PushMessage)messageA).getTime());
            } else {
                id1 = 0L;
                c1.setTimeInMillis(System.currentTimeMillis());
            }

            if (messageB instanceof ChatMessage) {
                senderB = ((ChatMessage)messageB).author;
                id2 = ((ChatMessage)messageB).id;
                c2.setTimeInMillis(((ChatMessage)messageB).time);
            } else if (messageB instanceof PushMessage) {
                id2 = ((PushMessage)messageB).getId();
                c2.setTimeInMillis(((PushMessage)messageB).getTime());
            } else {
                id2 = 0L;
                c2.setTimeInMillis(System.currentTimeMillis());
            }

            // without a known first message both sides count as the same sender
            if (!(messageA instanceof ChatMessage) && !(messageA instanceof PushMessage)) {
                senderA = senderB;
            }

            // Example: previous id 10, own id 15 and highlight 12 give 10 <= 12 < 15, so the time
            // shows; highlight 15 does not, and highlight 0 never does.
            timeSpacer.setTimeVisible(id1 <= highlightId && highlightId < id2 && highlightId != 0 && true);

            // A new day, or the first row, gets a timestamp from its own time; the check compares
            // only the DAY_OF_YEAR field in the default time zone. Otherwise the day marker shows
            // exactly when the sender changes.
            if (c2.get(Calendar.DAY_OF_YEAR) != c1.get(Calendar.DAY_OF_YEAR) || messageA == null) {
                timeSpacer.setTimestamp(c2.getTimeInMillis());
            } else {

                if (senderB != senderA) {
                    timeSpacer.showDayMarker();
                } else {
                    timeSpacer.hideDayMarker();
                }
            }
        }
    }

    /**
     * Shows one line of text for a service message, built from the message, its dialog and the
     * author; it keeps the last bound message and dialog so its Publisher listener can redraw the
     * text without a rebind.
     */
    static class ServiceMessageHolder extends BaseMessageHolder {

        private final TextView textView;
        private final ChatRepository store;
        private ChatMessage message;
        private ChatDialog dialog;
        private final PublisherListener listener;

        public ServiceMessageHolder(View view, ChatRepository store) {
            super(view);
            this.store = store;

            textView = (TextView)view.findViewById(R.id.service_text);
            // Service rows take no clicks.
            view.setClickable(false);

            // The adapter subscribes this listener and records it in its subscriptions map while
            // the view is attached.
            listener = (notificationId, ignored1, arg) -> onEvent(notificationId, ignored1, arg);
        }

        private void onEvent(int notificationId, int arg, Object argObj) {

            // Other event codes are ignored.
            if (notificationId == 0) {
                renderText();
            }
        }

        private void renderText() {

            // Events that arrive before the first bind find no message and do nothing.
            if (message != null) {
                ChatUser author = store.getUserById(message.author);
                MessageSubtitleFormatter formatter = new MessageSubtitleFormatter();
                String text = formatter.format(itemView.getResources(), message, dialog, author);
                textView.setText(text);
            }
        }

        @Override
        protected void bindChatMessages(ChatMessage message, ChatMessage prevMessage, ChatDialog dialog) {
            this.message = message;
            this.dialog = dialog;

            renderText();
        }
    }

    /**
     * Placeholder rows have no content of their own; the base bind methods do nothing for them.
     */
    static class PlaceholderHolder extends BaseMessageHolder {

        public PlaceholderHolder(View view) {
            super(view);
        }
    }

    /**
     * Binds either a chat message or a push message into the same layout, holding only one kind at
     * a time; it also handles the checkbox click, long presses, attachment clicks and the
     * asynchronous link preview.
     */
    public class ChatMessageHolder extends BaseMessageHolder {

        /**
         * Match links in two custom URL schemes that differ only in the scheme name; bindLinkText
         * linkifies both on top of the ordinary link pass.
         */
        private final Pattern mt4Pattern = Pattern.compile("((metatrader4):\\/\\/)([\\a-zA-Z0-9\u00A0-\uD7FF\uF900-\uFDCF\uFDF0-\uFFEF\\/]*)*\\/?");
        private final Pattern mt5Pattern = Pattern.compile("((metatrader5):\\/\\/)([\\a-zA-Z0-9\u00A0-\uD7FF\uF900-\uFDCF\uFDF0-\uFFEF\\/]*)*\\/?");

        private final AtSignMatchFilter atFilter;
        private final PassThroughUrlFilter urlFilter;
        private final ChatRepository store;
        private final TextView nameView;
        private final TextView payloadView;
        private final TextView timeView;
        private final ImageView statusIcon;
        private final LinearLayout contentLayout;
        private final View bubble;
        private final ImageView avatarView;
        private final CheckBox selectCheck;
        private final TextView linkTitle;
        private final TextView linkDescription;
        private final ImageView previewImage;
        private final LinearLayout previewContainer;
        private final RecyclerView imageList;
        private final RecyclerView fileList;
        private final LinkPreviewPresenter tagPresenter;
        private final AttachmentPreviewAdapter imageAdapter;
        private final MessageAttachmentAdapter fileAdapter;
        /**
         * The chat pair and the push pair below are kept mutually exclusive: each bind method
         * nulls the other pair.
         */
        private ChatMessage message;
        private ChatMessage previousMessage;
        private PushMessage pushMessage;
        private PushMessage previousPushMessage;
        private ChatDialog dialog;
        // The preview reference last requested, so that a preview arriving for an earlier row is
        // not shown on this one.
        private byte[] previewReference;
        private final ActionMatcher urlOpener;
        private final ItemSelectionListener<ChatMessage> messageListener;
        /**
         * Row click listener installed by the adapter on each bind; null until the first bind.
         */
        private ItemSelectionListener<Object> listener;

        public ChatMessageHolder(View view, ChatFileStore chatFileStore, ItemSelectionListener<ChatMessage> messageListener,
                                 AttachmentOpener attachmentOpener, ChatRepository chatStore, AttachmentStore attachmentStore,
                                 AttachmentCache imageRequests, DownloadDispatcher downloadDispatcher, ActionMatcher urlOpener) {
            super(view);
            this.atFilter = new AtSignMatchFilter();
            this.urlFilter = new PassThroughUrlFilter();
            this.messageListener = messageListener;
            this.urlOpener = urlOpener;

            nameView = (TextView)view.findViewById(R.id.author_name);
            payloadView = (TextView)view.findViewById(R.id.message_text);
            timeView = (TextView)view.findViewById(R.id.message_time);
            statusIcon = (ImageView)view.findViewById(R.id.message_status);
            contentLayout = (LinearLayout)view.findViewById(R.id.content_layout);
            bubble = view.findViewById(R.id.bubble);
            avatarView = (ImageView)view.findViewById(R.id.avatar);
            selectCheck = (CheckBox)view.findViewById(R.id.select_check);
            previewContainer = (LinearLayout)view.findViewById(R.id.preview_container);
            linkTitle = (TextView)view.findViewById(R.id.link_title);
            linkDescription = (TextView)view.findViewById(R.id.link_description);
            previewImage = (ImageView)view.findViewById(R.id.preview_image);
            tagPresenter = new LinkPreviewPresenter(view.getContext(), view, chatStore).init();
            store = chatStore;

            // The checkbox is optional in the layout.
            if (selectCheck != null) {
                selectCheck.setOnClickListener(v -> onCheckClick(v));
            }

            // Both listeners read the message field when clicked, not when built, so a long press
            // reports the message bound at that moment; on push rows message is null and the long
            // press is dropped.
            ItemSelectionListener<MessageAttachment> imageListener = new ItemSelectionListener<MessageAttachment>() {
                @Override
                public void onItemClick(MessageAttachment attachment) {
                    attachmentOpener.open(attachment, view.getContext());
                }

                @Override
                public void onItemLongClick(MessageAttachment messageAttachment) {
                    if (messageListener != null && message != null) {
                        messageListener.onItemLongClick(message);
                    }
                }
            };

            ItemSelectionListener<MessageAttachment> fileListener = new ItemSelectionListener<MessageAttachment>() {
                @Override
                public void onItemClick(MessageAttachment attachment) {
                    attachmentOpener.open(attachment, view.getContext());
                }

                @Override
                public void onItemLongClick(MessageAttachment messageAttachment) {
                    if (messageListener != null && message != null) {
                        messageListener.onItemLongClick(message);
                    }
                }
            };

            // The attachment adapters are created once per holder and reused; each bind replaces
            // their items.
            imageAdapter = new AttachmentPreviewAdapter(chatStore, null, imageRequests).setItemClickListener(imageListener);
            imageList = (RecyclerView)view.findViewById(R.id.image_list);
            imageList.setAdapter(imageAdapter);

            fileAdapter = new MessageAttachmentAdapter(chatStore, attachmentStore, downloadDispatcher, chatFileStore).setItemClickListener(fileListener);
            fileList = (RecyclerView)view.findViewById(R.id.file_list);
            fileList.setAdapter(fileAdapter);

            // Null views are skipped by setLongPressListeners.
            setLongPressListeners(bubble, payloadView, previewContainer, linkTitle, linkDescription, tagPresenter.getView());
        }

        private void clearTags(List<MessageTag> tags) {
        }

        private void bindLinkText(TextView view, String link) {
            if (view == null) {
                return;
            }

            view.setText(link);

            // Any RuntimeException from linking is caught, leaving the text already set but
            // without links.
            try {
                // The view itself serves as link handler when it implements ChatLinks.LinkHandler;
                // otherwise null is passed.
                ChatLinks.LinkHandler linkHandler = view instanceof ChatLinks.LinkHandler ? (ChatLinks.LinkHandler) view : null;
                ChatLinks.addLinks(view, 15, linkHandler);
                ChatLinks.addPatternLinks(view, mt4Pattern, "metatrader4://", atFilter, urlFilter, linkHandler);
                ChatLinks.addPatternLinks(view, mt5Pattern, "metatrader5://", atFilter, urlFilter, linkHandler);
            } catch (RuntimeException ex) {
            }
        }

        private void bindMessage() {
            // Used for the name visibility; bindAvatar and bindBubbleStyle each make the same
            // comparison themselves.
            boolean isCurrent = message.author == store.getCurrentUserId();

            boolean grouped = isGroupedWithPrevious(dialog, message, previousMessage);
            bindAvatar(avatarView.getContext(), avatarView, message, dialog, grouped);

            ChatUser author = store.getUserById(message.author);
            String initials = author == null ? null : InitialsFormatter.initials(author);

            if (nameView != null) {
                // Example: in a type 3 dialog without moderator permission, another user's message
                // shows the dialog's name coloured with the first colour of the palette built from
                // that name; own messages hide the name in both named branches.
                if (dialog != null && dialog.type == 3 && !dialog.hasPermissionModerator()) {
                    String displayName = ChatTitles.getDialogName(dialog);
                    int[] palette = ChatUser.generateAvatar(displayName);
                    nameView.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
                    nameView.setText(displayName);
                    nameView.setTextColor(palette[0]);
                } else if (dialog != null && dialog.type != 1) {
                    // initials is null when the author is unknown; it is then both the text shown
                    // and the palette seed.
                    int[] palette = ChatUser.generateAvatar(initials);
                    nameView.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
                    nameView.setText(initials);
                    nameView.setTextColor(palette[0]);
                } else {
                    nameView.setVisibility(View.GONE);
                }
            }

            bindLinkText(payloadView, message.payload);
            timeView.setText(formatTime(message.time));

            Integer statusIconId = statusIconFor(message, dialog);

            if (statusIconId != null) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageDrawable(statusIcon.getResources().getDrawable(statusIconId));
            } else {
                statusIcon.setVisibility(View.GONE);
            }

            bindBubbleStyle(message, grouped);

            // Attachments are split by isImage into the image list and the file list.
            List<MessageAttachment> images = new ArrayList<>();
            List<MessageAttachment> files = new ArrayList<>();

            for (MessageAttachment attachment : message.getAttachments()) {
                if (attachment.isImage()) {
                    images.add(attachment);
                } else {
                    files.add(attachment);
                }
            }

            // Empty lists are still pushed to the adapters so a recycled holder drops the previous
            // row's attachments.
            if (images.size() > 0) {
                imageAdapter.setItems(images);
                imageList.setVisibility(View.VISIBLE);
            } else {
                imageAdapter.setItems(new ArrayList<>());
                imageList.setVisibility(View.GONE);
            }

            if (files.size() > 0) {
                fileAdapter.setItems(files);
                fileList.setVisibility(View.VISIBLE);
            } else {
                fileAdapter.setItems(new ArrayList<>());
                fileList.setVisibility(View.GONE);
            }

            bindTags(message.getTags(), false);
            clearTags(message.getTags());
        }

        private void bindPushMessage(Resources resources, PushMessage pushMessage, PushMessage previousPushMessage) {
            // Same UTC day by integer division by 86400000 ms; times 86400000 and 172799999 both
            // give day 1 and group, while 172800000 gives day 2.
            boolean isGrouped = previousPushMessage != null && (pushMessage.getTime() / 86400000L == previousPushMessage.getTime() / 86400000L);

            bindLinkText(payloadView, pushMessage.getPayload());
            timeView.setText(formatTime(pushMessage.getTime()));

            if (bubble != null && resources != null) {
                int fillColor = resources.getColor(R.color.incoming_primary);
                int strokeColor = resources.getColor(R.color.incoming_secondary);
                bubble.setBackground(new ArrowBoxDrawable(fillColor, strokeColor, false, !isGrouped));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)bubble.getLayoutParams();
                layoutParams.gravity = Gravity.LEFT;
                bubble.setLayoutParams(layoutParams);
            }

            // Push rows never show avatar, status or attachments; clearing them here removes
            // whatever a recycled chat row left behind.
            avatarView.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            imageAdapter.setItems(new ArrayList<>());
            imageList.setVisibility(View.GONE);
            fileAdapter.setItems(new ArrayList<>());
            fileList.setVisibility(View.GONE);

            if (nameView != null) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(pushMessage.getAuthor());
            }

            // isPush makes bindTags fetch the preview without a message id, since message is null
            // on push rows.
            bindTags(pushMessage.getTags(), true);
        }

        private String formatTime(long time) {
            return DateFormatter.formatTime(itemView.getContext(), time);
        }

        // hand a loaded preview bitmap over to the UI thread
        public static void deliverPreviewPrimary(ChatMessageHolder holder, byte[] reference, Bitmap bitmap) {
            holder.postPreviewPrimary(reference, bitmap);
        }

        public static void deliverPreviewSecondary(ChatMessageHolder holder, byte[] reference, Bitmap bitmap) {
            holder.postPreviewSecondary(reference, bitmap);
        }

        /**
         * Decides whether this bubble continues the neighbour's group, which hides the avatar and
         * the bubble arrow; a null or service neighbour never groups.
         */
        private boolean isGroupedWithPrevious(ChatDialog dialog, ChatMessage current, ChatMessage previous) {
            if (dialog != null && dialog.type == 3) {
                long userId = store.getCurrentUserId();
                boolean currentIsMine = current.author == userId;
                boolean prevIsMine = previous != null && previous.author == userId;
                // In type 3 dialogs only the side matters, own versus others, so two messages from
                // different other users on the same day still group.
                return previous != null && !(previous instanceof ChatServiceMessage) && prevIsMine == currentIsMine && current.time / 86400000L == previous.time / 86400000L;
            } else {
                // Elsewhere the author must match as well; the same author at times 1000 and
                // 86399999 groups, while 86400000 falls on the next day and does not.
                return previous != null && !(previous instanceof ChatServiceMessage) && previous.author == current.author && current.time / 86400000L == previous.time / 86400000L;
            }
        }

        private void onCheckClick(View v) {
            // Whichever kind is bound goes to the listener; the adapter's listener toggles
            // selection only for push messages.
            Object item = message != null ? message : pushMessage;

            if (listener != null && item != null) {
                listener.onItemClick(item);
            }
        }

        private void onTitleClick(EnrichMessageTag tag, View view) {
            openUrl(tag.getUrl());
        }

        private void onDescriptionClick(EnrichMessageTag tag, View view) {
            openUrl(tag.getUrl());
        }

        /**
         * Returns true so the long press is consumed and no click follows it.
         */
        private boolean onLongPress(View view) {
            if (messageListener != null && message != null) {
                messageListener.onItemLongClick(message);
            }

            return true;
        }

        private void onPreviewClick(EnrichMessageTag tag, View view) {
            openUrl(tag.getUrl());
        }

        // A preview is shown only while the holder is still bound to the reference it was
        // requested for; one arriving after a rebind belongs to another row.
        private void applyPreviewPrimary(byte[] reference, Bitmap bitmap) {
            // Identity comparison: the callback must return the very array bindTags stored, which
            // is why bindTags hands previewReference itself to the callback rather than a fresh
            // getReference() result.
            if (reference == previewReference) {
                showPreview(bitmap);
            }
        }

        private void postPreviewPrimary(byte[] reference, Bitmap bitmap) {
            // View.post moves the check and the display onto the UI thread, where previewReference
            // is written during binds.
            previewContainer.post(() -> applyPreviewPrimary(reference, bitmap));
        }

        private void applyPreviewSecondary(byte[] reference, Bitmap bitmap) {
            if (reference == previewReference) {
                showPreview(bitmap);
            }
        }

        private void postPreviewSecondary(byte[] reference, Bitmap bitmap) {
            previewContainer.post(() -> applyPreviewSecondary(reference, bitmap));
        }

        private Bitmap scalePreview(PreviewData previewData) {

            if (previewData == null || previewData.getHeight() <= 0 || previewData.getWidth() <= 0) {
                return null;
            }

            // A new ARGB_8888 bitmap sized from the preview's width and height; no pixel data from
            // the preview is copied into it.
            Bitmap decoded = Bitmap.createBitmap(previewData.getWidth(), previewData.getHeight(), Bitmap.Config.ARGB_8888);
            float containerWidth = DisplayUtils.getScreenWidth();
            // Measuring the row at exactly the screen width, height unspecified, gives
            // previewImage a measured width to compare against.
            itemView.measure(View.MeasureSpec.makeMeasureSpec((int)containerWidth, View.MeasureSpec.EXACTLY), 0);

            int targetWidth = previewImage.getMeasuredWidth();

            // Example: measured width 600; a 400 px bitmap gives 800 > 600 and is scaled to width
            // 600 with its height kept, while a 250 px one stays as it is.
            if (decoded.getWidth() * 2 > targetWidth) {
                decoded = BitmapScaler.scale(decoded, targetWidth, decoded.getHeight());
            }

            return decoded;
        }

        private Integer statusIconFor(ChatMessage message, ChatDialog dialog) {
            // Negative ids and dialogs with at most one user get no icon.
            if (message == null || dialog == null || message.id < 0 || dialog.totalUsers <= 1) {
                return null;
            }

            if (message.author == store.getCurrentUserId()) {
                // Example: with lastSeen 40, own message 38 shows the read icon and 41 the sent
                // icon; other users' messages get none.
                return message.id <= dialog.lastSeen ? R.drawable.message_read : R.drawable.message_sent;
            }

            return null;
        }

        private void openUrl(String url) {
            // Null and empty urls are skipped; the opener receives the row's context.
            if (!TextUtils.isEmpty(url)) {
                urlOpener.matches(itemView.getContext(), url);
            }
        }

        private void setBubbleColors(int strokeColor, int fillColor, boolean showArrowLeft, boolean  showArrowRight) {

            // An existing ArrowBoxDrawable is reconfigured in place; any other background is
            // replaced by a new one.
            Drawable drawable = bubble.getBackground();
            ArrowBoxDrawable arrowBoxDrawable;

            if (drawable instanceof ArrowBoxDrawable) {
                arrowBoxDrawable = (ArrowBoxDrawable)drawable;
                arrowBoxDrawable.configure(strokeColor, fillColor, showArrowLeft, showArrowRight);
            } else {
                arrowBoxDrawable = new ArrowBoxDrawable(strokeColor, fillColor, showArrowLeft, showArrowRight);
            }

            bubble.setBackground(arrowBoxDrawable);
            // The preview area takes the first colour argument as its background.
            previewImage.setBackgroundColor(strokeColor);
        }

        private void showPreview(Bitmap bitmap) {

            if (bitmap != null) {
                // Example: 120x140 counts as small and is drawn at its own size from the top
                // start; 120x200 does not and is stretched with FIT_XY.
                boolean isSmall = bitmap.getWidth() < 150 && bitmap.getHeight() < 150;
                previewImage.setAdjustViewBounds(!isSmall);
                previewImage.setScaleType(isSmall ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.FIT_XY);
                previewImage.setImageBitmap(bitmap);
            } else {
                // A null bitmap, as scalePreview returns for missing data or non-positive sizes,
                // shows the placeholder drawable.
                previewImage.setImageResource(R.drawable.preview_placeholder);
            }
        }

        private void bindEnrichTag(EnrichMessageTag tag) {
            TextSetter.bindText(linkTitle, tag.getTitle());
            TextSetter.bindText(linkDescription, tag.getDescription());
            bindLinkText(linkTitle, tag.getTitle());
            bindLinkText(linkDescription, tag.getDescription());
            // Click listeners are replaced on each bind, so clicks open the url of the tag bound
            // last.
            linkTitle.setOnClickListener(v -> onTitleClick(tag, v));
            linkDescription.setOnClickListener(v -> onDescriptionClick(tag, v));
        }

        private void setLongPressListeners(View... views) {
            for (View view : views) {
                if (view != null) {
                    view.setOnLongClickListener(v -> onLongPress(v));
                }
            }
        }

        private void bindTags(List<MessageTag> tags, boolean isPush) {

            // Hidden first so a row without an enrich tag shows no preview left from an earlier
            // bind.
            previewContainer.setVisibility(View.GONE);

            // Only the first EnrichMessageTag is shown: other tag kinds are skipped and the break
            // below ends the loop after it.
            for (MessageTag tag : tags) {
                if (!(tag instanceof EnrichMessageTag)) {
                    continue;
                }

                EnrichMessageTag enrichTag = (EnrichMessageTag) tag;

                bindEnrichTag(enrichTag);

                previewContainer.setVisibility(View.VISIBLE);
                previewContainer.setOnClickListener(v -> onPreviewClick(enrichTag, v));

                PreviewData previewData = enrichTag.getPreview();
                previewImage.setVisibility(previewData == null ? View.GONE : View.VISIBLE);

                if (previewData != null) {
                    Bitmap bitmap = scalePreview(previewData);
                    showPreview(bitmap);
                    // Stored before the async request so a late reply can be matched against the
                    // holder's current reference.
                    previewReference = previewData.getReference();

                    if (isPush) {
                        // Push rows decode by reference alone; chat rows fetch by message id and
                        // reference. Both callbacks get this holder and the stored reference.
                        store.decodeAsync(EncryptionKey.Enrichment, previewData.getReference(), new EnrichmentCallback(this, previewReference));
                    } else {
                        store.fetchMiniature(message.id, previewData.getReference(), new EnrichmentCallbackAlt(this, previewReference));
                    }
                }

                break;
            }

            // The content layout aligns its bottom to the preview when visible, else to the text;
            // addRule replaces any earlier anchor for the same verb, so a rebind overwrites it.
            int anchorId = previewContainer.getVisibility() == View.VISIBLE ? previewContainer.getId() : payloadView.getId();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
            contentLayout.setLayoutParams(layoutParams);
        }

        private void bindAvatar(Context context, ImageView imageView, ChatMessage message, ChatDialog dialog, boolean shouldHide) {
            boolean isMine = message.author == store.getCurrentUserId();
            // Example: another user's message in a type 3 dialog with permissions 0 shows no
            // avatar; with nonzero permissions it does.
            boolean showAvatar = !isMine && dialog != null && dialog.type != 1 && (dialog.type != 3 || dialog.permissions != 0);

            if (showAvatar) {
                if (shouldHide) {
                    // INVISIBLE keeps the avatar's space while drawing nothing.
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    ChatUser author = store.getUserById(message.author);

                    if (author != null) {
                        if (dialog.type == 3 && !dialog.hasPermissionModerator()) {
                            imageView.setImageDrawable(AvatarFactory.forDialog(context, store, dialog));
                        } else {
                            imageView.setImageDrawable(AvatarFactory.forUser(context, store, author));
                        }

                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Own messages keep the avatar's space; other users' rows in dialogs without
                // avatars give it up.
                imageView.setVisibility(isMine ? View.INVISIBLE : View.GONE);
            }
        }

        public void setSelectionState(int visibility, boolean isChecked) {
            if (selectCheck != null) {
                selectCheck.setVisibility(visibility);
                selectCheck.setChecked(isChecked);
            }
        }

        @Override
        protected void bindChatMessages(ChatMessage message, ChatMessage prevMessage, ChatDialog dialog) {
            // Push fields are cleared so onCheckClick and onEvent act only on the chat message.
            pushMessage = null;
            previousPushMessage = null;
            this.message = message;
            this.previousMessage = prevMessage;
            this.dialog = dialog;

            if (message != null) {
                bindMessage();
            }
        }

        @Override
        protected void bindPushMessages(PushMessage message, PushMessage prevMessage, ChatDialog dialog) {
            // Chat fields are cleared so long presses and avatar events do nothing on a push row.
            this.message = null;
            this.previousMessage = null;
            this.pushMessage = message;
            this.previousPushMessage = prevMessage;
            this.dialog = dialog;

            if (message != null) {
                bindPushMessage(itemView.getResources(), pushMessage, previousPushMessage);
            }
        }

        public void onEvent(int eventType, Object arg) {
            // Event 2 rechecks grouping and rebinds only the avatar; event 1 with this dialog's id
            // reloads the dialog and rebinds everything; other events are ignored.
            if (eventType == 2) {
                if (message == null) {
                    return;
                }

                boolean grouped = isGroupedWithPrevious(dialog, message, previousMessage);
                bindAvatar(itemView.getContext(), avatarView, message, dialog, grouped);
            } else if (eventType == 1 && arg instanceof Long && dialog != null && dialog.id == (Long) arg) {
                // If the store returns null, the row rebinds with no dialog: no name, no status
                // icon and no avatar.
                dialog = store.getDialogById(dialog.id);

                if (message != null) {
                    bindMessage();
                }
            }
        }

        public void setListener(ItemSelectionListener<Object> chatMessageItemSelectionListener) {
            this.listener = chatMessageItemSelectionListener;
        }

        /**
         * Picks bubble colours, arrow side and alignment from the message state and ownership;
         * grouped rows get no arrow.
         */
        protected void bindBubbleStyle(ChatMessage message, boolean grouped) {
            Resources resources = itemView.getResources();

            if (bubble == null || resources == null || message == null) {
                return;
            }

            boolean isMine = message.author == store.getCurrentUserId();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)bubble.getLayoutParams();

            // Colour priority: error, then pending, then own, then incoming. Only incoming bubbles
            // put the arrow on the left; the others put it on the right.
            if (message.isError()) {
                setBubbleColors(resources.getColor(R.color.error_primary), resources.getColor(R.color.error_secondary), false, !grouped);
            } else if (message.isPending()) {
                setBubbleColors(resources.getColor(R.color.pending_primary), resources.getColor(R.color.pending_secondary), false, !grouped);
            } else if (isMine) {
                setBubbleColors(resources.getColor(R.color.outgoing_primary), resources.getColor(R.color.outgoing_secondary), false, !grouped);
            } else {
                setBubbleColors(resources.getColor(R.color.incoming_primary), resources.getColor(R.color.incoming_secondary), !grouped, false);
            }

            // Alignment depends only on ownership, so an error or pending bubble still sits on its
            // author's side.
            layoutParams.gravity = isMine ? Gravity.RIGHT : Gravity.LEFT;
            bubble.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rejects a match whose preceding character is '@'; a match at index 0 is always accepted.
     * Example: in "a@b" a match starting at index 2 is rejected.
     */
    static class AtSignMatchFilter implements Linkify.MatchFilter {

        @Override
        public boolean acceptMatch(CharSequence s, int start, int end) {
            return start <= 0 || s.charAt(start - 1) != '@';
        }
    }

    /**
     * Snapshot of one bind request, so a deferred bind uses the holder and the items read when it
     * was requested.
     */
    private static class RowState {

        BaseMessageHolder holder;
        Object previous;
        Object message;
        Object next;

        public RowState(BaseMessageHolder holder, Object previous, Object message, Object next) {
            this.holder = holder;
            this.previous = previous;
            this.message = message;
            this.next = next;
        }
    }

    /**
     * Keeps the matched text unchanged as the link target.
     */
    static class PassThroughUrlFilter implements Linkify.TransformFilter {

        @Override
        public String transformUrl(Matcher matcher, String url) {
            return url;
        }
    }
}
