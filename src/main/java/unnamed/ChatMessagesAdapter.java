/*
 * Renders a chat's messages in a RecyclerView as two row kinds: service rows that show only a
 * title, and rich rows with a header, text, status icons, a reply card, an enrich preview and two
 * attachment lists. A DiffUtil callback matches items by id or by a nonzero local id. For changed
 * items it builds a Bundle naming which parts changed, and the payload-aware onBindViewHolder
 * rebinds only those parts, otherwise doing a full bind. Every bind re-reads the dialog from the
 * repository, and a row is bound only while that dialog exists. Click callbacks are kept on the
 * adapter and read when events fire.
 */
package unnamed;

import net.syronix.channels.R;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatLinks;
import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.EnrichMessageTag;
import net.syronix.channels.MessageAttachment;
import net.syronix.channels.MessageAttachmentAdapter;
import net.syronix.channels.NotificationsBase;

public class ChatMessagesAdapter extends BaseListAdapter<ChatMessageItem, ChatMessagesAdapter.MessageViewHolder> {

    /**
     * Item identity uses the id or the local id, while content equality and the change payload
     * compare the whole item and its individual parts.
     */
    private static final DiffUtil.ItemCallback<ChatMessageItem> messageDiffCallback = new DiffUtil.ItemCallback<>() {
        @Override
        public boolean areContentsTheSame(ChatMessageItem oldItem, ChatMessageItem newItem) {
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(ChatMessageItem oldItem, ChatMessageItem newItem) {
            // A local id of 0 is excluded so that two items lacking one are not paired. For
            // example, ids 7 and 9 with local ids 3 and 3 count as the same item, but local ids 0
            // and 0 do not.
            return oldItem.getId() == newItem.getId() ||
                    (oldItem.getLocalId() != 0 && newItem.getLocalId() != 0 && oldItem.getLocalId() == newItem.getLocalId());
        }

        @Override
        public Object getChangePayload(ChatMessageItem oldItem, ChatMessageItem newItem) {
            // Each key is the enum constant's name, and the binder only tests keys, not the stored
            // ordinal. Several keys can be set at once: a flags change plus new attachments gives
            // FLAGS and ATTACHMENT.
            Bundle diff = new Bundle();
            if (oldItem.getFlags() != newItem.getFlags()) {
                diff.putInt(MessageChangeType.FLAGS.name(), MessageChangeType.FLAGS.ordinal());
            }
            if (!Objects.equals(oldItem.getEnrichPreview(), newItem.getEnrichPreview())) {
                diff.putInt(MessageChangeType.ENRICH_PREVIEW.name(), MessageChangeType.ENRICH_PREVIEW.ordinal());
            }
            if (!Objects.equals(oldItem.getChatUser(), newItem.getChatUser())) {
                diff.putInt(MessageChangeType.CHAT_USER.name(), MessageChangeType.CHAT_USER.ordinal());
            }
            if (!Objects.equals(oldItem.getSendStatusIcon(), newItem.getSendStatusIcon())) {
                diff.putInt(MessageChangeType.SEND_STATUS.name(), MessageChangeType.SEND_STATUS.ordinal());
            }
            if (!Objects.equals(oldItem.getSeenStatusIcon(), newItem.getSeenStatusIcon())) {
                diff.putInt(MessageChangeType.SEEN_STATUS.name(), MessageChangeType.SEEN_STATUS.ordinal());
            }
            if (!Objects.equals(oldItem.getMediaAttachments(), newItem.getMediaAttachments()) || !Objects.equals(oldItem.getFileAttachments(), newItem.getFileAttachments())) {
                diff.putInt(MessageChangeType.ATTACHMENT.name(), MessageChangeType.ATTACHMENT.ordinal());
            }
            // When no tracked part differs, for example when only the text changed, the default
            // payload is returned and the row gets a full rebind.
            if (!diff.isEmpty()) {
                return diff;
            }
            return super.getChangePayload(oldItem, newItem);
        }
    };

    /**
     * Keys for the change Bundle; the binder matches them by constant name.
     */
    public enum MessageChangeType {
        UNREAD_MARK,
        SEND_STATUS,
        SEEN_STATUS,
        FLAGS,
        ENRICH_PREVIEW,
        CHAT_USER,
        ATTACHMENT
    }

    /**
     * Refreshed from chatStorage on every bind. bindAvatar reads it to choose between the channel
     * image and the user avatar.
     */
    private ChatDialog chatDialog;
    /**
     * These collaborators are handed to the attachment adapters, the enrich preview and the reply
     * card that each rich row creates.
     */
    private final ChatDownloadPolicy previewLoader;
    private final ChatFileStore fileManager;
    private final NotificationsBase notifications;
    private final ChatRepository chatStorage;
    private final DownloadDispatcher downloadDispatcher;
    private final AttachmentStore attachmentStore;
    private final AttachmentCache mediaLoader;
    private long chatId;
    private RecyclerView recyclerView;
    /**
     * -1 means no highlight. A row whose message id equals this value shows the unread mark.
     */
    private long highlightedId = -1;

    private ResultCallback5<MessageAttachment> attachmentClickListener;
    private ResultCallback5<ChatMessageItem> messageClickListener;
    private ResultCallback5<ChatMessageItem> userClickListener;
    private ResultCallback5<String> linkClickListener;

    public ChatMessagesAdapter(long chatId, ChatRepository chatRepository,
                               NotificationsBase notifications, AttachmentCache mediaLoader,
                               ChatFileStore chatFile, DownloadDispatcher downloadStore,
                               AttachmentStore attachmentStore, ChatDownloadPolicy linkLoader) {
        super(messageDiffCallback);
        this.chatId = chatId;
        this.chatStorage = chatRepository;
        this.notifications = notifications;
        this.mediaLoader = mediaLoader;
        this.fileManager = chatFile;
        this.downloadDispatcher = downloadStore;
        this.attachmentStore = attachmentStore;
        this.previewLoader = linkLoader;
        // The dialog is loaded once here, and every bind loads it again.
        initDialog();
    }

    private void initDialog() {
        chatDialog = chatStorage.getDialogById(chatId);
    }

    /**
     * Creates and fully binds a new holder outside the recycling flow, using recyclerView as the
     * parent. onAttachedToRecyclerView must therefore have run first, since the inflater takes its
     * context from that parent.
     */
    public View inflateItemView(int position) {
        MessageViewHolder holder = onCreateViewHolder(recyclerView, getItemViewType(position));
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public ChatMessageItem getMessage(int position) {
        return getItem(position);
    }

    /**
     * Scans linearly by id only, ignoring local ids, and returns -1 when no item matches.
     */
    public int positionOfId(long id) {
        for (int i = 0; i < getItemCount(); i++) {
            ChatMessageItem message = getItem(i);
            if (message != null && message.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // The neighbour at position + 1 serves as the previous message. At the last position it is
        // null, which makes bind show the date header.
        ChatMessageItem previousMessage = position + 1 < getItemCount() ? getItem(position + 1) : null;
        ChatMessageItem message = getItem(position);
        if (message != null) {
            // The dialog is re-read on each bind, and the row stays unbound while it is null.
            chatDialog = chatStorage.getDialogById(chatId);
            if (chatDialog != null) {
                holder.bind(previousMessage, message);
            }
        }
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position, List<Object> payloads) {
        ChatMessageItem message = getItem(position);
        chatDialog = chatStorage.getDialogById(chatId);
        if (message != null && chatDialog != null) {
            // Only the first payload is used, and only when it is a Bundle from getChangePayload;
            // anything else, including an empty list, falls through to the full bind.
            boolean isBindingPartially = !payloads.isEmpty() && payloads.get(0) instanceof Bundle;
            if (isBindingPartially) {
                // message is set first so that click callbacks and later partial binds see the new
                // item even when no key applies to this holder type.
                holder.message = message;
                Bundle bundle = (Bundle) payloads.get(0);
                if (holder instanceof RichMessageViewHolder richHolder) {
                    // A flags change refreshes both status icons.
                    if (bundle.containsKey(MessageChangeType.FLAGS.name())) {
                        richHolder.bindSendStatus(message);
                        richHolder.bindSeenStatus(message);
                    }
                    if (bundle.containsKey(MessageChangeType.SEEN_STATUS.name())) {
                        richHolder.bindSeenStatus(message);
                    }
                    if (bundle.containsKey(MessageChangeType.SEND_STATUS.name())) {
                        richHolder.bindSendStatus(message);
                    }
                    if (bundle.containsKey(MessageChangeType.ENRICH_PREVIEW.name())) {
                        richHolder.bindEnrichChange(message);
                    }
                    if (bundle.containsKey(MessageChangeType.CHAT_USER.name())) {
                        richHolder.bindAvatarChange(message);
                    }
                    if (bundle.containsKey(MessageChangeType.ATTACHMENT.name())) {
                        richHolder.bindAttachments(message);
                    }
                } else if (holder instanceof PlainMessageViewHolder plainHolder) {
                    if (bundle.containsKey(MessageChangeType.CHAT_USER.name())) {
                        plainHolder.bindText(message);
                    }
                }
            } else {
                onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 is a service message, as set by getItemViewType; any other value uses the
        // rich layout.
        int layout = viewType == 2
                ? R.layout.item_message_service
                : R.layout.item_message;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return viewType == 2 ? new PlainMessageViewHolder(view) : new RichMessageViewHolder(view);
    }

    public void removeLastItem() {
        int count = getItemCount();
        if (count > 0) {
            itemAt(count - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 2 for service messages and 1 otherwise, including when the item is null.
        ChatMessageItem message = itemAt(position);
        if (message != null && message.isService()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Each setter returns this so that setters can be chained after construction.
     */
    public ChatMessagesAdapter setAttachmentClickListener(
            ResultCallback5<MessageAttachment> attachmentClickListener) {
        this.attachmentClickListener = attachmentClickListener;
        return this;
    }

    public ChatMessagesAdapter setMessageClickListener(
            ResultCallback5<ChatMessageItem> messageClickListener) {
        this.messageClickListener = messageClickListener;
        return this;
    }

    public ChatMessagesAdapter setUserClickListener(
            ResultCallback5<ChatMessageItem> userClickListener) {
        this.userClickListener = userClickListener;
        return this;
    }

    /**
     * Affects only rows bound after the call; it triggers no rebind by itself.
     */
    public ChatMessagesAdapter setHighlightedId(long highlightedId) {
        this.highlightedId = highlightedId;
        return this;
    }

    public ChatMessagesAdapter setLinkClickListener(
            ResultCallback5<String> linkClickListener) {
        this.linkClickListener = linkClickListener;
        return this;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(this.recyclerView);
        // Kept for inflateItemView, which uses it as the parent view.
        this.recyclerView = recyclerView;
    }

    /**
     * Base holder for both row kinds. It shows a date header when the day changes and the unread
     * mark when highlighted, then hands the rest of the binding to bindContent.
     */
    public abstract class MessageViewHolder extends RecyclerView.ViewHolder {
        protected View dateContainer;
        private TextView dateText;
        protected View unreadMark;
        protected View dateHeader;
        protected ChatMessageItem message;
        protected ChatMessageItem previousMessage;

        public MessageViewHolder(View itemView) {
            super(itemView);
            dateHeader = itemView.findViewById(R.id.date_header);
            dateContainer = itemView.findViewById(R.id.date_container);
            unreadMark = itemView.findViewById(R.id.unread_mark);
            dateText = itemView.findViewById(R.id.date_text);
        }

        /**
         * A null time hides both the header and the date container; a non-null time shows both
         * with the formatted date.
         */
        private void bindDate(Date messageTime) {
            dateHeader.setVisibility(messageTime != null ? View.VISIBLE : View.GONE);
            if (messageTime != null) {
                dateContainer.setVisibility(View.VISIBLE);
                dateText.setText(DateFormatter.formatDate(messageTime.getTime()));
            } else {
                dateContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Turning the mark on also forces the header visible even when no date is shown. Turning
         * it off leaves the header as bindDate set it.
         */
        private void showUnreadMark(boolean unreadMarked) {
            if (unreadMarked) {
                dateHeader.setVisibility(View.VISIBLE);
                unreadMark.setVisibility(View.VISIBLE);
            } else {
                unreadMark.setVisibility(View.GONE);
            }
        }

        public void bind(ChatMessageItem previousMessage, ChatMessageItem message) {
            this.message = message;
            this.previousMessage = previousMessage;
            // Reset before bindDate and showUnreadMark so that a recycled view does not keep the
            // previous row's header.
            dateHeader.setVisibility(View.GONE);
            Date messageTime = null;
            // The date is shown when there is no previous message or when the previous message
            // falls on another day. For example, 23:50 followed by 00:05 the next day shows a
            // date, while 09:00 and 17:00 on the same day do not.
            if (previousMessage == null) {
                messageTime = new Date(message.getTime());
            } else if (!DateFormatter.isSameDay(previousMessage.getTime(), message.getTime())) {
                messageTime = new Date(message.getTime());
            }
            bindDate(messageTime);
            showUnreadMark(isHighlighted());
            // bindContent runs last because the rich holder's header logic reads the header
            // visibility set just above.
            bindContent(previousMessage, message);
        }

        protected abstract void bindContent(ChatMessageItem previousMessage,
                                            ChatMessageItem message);

        public boolean isHighlighted() {
            // Depends on message having been set by bind.
            return highlightedId != -1 && message.getId() == highlightedId;
        }
    }

    public class PlainMessageViewHolder extends MessageViewHolder {
        private final TextView textView;

        public PlainMessageViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.message_title);
            // Children show and hide without appearing or disappearing animations, while
            // layout-change animations stay on.
            LayoutTransition transition = new LayoutTransition();
            transition.disableTransitionType(LayoutTransition.APPEARING);
            transition.disableTransitionType(LayoutTransition.DISAPPEARING);
            ((ViewGroup) itemView).setLayoutTransition(transition);
        }

        @Override
        protected void bindContent(ChatMessageItem previousMessage, ChatMessageItem message) {
            textView.setText(message.getTitle());
        }

        public void bindText(ChatMessageItem message) {
            textView.setText(message.getTitle());
        }
    }

    /**
     * Full message row. Views are looked up once in the constructor, then rebound all at once by
     * updateViews or one part at a time by the bind methods that the partial binder calls.
     */
    public class RichMessageViewHolder extends MessageViewHolder implements SwipeListAdapter.SwipeableHolder {

        private AttachmentPreviewAdapter attachmentsAdapter;
        private TextView titleView;
        private TextView messageText;
        private TextView timeView;
        private ImageView avatarView;
        private RecyclerView attachmentsList;
        private RecyclerView linksList;
        private ViewStub enrichStub;
        private EnrichedTagView enrichPreview;
        private ViewStub replyStub;
        private LinkPreviewPresenter replyCard;
        private MessageAttachmentAdapter linksAdapter;
        private ImageView seenIcon;
        private ImageView sendStatusIcon;

        public RichMessageViewHolder(View itemView) {
            super(itemView);
            setUpRecyclers();
            findViews();
        }

        /**
         * Rebinds every part of the row from message. It depends on the dateHeader visibility
         * already set by bind, because shouldShowHeader reads it.
         */
        private void updateViews() {
            boolean headerVisible = shouldShowHeader();
            titleView.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
            timeView.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
            avatarView.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
            if (headerVisible) {
                titleView.setText(message.getTitle());
                // Only the first of the title colours is used.
                titleView.setTextColor(message.getTitleColors()[0]);
                bindAvatar();
            }
            TextSetter.bindText(messageText, message.getText());
            ChatLinks.linkify(messageText);
            timeView.setText(DateFormatter.formatTime(itemView.getContext(), message.getTime()));
            Integer seenStatusRes = message.getSeenStatusIcon();
            seenIcon.setVisibility(seenStatusRes != null ? View.VISIBLE : View.GONE);
            if (seenStatusRes != null) {
                seenIcon.setImageResource(seenStatusRes);
            }
            Integer sendStatusRes = message.getSendStatusIcon();
            sendStatusIcon.setVisibility(sendStatusRes != null ? View.VISIBLE : View.GONE);
            if (sendStatusRes != null) {
                sendStatusIcon.setImageResource(sendStatusRes);
            }
            // The colour filter is applied even when the icon is hidden, so it is already in place
            // when a later partial bind shows the icon.
            sendStatusIcon.setColorFilter(ContextCompat.getColor(itemView.getContext(), message.getSendStatusColor()));
            bindReply();
            bindEnrichPreview();
            attachmentsAdapter.setItems(message.getMediaAttachments());
            linksAdapter.setItems(message.getFileAttachments());
            attachmentsList.setVisibility(!attachmentsAdapter.getItems().isEmpty() ?
                    View.VISIBLE : View.GONE);
            linksList.setVisibility(!linksAdapter.getItems().isEmpty() ?
                    View.VISIBLE : View.GONE);
            // Listeners are set again on each bind. A long press on the row or on its text both
            // report the bound message to messageClickListener.
            itemView.setOnLongClickListener(this::onMessageLongClick);
            messageText.setOnLongClickListener(this::onUserLongClick);
        }

        private void setUpRecyclers() {
            attachmentsList = itemView.findViewById(R.id.attachments_list);
            attachmentsList.setItemAnimator(null);
            linksList = itemView.findViewById(R.id.files_list);
            linksList.setItemAnimator(null);
            // One listener serves both lists. onItemClick passes the attachment to
            // attachmentClickListener, and onItemLongClick reports the whole message to
            // messageClickListener. The fields are read at event time, so later setter calls still
            // apply.
            Listener<MessageAttachment> listener = new Listener<>() {
                @Override
                public void onItemClick(MessageAttachment item) {
                    if (attachmentClickListener != null) {
                        attachmentClickListener.onResult(item);
                    }
                }

                @Override
                public void onItemLongClick(MessageAttachment item) {
                    if (messageClickListener != null) {
                        messageClickListener.onResult(message);
                    }
                }
            };
            // Media attachments go to AttachmentPreviewAdapter and file attachments to
            // MessageAttachmentAdapter, and both share the listener above.
            attachmentsAdapter = new AttachmentPreviewAdapter(chatStorage, previewLoader, mediaLoader)
                    .setItemClickListener(listener);
            linksAdapter = new MessageAttachmentAdapter(chatStorage, attachmentStore,
                    downloadDispatcher, fileManager)
                    .setItemClickListener(listener);
            attachmentsList.setAdapter(attachmentsAdapter);
            linksList.setAdapter(linksAdapter);
        }

        private void findViews() {
            titleView = itemView.findViewById(R.id.message_title);
            messageText = itemView.findViewById(R.id.message_text);
            timeView = itemView.findViewById(R.id.message_time);
            avatarView = itemView.findViewById(R.id.avatar);
            seenIcon = itemView.findViewById(R.id.seen_status);
            sendStatusIcon = itemView.findViewById(R.id.send_status);
            replyStub = itemView.findViewById(R.id.reply_stub);
            enrichStub = itemView.findViewById(R.id.enrich_stub);
        }

        // The header starts a new group: after a date or service row, another sender or a pause of over 3 minutes.
        private boolean shouldShowHeader() {
            boolean hasPreviousMessage = previousMessage != null;
            boolean previousMessageService = previousMessage != null && previousMessage.isService();
            // 180000 ms is 3 minutes. Messages at 12:00:00 and 12:03:01 differ by 181000 ms and
            // start a new group; 12:00:00 and 12:03:00 differ by exactly 180000 and do not.
            boolean _180SecsBreak = hasPreviousMessage &&
                    (message.getTime() - previousMessage.getTime()) > 180000;
            boolean senderChanged = hasPreviousMessage &&
                    previousMessage.getAuthorId() != message.getAuthorId();
            // Reads the visibility set by bind, which also turns on when showUnreadMark forces the
            // header visible.
            boolean visible = dateHeader.getVisibility() == View.VISIBLE;
            return visible || previousMessageService || !hasPreviousMessage || senderChanged ||
                    _180SecsBreak;
        }

        /**
         * Returns true only when a listener exists, so the long press is consumed only then.
         */
        private boolean onMessageLongClick(View view) {
            if (messageClickListener != null) {
                messageClickListener.onResult(message);
            }
            return messageClickListener != null;
        }

        private boolean onUserLongClick(View view) {
            if (messageClickListener != null) {
                messageClickListener.onResult(message);
            }
            return messageClickListener != null;
        }

        /**
         * Used as the enrich preview's long-click callback.
         */
        private void notifyMessageClicked() {
            if (messageClickListener != null) {
                messageClickListener.onResult(message);
            }
        }

        /**
         * Long-press handler for the reply card.
         */
        private boolean onLinkLongClick(View view) {
            if (messageClickListener != null) {
                messageClickListener.onResult(message);
            }
            return messageClickListener != null;
        }

        /**
         * Click handler for the reply card. It reports this row's message, not the message being
         * replied to, to userClickListener.
         */
        private void onUserClick(View view) {
            if (userClickListener != null) {
                userClickListener.onResult(message);
            }
        }

        /**
         * Channels viewed without moderator permission show the channel's image, and every other
         * case shows the message author's avatar. It needs chatDialog to be non-null, which the
         * adapter's bind paths check before calling.
         */
        public void bindAvatar() {
            if (chatDialog.isChannel() && !chatDialog.hasPermissionModerator()) {
                ChatRequestFactory.buildChatRequest(chatDialog)
                        .into(avatarView)
                        .load();
            } else {
                ChatRequestFactory.buildUserRequest(message.getChatUser())
                        .into(avatarView)
                        .load();
            }
        }

        /**
         * Each bind that shows the stub builds a new EnrichedTagView, taking linkClickListener as
         * it is at that moment.
         */
        private void bindEnrichPreview() {
            EnrichMessageTag previewTag = message.getEnrichTag();
            boolean enrichPresent = previewTag != null &&
                    (previewTag.getPreview() != null || TextUtils.isEmpty(previewTag.getTitle()) ||
                            TextUtils.isEmpty(previewTag.getDescription()));
            enrichStub.setVisibility(enrichPresent ? View.VISIBLE : View.GONE);
            if (enrichPresent) {
                enrichPreview = new EnrichedTagView(
                        itemView.getContext(), itemView, chatStorage)
                        .setLongClickCallback(this::notifyMessageClicked)
                        .setUrlCallback(linkClickListener);

                enrichPreview.bind(message.getId(), previewTag, message.getEnrichPreview());
            }
        }

        /**
         * Each bind of a reply inflates a new card. A click on the card goes to userClickListener
         * and a long press to messageClickListener, both with this row's message.
         */
        private void bindReply() {
            ChatMessageItem reply = message.getReplyTo();
            replyStub.setVisibility(reply != null ? View.VISIBLE : View.GONE);
            if (reply != null) {
                replyCard = new LinkPreviewPresenter(itemView.getContext(),
                        itemView, chatStorage)
                        .inflate();
                replyCard.getView().setOnLongClickListener(this::onLinkLongClick);
                replyCard.bind(reply);
                replyCard.setOnClickListener(v -> onUserClick(v));
            }
        }

        @Override
        protected void bindContent(ChatMessageItem previousMessage,
                                   ChatMessageItem message) {
            updateViews();
        }

        /**
         * Partial rebind for ATTACHMENT changes. Each list is hidden when it has no items.
         */
        public void bindAttachments(ChatMessageItem message) {
            attachmentsAdapter.setItems(message.getMediaAttachments());
            linksAdapter.setItems(message.getFileAttachments());
            attachmentsList.setVisibility(!attachmentsAdapter.getItems().isEmpty() ?
                    View.VISIBLE : View.GONE);
            linksList.setVisibility(!linksAdapter.getItems().isEmpty() ?
                    View.VISIBLE : View.GONE);
        }

        /**
         * bindAvatar reads the holder's message field, which the partial binder sets before
         * calling this method.
         */
        public void bindAvatarChange(ChatMessageItem message) {
            bindAvatar();
        }

        /**
         * bindEnrichPreview reads the holder's message field, which the partial binder sets before
         * calling this method.
         */
        public void bindEnrichChange(ChatMessageItem message) {
            bindEnrichPreview();
        }

        public void bindSeenStatus(ChatMessageItem message) {
            Integer seenStatusRes = message.getSeenStatusIcon();
            seenIcon.setVisibility(seenStatusRes != null ? View.VISIBLE : View.GONE);
            if (seenStatusRes != null) {
                seenIcon.setImageResource(seenStatusRes);
            }
        }

        public void bindSendStatus(ChatMessageItem message) {
            Integer sendStatusRes = message.getSendStatusIcon();
            sendStatusIcon.setVisibility(sendStatusRes != null ? View.VISIBLE : View.GONE);
            if (sendStatusRes != null) {
                sendStatusIcon.setImageResource(sendStatusRes);
            }
            sendStatusIcon.setColorFilter(ContextCompat.getColor(itemView.getContext(), message.getSendStatusColor()));
        }
    }
}
