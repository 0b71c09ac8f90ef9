/*
 * Describes an indicator's two parameters: index 0 is the period with type 1, and index 1 is
 * "apply to" with type 4. Each value is stored as one int.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.syronix.metatrader4.R;

public class IntCodec extends IndicatorParamsBase {

    public IntCodec(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(int index) {
        return (index == 0) ? R.string.period : R.string.apply_to;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getType(int index) {
        // Every index other than 0 is reported as type 4.
        return (index == 0) ? 1 : 4;
    }

    @Override
    public void writeValue(int index, Object value, ByteBuffer target) {
        // Writes at the buffer's current position in its byte order, without moving the
        // ByteBuffer's own position. The value must be an Integer or the cast throws.
        target.asIntBuffer().put((int) value);
    }

    @Override
    @NonNull
    public String readText(int index, ByteBuffer source) {
        // Reads the int at the buffer's current position and returns it as decimal text, for
        // example 14 becomes "14".
        IntBuffer buffer = source.asIntBuffer();
        return String.valueOf(buffer.get());
    }
}
