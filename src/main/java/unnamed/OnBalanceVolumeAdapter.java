package unnamed;

import android.content.Context;

import net.syronix.metatrader4.R;

/**
 * On Balance Volume: its only parameter is the price it is applied to (IndicatorInfo.apply).
 */
public class OnBalanceVolumeAdapter extends IndicatorParamsBase {

    public OnBalanceVolumeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int index) {
        // There is a single parameter, so every index is apply-to.
        return R.string.apply_to;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getType(int index) {
        // Type 4 is the apply-to type, as in MovingAverageAdapter.
        return 4;
    }
}
