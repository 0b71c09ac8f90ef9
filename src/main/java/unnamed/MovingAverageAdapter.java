/*
 * Maps the four dialog rows (period, shift, method, apply-to) to titles, editor types and storage.
 * getValueText and setValue send the shift to the first graph and pass the other rows to the base
 * class, while the byte-level overrides read and write the period and the method.
 */
package unnamed;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.IndicatorInfo;

/**
 * Moving Average (and Standard Deviation, which has the same parameters): period, shift, method
 * and apply-to. The period is int slot 0 and the method int slot 1 of the data; the shift is kept
 * on the first graph, as for the Alligator; apply-to is IndicatorInfo.apply.
 */
public class MovingAverageAdapter extends IndicatorParamsBase {

    public MovingAverageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int index) {
        switch (index) {
            case 0:
                return R.string.period;
            case 1:
                return R.string.shift;
            case 2:
                return R.string.method;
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
                return 5;
            default:
                return 4;
        }
    }

    @Override
    public MetaTraderSpinner.HintAdapter getParamAdapter(int index) {
        return createMethodSpinner();
    }

    @Override
    public String getValueText(int index, IndicatorInfo indicatorInfo) {
        List<IndicatorInfo.GraphInfo> graph = indicatorInfo.graph;
        // With no graph, the shift's text comes from the base class.
        if (index == 1 && graph != null && !graph.isEmpty()) {
            return String.valueOf(graph.get(0).shift);
        }
        return super.getValueText(index, indicatorInfo);
    }

    @Override
    public void setValue(int index, Object value, IndicatorInfo indicatorInfo) {
        List<IndicatorInfo.GraphInfo> graph = indicatorInfo.graph;
        // Index 1 never reaches the base class; with no graph the new shift is dropped.
        if (index == 1) {
            if (graph != null && !graph.isEmpty()) {
                graph.get(0).shift = (Integer) value;
            }
            return;
        }
        super.setValue(index, value, indicatorInfo);
    }

    @Override
    protected void writeValue(int index, Object value, ByteBuffer data) {
        // The int view is separate from the byte buffer's own position, so moving it leaves data
        // untouched; index 0 writes int slot 0 and every other index writes slot 1.
        IntBuffer ints = data.asIntBuffer();
        ((Buffer) ints).position(index == 0 ? 0 : 1);
        ints.put((Integer) value);
    }

    @Override
    protected int readFlags(int index, ByteBuffer data) {
        IntBuffer ints = data.asIntBuffer();
        ((Buffer) ints).position(1);
        int method = ints.get();
        // A stored method outside 0 to getDefaultCount() minus 1 is read as 0; e.g. with
        // getDefaultCount() 4, 7 or -1 becomes 0.
        return (method < 0 || method >= getDefaultCount()) ? 0 : method;
    }

    @Override
    protected String readText(int index, ByteBuffer data) {
        IntBuffer ints = data.asIntBuffer();
        // Index 0 shows slot 0 as the period; every other index shows the method name held in slot
        // 1.
        if (index == 0) {
            return String.valueOf(ints.get());
        }
        ((Buffer) ints).position(1);
        return getMethodName(ints.get());
    }
}
