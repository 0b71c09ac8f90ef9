/*
 * Keeps attachment records keyed by a long id in a map guarded by the cache's own lock. Bitmap
 * storage by title is delegated to a DrawableCache built from the same Context, and those bitmap
 * methods don't take the lock. updateOrCreateEntry changes a record's bitmap, flags and size, and
 * publishes an event after each update or creation.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

import net.syronix.channels.Publisher;

public class ImageCache {

  /**
   * Read and written only while holding the lock on this cache.
   */
  private final Map<Long, AttachmentInfo> entries;
  private final DrawableCache diskCache;
  private final Context context;

  public ImageCache(Context context) {
    this.entries = new HashMap<>();
    this.diskCache = new DrawableCache(context);
    this.context = context;
  }

  public synchronized void putEntry(final long chatType, final AttachmentInfo attachmentInfo) {
    entries.put(chatType, attachmentInfo);
  }

  public void putBitmap(final String title, final Bitmap bitmap) {
    // Wrapping the bitmap with the context's resources lets the drawable use the display density.
    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
    diskCache.put(title, drawable);
  }

  public void clearBitmaps() {
    diskCache.clear();
  }

  /**
   * Synchronized on the cache itself, as is updateOrCreateEntry, so these methods
   * and updateOrCreateEntry exclude each other.
   */
  public synchronized void removeEntry(final long fileName) {
    entries.remove(fileName);
  }

  public synchronized AttachmentInfo getEntry(final long value) {
    return entries.get(value);
  }

  public BitmapDrawable getBitmapDrawable(final String title) {
    return diskCache.get(title);
  }

  /**
   * Returns the updated or new record, or null when no record exists and bitmap is null.
   */
  public AttachmentInfo updateOrCreateEntry(final long chatType, final Bitmap bitmap, final int[] size, final boolean preview) {
    AttachmentInfo attachment;

    synchronized (this) {
      attachment = entries.get(chatType);
      if (attachment != null) {
        // An existing record takes the new bitmap even when it is null.
        attachment.bitmap = bitmap;
        attachment.preview = preview;
        // Width and height change only when the array has at least two values, such as {640, 480};
        // a null or shorter array keeps the old size.
        if (size != null && size.length >= 2) {
          attachment.width = size[0];
          attachment.height = size[1];
        }
        Publisher.publish(1020, 17, 0);
        return attachment;
      }

      if (bitmap != null) {
        AttachmentInfo newAttachment = new AttachmentInfo();
        newAttachment.id = chatType;
        newAttachment.bitmap = bitmap;
        newAttachment.preview = preview;
        if (size != null && size.length >= 2) {
          newAttachment.width = size[0];
          newAttachment.height = size[1];
        }
        entries.put(chatType, newAttachment);
        attachment = newAttachment;
      } else {
        // Nothing is stored or published when there is neither a record nor a bitmap.
        return null;
      }
    }

    // For a new record, the event is published after the lock is released.
    Publisher.publish(1020, 17, 0);
    return attachment;
  }
}
