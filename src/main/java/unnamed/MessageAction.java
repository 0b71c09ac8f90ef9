/*
 * Builds one send intent from a chat message and starts it through a system chooser via the
 * navigation target. Non-empty text goes in as the text extra. A single attachment whose file the
 * store reports as fully downloaded goes in as a stream. Nothing starts when neither part was
 * added.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import net.syronix.channels.ChatMessage;
import net.syronix.channels.MessageAttachment;

import java.io.File;
import java.util.List;

/**
 * Sends a chat message out of the app through the system share sheet: its text, and its
 * attachment when that has been downloaded.
 */
public class MessageAction {
    private final NavigationTarget navigation;
    private final Context context;
    private final AttachmentStore attachmentStore;

    public MessageAction(NavigationTarget navigation, Context context, AttachmentStore attachmentStore) {
        this.navigation = navigation;
        this.context = context;
        this.attachmentStore = attachmentStore;
    }

    /**
     * A null message, or one with neither text nor a downloaded attachment, is ignored.
     */
    public void perform(ChatMessage message) {
        if (message == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        boolean hasContent = false;
        if (message.payload != null && !message.payload.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, message.payload);
            hasContent = true;
        }
        List<MessageAttachment> attachments = message.getAttachments();
        // Only a message with exactly one attachment can share a file; with two or more, the text,
        // if any, is shared alone.
        if (attachments != null && attachments.size() == 1) {
            MessageAttachment attachment = attachments.get(0);
            File file = attachmentStore.getFile(attachment);
            if (attachmentStore.isDownloaded(file, attachment.getFileSize())) {
                intent.setType(attachment.isImage() ? "image/*" : "application/octet-stream");
                // The stream URI is built with the package name as the content authority.
                intent.putExtra(Intent.EXTRA_STREAM, FileUris.getUriForFile(context, context.getPackageName(), file));
                // Lets the app picked in the chooser read the stream URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                hasContent = true;
            }
        }
        if (!hasContent) {
            return;
        }
        // A null chooser title leaves the system's default heading.
        navigation.startIntent(Intent.createChooser(intent, null));
    }
}
