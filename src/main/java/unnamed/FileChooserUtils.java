/*
 * Launches the system document, image and camera pickers from a fragment, and builds get-content
 * intents and camera output URIs. The launch methods give up, returning false or null, when the
 * fragment is null, the request code is 1 or less, the activity is gone, or no app handles the
 * intent. Both camera paths use createCameraFile, which names a timestamped file inside a "camera"
 * cache subdirectory. On API 23 and later that file is exposed through FileUris as a content URI
 * instead of a file URI.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;

public class FileChooserUtils {

    @Deprecated
    public static boolean openFilePicker(@Nullable Fragment fragment, int requestCode) {
        return openDocumentPicker(fragment, requestCode, "*/*");
    }

    @Deprecated
    public static boolean openDocumentPicker(@Nullable Fragment fragment, int requestCode, String mimeType) {
        // Request codes of 1 or below are rejected as well as a missing fragment.
        if (fragment == null || requestCode <= 1) {
            return false;
        }

        Context context = fragment.getActivity();
        if (context == null) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);

        // If no app can handle the intent, ActivityNotFoundException is turned into false.
        try {
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    @Deprecated
    public static boolean openImagePicker(@Nullable Fragment fragment, int requestCode) {
        if (fragment == null || requestCode <= 1) {
            return false;
        }

        // Picks from the images on shared external storage.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    @Deprecated
    @Nullable
    public static File openCameraCapture(@Nullable Fragment fragment, int requestCode) {
        if (fragment == null || requestCode <= 1) {
            return null;
        }

        Context context = fragment.getActivity();
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checks that a camera app exists before any directory or file name is created.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }

        // Produces a name such as "MT5-1700000000000.jpg" from the current time in milliseconds.
        File file = createCameraFile(context, String.format("MT5-%d.jpg", System.currentTimeMillis()));
        if (file == null) {
            return null;
        }

        Uri uri = Uri.fromFile(file);
        // On API 23 and later the file URI is replaced by one from FileUris, with the package name
        // used as the authority.
        if (uri != null && Build.VERSION.SDK_INT >= 23) {
            uri = FileUris.getUriForFile(context, context.getPackageName(), file);
        }
        if (uri == null) {
            return null;
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The File is returned so the caller can read the photo once the result arrives. Only the
        // path exists at this point.
        fragment.startActivityForResult(intent, requestCode);
        return file;
    }

    @Nullable
    public static Uri createCameraUri(@NonNull Context context) {
        // Builds the same camera output URI as openCameraCapture but launches nothing.
        File file = createCameraFile(context, String.format("MT5-%d.jpg", System.currentTimeMillis()));
        if (file == null) {
            return null;
        }

        Uri uri = Uri.fromFile(file);
        if (uri != null && Build.VERSION.SDK_INT >= 23) {
            uri = FileUris.getUriForFile(context, context.getPackageName(), file);
        }
        return uri;
    }

    @NonNull
    public static Intent createGetContentIntent(@NonNull String mimeType) {
        return createGetContentIntent(mimeType, true);
    }

    @NonNull
    public static Intent createGetContentIntent(@NonNull String mimeType, boolean canSelectMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (canSelectMultiple) {
            // The allow-multiple extra is added only when it is true, so false leaves it absent.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, canSelectMultiple);
        }
        intent.setType(mimeType);
        return intent;
    }

    @Nullable
    private static File createCameraFile(@NonNull Context context, @NonNull String fileName) {
        File cacheDir;
        File file;

        // Below API 23 the external cache directory is used; from API 23 on, the internal cache
        // directory is used.
        if (Build.VERSION.SDK_INT < 23) {
            cacheDir = context.getExternalCacheDir();
            file = new File(cacheDir, "camera");
        } else {
            cacheDir = context.getCacheDir();
            file = new File(cacheDir, "camera");
        }

        if (!file.exists()) {
            // Returns null if the "camera" directory is missing and cannot be created.
            if (!file.mkdirs()) {
                return null;
            }
        }

        // Only builds the path; the file itself is not created here.
        File finalFile = new File(file, fileName);
        return finalFile;
    }
}
