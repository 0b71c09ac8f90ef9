/*
 * Holds one chat message whose fields are all final. It carries a bit-flag int and lists of
 * attachments and tags. equals and hashCode cover every field, comparing the lists by their
 * contents, while toString prints only the id. isPending and isError test single flag bits, but
 * isFile and isImage ask the attachments rather than reading the IS_FILE or IS_IMAGE bits.
 */
package net.syronix.channels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import unnamed.Identifiable;

public class ChatMessage implements Identifiable {

  /**
   * Each flag is a distinct power of two, so flags can be combined. For example, flags 272 is 256
   * plus 16, which is NOT_SENT plus IS_PENDING, so both isError and isPending return true.
   */
  public static final int IS_REMOVER = 1;
  public static final int IS_DELETED = 1 << 1;
  public static final int HAS_ATTACHMENT = 1 << 2;
  public static final int IS_FILE = 1 << 3;
  public static final int IS_PENDING = 1 << 4;
  public static final int IS_HIDDEN = 1 << 5;
  public static final int IS_SERVICE = 1 << 6;
  public static final int IS_IMAGE = 1 << 7;
  public static final int NOT_SENT = 1 << 8;
  public static final int OVERRIDE = 1 << 9;

  /**
   * These are plain codes, not masks. Compare them by equality, because MIME_AUDIO (3) has the
   * same bits as MIME_IMAGE and MIME_VIDEO combined.
   */
  public static final short MIME_NONE = 0;
  public static final short MIME_IMAGE = 1;
  public static final short MIME_VIDEO = 1 << 1;
  public static final short MIME_AUDIO = 3;

  public final long id;
  public final long dialogId;
  public final long sendingId;
  public final long author;
  public final long time;
  public final String payload;
  public final int flags;
  public final List<MessageAttachment> attachments;
  public final List<MessageTag> tags;

  public ChatMessage(long id, long dialogId, long sendingId, long author, String payload,
                     long time, int flags, MessageAttachment[] attachments, MessageTag[] tags) {
    this.id = id;
    this.dialogId = dialogId;
    this.sendingId = sendingId;
    this.author = author;
    this.time = time;
    this.payload = payload;
    this.flags = flags;
    // A null array becomes an empty ArrayList. A non-null array is wrapped by Arrays.asList, which
    // gives a fixed-size list backed by the caller's array, so later writes to that array show
    // through here.
    if (attachments == null) {
      this.attachments = new ArrayList<>();
    } else {
      this.attachments = Arrays.asList(attachments);
    }
    if (tags == null) {
      this.tags = new ArrayList<>();
    } else {
      this.tags = Arrays.asList(tags);
    }
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) return true;
    if (object == null || getClass() != object.getClass()) return false;
    ChatMessage that = (ChatMessage) object;
    // List equality compares elements, so a message built with a null array equals one built with
    // an empty array.
    return id == that.id && dialogId == that.dialogId && sendingId == that.sendingId
        && author == that.author && time == that.time && flags == that.flags
        && Objects.equals(payload, that.payload) && Objects.equals(attachments, that.attachments)
        && Objects.equals(tags, that.tags);
  }

  public List<MessageAttachment> getAttachments() {
    return attachments;
  }

  @Override
  public long getId() {
    return id;
  }

  public List<MessageTag> getTags() {
    return tags;
  }

  public long getTime() {
    return time;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, dialogId, sendingId, author, payload, time, flags, attachments, tags);
  }

  public final boolean isError() {
    return (flags & NOT_SENT) != 0;
  }

  /**
   * Returns true as soon as any attachment reports a file. With no attachments it returns false.
   */
  public boolean isFile() {
    for (int i = 0; i < attachments.size(); i++) {
      if (attachments.get(i).isFile()) return true;
    }
    return false;
  }

  public boolean isImage() {
    for (int i = 0; i < attachments.size(); i++) {
      if (attachments.get(i).isImage()) return true;
    }
    return false;
  }

  public final boolean isPending() {
    return (flags & IS_PENDING) != 0;
  }

  @Override
  public String toString() {
    return "ChatMessage{" + "id=" + id + '}';
  }
}
