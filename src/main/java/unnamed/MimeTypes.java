/*
 * Determines MIME types. For a file, it first sniffs the content through an opened stream, then
 * guesses from the file name, then treats a .log suffix as plain text, and returns null when all
 * of these fail. For a URI, content-scheme URIs are answered by the content resolver, and others
 * map the URL's lowercased extension through the platform's MimeTypeMap.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

public class MimeTypes {

    public static String getFileMimeType(File file) {
        String contentType = guessMimeFromStream(file);
        // A read error while sniffing returns an empty string, which is non-null and so ends the
        // search here.
        if (contentType != null) {
            return contentType;
        }

        final String filename = file.getName();

        contentType = URLConnection.guessContentTypeFromName(filename);
        if (contentType != null) {
            return contentType;
        }

        if (filename.endsWith(".log")) {
            return "text/plain";
        }

        // Always null at this point.
        return contentType;
    }

    private static String guessMimeFromStream(File file) {
        // A file that cannot be opened, such as a missing one or a directory, gives null so the
        // name-based guess runs.
        FileInputStream fis = openStreamOrNull(file);
        if (fis == null) {
            return null;
        }
        try {
            return URLConnection.guessContentTypeFromStream(fis);
        } catch (IOException e) {
            return "";
        } finally {
            // The stream is closed on every path, and a failure to close is ignored.
            try { fis.close(); } catch (IOException ignored) {}
        }
    }

    public static String getUriMimeType(Uri uri, Context ctx) {
        final String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            return ctx.getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
    }

    private static FileInputStream openStreamOrNull(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
