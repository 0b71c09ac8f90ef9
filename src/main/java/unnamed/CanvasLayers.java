/*
 * Version-aware wrapper for Canvas.saveLayerAlpha, plus a callback type for drawing onto a canvas.
 */
package unnamed;

import android.graphics.Canvas;
import android.os.Build;

public class CanvasLayers {
    public static int saveLayerAlphaCompat(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        // Above Lollipop the flag-less overload is used; on Lollipop and below the overload taking
        // Canvas.ALL_SAVE_FLAG is called. Either way the returned save count is what
        // restoreToCount needs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
        }
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
    }

    public interface CanvasDrawer {

        /**
         * draw canvas
         */
        void draw(Canvas canvas);
    }
}
