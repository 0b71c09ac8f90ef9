/*
 * Decodes an image file into a bitmap whose sides stay within maxSize, rotated upright by its EXIF
 * orientation. The file is read fully into memory, and a bounds-only pass supplies the original
 * size. From that size a power-of-two sample size is chosen, then the same bytes are decoded again
 * and rotated. Missing paths, short reads, IO errors and out-of-memory all yield null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Loads downscaled bitmaps from files, rotated according to their EXIF orientation.
 */
public class BitmapLoader {

    /**
     * Halves both sides until each fits, doubling the sample size. For example, 4000x3000 with
     * limit 1024 becomes 2000x1500 (2), then 1000x750 (4), giving 4.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        while ((height > maxHeight) || (width > maxWidth)) {
            width /= 2;
            height /= 2;
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Any orientation other than these three, including mirrored ones, means no rotation.
     */
    private static int exifRotation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180: {
                return 180;
            }
            case ExifInterface.ORIENTATION_ROTATE_90: {
                return 90;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                return 270;
            }
        }
        return 0;
    }

    public static Bitmap decodeSampledBitmap(String path, int maxSize,
                                             int[] imageSize) {
        if (path == null) {
            return null;
        }
        try (FileInputStream fileIs = new FileInputStream(path)) {
            // The buffer is sized by available(), and a read returning fewer bytes makes the whole
            // call return null.
            int buffSize = fileIs.available();
            byte[] fileData = new byte[buffSize];
            if (fileIs.read(fileData) != buffSize) {
                return null;
            }

            try (ByteArrayInputStream inputStream = new ByteArrayInputStream(fileData)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                // imageSize receives the original, unsampled width and height, and only when it
                // has at least two slots.
                if (imageSize != null && imageSize.length >= 2) {
                    imageSize[0] = options.outWidth;
                    imageSize[1] = options.outHeight;
                }
                options.inSampleSize = calculateSampleSize(options, maxSize, maxSize);
                options.inJustDecodeBounds = false;
                // Rewinds the byte stream to its start so the second decode sees the whole image
                // again.
                inputStream.reset();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                if (bitmap != null) {
                    bitmap = rotateBitmap(path, bitmap);
                }
                return bitmap;
            }
        } catch (OutOfMemoryError | IOException error) {
            return null;
        }
    }

    /**
     * If the EXIF data cannot be read, the input bitmap is returned unchanged.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotationAngle = exifRotation(orientation);
            Matrix matrix = new Matrix();
            if (rotationAngle != 0) {
                matrix.preRotate(rotationAngle);
            }
            bitmap = Bitmap.createBitmap(
                            bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
        } catch (IOException ignore) {
        }
        return bitmap;
    }
}
