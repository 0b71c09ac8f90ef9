/*
 * Describes a one-column parameter, titled with the period string and of type 1, stored as a
 * single 32-bit int.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.syronix.metatrader4.R;

public class IntegerDataAdapter extends IndicatorParamsBase {
	public IntegerDataAdapter(Context context) {
		super(context);
	}

	@Override
	public int getTitleResId(int column) {
		return R.string.period;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public int getType(int column) {
		return 1;
	}

	@Override
	public void writeValue(int column, Object object, ByteBuffer buffer) {
		// The int view starts at the buffer's current position and uses its byte order; writing
		// through it leaves the ByteBuffer's own position unchanged.
		IntBuffer buff32 = buffer.asIntBuffer();
		int value = (Integer)object;
		buff32.put(value);
	}

	@Override
	public String readText(int column, ByteBuffer buffer) {
		IntBuffer buff32 = buffer.asIntBuffer();
		int value = buff32.get();
		return String.valueOf(value);
	}

}
