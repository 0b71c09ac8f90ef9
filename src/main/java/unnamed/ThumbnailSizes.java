package unnamed;

import android.content.Context;

/**
 * Size of the preview kept for a sent image: half the shorter screen side, between 256 and 1024
 * pixels.
 */
public final class ThumbnailSizes {
    private ThumbnailSizes() {
    }

    public static int forContext(Context context) {
        int size = DisplayUtils.getMaxImageSize(context) / 2;
        // E.g. 1080 gives 540, 400 gives 256 and 2400 gives 1024.
        return Math.max(256, Math.min(1024, size));
    }
}
