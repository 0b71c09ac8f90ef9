package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import net.syronix.metatrader4.tools.Settings;

public class DisplayUtils {
    /** A screen this wide in its smallest dimension (dp) is treated as a tablet by default. */
    private static final int TABLET_MIN_WIDTH_DP = 600;
    /** Below this smallest width (dp) the compact layout is used. */
    private static final int COMPACT_MAX_WIDTH_DP = 360;

    private static Context appContext;
    private static boolean tablet;

    /**
     * Keeps the application context and decides the layout mode: the stored "UI.TabletScreen"
     * choice wins; without one a device whose smallest width reaches 600dp is a tablet.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Configuration config = getResources().getConfiguration();
        boolean deviceTablet = config.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
        tablet = Settings.getBoolean("UI.TabletScreen", deviceTablet);
    }

    /** The tablet layout (side panels, side menu, dialogs in content_dialog) is in use. */
    public static boolean isTablet() {
        return tablet;
    }

    /** Switches the layout mode for this run; SettingsFragment stores the choice itself. */
    public static void setTablet(boolean isTablet) {
        tablet = isTablet;
    }

    /** A narrow screen (under 360dp in its smallest dimension) gets the compact sizes. */
    public static boolean isCompactLayout() {
        return getResources().getConfiguration().smallestScreenWidthDp < COMPACT_MAX_WIDTH_DP;
    }

    /** The tablet toolbar keeps the text size of its layout; the phone one sizes title and subtitle. */
    public static boolean hasFixedTextSize() {
        return tablet;
    }

    /** Status bar colouring needs Lollipop or later. */
    public static boolean isStylingDisabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** Devices from xhdpi up take the 64-pixel icons. */
    public static boolean is64BitDevice() {
        return getDensity() >= 2.0f;
    }

    public static boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(float dp) {
        return dpToPx(dp, getResources());
    }

    public static float dpToPx(float dp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float textSizeToPx(float sp) {
        return textSizeToPx(sp, getResources());
    }

    public static float textSizeToPx(float sp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    public static float getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** The horizontal middle of the screen, in pixels. */
    public static float getCenterX() {
        return getScreenWidth() / 2f;
    }

    /** Largest side a decoded preview image needs: the shorter screen side. */
    public static int getMaxImageSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** Before init the system resources stand in, so density-based constants still load. */
    private static Resources getResources() {
        return appContext != null ? appContext.getResources() : Resources.getSystem();
    }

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
