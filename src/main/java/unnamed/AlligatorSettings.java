/*
 * Describes the eight editable inputs of the Alligator indicator and maps each one to an int slot
 * in the indicator's raw data. Positions 0 to 5 are the period and shift of the jaws, teeth and
 * lips, and position 6 is the method; any position above 5 reads and writes int slot 6. Two color
 * graphs are offered, but both are kept as the two colors of the first stored graph. getGraph and
 * onGraphChanged therefore swap a color into and out of slot 0 around each edit.
 */
package unnamed;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.List;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.IndicatorInfo;

/**
 * Алигатор (Alligator). Параметры
 */

public class AlligatorSettings extends IndicatorParamsBase {

    /**
     * One reused instance: each getGraph call overwrites and returns it.
     */
    private final IndicatorInfo.GraphInfo graphInfo = new IndicatorInfo.GraphInfo();

    public AlligatorSettings(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int position) {
        switch (position) {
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
    public int getGraphCount(IndicatorInfo info) {
        return 2;
    }

    @Override
    public void onGraphChanged(int index, IndicatorInfo info, IndicatorInfo.GraphInfo graphInfo) {
        List<IndicatorInfo.GraphInfo> graph = info.graph;
        if (graph == null)
            return;
        // Example: stored colors are [A, B], so getGraph(1) gives [B, B]; the user picks C, giving
        // [C, B]; for index 1 the edit moves to slot 1 and slot 0 is restored, giving [A, C]. For
        // index 0, slot 1 is restored instead, so one edit never overwrites the other color.
        IndicatorInfo.GraphInfo graph1 = graph.get(0);
        if (index == 1) {
            graphInfo.colors[1] = graphInfo.colors[0];
            graphInfo.colors[0] = graph1.colors[0];
        } else
            graphInfo.colors[1] = graph1.colors[1];
        // Both stored entries get the same merged colors, the second only if the list has one.
        graph1.copyFrom(graphInfo);

        IndicatorInfo.GraphInfo graph2 = graph.size() > 1 ? graph.get(1) : null;
        if (graph2 != null)
            graph2.copyFrom(graphInfo);
    }

    @Override
    public int getValueFlags(int position, IndicatorInfo info) {
        ByteBuffer buffer = ByteBuffer.wrap(info.data);
        buffer.order(ByteOrder.nativeOrder());
        IntBuffer flags = buffer.asIntBuffer();
        ((Buffer) flags).position(6);
        // Values outside 0 to getDefaultCount()-1 fall back to 0: with a count of 4, a stored 3
        // stays 3 while -1 or 4 give 0.
        int method = flags.get();
        return (method < 0 || method >= getDefaultCount()) ? 0 : method;
    }

    @Override
    public MetaTraderSpinner.HintAdapter getParamAdapter(int position) {
        return createMethodSpinner();
    }

    @Override
    public int getCount() {
        return 8;
    }

    @Override
    public int getType(int position) {
        switch (position) {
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
    public IndicatorInfo.GraphInfo getGraph(int position, IndicatorInfo info) {
        List<IndicatorInfo.GraphInfo> graph = info.graph;
        if (graph != null) {
            // If graph is null, the shared instance keeps whatever it last held.
            graphInfo.copyFrom(graph.get(0));
            if (position == 1)
                graphInfo.colors[0] = graphInfo.colors[1];
        }
        return graphInfo;
    }

    @Override
    public String getStyleName(Context context, int position) {
        return position == 0 ?
                context.getString(R.string.value_up) :
                context.getString(R.string.value_down);
    }

    @Override
    protected void writeValue(int position, Object value, ByteBuffer data) {
        // asIntBuffer starts at data's current position and uses data's byte order, so slots are
        // counted from that position; a value that is not an Integer throws ClassCastException.
        IntBuffer values = data.asIntBuffer();
        if (position == 0) {
            values.put((Integer) value);
            return;
        } else if (position == 1) {
            ((Buffer) values).position(1);
            values.put((Integer) value);
            return;
        } else if (position == 2) {
            ((Buffer) values).position(2);
            values.put((Integer) value);
            return;
        } else if (position == 3) {
            ((Buffer) values).position(3);
            values.put((Integer) value);
            return;
        } else if (position == 4) {
            ((Buffer) values).position(4);
            values.put((Integer) value);
            return;
        } else if (position == 5) {
            ((Buffer) values).position(5);
            values.put((Integer) value);
            return;
        }
        ((Buffer) values).position(6);
        values.put((Integer) value);
    }

    @Override
    protected String readText(int position, ByteBuffer data) {
        // Slots 0 to 5 are shown as numbers; any higher position shows slot 6 through
        // getMethodName.
        IntBuffer values = data.asIntBuffer();
        if (position == 0)
            return String.valueOf(values.get());
        else if (position == 1) {
            ((Buffer) values).position(1);
            return String.valueOf(values.get());
        } else if (position == 2) {
            ((Buffer) values).position(2);
            return String.valueOf(values.get());
        } else if (position == 3) {
            ((Buffer) values).position(3);
            return String.valueOf(values.get());
        } else if (position == 4) {
            ((Buffer) values).position(4);
            return String.valueOf(values.get());
        } else if (position == 5) {
            ((Buffer) values).position(5);
            return String.valueOf(values.get());
        }
        ((Buffer) values).position(6);
        return getMethodName(values.get());
    }
}
