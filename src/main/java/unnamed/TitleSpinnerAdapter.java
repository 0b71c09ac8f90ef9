/*
 * Two-entry parameter list: position 1 is titled apply_to with type 4, and any other position is
 * titled period with type 1; each value is one int.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.syronix.metatrader4.R;

public class TitleSpinnerAdapter extends IndicatorParamsBase {

    public TitleSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int pos) {
        return pos == 1 ? R.string.apply_to : R.string.period;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getType(int i) {
        return i == 1 ? 4 : 1;
    }

    @Override
    public void writeValue(int i, Object o, ByteBuffer values) {
        // The IntBuffer view begins at the byte buffer's position and leaves that position unmoved
        // after the put.
        IntBuffer i_values = values.asIntBuffer();
        i_values.put((Integer) o);
    }

    @Override
    public String readText(int i, ByteBuffer values) {
        IntBuffer i_values = values.asIntBuffer();
        return String.valueOf(i_values.get());
    }
}
