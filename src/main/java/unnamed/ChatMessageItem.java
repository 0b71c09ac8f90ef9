/*
 * An immutable snapshot of one message row. Besides the stored message, it carries everything the
 * row shows, already worked out by its builder, so binding only reads fields. Id, time, author,
 * flags and text are read through from the ChatMessage; the other getters return what the
 * constructor was given. equals compares every field, so two snapshots of the same message differ
 * as soon as a status icon, attachment list, preview or quoted message changes.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Objects;

import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;
import net.syronix.channels.EnrichMessageTag;
import net.syronix.channels.MessageAttachment;

/**
 * One row of the message list: a stored message together with what its row shows (sender, title
 * colours, status icons, attachments split into media and files, link preview, quoted message).
 * MediaLoader builds it; equality covers every field, so the list's diff rebinds changed rows.
 */
public class ChatMessageItem implements Identifiable {
    /**
     * All fields are final; a row that changes needs a new item.
     */
    private final ChatMessage message;
    private final ChatUser chatUser;
    private final String title;
    /**
     * Compared by content in equals, because equals on an array compares identity.
     */
    private final int[] titleColors;
    /**
     * An Integer, unlike sendStatusColor, so it may be null; Objects.equals in equals treats two
     * nulls as equal.
     */
    private final Integer sendStatusIcon;
    private final int sendStatusColor;
    private final Integer seenStatusIcon;
    private final List<MessageAttachment> mediaAttachments;
    private final List<MessageAttachment> fileAttachments;
    private final EnrichMessageTag enrichTag;
    private final Bitmap enrichPreview;
    /**
     * The quoted message as an item of its own; equals recurses into it, so a change in the quoted
     * row also makes this one unequal.
     */
    private final ChatMessageItem replyTo;
    private final boolean read;

    public ChatMessageItem(ChatMessage message, ChatUser chatUser, String title, int[] titleColors,
                           Integer sendStatusIcon, int sendStatusColor, Integer seenStatusIcon,
                           List<MessageAttachment> mediaAttachments, List<MessageAttachment> fileAttachments,
                           EnrichMessageTag enrichTag, Bitmap enrichPreview, ChatMessageItem replyTo,
                           boolean read) {
        this.message = message;
        this.chatUser = chatUser;
        this.title = title;
        this.titleColors = titleColors;
        this.sendStatusIcon = sendStatusIcon;
        this.sendStatusColor = sendStatusColor;
        this.seenStatusIcon = seenStatusIcon;
        this.mediaAttachments = mediaAttachments;
        this.fileAttachments = fileAttachments;
        this.enrichTag = enrichTag;
        this.enrichPreview = enrichPreview;
        this.replyTo = replyTo;
        this.read = read;
    }

    public ChatMessage getMessage() {
        return message;
    }

    @Override
    public long getId() {
        // The stored message's id, which serves as the row's Identifiable id.
        return message.id;
    }

    /**
     * The id the message was sent under before the server gave it one; 0 when there is none.
     */
    public long getLocalId() {
        return message.sendingId;
    }

    public int getFlags() {
        return message.flags;
    }

    public long getTime() {
        return message.time;
    }

    public long getAuthorId() {
        return message.author;
    }

    public String getText() {
        return message.payload;
    }

    public boolean isService() {
        // A bit test: the row counts as a service message whenever the IS_SERVICE bit is set,
        // whatever other flags are present.
        return (message.flags & ChatMessage.IS_SERVICE) != 0;
    }

    public ChatUser getChatUser() {
        return chatUser;
    }

    public String getTitle() {
        return title;
    }

    public int[] getTitleColors() {
        return titleColors;
    }

    public Integer getSendStatusIcon() {
        return sendStatusIcon;
    }

    public int getSendStatusColor() {
        return sendStatusColor;
    }

    public Integer getSeenStatusIcon() {
        return seenStatusIcon;
    }

    public List<MessageAttachment> getMediaAttachments() {
        return mediaAttachments;
    }

    public List<MessageAttachment> getFileAttachments() {
        return fileAttachments;
    }

    public EnrichMessageTag getEnrichTag() {
        return enrichTag;
    }

    public Bitmap getEnrichPreview() {
        return enrichPreview;
    }

    public ChatMessageItem getReplyTo() {
        return replyTo;
    }

    /**
     * Whether the user has seen the message: their own messages, and those before the dialog's
     * first unread one.
     */
    public boolean isRead() {
        return read;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessageItem that = (ChatMessageItem) o;
        // Primitives are compared first, and the rest with Objects.equals.
        return sendStatusColor == that.sendStatusColor && read == that.read && Objects.equals(message, that.message)
                && Objects.equals(chatUser, that.chatUser) && Objects.equals(title, that.title)
                && java.util.Arrays.equals(titleColors, that.titleColors)
                && Objects.equals(sendStatusIcon, that.sendStatusIcon)
                && Objects.equals(seenStatusIcon, that.seenStatusIcon)
                && Objects.equals(mediaAttachments, that.mediaAttachments)
                && Objects.equals(fileAttachments, that.fileAttachments)
                && Objects.equals(enrichTag, that.enrichTag) && Objects.equals(enrichPreview, that.enrichPreview)
                && Objects.equals(replyTo, that.replyTo);
    }

    @Override
    public int hashCode() {
        // Hashes only part of what equals compares, leaving out titleColors, sendStatusColor,
        // read, the attachment lists and the preview; equal items still hash the same, because
        // every hashed field is also compared in equals.
        return Objects.hash(message, chatUser, title, sendStatusIcon, seenStatusIcon, enrichTag, replyTo);
    }
}
