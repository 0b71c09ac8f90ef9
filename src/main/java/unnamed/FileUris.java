/*
 * getUriForFile and getFileForUri are inverses. The first turns a file into a root name plus its
 * path relative to that root's canonical directory; the second maps the first path segment back to
 * a directory and rejoins the rest. openFile, query and getType serve those URIs to other apps,
 * and insert, delete and update always throw. Root directories are looked up again on each call.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shares the app's own files with other apps (the e-mail app that sends a problem report) through
 * content URIs: content://AUTHORITY/cache/PATH for files under the cache directory,
 * content://AUTHORITY/files/PATH for files under the files directory and
 * content://AUTHORITY/external/PATH for files under the external files directory (the chat's
 * downloaded attachments). Read only.
 */
public class FileUris extends ContentProvider {
    private static final String CACHE = "cache";
    private static final String FILES = "files";
    private static final String EXTERNAL = "external";

    public static Uri getUriForFile(Context context, String authority, File file) {
        final String path;
        try {
            // Canonical paths resolve ".." and symbolic links, so a file reached by another route
            // still matches its root.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
        // The roots are tried in this order, and the first whose directory prefixes the path wins;
        // a missing external directory is null and is skipped.
        final String[][] roots = {
                {CACHE, canonical(context.getCacheDir())},
                {FILES, canonical(context.getFilesDir())},
                {EXTERNAL, canonical(context.getExternalFilesDir(null))}};
        for (String[] root : roots) {
            // The separator keeps a sibling such as /d/files2/x from matching the root /d/files.
            if (root[1] != null && path.startsWith(root[1] + File.separator)) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(root[0])
                        .appendEncodedPath(Uri.encode(path.substring(root[1].length() + 1), "/"))
                        .build();
            }
        }
        // Files outside all three roots throw, and so does a root directory itself, since it lacks
        // the trailing separator.
        throw new IllegalArgumentException("Failed to find a shared root that contains " + path);
    }

    private static String canonical(File dir) {
        try {
            // A null directory, or one that cannot be resolved, gives null, which the callers
            // treat as an unusable root.
            return dir == null ? null : dir.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    private File getFileForUri(Uri uri) throws FileNotFoundException {
        final Context context = getContext();
        final String path = uri.getPath();
        if (context == null || path == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        // For /cache/logs/a.txt, the root name is "cache" and the rest is "logs/a.txt"; a single
        // segment has no file part and is refused.
        final String rest = path.startsWith("/") ? path.substring(1) : path;
        final int slash = rest.indexOf('/');
        if (slash < 0) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        final String rootName = rest.substring(0, slash);
        // An unknown root name, or an unavailable external directory, gives null and then
        // FileNotFoundException.
        final File rootDir = CACHE.equals(rootName) ? context.getCacheDir()
                : FILES.equals(rootName) ? context.getFilesDir()
                : EXTERNAL.equals(rootName) ? context.getExternalFilesDir(null) : null;
        final String root = canonical(rootDir);
        if (root == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        final File file = new File(root, rest.substring(slash + 1));
        final String filePath = canonical(file);
        // A path that climbs out of the root ("..") is refused.
        if (filePath == null || !filePath.startsWith(root + File.separator)) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        // There is nothing to prepare, since directories come from the context on each request.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A null mode is taken as read; "w", "rw" and any other mode are refused.
        if (mode != null && !"r".equals(mode)) {
            throw new FileNotFoundException("Read only: " + uri);
        }
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final File file;
        try {
            file = getFileForUri(uri);
        } catch (FileNotFoundException e) {
            // A URI that does not resolve yields a null cursor instead of an exception.
            return null;
        }
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        final MatrixCursor cursor = new MatrixCursor(projection, 1);
        final Object[] row = new Object[projection.length];
        // Requested columns other than the name and size stay null in the single row.
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        final String name = uri.getLastPathSegment();
        // The type comes from the name's extension alone; no extension, or an unknown one, gives
        // application/octet-stream.
        final int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
