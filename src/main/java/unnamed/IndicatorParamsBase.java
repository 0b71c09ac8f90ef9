/*
 * Provides a base set of indicator parameters whose values live in IndicatorInfo.data. Each getter
 * and setValue wraps that byte array in a native-order ByteBuffer and hands it to a protected read
 * or write hook. Subclasses override these hooks; the defaults return 0 or null, or do nothing. It
 * also builds spinner adapters for averaging-method and price choices, and maps a chosen index
 * back to its label.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.IndicatorInfo;

public abstract class IndicatorParamsBase
    implements IndicatorParamsAdapter.ParamsProvider
{
    /**
     * Used for string lookups and adapter creation; getStyleName uses its own argument instead.
     */
    private final Context context;

    protected IndicatorParamsBase(Context context) {
        this.context = context;
    }

    @Override
    public int getGraphCount(IndicatorInfo indicatorInfo) {
        // A null graph list counts as zero graphs.
        return indicatorInfo.graph != null ? indicatorInfo.graph.size() : 0;
    }

    @Override
    public void onGraphChanged(int graph, IndicatorInfo indicatorInfo, IndicatorInfo.GraphInfo graphInfo) {

    }

    @Override
    public String getValueText(int index, IndicatorInfo indicatorInfo) {
        // ByteBuffer.wrap shares the array rather than copying it, so positions read here are the
        // same bytes that writeValue changes in place.
        ByteBuffer buffer = ByteBuffer.wrap(indicatorInfo.data);
        buffer.order(ByteOrder.nativeOrder());
        return readText(index, buffer);
    }

    @Override
    public int getValueInt(int index, IndicatorInfo indicatorInfo) {
        ByteBuffer buffer = ByteBuffer.wrap(indicatorInfo.data);
        buffer.order(ByteOrder.nativeOrder());
        return readInt(index, buffer);
    }

    @Override
    public int getValueFlags(int index, IndicatorInfo indicatorInfo) {
        ByteBuffer buffer = ByteBuffer.wrap(indicatorInfo.data);
        buffer.order(ByteOrder.nativeOrder());
        return readFlags(index, buffer);
    }

    @Override
    public int getTitleResId(int index) {
        return 0;
    }

    @Override
    public MetaTraderSpinner.HintAdapter getParamAdapter(int index) {
        return null;
    }

    @Override
    public IndicatorInfo.GraphInfo getGraph(int graph, IndicatorInfo indicatorInfo) {
        // A null graph list yields null; a non-null list with an out-of-range index throws.
        return indicatorInfo.graph != null ? indicatorInfo.graph.get(graph) : null;
    }

    @Override
    public void setValue(int index, Object value, IndicatorInfo indicatorInfo) {
        // Writes through the wrapped buffer land directly in indicatorInfo.data, with the same
        // native byte order the readers use.
        ByteBuffer buffer = ByteBuffer.wrap(indicatorInfo.data);
        buffer.order(ByteOrder.nativeOrder());
        writeValue(index, value, buffer);
    }

    @Override
    public String getStyleName(Context context, int graph) {
        // Every graph gets the same generic style label, whatever its index.
        return context.getString(R.string.style);
    }

    protected void writeValue(int index, Object value, ByteBuffer buffer) {
    }

    protected int readInt(int index, ByteBuffer buffer) {
        return 0;
    }

    /**
     * Adapter positions 0 to 3 (simple, exponential, smoothed, linear weight) match the indexes
     * getMethodName decodes.
     */
    protected MetaTraderSpinner.HintAdapter<String> createMethodSpinner() {
        MetaTraderSpinner.HintAdapter<String> adapter = new MetaTraderSpinner.HintAdapter<>(context, R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.add(context.getString(R.string.simple));
        adapter.add(context.getString(R.string.exponential));
        adapter.add(context.getString(R.string.smoothed));
        adapter.add(context.getString(R.string.linear_weight));
        return adapter;
    }

    protected int getDefaultCount() {
        return 4;
    }

    /**
     * Positions 0 (low/high) and 1 (close/close) match the indexes getPriceName decodes.
     */
    protected MetaTraderSpinner.HintAdapter<String> createPriceSpinner() {
        MetaTraderSpinner.HintAdapter<String> adapter = new MetaTraderSpinner.HintAdapter<>(context, R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.add(context.getString(R.string.price_low_high));
        adapter.add(context.getString(R.string.price_close_close));
        return adapter;
    }

    protected int getDefaultLines() {
        return 2;
    }

    protected int readFlags(int index, ByteBuffer buffer) {
        return 0;
    }

    protected String readText(int index, ByteBuffer buffer) {
        return null;
    }

    /**
     * Inverse of the method spinner order; any index outside 1 to 3 falls back to simple, so 0, 5
     * and -1 all give simple.
     */
    protected String getMethodName(int index) {
        switch (index) {
            case 1:
                return context.getString(R.string.exponential);
            case 2:
                return context.getString(R.string.smoothed);
            case 3:
                return context.getString(R.string.linear_weight);
        }
        return context.getString(R.string.simple);
    }

    /**
     * Only index 1 selects close/close; every other value, for example 0 or 7, gives low/high.
     */
    protected String getPriceName(int index) {
        switch (index) {
            case 1:
                return context.getString(R.string.price_close_close);
        }
        return context.getString(R.string.price_low_high);
    }
}
