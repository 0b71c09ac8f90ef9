/*
 * Declares a single callback that takes an IndicatorParamsFragment.
 */
package unnamed;

import net.syronix.metatrader4.ui.indicators.IndicatorParamsFragment;

public interface IndicatorParamsListener {
    void onParamsAttached(IndicatorParamsFragment fragment);
}
