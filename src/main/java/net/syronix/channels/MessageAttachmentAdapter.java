/*
 * Shows message attachments in a selectable RecyclerView list, one attachment_item row per file
 * with its name, size text and a download button. Binding checks the attachment's stored file and
 * transfer progress to choose the button state. A row tap either hands a downloaded file to the
 * selection listener or starts or routes a download through the repository, store and dispatcher
 * passed to the constructor. List diffing treats rows with the same id as one item and rebinds
 * them when name, size, state or file differ.
 */
package net.syronix.channels;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Objects;

import unnamed.AttachmentStore;
import unnamed.ChatFileStore;
import unnamed.ChatRepository;
import unnamed.ItemSelectionListener;
import unnamed.SelectableListAdapter;

public class MessageAttachmentAdapter extends SelectableListAdapter<MessageAttachment, MessageAttachmentAdapter.AttachmentViewHolder> {
    public MessageAttachmentAdapter(ChatRepository downloadManager, AttachmentStore fileStorage, DownloadDispatcher downloadDispatcher, ChatFileStore attachmentUpdater) {
        this.downloadManager = downloadManager;
        this.fileStorage = fileStorage;
        this.downloadDispatcher = downloadDispatcher;
        this.attachmentUpdater = attachmentUpdater;
    }

    @Override
    protected boolean areContentsTheSame(MessageAttachment left, MessageAttachment right) {
        boolean v = left.getFileName() != null && left.getFileName().equals(right.getFileName());
        // A null file name on the left never counts as equal, so such rows are rebound on every
        // diff.
        return left.getFileSize() == right.getFileSize() && v && left.getFileState() == right.getFileState() && Objects.equals(left.getFile(), right.getFile());
    }

    @Override
    protected boolean areItemsTheSame(MessageAttachment left, MessageAttachment right) {
        return left.getId() == right.getId();
    }

    @Override
    protected int getItemLayout(int position) {
        return R.layout.attachment_item;
    }

    @Override
    protected void bindViewHolder(AttachmentViewHolder holder, MessageAttachment attachment) {
        // A null item leaves the holder showing whatever it last displayed.
        if(attachment != null) {
            holder.bind(attachment);
        }
    }

    @Override
    protected AttachmentViewHolder createViewHolder(View v, int viewType) {
        return new AttachmentViewHolder(v);
    }

    public MessageAttachmentAdapter setItemClickListener(ItemSelectionListener<MessageAttachment> listener) {
        itemClickListener = listener;
        return this;
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        public AttachmentViewHolder(View itemView) {
            super(itemView);
            downloadButton = itemView.findViewById(R.id.download_button);
            fileNameView = itemView.findViewById(R.id.file_name);
            sizeView = itemView.findViewById(R.id.file_size);
        }

        private void startDownload(MessageAttachment attachment) {
            // Errored or pending attachments never start a transfer from a tap.
            if (attachment == null || attachment.isError() || attachment.isPending()) {
                return;
            }

            // A negative dispatcher state sends the stored file, when the store has one, to the
            // repository with its id and size. Any other state calls isDialogLoaded with the id
            // instead.
            int state = downloadDispatcher.getFileState(attachment.getId());
            if (state < 0) {
                File storedFile = fileStorage.getFile(attachment);
                if (storedFile != null) {
                    downloadManager.storeAttachmentFile(attachment.getId(), attachment.getFileSize(), storedFile);
                }
            } else {
                downloadManager.isDialogLoaded(attachment.getId());
            }
        }

        private void onDownloadClick(boolean isDownloaded, MessageAttachment attachment, View v) {
            // isDownloaded is the value captured when the row was bound, so a file finished after
            // binding still takes the download path until the row is rebound.
            if (isDownloaded) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(attachment);
                }
            } else {
                handleClick(attachment);
            }
        }

        private boolean onDownloadLongClick(MessageAttachment attachment, View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(attachment);
            }
            // The long press is consumed only when a listener exists; otherwise the view falls
            // back to its default handling.
            return itemClickListener != null;
        }

        private void handleClick(MessageAttachment attachment) {
            if (attachment != null) {
                // Positive ids go through the dispatcher check in startDownload. Zero or negative
                // ids skip that check and call isDialogLoaded directly.
                if (attachment.getId() > 0) {
                    startDownload(attachment);
                } else {
                    downloadManager.isDialogLoaded(attachment.getId());
                }
            }
        }

        private void bindDownloadState(MessageAttachment attachment) {
            // The state is reset first because holders are recycled; without the reset, a row
            // could keep the previous attachment's downloaded or progress state.
            downloadButton.setState(ChatDownloadButtonNew.DownloadState.createNotDownloaded());
            int fileState = attachment.getFileState();
            File file = attachment.getFile();
            boolean isDownloaded = fileStorage.isDownloaded(file, attachment.getFileSize());
            if (isDownloaded) {
                downloadButton.setState(ChatDownloadButtonNew.DownloadState.createDownloaded());
            } else if (fileState >= 0) {
                // fileState is treated as a byte count: 512 of 2048 gives (512/2048)*100 = 25,
                // truncated to an int.
                int progress = (int)(((float)fileState / attachment.getFileSize())*100f);
                downloadButton.setState(ChatDownloadButtonNew.DownloadState.createProgress(progress));
            }

            String trailingText = Formatter.formatShortFileSize(itemView.getContext(), attachment.getFileSize());
            if(attachment.isPending() || fileState >= 0) {
                // A pending attachment with a negative state shows 0 as sent, so the text reads
                // zero bytes over the total size.
                int sent = Math.max(fileState, 0);
                trailingText = Formatter.formatShortFileSize(itemView.getContext(), sent) + " / " +  trailingText;
            }

            sizeView.setText(trailingText);
            itemView.setOnClickListener(v -> onDownloadClick(isDownloaded, attachment, v));
            itemView.setOnLongClickListener(v -> onDownloadLongClick(attachment, v));
        }

        public void bind(MessageAttachment attachment) {
            fileNameView.setText(attachment.getFileName());
            bindDownloadState(attachment);
        }

        private final ChatDownloadButtonNew downloadButton;
        private final TextView fileNameView;
        private final TextView sizeView;
    }

    private final ChatRepository downloadManager;
    private final AttachmentStore fileStorage;
    private final DownloadDispatcher downloadDispatcher;
    private final ChatFileStore attachmentUpdater;

    private ItemSelectionListener<MessageAttachment> itemClickListener;
}
