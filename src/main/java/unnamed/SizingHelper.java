package unnamed;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * Sizes a dialog window to a share of the screen with a given width-to-height ratio.
 */
public class SizingHelper {

    /**
     * The height is scale times the screen height and the width aspectRatio times that; when that is wider than
     * scale times the screen width, the width is capped there and the height follows the ratio.
     */
    public void apply(Dialog dialog, double scale, double aspectRatio) {
        // A ratio of zero or below gives no usable width, so the window is left as it is.
        if (dialog == null || aspectRatio <= 0) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
        double height = metrics.heightPixels * scale;
        // E.g. screen 1080x1920, scale 0.9, ratio 0.75: height 1728, width 1296 > 972, so width
        // 972, height 1296.
        double width = height * aspectRatio;
        if (width > metrics.widthPixels * scale) {
            width = metrics.widthPixels * scale;
            height = width / aspectRatio;
        }
        // The casts drop the fractions.
        window.setLayout((int) width, (int) height);
    }
}
