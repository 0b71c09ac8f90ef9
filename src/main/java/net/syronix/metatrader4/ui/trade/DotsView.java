/*
 * Draws a row of small ovals along the bottom edge in the list divider color, one per 8 dp step
 * across the view's width, using a paint set up once in the constructors.
 */
package net.syronix.metatrader4.ui.trade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;

public class DotsView extends View
{
    private final Paint paint     = new Paint();
    private final RectF bounds    = new RectF();

    private void initPaint()
    {
        Resources res = getResources();
        // Without resources the paint keeps its default color and has no anti-aliasing.
        if (res == null) {
            return;
        }

        paint.setColor(res.getColor(R.color.color_list_divider));
        paint.setAntiAlias(true);
    }

    public DotsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initPaint();
    }

    public DotsView(Context context, AttributeSet attrs, int style)
    {
        super(context, attrs, style);

        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width  = (int) DisplayUtils.dpToPx(8, getResources());
        float radius = DisplayUtils.dpToPx(2.5f, getResources());

        // Integer division drops a partial step: if 8 dp is 24 px and the width is 100 px, count
        // is 4.
        int count = (int) (getWidth() / width);
        bounds.bottom = getHeight();
        // Each oval is radius tall and radius wide, rests on the bottom edge, and has its right
        // edge at a multiple of the step.
        bounds.top = bounds.bottom - radius;

        for (int i = 0; i < count; ++i) {
            bounds.left = i * width - radius;
            bounds.right = i * width;

            canvas.drawOval(bounds, paint);
        }
    }
}
