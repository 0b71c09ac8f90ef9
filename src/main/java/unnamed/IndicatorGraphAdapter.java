/*
 * Indicator parameter adapter that reports no rows and one graph. When graph data changes, its
 * width and first color are copied into the indicator's second graph entry, whichever graph index
 * was given.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader4.types.IndicatorInfo;

public class IndicatorGraphAdapter extends IndicatorParamsBase {

    public IndicatorGraphAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getType(int position) {
        return 0;
    }

    @Override
    public int getTitleResId(int graph) {
        return 0;
    }

    @Override
    public int getGraphCount(IndicatorInfo indicator) {
        return 1;
    }

    @Override
    public void onGraphChanged(int graph, IndicatorInfo indicator, IndicatorInfo.GraphInfo data)
    {
        IndicatorInfo.GraphInfo destination;

        if (indicator.graph != null) {
            // With fewer than two graph entries, or a null list, nothing is written.
            destination = indicator.graph.size() > 1 ? indicator.graph.get(1) : null;
            if (destination != null) {
                destination.width = data.width;
                destination.colors[0] = data.colors[0];
            }
        }
    }
}
