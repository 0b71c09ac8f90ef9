/*
 * Parameter codec for two parameters: index 0 is a period with type 1, and every other index is
 * labeled apply_to with type 4. Values are written and read as a single int through an int view of
 * the buffer.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;

import net.syronix.metatrader4.R;

public class PeriodBufferCodec extends IndicatorParamsBase
{
    public PeriodBufferCodec( final Context context )
    {
        super( context );
    }

    @Override
    public int getTitleResId( final int n )
    {
        // Any index other than 0, out-of-range ones included, gets the apply_to title.
        return ( n == 0 ) ? R.string.period : R.string.apply_to;
    }

    @Override
    public int getCount()
    {
        return 2;
    }

    @Override
    public int getType( final int n )
    {
        return ( n == 0 ) ? 1 : 4;
    }

    @Override
    public void writeValue( final int n, final Object o, final ByteBuffer byteBuffer )
    {
        // The int view starts at the buffer's current position and keeps its own position, so the
        // ByteBuffer's position does not move. The index is ignored, so both parameters share this
        // int layout.
        byteBuffer.asIntBuffer().put( (Integer) o );
    }

    @Override
    public String readText( final int n, final ByteBuffer byteBuffer )
    {
        // Reads the int at the buffer's current position, so stored 14 gives "14"; the index is
        // ignored here too.
        return String.valueOf( byteBuffer.asIntBuffer().get() );
    }
}
