/*
 * Opens a content Uri for reading through the ContentResolver and decodes it into a Bitmap,
 * returning null when the Uri cannot be opened.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

public class UriBitmapLoader {

    public static Bitmap decodeFromUri(Uri uri, Context context, BitmapFactory.Options options) {
        FileInputStream in = openUriStream(uri, context);
        if (in == null)
            return null;

        // The stream is closed in every case, including when decoding throws; a failure to close
        // is ignored.
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static FileInputStream openUriStream(Uri uri, Context context) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            // The descriptor object is not closed here; it is closed when the caller closes the
            // returned stream.
            return new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
        } catch (Exception e) {
            // Any failure to open, such as a missing file or denied permission, becomes a null
            // result.
            return null;
        }
    }
}
