/*
 * Supplies the Force Index parameter editor with each parameter's title, type and spinner adapter,
 * and reads and writes the parameter values in the indicator's bytes through an int view of them.
 */
package unnamed;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;

/**
 * Force Index: period (int slot 0), method (int slot 1) and apply-to (IndicatorInfo.apply).
 */
public class ForceIndexAdapter extends IndicatorParamsBase {

    public ForceIndexAdapter(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int index) {
        switch (index) {
            case 0:
                return R.string.period;
            case 1:
                return R.string.method;
            default:
                return R.string.apply_to;
        }
    }

    @Override
    public int getCount() {
        // The count sets how many rows the editor asks about; every index from 2 upward falls to
        // the default branch of each switch.
        return 3;
    }

    @Override
    public int getType(int index) {
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 5;
            default:
                return 4;
        }
    }

    @Override
    public MetaTraderSpinner.HintAdapter getParamAdapter(int index) {
        // The same method spinner adapter is returned for every index.
        return createMethodSpinner();
    }

    @Override
    protected void writeValue(int index, Object value, ByteBuffer data) {
        // asIntBuffer starts at the data's current position and uses its byte order; moving the
        // view's position leaves the data's own position unchanged.
        IntBuffer ints = data.asIntBuffer();
        ((Buffer) ints).position(index == 0 ? 0 : 1);
        // The value must be an Integer; index 0 lands in the first int, every other index in the
        // second.
        ints.put((Integer) value);
    }

    @Override
    protected int readFlags(int index, ByteBuffer data) {
        IntBuffer ints = data.asIntBuffer();
        ((Buffer) ints).position(1);
        int method = ints.get();
        // A method outside 0 to getDefaultCount()-1 reads as 0; with a count of 4, a stored 4 or
        // -1 gives 0 and a stored 2 gives 2. The index argument is not used.
        return (method < 0 || method >= getDefaultCount()) ? 0 : method;
    }

    @Override
    protected String readText(int index, ByteBuffer data) {
        IntBuffer ints = data.asIntBuffer();
        if (index == 0) {
            // A fresh view starts at position 0, so this reads the first int, the period, as
            // decimal text.
            return String.valueOf(ints.get());
        }
        ((Buffer) ints).position(1);
        return getMethodName(ints.get());
    }
}
