/*
 * Two double parameters, step and maximum, are stored in double slots 0 and 1 of the indicator
 * data, and both report type 6. Titles, writing and reading all use the position directly as the
 * slot index.
 */
package unnamed;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;

import net.syronix.metatrader4.R;

/**
 * Параметры шага и максимума (значения типа double)
 */

public class StepSettings extends IndicatorParamsBase {

    public StepSettings(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int position) {
        if (position == 0)
            return R.string.step;
        return R.string.maximum;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getType(int position) {
        return 6;
    }

    @Override
    protected void writeValue(int position, Object value, ByteBuffer data) {
        // The position is the double index, so position 1 lands 8 bytes past data's current
        // position; the value must be a Double, so an Integer throws ClassCastException.
        DoubleBuffer values = data.asDoubleBuffer();
        ((Buffer) values).position(position);
        values.put((Double) value);
    }

    @Override
    protected String readText(int position, ByteBuffer data) {
        DoubleBuffer values = data.asDoubleBuffer();
        ((Buffer) values).position(position);
        return String.valueOf(values.get());
    }
}
