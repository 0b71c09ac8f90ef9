/*
 * Describes the eight parameters of a three-line indicator for the settings UI: the periods and
 * shifts for jaws, teeth and lips, then method and apply-to. Shift values live in the indicator's
 * graph list, entries 0 to 2. The other values are read and written as ints in a ByteBuffer, with
 * the periods in int slots 0 to 2 and the method in slot 3. Anything not handled here falls back
 * to IndicatorParamsBase.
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

public class IndicatorSettingsView extends IndicatorParamsBase {
    public IndicatorSettingsView(Context content) {
        super(content);
    }

    @Override
    public int getTitleResId(int index) {
        switch (index) {
            case 0:
                return R.string.jaws_period;
            case 1:
                return R.string.jaws_shift;
            case 2:
                return R.string.teeth_period;
            case 3:
                return R.string.teeth_shift;
            case 4:
                return R.string.lips_period;
            case 5:
                return R.string.lips_shift;
            case 6:
                return R.string.method;
            default:
                return R.string.apply_to;
        }
    }

    @Override
    public String getValueText(int index, IndicatorInfo indicatorInfo) {
        List<IndicatorInfo.GraphInfo> graph = indicatorInfo.graph;
        // Indices 1, 3 and 5 map to graph entries 0, 1 and 2, so the graph must hold at least
        // three entries. Periods, other indices and a null graph go to the superclass.
        if (graph != null)
            if (index == 1)
                return String.valueOf(graph.get(0).shift);
            else if (index == 3)
                return String.valueOf(graph.get(1).shift);
            else if (index == 5)
                return String.valueOf(graph.get(2).shift);
        return super.getValueText(index, indicatorInfo);
    }

    @Override
    public MetaTraderSpinner.HintAdapter getParamAdapter(int index) {
        // Every index gets the method spinner adapter.
        return createMethodSpinner();
    }

    @Override
    public int getCount() {
        // Matches the title indices 0 to 7.
        return 8;
    }

    @Override
    public int getType(int paramIndex) {
        // Periods share one type code and shifts another. Index 6 gets its own code, and index 7
        // and above share a fourth.
        switch (paramIndex) {
            case 0:
            case 2:
            case 4:
                return 1;
            case 1:
            case 3:
            case 5:
                return 2;
            case 6:
                return 5;
            default:
                return 4;
        }
    }

    @Override
    public void setValue(int index, Object value, IndicatorInfo indicatorInfo) {
        List<IndicatorInfo.GraphInfo> graph = indicatorInfo.graph;
        // Uses the same index-to-entry mapping as getValueText, and the value must be an Integer.
        // Shifts return right after updating the graph; all other cases go to the superclass.
        if (graph != null)
            if (index == 1) {
                graph.get(0).shift = (Integer) value;
                return;
            } else if (index == 3) {
                graph.get(1).shift = (Integer) value;
                return;
            } else if (index == 5) {
                graph.get(2).shift = (Integer) value;
                return;
            }
        super.setValue(index, value, indicatorInfo);
    }

    @Override
    public String getStyleName(Context context, int index) {
        // Style index 0 is jaws, 1 is teeth, and any other index is lips.
        switch (index) {
            case 0:
                return context.getString(R.string.jaws_style);
            case 1:
                return context.getString(R.string.teeth_style);
            default:
                return context.getString(R.string.lips_style);
        }
    }

    @Override
    protected void writeValue(int index, Object value, ByteBuffer buf) {
        // asIntBuffer views buf from its current position with its byte order, and moving the
        // view's position does not move buf. Indices 0, 2 and 4 write slots 0, 1 and 2, and any
        // other index writes slot 3. For example, writeValue(4, 21, buf) stores 21 in the four
        // bytes 8 to 11 past buf's position.
        IntBuffer intBuffer = buf.asIntBuffer();
        switch (index) {
            default:
                ((Buffer) intBuffer).position(3);
                intBuffer.put((Integer) value);
                break;
            case 0:
                intBuffer.put((Integer) value);
                break;
            case 2:
                ((Buffer) intBuffer).position(1);
                intBuffer.put((Integer) value);
                break;
            case 4:
                ((Buffer) intBuffer).position(2);
                intBuffer.put((Integer) value);
                break;
        }
    }

    @Override
    protected int readFlags(int index, ByteBuffer buf) {
        // Always reads slot 3, whatever the index. A value below zero, or at least
        // getDefaultCount(), becomes 0; if that count were 4, a stored 4 would read as 0 and a
        // stored 2 would stay 2.
        IntBuffer intView = buf.asIntBuffer();
        ((Buffer) intView).position(3);
        int value = intView.get();
        if (value < 0 || value >= getDefaultCount())
            return 0;
        return value;
    }

    @Override
    protected String readText(int index, ByteBuffer buf) {
        // Mirrors the slots used by writeValue. Periods come back as decimal text, and slot 3 is
        // turned into a name by getMethodName without the range check that readFlags applies.
        IntBuffer intBuffer = buf.asIntBuffer();
        switch (index) {
            default:
                ((Buffer) intBuffer).position(3);
                return getMethodName(intBuffer.get());
            case 0:
                return String.valueOf(intBuffer.get());
            case 2:
                ((Buffer) intBuffer).position(1);
                return String.valueOf(intBuffer.get());
            case 4:
                ((Buffer) intBuffer).position(2);
                return String.valueOf(intBuffer.get());
        }
    }
}
