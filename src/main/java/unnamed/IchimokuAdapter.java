/*
 * Parameter adapter for an Ichimoku indicator with four counted items. Titles, types and style
 * names are chosen by item index. Each value is stored as an int in a ByteBuffer at the int slot
 * equal to its item index.
 */
package unnamed;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.syronix.metatrader4.R;

public class IchimokuAdapter extends IndicatorParamsBase {
    public IchimokuAdapter(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int item) {
        // Item 3 and any unlisted index fall back to the objects_fill title.
        switch (item) {
            case 0:  return R.string.tenkan_sen;
            case 1:  return R.string.kijun_sen;
            case 2:  return R.string.senkou_span_b;
        }
        return R.string.objects_fill;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getType(int item) {
        // Item 3 reports type 7, and every other item type 1.
        return item == 3 ? 7 : 1;
    }

    @Override
    public String getStyleName(Context context, int item) {
        // Style names cover indices 0 to 4, and any other index gives null.
        switch (item) {
            case 0: return "Tenkan-sen";
            case 1: return "Kijun-sen";
            case 2: return "Up kumo";
            case 3: return "Down kumo";
            case 4: return "Chikou Span";
        }
        return null;
    }

    @Override
    protected void writeValue(int item, Object value, ByteBuffer data) {
        // The int view starts at data's current position, so item n is n ints past it. With
        // position 0, item 2 occupies bytes 8 to 11.
        IntBuffer ints = data.asIntBuffer();
        ((Buffer) ints).position(item);
        ints.put(((Integer) value).intValue());
    }

    @Override
    public int readInt(int item, ByteBuffer data) {
        IntBuffer ints = data.asIntBuffer();
        ((Buffer) ints).position(item);
        return ints.get();
    }

    @Override
    protected String readText(int item, ByteBuffer data) {
        return String.valueOf(readInt(item, data));
    }
}
