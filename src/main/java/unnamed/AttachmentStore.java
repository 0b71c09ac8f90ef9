package unnamed;

import java.io.File;

import net.syronix.channels.MessageAttachment;

/**
 * Maps a message attachment to its file in the chat downloads folder.
 */
public class AttachmentStore {
    private final FileStorage storage;

    public AttachmentStore(FileStorage storage) {
        this.storage = storage;
    }

    /**
     * The file is named "<attachment id>_<file name>", so two attachments with the same name do
     * not overwrite each other. Null for a null attachment or one without a name.
     */
    public File getFile(MessageAttachment attachment) {
        if (attachment == null || attachment.getFileName() == null)
            return null;
        // Only the last path segment of the name is used, so "x/y.pdf" is stored as "<id>_y.pdf"
        // directly in the storage directory.
        String name = new File(attachment.getFileName()).getName();
        return new File(storage.getDirectory(), attachment.getId() + "_" + name);
    }

    /**
     * True when the file exists and holds the whole attachment.
     */
    public boolean isDownloaded(File file, int size) {
        // A file whose length differs from size, such as a partly written one, counts as not
        // downloaded.
        return file != null && file.exists() && file.length() == size;
    }
}
