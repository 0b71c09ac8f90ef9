/*
 * Typed view over a dialog argument Bundle. The first constructor writes an indicator name, a
 * window index and optional info. The getters read them back, with -1 as the default for missing
 * ints.
 */
package unnamed;

import android.os.Bundle;

import net.syronix.metatrader4.types.IndicatorInfo;

public class IndicatorArgs extends DialogArguments {
    public IndicatorArgs(final String tag, final int subwinIndex, final IndicatorInfo info) {
        this(new Bundle());

        args.putString("INDICATOR_NAME", tag);
        args.putInt("WINDOW_INDEX", subwinIndex);
        // Null info leaves the key absent, so getIndicatorInfo returns null.
        if (info != null)
            args.putSerializable("INDICATOR_INFO", info);
    }

    public IndicatorArgs(final Bundle bundle) {
        super(bundle);
    }

    public int getIndicatorIndex() {
        // No constructor here writes INDICATOR_INDEX, so this yields -1 unless the bundle given to
        // the second constructor holds it.
        return args.getInt("INDICATOR_INDEX", -1);
    }

    public IndicatorInfo getIndicatorInfo() {
        return (IndicatorInfo) args.getSerializable("INDICATOR_INFO");
    }

    public String getIndicatorName() {
        return args.getString("INDICATOR_NAME");
    }

    public int getWindowIndex() {
        return args.getInt("WINDOW_INDEX", -1);
    }
}
