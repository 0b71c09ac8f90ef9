/*
 * Callback told which IndicatorLevelsFragment changed its indicator levels.
 */
package unnamed;

import net.syronix.metatrader4.ui.indicators.IndicatorLevelsFragment;

public interface IndicatorLevelsListener {
    void onIndicatorLevelsChanged(IndicatorLevelsFragment source);
}
