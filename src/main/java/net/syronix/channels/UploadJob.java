/*
 * Holds one upload's message id, size, MIME type, input stream, cancel flag, and write and
 * compress options.
 */
package net.syronix.channels;

import java.io.FileInputStream;

public class UploadJob {
    final String getFileName() {
        // Long arithmetic wraps: messageId 5 gives Long.MIN_VALUE + 5, so the name is
        // "-9223372036854775803.outcome".
        return messageId + Long.MAX_VALUE + 1 + ".outcome";
    }

    long     messageId = 0;
    int      size = 0;
    String   mime;
    Runnable exec;
    FileInputStream input;
    volatile boolean canceled = false;

    boolean writeToDisk = true;
    boolean compress = true;
}
