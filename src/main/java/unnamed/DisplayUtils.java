package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * Diagonal = sqrt((w/xdpi)^2 + (h/ydpi)^2); for example, 1080x1920 at 480 dpi gives sqrt(2.25²
     * + 4²) ≈ 4.59 inches.
     */
    public static double computeDiagonalInches(float dpiX, float dpiY, int widthPixels, int heightPixels) {
        var x = Math.pow((double) widthPixels / dpiX, 2.0);
        var y = Math.pow((double) heightPixels / dpiY, 2.0);
        return Math.sqrt(x + y);
    }

    public static double getScreenDiagonalInches(Context context) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the metrics stay at their defaults, so the result is
        // meaningless (0/0 gives NaN).
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics); //screen size includes outside edges
        }
        return computeDiagonalInches(displayMetrics.xdpi, displayMetrics.ydpi, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Returns null for a null context or when the lookup throws.
     */
    public static WindowManager getWindowManager(Context context) {

        if (context == null) {
            return null;
        }
        WindowManager windowManager = null;
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        catch (Exception e) {
        }
        return windowManager;
    }
}
