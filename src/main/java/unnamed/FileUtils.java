/*
 * Static file helpers. copyStream moves a fixed byte count between streams. The URI helpers branch
 * on scheme: they query the ContentResolver's OpenableColumns for content URIs and treat any other
 * URI as a plain path. Empty or missing results come back as null or 0.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Copies exactly size bytes in blocks of at most 1024*1023 bytes; returns false on null
     * streams, a stream that ends before size bytes, or any IOException, true otherwise.
     */
    public static boolean copyStream(FileInputStream in, FileOutputStream out, int size) {

        if (in == null || out == null)
            return false;

        try {
            // The buffer holds 1,047,552 bytes, so copying 2,100,000 bytes takes reads of at most
            // 1,047,552, 1,047,552 and 4,896 bytes.
            int blockSize = 1024 * 1023;
            int offset = 0;
            byte[] inBuf = new byte[blockSize];

            // A size of zero or less skips the loop, so nothing is read and the method still
            // flushes and returns true.
            while (offset < size) {
                int toRead = (size - offset) > blockSize ? blockSize : (size - offset);
                // The copy advances by the number of bytes actually read, which may be fewer
                // than toRead.
                int read = in.read(inBuf, 0, toRead);
                // When the stream ends early, the bytes already written stay in out.
                if (read < 0)
                    return false;
                out.write(inBuf, 0, read);
                offset += read;
            }

            out.flush();

        } catch (IOException e) {
            return false;
        }

        return true;
    }

    private static String getFileNameFromPath(String uriString) {
        int cut = uriString.lastIndexOf('\\');
        if (cut >= 0) {
            uriString = uriString.substring(cut + 1);
        }
        cut = uriString.lastIndexOf('/');
        if (cut >= 0) {
            uriString = uriString.substring(cut + 1);
        }

        return uriString;
    }

    /**
     * Returns the display name for the given URI
     */
    public static String getDisplayName(Uri uri, Context context) {
        if (context == null || uri == null) return null;
        String selectedImagePath = null;

        // For any scheme other than content, the name comes from the URI string alone, without
        // touching storage.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            selectedImagePath = getFileNameFromPath(uri.toString());
        } else {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                try {
                    // Only the first row is read; a null or empty cursor leaves the result null.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        selectedImagePath = cursor.getString(columnIndex);
                    }
                } finally {
                    // The finally block closes the cursor even if reading a column throws.
                    cursor.close();
                }
            }
        }

        return selectedImagePath;
    }

    /**
     * Returns corresponding file size from the given URI
     */
    public static long getFileSize(Uri uri, Context context) {
        // 0 is the result for null arguments, a null or empty cursor, and an empty file.
        long result = 0;

        if (context == null || uri == null) return result;

        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            result = new File(uri.getPath()).length();
        } else {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        result = cursor.getLong(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Returns corresponding file size from the given Path
     */
    public static long getFileSizeFromPath(String path) {
        if (TextUtils.isEmpty(path))
            return 0;

        try {
            File file = new File(path);

            if (!file.exists())
                return 0;

            return file.length();
        } catch (Exception e) {
            // Any exception, such as a SecurityException from exists, also gives 0, so callers
            // cannot tell a failure from an empty file.
            return 0;
        }
    }
}
