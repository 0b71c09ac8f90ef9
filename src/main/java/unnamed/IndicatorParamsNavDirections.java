package unnamed;

import android.os.Bundle;

/**
 * Arguments of the indicator parameters screen: the indicator name, the chart window and the
 * indicator's index in it. An index of -1 means an indicator being added. The keys are those
 * IndicatorArgs reads.
 */
public class IndicatorParamsNavDirections extends DialogArguments {
    public IndicatorParamsNavDirections(Bundle args) {
        super(args);
    }

    /**
     * Builds a fresh bundle. Pass -1 as index to open the screen for adding an indicator.
     */
    public IndicatorParamsNavDirections(String indicatorName, int window, int index) {
        super(new Bundle());
        args.putString("INDICATOR_NAME", indicatorName);
        args.putInt("WINDOW_INDEX", window);
        args.putInt("INDICATOR_INDEX", index);
    }

    public String getIndicatorName() {
        // Null when the bundle holds no name.
        return args.getString("INDICATOR_NAME");
    }

    /** The chart window the indicator is in, or -1. */
    public int getChartId() {
        // Read from WINDOW_INDEX. The -1 default applies only when that key is absent.
        return args.getInt("WINDOW_INDEX", -1);
    }

    /** The indicator's index in its window, or -1 for a new indicator. */
    public int getIndicatorIndex() {
        return args.getInt("INDICATOR_INDEX", -1);
    }
}
