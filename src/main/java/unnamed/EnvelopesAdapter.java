/*
 * Answers the base class's per-row hooks by index. There are five rows; any index past 3 is
 * treated as the deviation. Stored values go to fixed byte offsets in the data buffer, while the
 * shift row bypasses the buffer and reads and writes the indicator's graphs instead.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.List;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.IndicatorInfo;

/**
 * Envelopes: period, shift, method, apply-to and deviation. The period is the int at byte 0, the
 * method the int at byte 4 and the deviation (percent) the double at byte 8 of the data; the shift
 * is kept on the graphs (both envelopes move together); apply-to is IndicatorInfo.apply.
 */
public class EnvelopesAdapter extends IndicatorParamsBase {

    public EnvelopesAdapter(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int index) {
        // Any index from 4 upward gets the deviation title.
        switch (index) {
            case 0:
                return R.string.period;
            case 1:
                return R.string.shift;
            case 2:
                return R.string.method;
            case 3:
                return R.string.apply_to;
            default:
                return R.string.deviation;
        }
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public int getType(int index) {
        // As in getTitleResId, every index past 3 gets the deviation's type.
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 5;
            case 3:
                return 4;
            default:
                return 6;
        }
    }

    @Override
    public MetaTraderSpinner.HintAdapter getParamAdapter(int index) {
        // The index is ignored; any row that asks for a choice list gets the method list.
        return createMethodSpinner();
    }

    @Override
    public String getValueText(int index, IndicatorInfo indicatorInfo) {
        List<IndicatorInfo.GraphInfo> graph = indicatorInfo.graph;
        // The first graph's shift stands for all of them, since setValue keeps them equal; with no
        // graphs, the base class supplies the text.
        if (index == 1 && graph != null && !graph.isEmpty()) {
            return String.valueOf(graph.get(0).shift);
        }
        return super.getValueText(index, indicatorInfo);
    }

    @Override
    public void setValue(int index, Object value, IndicatorInfo indicatorInfo) {
        // With no graph list, the shift is dropped, and super is not called in either case.
        if (index == 1) {
            if (indicatorInfo.graph != null) {
                for (IndicatorInfo.GraphInfo graph : indicatorInfo.graph) {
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
            data.putInt(0, (Integer) value);
        } else if (index == 2) {
            data.putInt(4, (Integer) value);
        } else {
            // Each index other than 0 and 2 lands here, so its value must be a Double or the cast
            // throws.
            data.putDouble(8, (Double) value);
        }
    }

    @Override
    protected int readFlags(int index, ByteBuffer data) {
        // The index is ignored; a stored method outside 0 to getDefaultCount()-1, such as -1,
        // reads as 0.
        int method = data.getInt(4);
        return (method < 0 || method >= getDefaultCount()) ? 0 : method;
    }

    @Override
    protected String readText(int index, ByteBuffer data) {
        if (index == 0) {
            return String.valueOf(data.getInt(0));
        }
        if (index == 2) {
            return getMethodName(data.getInt(4));
        }
        return String.valueOf(data.getDouble(8));
    }
}
