/*
 * Mutable per-download state; readed and canceled are volatile so another thread sees their
 * updates, and the part file is named from messageId.
 */
package net.syronix.channels;

import java.io.File;

public class DownloadJob {
    long messageId = 0;
    volatile int readed = 0;
    int size = 0;
    File output;
    boolean internalUse = true;
    Runnable exec;
    volatile boolean canceled = false;
    boolean checkSdCard = false;

    final String getFileName() {
        return messageId + ".part";
    }
}
