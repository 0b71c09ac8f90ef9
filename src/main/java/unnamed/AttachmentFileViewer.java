/*
 * Opens a file in another app through an ACTION_VIEW intent that carries a content URI with a
 * temporary read grant. Each failure is logged under the "Terminal" tag and returned as false
 * instead of being thrown.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AttachmentFileViewer {

    private final Context context;
    private final ChatLogger log;

    public AttachmentFileViewer(Context context, ChatLogger log) {
        this.context = context;
        this.log = log;
    }

    public boolean openAttachment(File file) {
        if (file == null) {
            log.log("Terminal", "unable to open file");
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String name = file.getName();
        try {
            String mimeType = MimeTypes.getFileMimeType(file);
            // The app's own package name is passed as the authority argument.
            Uri uri = FileUris.getUriForFile(this.context, this.context.getPackageName(), file);
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType(mimeType);
                intent.setDataAndType(uri, mimeType);
                // The read grant lets the receiving app open the URI without its own storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(intent);
                return true;
            } else {
                log.log("Terminal", "unable to download attachment[" + name + "]");
                return false;
            }
        } catch (ActivityNotFoundException e) {
            log.log("Terminal", "no application to view attachment[" + name + "]");
            return false;
        }
    }
}
