/*
 * Parameter adapter for five stochastic settings, each stored as an int in a ByteBuffer at the
 * slot equal to its item index. Items 0 to 2 are numeric fields. Items 3 and 4 are spinners (type
 * 5) for the price field and the method. Spinner indexes are read back through readD and readK,
 * which clamp out-of-range values to 0.
 */
package unnamed;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;

public class StochasticAdapter extends IndicatorParamsBase {
    public StochasticAdapter(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int item) {
        // Item 2 and any unlisted index fall back to the slowing title.
        switch (item) {
            case 0:  return R.string.k_period;
            case 1:  return R.string.d_period;
            case 3:  return R.string.price_field;
            case 4:  return R.string.method;
        }
        return R.string.slowing;
    }

    @Override
    public MetaTraderSpinner.HintAdapter<String> getParamAdapter(int item) {
        // Item 4 gets the method list, and every other item the price list.
        return item == 4 ? createMethodSpinner() : createPriceSpinner();
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public int getType(int item) {
        return  (item == 3 || item == 4) ? 5 : 1;
    }

    @Override
    public String getStyleName(Context context, int item) {
        return (item == 1) ? context.getString(R.string.signal) : context.getString(R.string.main);
    }

    @Override
    protected void writeValue(int item, Object value, ByteBuffer data) {
        IntBuffer ints = data.asIntBuffer();
        // Items 1 to 4 move to the slot matching their index. Item 0 and any unlisted item stay at
        // position 0 and write the first int.
        switch (item) {
            case 1: ((Buffer) ints).position(1); break;
            case 2: ((Buffer) ints).position(2); break;
            case 4: ((Buffer) ints).position(4); break;
            case 3: ((Buffer) ints).position(3); break;
        }
        ints.put(((Integer) value).intValue());
    }

    @Override
    protected int readFlags(int item, ByteBuffer data) {
        IntBuffer ints = data.asIntBuffer();
        // Returns the clamped spinner index: slot 4 for item 4, and slot 3 for every other item.
        return item == 4 ? readK(ints) : readD(ints);
    }

    @Override
    protected String readText(int item, ByteBuffer data) {
        IntBuffer ints = data.asIntBuffer();
        // Item 0 reads the first int of a fresh view. Unlisted items give an empty string.
        switch (item) {
            case 0: return String.valueOf(ints.get());
            case 1: ((Buffer) ints).position(1); return String.valueOf(ints.get());
            case 2: ((Buffer) ints).position(2); return String.valueOf(ints.get());
            case 3: return getPriceName(readD(ints));
            case 4: return getMethodName(readK(ints));
        }
        return "";
    }

    /**
     * Reads the price index from slot 3. It returns 0 when the buffer has no slot 3, for example
     * when the limit is 3. It also returns 0 when the value lies outside 0 up to
     * getDefaultLines(), such as -1.
     */
    private int readD(IntBuffer data) {
        if (data.limit() <= 3) {
            return 0;
        }
        ((Buffer) data).position(3);
        int price =  data.get();
        if (price < 0 || price >= getDefaultLines()) {
            price = 0;
        }
        return price;
    }

    /**
     * Reads the method index from slot 4. It returns 0 when the slot is missing or the value lies
     * outside 0 up to getDefaultCount().
     */
    private int readK(IntBuffer data) {
        if (data.limit() <= 4) {
            return 0;
        }
        ((Buffer) data).position(4);
        int method =  data.get();
        if (method < 0 || method >= getDefaultCount()) {
            method = 0;
        }
        return method;
    }
}
