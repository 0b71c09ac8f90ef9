package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import net.syronix.metatrader4.types.ChartColorInfo;

/**
 * Whether the dark theme is on, and the store of the user's custom chart colours.
 */
public class ThemeUtils {
    private final SharedPreferences prefs;

    public ThemeUtils(Context context) {
        // The custom colours live in their own private preferences file, "chart_colors".
        prefs = context.getSharedPreferences("chart_colors", Context.MODE_PRIVATE);
    }

    /** True when the context's configuration is in night mode (the app follows AppCompat's mode). */
    public static boolean isDarkTheme(Context context) {
        if (context == null) {
            return false;
        }
        // Masking keeps only the night bits of uiMode, so undefined and "no" both count as light.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Colours count as custom when they are marked with the custom scheme. */
    public boolean hasCustomColors(ChartColorInfo colors) {
        // Only the custom scheme counts, and a null info is not custom.
        return colors != null && colors.type == ChartColorInfo.SCHEME_CUSTOM;
    }

    /** Keeps the custom colours, one packed colour per key. */
    public void persist(ChartColorInfo colors) {
        // colors must be non-null; apply writes in the background, and the type is stored with the
        // colours.
        prefs.edit()
                .putInt("type", colors.type)
                .putInt("ask", colors.ask)
                .putInt("background", colors.background)
                .putInt("bearCandle", colors.bearCandle)
                .putInt("bid", colors.bid)
                .putInt("bullCandle", colors.bullCandle)
                .putInt("chartDown", colors.chartDown)
                .putInt("chartLine", colors.chartLine)
                .putInt("chartUp", colors.chartUp)
                .putInt("foreground", colors.foreground)
                .putInt("grid", colors.grid)
                .putInt("last", colors.last)
                .putInt("stopLevel", colors.stopLevel)
                .putInt("volume", colors.volume)
                .apply();
    }
}
