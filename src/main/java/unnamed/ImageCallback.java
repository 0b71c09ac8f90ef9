package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the image picked and cropped for a form: the bitmap, or null when the crop was cancelled.
 */
public interface ImageCallback {
    /**
     * Implementations must handle null, the cancelled case.
     */
    void accept(Bitmap bitmap);
}
