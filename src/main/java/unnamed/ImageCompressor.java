package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks an image file before it is uploaded: a JPEG or PNG larger than 2048 pixels on a side,
 * or above 1 MB, is rewritten as a JPEG of at most 2048 pixels. Other files are left as they
 * are.
 */
public final class ImageCompressor {
    private static final int MAX_SIDE = 2048;
    private static final int MAX_BYTES = 1024 * 1024;

    private ImageCompressor() {
    }

    /**
     * False only when an image had to be shrunk and could not be.
     */
    public static boolean compress(String path, int size, String mime) {
        if (path == null || mime == null)
            return true;
        if (!mime.equals("image/jpeg") && !mime.equals("image/png"))
            return true;
        int[] dimensions = new int[2];
        Bitmap bitmap = BitmapLoader.decodeSampledBitmap(path, MAX_SIDE, dimensions);
        // A file that cannot be decoded fails even when it is small.
        if (bitmap == null)
            return false;
        // Example: a 3000x2000 photo, or a 1.5 MB file of any size, is rewritten; a 1000x800, 500
        // KB image is kept.
        boolean large = dimensions[0] > MAX_SIDE || dimensions[1] > MAX_SIDE || size > MAX_BYTES;
        if (!large)
            return true;
        bitmap = BitmapLoader.rotateBitmap(path, bitmap);
        // Written beside the original first, so a failed compress leaves the original file in
        // place.
        File temp = new File(path + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out))
                return false;
        } catch (IOException e) {
            temp.delete();
            return false;
        }
        File target = new File(path);
        return target.delete() && temp.renameTo(target);
    }
}
