/*
 * Serves the four Bollinger Bands parameters by index, with a title and a type code for each.
 * Index 1, the shift, is read from and written to the graphs here; all other indices pass to the
 * base class. writeValue and readText place the numeric values in the data buffer at fixed
 * offsets.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.IndicatorInfo;

/**
 * Bollinger Bands: period, shift, deviations and apply-to. The period is the int at byte 0 and the
 * deviations the double at byte 8 of the data; the shift is kept on the graphs (all three bands
 * move together); apply-to is IndicatorInfo.apply.
 */
public class BollingerBandsAdapter extends IndicatorParamsBase {

    public BollingerBandsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int index) {
        // Index 3 and any index outside 0–3 get the apply-to title.
        switch (index) {
            case 0:
                return R.string.period;
            case 1:
                return R.string.shift;
            case 2:
                return R.string.deviations;
            default:
                return R.string.apply_to;
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getType(int index) {
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 6;
            default:
                return 4;
        }
    }

    @Override
    public String getValueText(int index, IndicatorInfo indicatorInfo) {
        List<IndicatorInfo.GraphInfo> graph = indicatorInfo.graph;
        // Only the first graph is read, because setValue writes the same shift to every graph. A
        // null or empty graph list falls back to the base class.
        if (index == 1 && graph != null && !graph.isEmpty()) {
            return String.valueOf(graph.get(0).shift);
        }
        return super.getValueText(index, indicatorInfo);
    }

    @Override
    public void setValue(int index, Object value, IndicatorInfo indicatorInfo) {
        if (index == 1) {
            // With a null graph list the new shift is dropped, and the base class is not asked to
            // store it either.
            if (indicatorInfo.graph != null) {
                for (IndicatorInfo.GraphInfo graph : indicatorInfo.graph) {
                    // The value must be an Integer; any other type throws ClassCastException.
                    graph.shift = (Integer) value;
                }
            }
            return;
        }
        super.setValue(index, value, indicatorInfo);
    }

    @Override
    protected void writeValue(int index, Object value, ByteBuffer data) {
        if (index == 0) {
            // Absolute writes, so the buffer's position is untouched. Every index other than 0 is
            // written as the double at offset 8.
            data.putInt(0, (Integer) value);
        } else {
            data.putDouble(8, (Double) value);
        }
    }

    @Override
    protected String readText(int index, ByteBuffer data) {
        // Mirrors writeValue: index 0 reads the int at offset 0, every other index the double at
        // offset 8.
        return index == 0 ? String.valueOf(data.getInt(0)) : String.valueOf(data.getDouble(8));
    }
}
