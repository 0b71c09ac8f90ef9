/*
 * Turns stored chat messages into ChatMessageItem rows: get returns a function that maps each
 * Identifiable of a dialog through createItem and gives null for anything that is not a
 * ChatMessage. createItem gathers the author and title, the send and seen marks, attachment files
 * with their download states, the first enrich and quote tags, a cached preview bitmap and, one
 * level deep, the quoted message as a nested row, then works out whether the message counts as
 * read.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;
import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.EnrichMessageTag;
import net.syronix.channels.MessageAttachment;
import net.syronix.channels.MessageTag;
import net.syronix.channels.QuoteMessageTag;
import net.syronix.channels.R;

/**
 * Builds the message list's rows from stored messages: the sender and its colours, the send and
 * seen marks of the user's own messages, media and file attachments, the link preview with its
 * cached miniature, and the quoted message.
 */
public class MediaLoader implements MessageCache {
    private final Context context;
    private final ChatRepository repository;
    private final AttachmentCache attachmentCache;
    private final AttachmentStore attachmentStore;
    private final DownloadDispatcher downloadDispatcher;

    public MediaLoader(Context context, ChatRepository repository, AttachmentCache attachmentCache,
                       AttachmentStore attachmentStore, DownloadDispatcher downloadDispatcher) {
        this.context = context;
        this.repository = repository;
        this.attachmentCache = attachmentCache;
        this.attachmentStore = attachmentStore;
        this.downloadDispatcher = downloadDispatcher;
    }

    @Override
    public Function<Identifiable, ChatMessageItem> get(long dialogId) {
        // The dialog is looked up again each time the function maps an item, and top-level rows
        // pass true so their quotes are expanded.
        return item -> item instanceof ChatMessage
                ? createItem((ChatMessage) item, repository.getDialogById(dialogId), true)
                : null;
    }

    /**
     * withReply is false for the nested quote row, so a quote inside a quote is never expanded and
     * the recursion stops at depth one.
     */
    private ChatMessageItem createItem(ChatMessage message, ChatDialog dialog, boolean withReply) {
        ChatUser user = repository.getUserById(message.author);
        // The title falls back from the user's name to the login when the name is empty, and to
        // the repository's stored name when the user is unknown; if that is null too it becomes an
        // empty string.
        String title = user == null ? repository.getUserName(message.author)
                : !TextUtils.isEmpty(user.name) ? user.name : user.login;
        if (title == null) {
            title = "";
        }

        // Marks show only on this user's own messages with a server id, in dialogs with more
        // than one member; the tint tells pending and failed sends apart.
        Integer sendIcon = null;
        Integer seenIcon = null;
        boolean own = message.author == repository.getCurrentUserId();
        if (own && dialog != null && dialog.totalUsers > 1) {
            sendIcon = R.drawable.message_sent;
            // Seen means a non-negative id no greater than the dialog's lastSeen; e.g. with
            // lastSeen 120, ids 0 to 120 get the mark and 121 does not.
            if (message.id >= 0 && message.id <= dialog.lastSeen) {
                seenIcon = R.drawable.message_read;
            }
        }
        // Error takes precedence over pending; a message that is neither gets the outgoing colour.
        int sendColor = message.isError() ? R.color.error_primary
                : message.isPending() ? R.color.pending_primary : R.color.outgoing_primary;

        List<MessageAttachment> media = new ArrayList<>();
        List<MessageAttachment> files = new ArrayList<>();
        for (MessageAttachment attachment : message.getAttachments()) {
            // Where the attachment is kept once downloaded, and the bytes of its transfer so far.
            attachment.setFile(attachmentStore.getFile(attachment));
            attachment.setFileState(downloadDispatcher.getFileState(attachment.getId()));
            if (attachment.isImage()) {
                media.add(attachment);
            } else {
                files.add(attachment);
            }
        }

        EnrichMessageTag enrichTag = null;
        QuoteMessageTag quoteTag = null;
        // Only the first tag of each kind is kept; any later enrich or quote tags are ignored.
        for (MessageTag tag : message.getTags()) {
            if (enrichTag == null && tag instanceof EnrichMessageTag) {
                enrichTag = (EnrichMessageTag) tag;
            } else if (quoteTag == null && tag instanceof QuoteMessageTag) {
                quoteTag = (QuoteMessageTag) tag;
            }
        }

        Bitmap enrichPreview = null;
        if (enrichTag != null && enrichTag.getPreview() != null) {
            // The cache key is the string form of the preview's URL value; a miss leaves the
            // preview null and starts no load here.
            BitmapDrawable cached = attachmentCache.getBitmap(Arrays.toString(enrichTag.getPreview().getUrl()));
            enrichPreview = cached != null ? cached.getBitmap() : null;
        }

        ChatMessageItem reply = null;
        if (withReply && quoteTag != null) {
            ChatMessage quoted = repository.getMessageById(quoteTag.getMessageId());
            // When the quoted message is not stored, one is built from the tag's id and text, in
            // this message's dialog, with author id 0 if the tag has no author.
            if (quoted == null) {
                MessageAuthor author = quoteTag.getAuthor();
                quoted = new ChatMessage(quoteTag.getMessageId(), message.dialogId, 0,
                        author != null ? author.id : 0, quoteTag.getText(), 0, 0, null, null);
            }
            reply = createItem(quoted, dialog, false);
        }

        long firstUnread = dialog != null ? repository.getRecentMessageId(dialog.id) : 0;
        // Read if the message is the user's own, if there is no recent-message id (no dialog, or 0
        // or less), or if its id is below it; e.g. with 50, id 49 is read and 50 is not.
        boolean read = own || firstUnread <= 0 || message.id < firstUnread;

        return new ChatMessageItem(message, user, title, ChatUser.generateAvatar(title), sendIcon, sendColor,
                seenIcon, media, files, enrichTag, enrichPreview, reply, read);
    }
}
