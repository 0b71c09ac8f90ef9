/*
 * Shows one message's image attachments as thumbnails in a list. Each bind looks for a bitmap in
 * three places in turn and, finding none, shows a placeholder and queues the attachment in the
 * cache when the download policy allows. Taps and long presses go to the one item listener set
 * through setItemClickListener.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.MessageAttachment;
import net.syronix.channels.R;

/**
 * The image attachments of one message as thumbnails. A thumbnail shows the downloaded image or
 * its cached preview; a missing one is asked for when the download policy allows it. A tap reports
 * the attachment, a long press the owning message (both through the item click listener).
 */
public class AttachmentPreviewAdapter extends SelectableListAdapter<MessageAttachment, AttachmentPreviewAdapter.PreviewViewHolder> {
    private final ChatRepository repository;
    private final ChatDownloadPolicy downloadPolicy;
    private final AttachmentCache attachmentCache;
    private ItemSelectionListener<MessageAttachment> itemClickListener;

    public AttachmentPreviewAdapter(ChatRepository repository, ChatDownloadPolicy downloadPolicy,
                                    AttachmentCache attachmentCache) {
        this.repository = repository;
        this.downloadPolicy = downloadPolicy;
        this.attachmentCache = attachmentCache;
    }

    public AttachmentPreviewAdapter setItemClickListener(ItemSelectionListener<MessageAttachment> listener) {
        itemClickListener = listener;
        return this;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.attachment_preview_item;
    }

    @Override
    protected boolean areItemsTheSame(MessageAttachment oldItem, MessageAttachment newItem) {
        // Rows are matched by attachment id, so a reloaded list keeps each row in place.
        return oldItem.getId() == newItem.getId();
    }

    @Override
    protected boolean areContentsTheSame(MessageAttachment oldItem, MessageAttachment newItem) {
        // A change of file state alone counts as a change, so the row is rebound when a download
        // finishes.
        return oldItem.equals(newItem) && oldItem.getFileState() == newItem.getFileState();
    }

    /**
     * A null item leaves the holder as it was last bound.
     */
    @Override
    protected void bindViewHolder(PreviewViewHolder holder, MessageAttachment attachment) {
        if (attachment != null) {
            holder.bind(attachment);
        }
    }

    @Override
    protected PreviewViewHolder createViewHolder(View view, int viewType) {
        return new PreviewViewHolder(view);
    }

    /**
     * Order: the full image the attachment already holds, then the cache's bitmap by id, then the
     * repository's preview; the first non-null wins and null means none was found.
     */
    private Bitmap findBitmap(MessageAttachment attachment) {
        if (attachment.getFullImage() != null) {
            return attachment.getFullImage();
        }
        BitmapDrawable cached = attachmentCache.getBitmap(attachment.getId());
        if (cached != null && cached.getBitmap() != null) {
            return cached.getBitmap();
        }
        AttachmentInfo info = repository.getAttachmentPreview(attachment);
        return info != null ? info.bitmap : null;
    }

    public class PreviewViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.attachment_image);
        }

        void bind(MessageAttachment attachment) {
            Bitmap bitmap = findBitmap(attachment);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.ic_preview_placeholder);
                // A null policy counts as allowing, so without one every missing thumbnail is
                // queued.
                if (downloadPolicy == null || downloadPolicy.isAllowed()) {
                    attachmentCache.addAttachment(attachment);
                }
            }
            // Listeners are set again on every bind, since a recycled holder would otherwise
            // report the attachment it showed before.
            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(attachment);
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(attachment);
                }
                // The long press is consumed only when a listener exists.
                return itemClickListener != null;
            });
        }
    }
}
