package net.syronix.metatrader4.tools;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the file named by the FILE_PATH input into FILE_PATH + ".zip", deletes the source, and
 * outputs the archive path.
 */
public class ZipFileWorker extends Worker {

    /**
     * @param context      The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public ZipFileWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * An existing archive at the target path is overwritten.
     */
    private Result compressFile(String filePath) throws IOException {
        File file = new File(filePath);
        // Zip archive path
        String path = filePath + ".zip";

        // Copy buffer size only; it has no effect on the archive format.
        byte[] buffer = new byte[2048];

        try (FileOutputStream fos = new FileOutputStream(path);
             ZipOutputStream zos  = new ZipOutputStream(fos)) {

            // Set the compression level
            zos.setLevel(8);

            // Entry named after the source file
            ZipEntry zipEntry = new ZipEntry(file.getName());

            // A single entry holds the whole file, so the archive contains only that file's bare
            // name without its directories.
            zos.putNextEntry(zipEntry);

            try (FileInputStream fis = new FileInputStream(filePath)) {
                int length;

                // Reads bytes from the file to a buffer and writes them to output stream
                while ((length = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, length);
                }
            }

        }

        // If the source cannot be deleted the work fails even though the archive was written, and
        // the archive stays on disk.
        return file.delete() ? Result.success(new Data.Builder().putString("FILE_PATH", path).build()) : Result.failure();
    }

    @Override
    public Result doWork() {
        String source = getInputData().getString("FILE_PATH");
        try {
            return compressFile(source);
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
