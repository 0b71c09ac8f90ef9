/*
 * Downloads message attachments on one background worker fed by a shared Vector queue. enqueue and
 * cancel change the queue, and runLoop takes jobs from nextJob, which builds image preview jobs
 * from the attachment cache when no queued job qualifies. processJob runs a job's runnable, reuses
 * an output file already on disk, or downloads natively to a temporary file, copies it to the
 * output and caches a thumbnail. Outcomes are announced through Publisher.publish.
 */
package net.syronix.channels;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Vector;

import unnamed.UploadTracker;
import unnamed.AttachmentCache;
import unnamed.AttachmentInfo;
import unnamed.AttachmentStore;
import unnamed.BitmapLoader;
import unnamed.ChatLogger;
import unnamed.DisplayUtils;
import unnamed.FileUtils;
import unnamed.ImageCache;
import unnamed.InputModeUtils;
import unnamed.LabelProvider;

public class DownloadDispatcher
{
    private final Context context;
    /**
     * Shared with the worker; every access here holds its monitor, which is also what the worker
     * waits on and what callers notify.
     */
    private final Vector<DownloadJob> jobQueue = new Vector<DownloadJob>();
    private native int nativeFileState(long messageId);
    private native boolean nativeFileDownload(long messageId, String path, int inputFlags, DownloadJob job);
    private final AttachmentCache attachmentStore;
    private final ImageCache downloadStates;
    private final AttachmentStore fileLocator;
    private final ChatLogger logger;
    private final LabelProvider storageDirs;
    private Thread downloadThread;
    private final Runnable runner = () -> runLoop();
    /**
     * The worker checks this at the top of each pass; a waiting worker only checks it again after
     * being notified.
     */
    private boolean running = false;

    public DownloadDispatcher(
        AttachmentCache store,
        Context context,
        ImageCache downloadStates,
        AttachmentStore fileLocator,
        ChatLogger logger,
        LabelProvider storageDirs)
    {
        this.context = context;
        attachmentStore = store;
        this.downloadStates = downloadStates;
        this.fileLocator = fileLocator;
        this.logger = logger;
        this.storageDirs = storageDirs;
    }

    /**
     * Returns FileUtils.copyStream's result, or false on an IOException; both streams are closed
     * in finally on every path.
     */
    private boolean copyToOutput(String path, DownloadJob job)
    {
        FileInputStream inputChannel = null;
        FileOutputStream outputChannel = null;
        try {
            inputChannel = new FileInputStream(path);
            outputChannel = openOutput(job.output);
            return FileUtils.copyStream(inputChannel, outputChannel, job.size);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputChannel != null)
                    inputChannel.close();
                if (outputChannel != null)
                    outputChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
                logger.log("Chat", "Error closing file descriptor");
            }
        }
        return false;
    }

    /**
     * Returns true when the queue is done with the job (already canceled, runnable run, preview
     * found on disk, or download handled) and false on failure, where job.canceled is always set
     * first so nextJob skips it.
     */
    private boolean processJob(DownloadJob job)
    {
        if (job.canceled) {
            return true;
        }
        if (job.exec != null)  {
            job.exec.run();
            return true;
        }
        long id = job.messageId;
        // Plain concatenation, so the directory string must end with a separator for the temp file
        // to land inside it.
        String path = storageDirs.getTitle() + job.getFileName();
        if (id == 0) {
            job.canceled = true;
            logger.log("Chat", "unable to download file");
            return false;
        }

        if (job.checkSdCard) {
            if (setPreviewFromFile(job)) {
                return true;
            }
        }

        try {
            // A false native result becomes an IOException so it shares the failure path below.
            boolean success = nativeFileDownload(id, path, InputModeUtils.getImeFlags(context), job);
            if (!success) {
                throw new IOException();
            }
            if (job.canceled) {
                return true;
            }
            if (!copyToOutput(path, job)) {
                job.canceled = true;
                logger.log("Chat", "unable to download file");
                return false;
            }
            job.readed = job.size;
            synchronized (downloadStates) {
                AttachmentInfo loader = downloadStates.getEntry(id);
                if (loader != null)
                    loader.downloading = false;
            }
            if (!job.internalUse && !job.canceled) {
                Publisher.publish(1020, 17, 0, job.output);
            } else {
                Publisher.publish(1020, 17, 2, job.output);
            }
            // The temp file is deleted whether or not the preview step succeeds; a failed preview
            // cancels the job, so runLoop keeps it queued instead of removing it.
            File file = new File(path);
            file.delete();
            if (!setPreviewFromFile(job)) {
                job.canceled = true;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            logger.log("Chat", "unable to download file: I/O error");
            job.canceled = true;
            Publisher.publish(1020, 17, 1, job.output);
            return false;
        }
    }

    public void notifyProgress(int percent)
    { }

    /**
     * Decodes the output file capped at the display's maximum image size, caches the bitmap, marks
     * previewReady and publishes. Returns false when the message equals UploadTracker.current,
     * there is no output file, the file is missing with a positive size while the current value is
     * negative, or decoding fails.
     */
    private boolean setPreviewFromFile(DownloadJob job)
    {
        long activeMessage = UploadTracker.current.get();
        if (activeMessage == job.messageId) {
            return false;
        }

        File retrieved = job.output;
        if (retrieved == null)
            return false;

        if (!retrieved.exists() && (job.size > 0) && (activeMessage < 0))
            return false;

        int maxDim = DisplayUtils.getMaxImageSize(context);
        Bitmap thumbnail = BitmapLoader.decodeSampledBitmap(retrieved.getAbsolutePath(), maxDim, null);
        if (thumbnail == null) {
            return false;
        }

        attachmentStore.cacheBitmap(job.messageId, thumbnail);
        synchronized (downloadStates) {
            AttachmentInfo loader = downloadStates.getEntry(job.messageId);
            if (loader != null)
                loader.previewReady = true;
            notifyProgress(20);
            Publisher.publish(1020, 17, 2, job.messageId);
            return true;
        }
    }

    private FileOutputStream openOutput(File file)
    {
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void runLoop()
    {
        Vector<DownloadJob> jobQueue = this.jobQueue;

        while (running) {
            DownloadJob job;
            synchronized (jobQueue) {
                job = nextJob();
            }
            // An interrupt restores the thread's interrupt status; after a wait, job is still
            // null, so the next line loops back to check running and fetch again.
            if (job == null) {
                synchronized (jobQueue) {
                    try {
                        jobQueue.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            if ((job == null) || !processJob(job))
                continue;
            synchronized (jobQueue) {
                // Only uncanceled jobs that processJob handled leave the queue; canceled ones
                // stay, skipped by nextJob, revivable by enqueue and blocking createJob.
                if (!job.canceled)
                    jobQueue.removeElement(job);
            }
        }
    }

    /**
     * Returns null for null or non-image attachments, when a canceled job for the id is queued,
     * when a preview is already ready, or when no output file is known; otherwise it returns an
     * internal job that checks the disk first and starts with readed -1.
     */
    private DownloadJob createJob(MessageAttachment attachment)
    {
        if (attachment == null) {
            return null;
        }

        if (!attachment.isImage()) {
            return null;
        }

        synchronized (jobQueue) {
            for (int i = 0; i < jobQueue.size(); ++i) {
                DownloadJob existing = jobQueue.get(i);
                if (existing.messageId == attachment.getId() && existing.canceled) {
                    return null;
                }
            }
        }

        synchronized (downloadStates) {
            AttachmentInfo loader = downloadStates.getEntry(attachment.getId());
            if ((loader != null) && (loader.previewReady)) {
                return null;
            }

            DownloadJob job = new DownloadJob();
            job.checkSdCard = true;
            job.output = fileLocator.getFile(attachment);
            job.messageId = attachment.getId();
            job.size = attachment.getFileSize();
            job.readed = -1;
            job.internalUse = true;
            if (job.output == null) {
                return null;
            }
            return job;
        }
    }

    /**
     * Runs with the queue lock held. Picks the first non-canceled job that has a runnable or, when
     * the native state is nonzero, any non-canceled job. Failing that, with a nonzero state it
     * scans the cache: the first attachment yielding a job is queued at the front and returned,
     * and each one yielding none is removed through the iterator.
     */
    private DownloadJob nextJob()
    {
        Vector<DownloadJob> jobQueue = this.jobQueue;
        for (int i = 0; i < jobQueue.size(); i++) {
            DownloadJob job = jobQueue.get(i);
            if ((job != null) && !job.canceled && ((job.exec != null) || (ConnectionState.getState() != 0))) {
                return job;
            }
        }

        if (ConnectionState.getState() == 0) {
            return null;
        }
        synchronized (attachmentStore) {
            try {
                Iterator<MessageAttachment> attachments = attachmentStore.attachmentIterator();
                while (attachments.hasNext()) {
                    MessageAttachment attachment = attachments.next();
                    DownloadJob job = createJob(attachment);
                    if (job != null) {
                        jobQueue.add(0, job);
                        return job;
                    }
                    attachments.remove();
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void ensureThread()
    {
        if ((downloadThread == null) || !downloadThread.isAlive()) {
            downloadThread = new Thread(runner);
            downloadThread.setName("Chat Downloader");
            downloadThread.start();
        }
    }

    /**
     * With a job for the same message already queued, a job without a runnable is dropped if it is
     * internal or the existing job is active; otherwise a runnable job goes to the front and the
     * existing job is revived. Example: a non-internal job without a runnable for a canceled entry
     * is not added, but reactivates that entry.
     */
    public void enqueue(DownloadJob job)
    {
        if (job == null) {
            return;
        }
        Vector<DownloadJob> jobQueue = this.jobQueue;
        synchronized (jobQueue) {
            for (int i = 0; i < jobQueue.size(); i++) {
                DownloadJob existing = jobQueue.get(i);
                if (existing.messageId == job.messageId) {
                    if (job.internalUse && (job.exec == null)) {
                        return;
                    }
                    if (!existing.canceled && (job.exec == null)) {
                        return;
                    }
                    if (job.exec != null) {
                        jobQueue.add(0, job);
                    }
                    existing.canceled = false;
                    ensureThread();
                    jobQueue.notify();
                    Publisher.publish(1020, 17, 0);
                    return;
                }
            }
            jobQueue.add(0, job);
            ensureThread();
            jobQueue.notify();
        }
        Publisher.publish(1020, 17, 0);
    }

    /**
     * Only flags the first matching job, which stays queued for nextJob to skip; a download in
     * progress sees the flag after the native call returns.
     */
    public boolean cancel(long messageId)
    {
        Vector<DownloadJob> jobQueue = this.jobQueue;
        synchronized (jobQueue) {
            for (int i = 0; i < jobQueue.size(); i++) {
                DownloadJob job = jobQueue.get(i);
                if (job.messageId == messageId) {
                    job.canceled = true;
                    Publisher.publish(1020, 17, 1, job.output);
                    return true;
                }
            }
        }
        return false;
    }

    public void wakeUp()
    {
        ensureThread();
        Vector<DownloadJob> jobQueue = this.jobQueue;
        synchronized (jobQueue) {
            jobQueue.notify();
        }
    }

    /**
     * A non-negative native state wins; otherwise the readed value of the first active job for the
     * message, or -1 when none is queued.
     */
    public int getFileState(long messageId)
    {
        int state = nativeFileState(messageId);
        if (state >= 0) {
            return state;
        }
        Vector<DownloadJob> jobQueue = this.jobQueue;
        synchronized (jobQueue) {
            for (int i = 0; i < jobQueue.size(); ++i) {
                DownloadJob job = jobQueue.get(i);
                if ((job.messageId == messageId) && !job.canceled) {
                    return job.readed;
                }
            }
        }
        return -1;
    }

    /**
     * Call before the first enqueue or wakeUp: a worker started while running is false returns at
     * once, and ensureThread starts another only on a later call.
     */
    public void start()
    {
        running = true;
    }

    public void stop()
    {
        running = false;
    }
}
