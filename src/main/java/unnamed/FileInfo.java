package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

/**
 * Name and MIME type of a picked file, read from its content URI.
 */
public class FileInfo {
    private final String name;
    private final String mimeType;

    public FileInfo(String name, String mimeType) {
        this.name = name;
        this.mimeType = mimeType;
    }

    /**
     * Null when the context or URI is missing or the provider knows nothing of the URI.
     */
    public static FileInfo fromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String name = null;
        // The cursor is closed by try-with-resources, and a null cursor is simply skipped.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Unknown provider or URI: fall back to the path below.
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null && name != null) {
            // Falls back to the extension when the provider gives no type.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(name));
        }
        // A FileInfo is returned even when one of the two fields is null.
        if (name == null && mimeType == null) {
            return null;
        }
        return new FileInfo(name, mimeType);
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // "report.tar.gz" gives "gz". A name without a dot gives "", which maps to no type.
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getExtension() {
        return name != null ? getExtension(name) : null;
    }
}
