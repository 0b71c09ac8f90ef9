/*
 * Lets the user pan and pinch-zoom a bitmap behind a fixed square frame centered in the view, then
 * cuts out the part under the frame. resetCropRect sizes the frame, picks a scale at which the
 * shorter bitmap side fills it, and centers the image; it runs on setSource and on every size
 * change. Touch handling moves offset and changes scale, clampOffset keeps the image covering the
 * frame after each event, and onDraw renders from the same state. getResult turns offset and scale
 * back into source-pixel coordinates.
 */
package net.syronix.metatrader4.ui.chat.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Journal;

public class CropView extends View {

    /**
     * Shared by every instance; onDraw sets color and style before each use.
     */
    private final static Paint paint = new Paint();
    private Bitmap source = null;
    private Rect cropRect = new Rect();
    /**
     * Screen pixels per source pixel.
     */
    private float scale = 1f;
    /**
     * The scale chosen by resetCropRect; pinching never goes below it, so the image still covers
     * the frame.
     */
    private float minScale = 1f;
    /**
     * Position of the image's top-left corner relative to the frame's top-left corner, in screen
     * pixels.
     */
    private Point offset = new Point();

    // Touch parameters
    private PointF touchPoint = new PointF();
    /**
     * Holds a pointer index from getActionIndex, passed to getX and getY.
     */
    private int primaryPointer = 0;
    private PointF secondTouchPoint = new PointF();
    private int secondPointer = 0;
    /**
     * 0 means idle, 1 means one-finger pan and 2 means pinch; counts above 2 do nothing on move.
     */
    private int touchMode = 0;
    /**
     * Offset and scale captured when the second finger lands; a pinch is computed against these
     * rather than step by step.
     */
    private Point startOffset = new Point();
    private float startScale = 1f;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Render in a software layer
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setSource(Bitmap bitmap) {
        source = bitmap;
        resetCropRect();
        invalidate();
    }

    public Bitmap getResult() {
        if (source == null) {
            return null;
        }

        // Clamping first keeps x and y at or above zero for a source that fills the frame.
        // Example: scale 2, offset (-100,-40) and a 300x300 frame give x=50, y=20, w=h=150 source
        // pixels.
        clampOffset();

        int x = (int)(-offset.x / scale);
        int y = (int)(-offset.y / scale);
        int w = (int)(cropRect.width() / scale);
        int h = (int)(cropRect.height() / scale);

        Bitmap result = null;
        try {
            try {
                result = Bitmap.createBitmap(source, x, y, w, h);
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    result = Bitmap.createBitmap(source, x, y, w, h);
                } catch (OutOfMemoryError e1) {
                    Journal.add("Chat", "unable to process avatar image: out of memory");
                    Context context = getContext();
                    if (context != null) {
                        Toast toast = Toast.makeText(context, R.string.chat_avatar_error, Toast.LENGTH_LONG);
                        if (toast != null) {
                            toast.show();
                        }
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            Journal.add("Chat", "unable to process avatar image: " + e.getMessage());
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The frame depends on the view size, so a resize also resets zoom and position.
        resetCropRect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF000000);

        // Draw image
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        // Translating to the frame corner, then by offset, then scaling places source pixel (0,0)
        // at the frame corner plus offset.
        canvas.translate(cropRect.left, cropRect.top);
        canvas.translate(offset.x, offset.y);
        canvas.scale(scale, scale);
        if (source != null) {
            canvas.drawBitmap(source, 0, 0, paint);
        }
        canvas.restore();

        // Draw overlay
        int l = cropRect.left;
        int r = cropRect.right;
        int t = cropRect.top;
        int b = cropRect.bottom;
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.argb(180, 0, 0, 0));
        canvas.drawRect(0, 0, l, h, paint);
        canvas.drawRect(r, 0, w, h, paint);
        canvas.drawRect(l, 0, r, t, paint);
        canvas.drawRect(l, b, r, h, paint);

        // Draw border
        paint.setColor(Color.argb(180, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(cropRect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchMode < 0) {
            touchMode = 0;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                primaryPointer = event.getActionIndex();
                touchPoint.set(event.getX(primaryPointer), event.getY(primaryPointer));
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                touchPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger moves the mode from 1 to 2 and snapshots scale and offset as the
                // pinch baseline.
                touchMode++;
                secondPointer = event.getActionIndex();
                secondTouchPoint.set(event.getX(secondPointer), event.getY(secondPointer));
                startScale = scale;
                startOffset.set(offset.x, offset.y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture; the remaining finger does not pan until
                // a new down event.
                touchMode = 0;
                touchPoint.set(event.getX(primaryPointer), event.getY(primaryPointer));
                secondTouchPoint.set(event.getX(secondPointer), event.getY(secondPointer));
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Adds the movement since the last event, then stores the current point so the
                    // next move adds only new movement.
                    offset.x = (int) (offset.x + (event.getX(primaryPointer) - touchPoint.x));
                    offset.y = (int) (offset.y + (event.getY(primaryPointer) - touchPoint.y));
                    touchPoint.set(event.getX(), event.getY());
                } else if (touchMode == 2) {
                    scale = pinchScale(
                            touchPoint.x, touchPoint.y,
                            event.getX(primaryPointer), event.getY(primaryPointer),
                            secondTouchPoint.x, secondTouchPoint.y,
                            event.getX(secondPointer), event.getY(secondPointer),
                            startScale
                    );
                }
                break;
        }
        // Runs after every event, so no pan or pinch leaves a gap between the image and the frame.
        clampOffset();
        invalidate();

        return true;
    }

    private void clampOffset() {
        if (source == null) {
            return;
        }
        // l, t, r and b are the scaled image edges relative to the frame. Example: frame width
        // 300, scaled width 400, offset.x -150 gives r=250, so offset.x grows by 50 to -100.
        int l = offset.x;
        int t = offset.y;
        int r = (int)(l + source.getWidth() * scale);
        int b = (int)(t + source.getHeight() * scale);

        if (l > 0) {
            offset.x -= l;
        }
        if (t > 0) {
            offset.y -= t;
        }
        if (r < cropRect.width()) {
            offset.x += (cropRect.width() - r);
        }
        if (b < cropRect.height()) {
            offset.y += (cropRect.height() - b);
        }
    }

    private void resetCropRect() {
        // rect side is 90% of min(width,height)
        int size = (int)(Math.min(getWidth(), getHeight()) * .90f);
        int x = (getWidth() - size) / 2;
        int y = (getHeight() - size) / 2;
        cropRect.set(x, y, x + size, y + size);
        if (source == null) {
            return;
        }

        // reinit image size
        int sourceLimit = Math.min(source.getWidth(), source.getHeight());
        if (sourceLimit == 0) {
            scale = 1f;
        } else {
            scale = (float) (size) / sourceLimit;
        }
        minScale = scale;
        offset.x = (int)((size - source.getWidth() * scale) / 2);
        offset.y = (int)((size - source.getHeight() * scale) / 2);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = (x2 - x1);
        float dy = (y2 - y1);
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * t1 and f1 are the starting points of the first and second fingers; t2 and f2 are their
     * current points. Besides returning the new scale, this also rewrites offset.
     */
    private float pinchScale(float t1x, float t1y, float t2x, float t2y, float f1x, float f1y, float f2x, float f2y, float s) {
        float startDistance = distance(t1x, t1y, f1x, f1y);
        float distance = distance(t2x, t2y, f2x, f2y);
        if (distance <= 0 || startDistance <= 0) {
            return s;
        }
        // Finger spacing growing from 100 to 150 with s=0.54 gives 0.81; there is a lower bound
        // only.
        float newScale = distance / startDistance * s;
        if (newScale < minScale) {
            newScale = minScale;
        }

        // fix scaling relative to pinch center
        float cx = t1x - cropRect.left;
        float cy = t1y - cropRect.top;
        offset.x = (int)(startOffset.x + ((int)((cx - startOffset.x) / newScale) - (int)((cx - startOffset.x) / s)) * newScale);
        offset.y = (int)(startOffset.y + ((int)((cy - startOffset.y) / newScale) - (int)((cy - startOffset.y) / s)) * newScale);

        return newScale;
    }
}
