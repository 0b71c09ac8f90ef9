/*
 * Presents a single stored indicator graph as two editable graphs, up at index 0 and down at index
 * 1. getGraph copies the first entry of indicatorInfo.graph into one shared scratch GraphInfo; for
 * the down graph it moves colors[1] into slot 0 so that the editor always edits slot 0.
 * onGraphChanged undoes that shift and writes the merged colors back into the stored entry. There
 * are no extra parameters, so getCount is 0 and getParamAdapter is null.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.IndicatorInfo;

public class IndicatorUpDownGraphAdapter extends IndicatorParamsBase {

    /**
     * A single scratch instance that every getGraph call returns and overwrites.
     */
    private final IndicatorInfo.GraphInfo graphInfo;

    public IndicatorUpDownGraphAdapter(Context context) {
        super(context);
        graphInfo = new IndicatorInfo.GraphInfo();
    }

    @Override
    public int getType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getGraphCount(IndicatorInfo indicatorInfo) {
        return 2;
    }

    /**
     * graphInfo here is the parameter, which hides the field; it is changed in place and then
     * copied into the stored entry.
     */
    @Override
    public void onGraphChanged(int graphIndex, IndicatorInfo indicatorInfo, IndicatorInfo.GraphInfo graphInfo) {
        List<IndicatorInfo.GraphInfo> graphInfoList = indicatorInfo.graph;
        if (graphInfoList == null) {
            return;
        }
        // A non-null list must hold at least one entry, or get(0) throws
        // IndexOutOfBoundsException.
        IndicatorInfo.GraphInfo graphInfoDef = graphInfoList.get(0);
        // Example: the stored colors are [A, B]; getGraph(1) returns [B, B]; the user sets it to
        // [C, B]; this branch makes [A, C], and the stored entry keeps A for up and takes C for
        // down.
        if (graphIndex == 1) {
            graphInfo.colors[1] = graphInfo.colors[0];
            graphInfo.colors[0] = graphInfoDef.colors[0];
        } else {
            // For the up graph, only slot 0 was edited, so slot 1 is restored from the stored
            // entry before the copy.
            graphInfo.colors[1] = graphInfoDef.colors[1];
        }
        graphInfoDef.copyFrom(graphInfo);
    }

    @Override
    public IndicatorInfo.GraphInfo getGraph(int graphIndex, IndicatorInfo indicatorInfo) {
        List<IndicatorInfo.GraphInfo> graphInfoList = indicatorInfo.graph;
        if (graphInfoList == null) {
            // With no stored graphs, the scratch instance comes back unchanged from its last use.
            return graphInfo;
        }
        IndicatorInfo.GraphInfo graphInfoDef = graphInfoList.get(0);
        graphInfo.copyFrom(graphInfoDef);
        if (graphIndex == 1) {
            graphInfo.colors[0] = graphInfo.colors[1];
        }
        return graphInfo;
    }

    @Override
    public String getStyleName(Context context, int graphIndex) {
        if (graphIndex == 1) {
            return context.getString(R.string.value_down);
        } else {
            return context.getString(R.string.value_up);
        }
    }

    @Override
    public MetaTraderSpinner.HintAdapter getParamAdapter(int position) {
        return null;
    }
}
