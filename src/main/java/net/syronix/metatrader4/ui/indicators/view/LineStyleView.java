/*
 * Draws a color swatch as two stacked rounded rectangles: an outer one in a fixed paint color,
 * then one inset by borderWidth in the configured color, with an optional arrow bitmap near the
 * bottom-right corner. The swatch is a square against the right padding edge unless fullWidth
 * stretches it across the whole padded width. The setters store their value and request a redraw.
 * The arrow bitmap is decoded on demand and recycled when hidden or when the view leaves the
 * window.
 */
package net.syronix.metatrader4.ui.indicators.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import net.syronix.metatrader4.R;

/**
 * Rounded color swatch with an optional selector arrow.
 */
public class LineStyleView extends View {
    // Config
    private int lineWidth = 1;
    private int color = Color.WHITE;
    private boolean fullWidth = false;

    // Drawing
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private int cornerRadius;  // system units (pixels)
    private int borderWidth;

    private Bitmap arrowBitmap = null;

    public LineStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    private void setupUI(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float displayDensity = dm.density;

        paint.setAntiAlias(true);
        // The border rounds density up, so it is at least 1 pixel, while the radius truncates; for
        // example, density 1.5 gives a border of 2 and a radius of 4.
        borderWidth = (int) Math.ceil(displayDensity);
        cornerRadius = (int) (3 * displayDensity);
    }

    public int getColor() {
        return color;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, the arrow stays hidden on reattach until setArrowVisible(true) decodes it
        // again.
        if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Without fullWidth the swatch is a square as tall as the padded height. For example, a
        // 200 by 40 view with 4 px padding gets a 32 px square from x 164 to x 196.
        int contentWidth = fullWidth ?
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                : contentHeight;
        int left = getMeasuredWidth() - getPaddingRight() - contentWidth;

        rect.left = left;
        rect.top = getPaddingTop();
        rect.right = left + contentWidth;
        rect.bottom = getPaddingTop() + contentHeight;

        paint.setColor(0xd9d9d9);
        paint.setStrokeWidth(0);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // Shrinking by borderWidth leaves a rim of the first rectangle showing around the colored
        // one.
        rect.left += borderWidth;
        rect.top += borderWidth;
        rect.bottom -= borderWidth;
        rect.right -= borderWidth;

        paint.setColor(color);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        if (arrowBitmap != null) {
            // Placed from the measured bottom-right corner minus twice the corner radius, without
            // regard to padding.
            canvas.drawBitmap(arrowBitmap,
                    getMeasuredWidth() - arrowBitmap.getWidth() - cornerRadius * 2,
                    getMeasuredHeight() - arrowBitmap.getHeight() - cornerRadius * 2,
                    paint
            );
        }
    }

    public void setArrowVisible(boolean arrowVisible) {
        if (! arrowVisible) {
            if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
                arrowBitmap.recycle();
                arrowBitmap = null;
            }
            return;
        }

        arrowBitmap = BitmapFactory.decodeResource(
                getContext().getResources(),
                R.drawable.ic_color_selector_arrow
        );
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        invalidate();
    }

    public void setLineWidth(int width) {
        this.lineWidth = width;
        invalidate();
    }

    public LineStyleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }
}
