/*
 * Keeps image attachments in a lock-guarded list and fronts an ImageCache whose bitmaps are keyed
 * by the string form of a URI. addAttachment stores an image attachment under the lock, then wakes
 * the download dispatcher and publishes an event carrying the attachment id. removeAttachment
 * drops both the list entry and the image cache entry for that id in one locked step. Attachments
 * that are not images never enter the list, but adding one still sends the notification. Bitmap
 * storage and lookup go straight to the ImageCache without taking this cache's lock.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.MessageAttachment;
import net.syronix.channels.Publisher;

public class AttachmentCache {

    /**
     * Holds image attachments only. Every access goes through this cache's lock.
     */
    private final List<MessageAttachment> attachments = new ArrayList<>();
    private final ImageCache imageCache;
    /**
     * The dispatcher is fetched through the provider on each notification rather than being held
     * directly.
     */
    private final LazyProvider<DownloadDispatcher> dispatcherProvider;

    public AttachmentCache(ImageCache imageCache, LazyProvider<DownloadDispatcher> dispatcherProvider) {
        this.imageCache = imageCache;
        this.dispatcherProvider = dispatcherProvider;
    }

    /**
     * Wakes the dispatcher first, then publishes an event with the attachment id; the numeric
     * arguments are passed through as they stand.
     */
    private void notifyAttachmentChanged(long id) {
        dispatcherProvider.get().wakeUp();
        Publisher.publish(1020, 17, 0, id);
    }

    /**
     * A null uri or bitmap is ignored. The key is String.valueOf(uri), so any two objects with the
     * same toString share one entry.
     */
    public void cacheBitmap(Object uri, Bitmap bitmap) {
        if (uri == null || bitmap == null)
            return;
        String strUri = String.valueOf(uri);
        imageCache.putBitmap(strUri, bitmap);
    }

    public void clearCache() {
        imageCache.clearBitmaps();
    }

    /**
     * Uses the same String.valueOf key as cacheBitmap; a null uri returns null without touching
     * the image cache.
     */
    public BitmapDrawable getBitmap(Object uri) {
        if (uri == null)
            return null;
        String strUri = String.valueOf(uri);
        return imageCache.getBitmapDrawable(strUri);
    }

    /**
     * The iterator runs over the list itself, so callers hold this cache's lock while iterating,
     * as DownloadDispatcher does; its remove takes the attachment out of the cache.
     */
    public ListIterator<MessageAttachment> attachmentIterator() {
        ListIterator<MessageAttachment> iterator;
        synchronized (this) {
            iterator = attachments.listIterator();
        }
        return iterator;
    }

    public void removeAttachment(MessageAttachment attachment) {
        if (attachment == null)
            return;
        synchronized (this) {
            // Non-image attachments are never stored, so removing one changes neither the list nor
            // the image cache.
            if (attachment.isImage()) {
                attachments.remove(attachment);
                imageCache.removeEntry(attachment.getId());
            }
        }
    }

    public void addAttachment(MessageAttachment attachment) {
        if (attachment == null)
            return;
        synchronized (this) {
            if (attachment.isImage())
                attachments.add(attachment);
        }
        // Runs outside the lock and for every non-null attachment, including a non-image one that
        // was not stored.
        notifyAttachmentChanged(attachment.getId());
    }
}
