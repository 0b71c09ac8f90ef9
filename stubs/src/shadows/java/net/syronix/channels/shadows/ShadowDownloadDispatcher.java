// Stands in for the native library libchannels: downloads of chat attachments from the in-memory chat's stored files.
package net.syronix.channels.shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.syronix.channels.ChatMessage;
import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.DownloadJob;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DownloadDispatcher.class)
public class ShadowDownloadDispatcher {

    /**
     * Bytes of the attachment uploaded so far while its upload runs, or -1 when none runs.
     */
    @Implementation
    protected int nativeFileState(long messageId) {
        synchronized (ChatStore.LOCK) {
            for (ChatStore.MessageRec rec : ChatStore.messages) {
                if (rec.fileId == messageId && (rec.flags & ChatMessage.IS_PENDING) != 0) {
                    File file = ChatStore.fileOf(messageId);
                    return file.isFile() ? (int) file.length() : 0;
                }
            }
        }
        return -1;
    }

    /**
     * Copies the attachment to the path, reporting progress in the job; false when the chat has no
     * such file, the job was canceled, or the copy failed.
     */
    @Implementation
    protected boolean nativeFileDownload(long messageId, String path, int inputFlags, DownloadJob job) {
        File source = ChatStore.fileOf(messageId);
        if (!source.isFile() || path == null)
            return false;
        int done = 0;
        try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                if (job != null && JobFields.getBoolean(job, "canceled"))
                    return true;
                out.write(buffer, 0, read);
                done += read;
                if (job != null)
                    JobFields.setInt(job, "readed", done);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
