/*
 * Indicator parameter adapter with one integer row titled period. Graph 0 is named with the rvi
 * style and any other graph with the signal line style, and values move through a ByteBuffer as
 * four-byte ints.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;

import net.syronix.metatrader4.R;

public class IndicatorStyleAdapter extends IndicatorParamsBase {

    public IndicatorStyleAdapter(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int position) {
        return R.string.period;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getType(int position) {
        return 1;
    }

    @Override
    public String getStyleName(Context context, int graph) {
        if (graph == 0) {
            return context.getString(R.string.rvi_style);
        } else return context.getString(R.string.signal_line_style);
    }

    @Override
    public void writeValue(int index, Object value, ByteBuffer data) {
        // The int view begins at data's current position in data's byte order, and writing through
        // it leaves data's own position unchanged; value must be an Integer.
        data.asIntBuffer().put(((Integer)value).intValue());
    }

    @Override
    public String readText(int index, ByteBuffer data) {
        // Reads the four bytes at data's current position as an int and returns it as decimal
        // text.
        return String.valueOf(data.asIntBuffer().get());
    }
}
