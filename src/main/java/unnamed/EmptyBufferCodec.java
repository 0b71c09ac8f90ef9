/*
 * Parameter codec that describes zero parameters. It reports a count of zero and title and type 0
 * for any index. It writes nothing into the buffer and reads back null text.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;

public class EmptyBufferCodec
        extends IndicatorParamsBase {
    public EmptyBufferCodec(final Context context) {
        super(context);
    }

    @Override
    public int getTitleResId(final int n) {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getType(final int n) {
        return 0;
    }

    @Override
    protected void writeValue(final int n, final Object o, final ByteBuffer byteBuffer) {
    }

    @Override
    protected String readText(final int n, final ByteBuffer byteBuffer) {
        return null;
    }
}
