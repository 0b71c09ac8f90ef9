/*
 * Adds a check state to the trade record row and prefixes the headline with the ticket of the
 * TradeRecord set as the view's tag. The selected color fills the background only while the view
 * is both checkable and checked.
 */
package net.syronix.metatrader4.ui.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import net.syronix.metatrader4.types.TradeRecord;

public class CloseByRecordView extends TradeRecordView
{
    private boolean checked   = false;
    private boolean checkable = false;

    public CloseByRecordView(Context context)
    {
        super(context);
    }

    public CloseByRecordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CloseByRecordView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawBackground(Canvas c)
    {
        // The fill is drawn before the base background, so whatever the base draws lands on top of
        // it.
        if (checked && checkable) {
            c.drawColor(selectedColor);
        }

        super.drawBackground(c);
    }

    @Override
    protected float drawHeadline(String t, Canvas c)
    {
        // The passed text is ignored; for ticket 12345 the headline text becomes "#12345, ".
        StringBuilder text = new StringBuilder("#");
        TradeRecord r = (TradeRecord) getTag();

        // A TradeRecord tag must be set before the first draw, or this throws.
        if (r == null) {
            throw new IllegalStateException();
        }

        text.append(r.ticket);
        text.append(", ");

        return super.drawHeadline(text.toString(), c);
    }

    public void setCheckable(boolean checkable)
    {
        this.checkable = checkable;
        // Each setter redraws at once so the background follows the new state.
        invalidate();
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
        invalidate();
    }
}
