/*
 * Uploads crash dumps through WorkManager. sendCrashDumps scans the crash folder and queues work
 * per file under a unique name equal to the file name. A raw dump gets a ZipFileWorker job
 * followed by an upload of "<path>.zip", while a leftover zip gets only the upload. doWork splits
 * the zip's file name into app name and hash id and posts the file as multipart form data,
 * deleting it only after HTTP 200.
 */
package net.syronix.metatrader4.tools;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import unnamed.CrashPaths;
import unnamed.HeaderEncoder;

public class SendCrashDumpWorker extends Worker {

    private final String logTag = "Send Crash Dump";

    public SendCrashDumpWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Queues the dumps left in the crash folder (called at start): a dump is zipped to "<name>.zip"
     * and then sent; a zip left by a failed send is sent again.
     */
    public static void sendCrashDumps(Context context) {
        final StringBuilder dir = CrashPaths.getCrashDir();
        // A null folder, or one that listFiles cannot read, means there is nothing to send.
        final File[] files = dir == null ? null : new File(dir.toString()).listFiles();
        if (files == null)
            return;
        final WorkManager manager = WorkManager.getInstance(context);
        for (File file : files) {
            String path = file.getAbsolutePath();
            if (!path.endsWith(".zip")) {
                // APPEND under the dump's own name puts the upload below behind this zip job, so
                // it runs only after zipping.
                manager.enqueueUniqueWork(file.getName(), ExistingWorkPolicy.APPEND, new OneTimeWorkRequest.Builder(ZipFileWorker.class)
                        .setInputData(new Data.Builder().putString("FILE_PATH", path).build()).build());
                // The upload targets "<path>.zip", the name sendCrashDumps expects the zip job to
                // write.
                path += ".zip";
            }
            manager.enqueueUniqueWork(file.getName(), ExistingWorkPolicy.APPEND, new OneTimeWorkRequest.Builder(SendCrashDumpWorker.class)
                    .setInputData(new Data.Builder().putString("FILE_PATH", path).build()).build());
        }
    }

    private String getUserAgent() {
        return HeaderEncoder.encode(HeaderEncoder.getUserAgent());
    }

    @Override
    public ListenableWorker.Result doWork() {
        final String filePath = getInputData().getString("FILE_PATH");
        if (filePath == null)
            return ListenableWorker.Result.failure();
        // Exactly three parts are required, as in "mt4clan.<hash>.zip"; a raw two-part dump or any
        // other name fails without a network call.
        final String[] name = new File(filePath).getName().split("\\.");
        if (name.length != 3)
            return ListenableWorker.Result.failure();
        final String appName = name[0];
        final String hashId = name[1];
        try {
            final String userAgent = getUserAgent();
            return uploadCrashDump(filePath, appName, hashId, userAgent);
        } catch (Exception exception) {
            Journal.add(logTag, exception.getMessage());
            return ListenableWorker.Result.failure();
        }
    }

    public ListenableWorker.Result uploadCrashDump(String filePath,
                               String appName,
                               String hashId,
                               String userAgent) throws IOException {
        final String urlAddress = String.format("https://updates.example/public/crashlogs/%s/%s", appName, hashId);
        final URL url = new URL(urlAddress);
        final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setUseCaches(false);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("User-Agent", userAgent);
        urlConnection.setRequestProperty("Cookie", "CID=<CID_PLACEHOLDER>;KID=<KID_PLACEHOLDER>");
        // Fixed boundary. The body is one part named "file" holding the zip bytes and ends with
        // "--" + boundary + "--".
        String BOUNDARY = "1234567890";
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        File file = new File(filePath);
        // try-with-resources closes the request stream before getResponseCode, which completes
        // sending and waits for the reply.
        try (OutputStream output = urlConnection.getOutputStream();
             FileInputStream inputStream = new FileInputStream(filePath)) {
            output.write(("--" + BOUNDARY + "\r\n").getBytes(StandardCharsets.UTF_8));
            output.write((String.format("Content-Disposition: form-data; name=\"file\"; filename=\"%s\"\r\n", file.getName())).getBytes(StandardCharsets.UTF_8));
            output.write(("Content-Type: application/octet-stream\r\n").getBytes(StandardCharsets.UTF_8));
            output.write(("\r\n").getBytes(StandardCharsets.UTF_8));
            byte[] buffer = new byte[2048];
            int len;
            // Copies in 2048-byte chunks until read returns -1 at end of file.
            while ((len = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
            output.write(("\r\n").getBytes(StandardCharsets.UTF_8));
            output.write(("--" + BOUNDARY + "--").getBytes(StandardCharsets.UTF_8));
        }
        int responseCode = urlConnection.getResponseCode();

        // A non-200 reply leaves the zip in place for a later attempt.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            Journal.add(logTag, "Can't send crash dump. Return HTTP code: " + responseCode);
            return ListenableWorker.Result.failure();
        }
        // The file is deleted only after success. A failed delete is journaled and returned as
        // failure even though the server already accepted the dump.
        if (!file.delete()) {
            Journal.add(logTag, "Can't delete zip file.");
            return ListenableWorker.Result.failure();
        }
        return ListenableWorker.Result.success();
    }
}
