package unnamed;

import android.content.Context;

import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.IndicatorInfo;

public class MfiStyle extends IndicatorParamsBase {
    /**
     * This scratch object is the return value of every getGraph call, so each call overwrites what
     * the previous call returned.
     */
    private final IndicatorInfo.GraphInfo graphInfo;

    public MfiStyle(Context context) {
        super(context);
        graphInfo = new IndicatorInfo.GraphInfo();
    }

    @Override
    public int getTitleResId(int index) {
        return 0;
    }

    @Override
    public int getGraphCount(IndicatorInfo info) {
        return 4;
    }

    @Override
    public void onGraphChanged(int index, IndicatorInfo info, IndicatorInfo.GraphInfo graph) {
        List<IndicatorInfo.GraphInfo> list = info.graph;
        if (list == null) {
            return;
        }
        IndicatorInfo.GraphInfo graphInfo = list.get(0);
        if (graphInfo == null) {
            return;
        }
        graphInfo.width = graph.width;
        // Editing style 2 with colour c stores c in colors[2] of the first graph. The width is
        // shared by all four styles.
        graphInfo.colors[index] = graph.colors[0];
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getType(int index) {
        return 0;
    }

    @Override
    public IndicatorInfo.GraphInfo getGraph(int index, IndicatorInfo indicatorInfo) {
        List<IndicatorInfo.GraphInfo> list = indicatorInfo.graph;
        if (list == null) {
            return graphInfo;
        }
        IndicatorInfo.GraphInfo result = graphInfo;
        result.copyFrom(list.get(0));
        int[] indicatorColors = result.colors;
        // For index 2 with colors {a, b, c, d}, slot 0 becomes c, so callers read the chosen
        // style's colour from colors[0].
        indicatorColors[0] = indicatorColors[index];
        return result;
    }

    @Override
    public String getStyleName(Context context, int index) {
        // Indexes 0 and 1 map to their own strings, index 2 maps to mfi_up_vol_down, and every
        // other index maps to mfi_down_vol_up.
        if (index != 0) {
            if (index == 1) {
                return context.getString(R.string.mfi_down_vol_down);
            } else {
                if (index != 2) {
                    return context.getString(R.string.mfi_down_vol_up);
                }
                return context.getString(R.string.mfi_up_vol_down);
            }
        }
        return context.getString(R.string.mfi_up_vol_up);
    }
}
