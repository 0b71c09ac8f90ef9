package unnamed;

import android.Manifest;
import android.content.Context;

import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.MessageAttachment;

import java.io.File;

/**
 * Opens a tapped attachment in a viewer app when its file is on the device; otherwise starts its
 * download, asking for the storage permission first when that is missing.
 */
public class AttachmentDownloader implements AttachmentOpener {
    /**
     * The request code that the activity's permission result carries for this request.
     */
    private static final int STORAGE_REQUEST = 0;
    private final ChatFileStore permissions;
    private final ChatRepository chatRepository;
    private final AttachmentStore attachmentStore;
    private final DownloadDispatcher downloadDispatcher;

    public AttachmentDownloader(ChatFileStore permissions, ChatRepository chatRepository,
                                AttachmentStore attachmentStore, DownloadDispatcher downloadDispatcher) {
        this.permissions = permissions;
        this.chatRepository = chatRepository;
        this.attachmentStore = attachmentStore;
        this.downloadDispatcher = downloadDispatcher;
    }

    @Override
    public void open(MessageAttachment attachment, Context context) {
        if (attachment == null) {
            return;
        }
        File file = attachmentStore.getFile(attachment);
        if (file == null) {
            return;
        }
        // A file counts as present only when isDownloaded confirms it against the attachment's
        // declared size.
        if (attachmentStore.isDownloaded(file, attachment.getFileSize())) {
            new AttachmentFileViewer(context, new Clock()).openAttachment(file);
            return;
        }
        if (!permissions.hasStoragePermission()) {
            // The tap ends after asking, and nothing here retries, so the user taps again once
            // permission is granted.
            permissions.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST);
            return;
        }
        // A download already running for this attachment is left to finish.
        if (downloadDispatcher.getFileState(attachment.getId()) >= 0) {
            return;
        }
        // The repository fetches the attachment into this file, with the expected size.
        chatRepository.storeAttachmentFile(attachment.getId(), attachment.getFileSize(), file);
    }
}
