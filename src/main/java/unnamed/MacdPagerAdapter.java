/*
 * Describes four MACD parameter pages, each with a title, a type code and style names. Values are
 * read and written as ints in a ByteBuffer.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.syronix.metatrader4.R;

/**
 * Parameter adapter for the MACD indicator.
 */
public class MacdPagerAdapter extends IndicatorParamsBase {
    public MacdPagerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int pos) {
        // Positions from 3 upward, and negative positions, all get the apply-to title.
        switch (pos) {
            case 0:
                return R.string.fast_ema;
            case 1:
                return R.string.slow_ema;
            case 2:
                return R.string.macd_sma;
            default:
                return R.string.apply_to;
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getType(int pos) {
        // Only page 3 reports type 4; pages 0 to 2 report type 1.
        return pos == 3 ? 4 : 1;
    }

    @Override
    public String getStyleName(Context context, int style) {
        if (style == 0) {
            return context.getString(R.string.main);
        } else {
            return context.getString(R.string.signal);
        }
    }

    @Override
    protected void writeValue(int index, Object value, ByteBuffer buffer) {
        // The int view starts at the buffer's current position and uses its byte order. Index
        // counts ints, so index 2 writes bytes 8 to 11 after that position. The buffer's own
        // position stays unchanged.
        IntBuffer ib = buffer.asIntBuffer();
        ib.position(index);
        ib.put((Integer) value);
    }

    @Override
    protected String readText(int index, ByteBuffer buffer) {
        IntBuffer ib = buffer.asIntBuffer();
        ib.position(index);
        int value = ib.get();

        return String.valueOf(value);
    }
}
