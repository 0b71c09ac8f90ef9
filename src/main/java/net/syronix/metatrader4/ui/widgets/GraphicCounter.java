/*
 * Draws a nine-second countdown. A CountDownTimer updates the elapsed tick count every 20 ms and
 * invalidates the view, and onDraw renders the remaining whole seconds as centred text plus an arc
 * whose sweep grows with the ticks. Nothing counts until setTimeCallback starts the timer, and
 * when it finishes the stored listener receives onClick with this view. Text colour and size are
 * static, so every instance shares the values written by the latest constructor.
 */
package net.syronix.metatrader4.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;
import unnamed.TypefaceCache;

public class GraphicCounter extends View implements Runnable {
    private static int textColor;
    private static float textSize;
    private final CountDownTimer timer = new CountDownTimer(9000, 20) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Converts remaining time into ticks: with 8500 ms left, (9000 - 8500) / 20 = 25
            // ticks.
            elapsedTicks = (int) ((9000 - millisUntilFinished) / 20);
            invalidate();
        }

        @Override
        public void onFinish() {
            fireTimeCallback();
        }
    };
    private final Paint paint = new Paint();
    private final RectF arcBounds = new RectF();
    /**
     * Held weakly so the timer does not keep the listener reachable; it is assigned only through
     * setTimeCallback.
     */
    private WeakReference<OnClickListener> timeCallback;
    private int elapsedTicks = 0;

    public GraphicCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public GraphicCounter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    private void fireTimeCallback() {
        timeCallback.get().onClick(this);
    }

    private void initResources() {
        try {
            textColor = getResources().getColor(R.color.messages_text_color);
            textSize = 17 * getResources().getDisplayMetrics().scaledDensity;
        } catch (NullPointerException ex) {
            if (textColor > 0)
                textColor = Color.BLACK;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        // Saved so the stroke width changed for the arc can be put back at the end of the draw.
        float strokeWidth = paint.getStrokeWidth();
        paint.setTypeface(TypefaceCache.getTypeface(2, getContext()));
        paint.setTextSize(textSize);
        Integer startTime = 9000 - elapsedTicks * 20;
        // Turns the remaining milliseconds into a displayed second count rounded up: 8500 ms gives
        // 8 + 1 = 9.
        startTime = (startTime / 1000) + 1;
        float width = paint.measureText(startTime.toString());
        float x = canvas.getWidth() / 2 - width / 2;
        // ascent() is negative, so subtracting half of it moves the baseline down to centre the
        // glyphs vertically; the result is then lifted by 2 scaled pixels.
        float y = canvas.getHeight() / 2 - paint.ascent() / 2 - 2 * getResources().getDisplayMetrics().scaledDensity;

        canvas.drawText(startTime.toString(), x, y, paint);

        // The arc is inset by twice the density on every side and drawn with half that width, so
        // the stroke stays inside the view.
        float strokeSize = DisplayUtils.getDensity() * 2;
        arcBounds.left = strokeSize;
        arcBounds.right = canvas.getWidth() - strokeSize;
        arcBounds.top = strokeSize;
        arcBounds.bottom = canvas.getHeight() - strokeSize;

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeSize / 2);

        // The sweep advances 7 degrees per tick and wraps with modulo: 25 ticks give 175 degrees,
        // and 52 ticks give 364 % 360 = 4.
        canvas.drawArc(arcBounds, 0, (elapsedTicks * 7) % 360, false, paint);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Lets the view be posted as a Runnable to request a redraw.
     */
    @Override
    public void run() {
        invalidate();
    }

    public void setTimeCallback(OnClickListener timeCallback) {
        this.timeCallback = new WeakReference<>(timeCallback);
        // Replaces the listener and starts the countdown that later fires it.
        timer.start();
    }
}
