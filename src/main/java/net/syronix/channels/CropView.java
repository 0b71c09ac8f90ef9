/*
 * Lets the user pick a square region of a bitmap: a centred square of 90% of the view's shorter
 * side, with the bitmap drawn behind it at offset and scale relative to the square's corner. One
 * pointer pans and two pinch-zoom, and every touch event ends with clampOffset pulling the image
 * edges back over the square; getResult copies the covered region.
 */
package net.syronix.channels;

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


public class CropView extends View
{
    /**
     * Static, so every instance shares it; onDraw sets colour and style before each use.
     */
    private final static Paint highlightPaint = new Paint();
    private Bitmap bitmap = null;
    private Rect cropRect = new Rect();
    private float scale = 1;
    private float minScale = 1;
    /**
     * Bitmap's top-left corner relative to the crop square's top-left, in view pixels.
     */
    private Point offset = new Point();
    private PointF lastTouch = new PointF();
    private int primaryPointer = 0;
    private PointF secondTouch = new PointF();
    private int secondaryPointer = 0;
    /**
     * 1 drags and 2 pinches; any pointer lifting resets it to 0, and other values make moves do
     * nothing.
     */
    private int pointerCount = 0;
    /**
     * Snapshot taken when the second pointer goes down; each pinch step starts from it, so zoom
     * does not compound across move events.
     */
    private Point startOffset = new Point();
    private float startScale = 1.0f;

    public CropView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Pushes a positive left or top edge back to zero, and pulls a right or bottom edge that ends
     * inside the square out to its size. Example: square 900 wide, bitmap 1000 wide at scale 1:
     * offset.x 50 becomes 0, while offset.x -200 leaves the right edge at 800 and becomes -100.
     */
    private void clampOffset()
    {
        if (bitmap == null) {
            return;
        }
        int left = offset.x;
        int top = offset.y;
        int right = (int)(left + bitmap.getWidth() * scale);
        int bottom = (int)(top + bitmap.getHeight() * scale);
        if (left > 0) {
            offset.x -= left;
        }
        if (top > 0) {
            offset.y -= top;
        }
        if (right < cropRect.width()) {
            offset.x += cropRect.width() - right;
        }
        if (bottom < cropRect.height()) {
            offset.y += cropRect.height() - bottom;
        }
    }

    /**
     * Example: a 1000x800 view gives a 720 square at (140, 40); a 2000x1000 bitmap gets scale 720
     * / 1000 = 0.72 and is 1440 px wide, so offset.x = (720 - 1440) / 2 = -360 and offset.y = 0. A
     * zero-size bitmap keeps scale 1 to avoid dividing by zero.
     */
    private void fitToView()
    {
        int preferredSize = (int)(Math.min(getWidth(), getHeight()) * 0.9f);

        int left = (getWidth() - preferredSize) / 2;
        int top = (getHeight() - preferredSize) / 2;
        cropRect.set(left, top, left + preferredSize, top + preferredSize);

        if (bitmap == null) {
            return;
        }
        int minDimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (minDimension == 0) {
            scale = 1;
        } else {
            scale = (float)preferredSize / minDimension;
        }
        // The fitted scale is the floor for pinch zoom.
        minScale = scale;
        offset.x = (int)((preferredSize - bitmap.getWidth() * scale) / 2);
        offset.y = (int)((preferredSize - bitmap.getHeight() * scale) / 2);
    }

    private static float distance(
        final float ax, final float ay,
        final float bx, final float by)
    {
        float dx = bx - ax;
        float dy = by - ay;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Multiplies scaleValue by the ratio of the finger distance now (b to d) to the starting one
     * (a to c), floored at minScale; for example, 200 px growing to 300 at scale 1 gives 1.5.
     * Offset is moved so the image point under a stays under it. A zero distance returns
     * scaleValue and leaves offset alone.
     */
    private float zoomAroundPivot(
        final float ax, final float ay,
        final float bx, final float by,
        final float cx, final float cy,
        final float dx, final float dy,
        float scaleValue)
    {
        float fromDistance = distance(ax, ay, cx, cy);
        float toDistance = distance(bx, by, dx, dy);

        if (toDistance > 0 && fromDistance > 0) {
            float newScale = toDistance / fromDistance * scaleValue;
            if (newScale < minScale)
                newScale = minScale;
            // Pivot relative to the crop square, the space offset is measured in.
            float pivotX = ax - cropRect.left;
            float pivotY = ay - cropRect.top;
            int oX = startOffset.x;
            int oY = startOffset.y;
            int fromX = (int)((pivotX - oX) / newScale);
            int fromY = (int)((pivotY - oY) / newScale);
            int toX = (int)((pivotX - oX) / scaleValue);
            int toY = (int)((pivotY - oY) / scaleValue);
            offset.x = (int)(oX + (fromX - toX) * newScale);
            offset.y = (int)(oY + (fromY - toY) * newScale);
            return newScale;
        }
        return scaleValue;
    }

    /**
     * On screen a bitmap pixel p lands at offset + p × scale within the square, so the square maps
     * back to origin -offset / scale and size width / scale; with offset (-360, 0), scale 0.72 and
     * a 720 square that gives (500, 0) and 1000x1000.
     */
    public Bitmap getResult()
    {
        if (bitmap == null) {
            return null;
        }
        clampOffset();

        int cropX = (int)(-offset.x / scale);
        int cropY = (int)(-offset.y / scale);
        int cropWidth = (int)(cropRect.width() / scale);
        int cropHeight = (int)(cropRect.height() / scale);

        try {
            try {
                // First attempt to form the resulting bitmap
                return Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
            } catch (OutOfMemoryError e) {
                // Try to free up memory
                System.gc();
                try {
                    return Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
                } catch (OutOfMemoryError error2) {
                    // Notify about the memory problem
                    Context context = getContext();
                    if (context != null) {
                        Toast oomToast = Toast.makeText(
                            context, R.string.out_of_memory, Toast.LENGTH_LONG);
                        if (oomToast != null)
                            oomToast.show();
                    }
                }
            }
        } catch (IllegalArgumentException e) { }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.BLACK);

        Paint paint = highlightPaint;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        canvas.save();
        canvas.translate(cropRect.left, cropRect.top);
        canvas.translate(offset.x, offset.y);
        canvas.scale(scale, scale);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();

        int cropLeft = cropRect.left;
        int cropRight = cropRect.right;
        int cropTop = cropRect.top;
        int cropBottom = cropRect.bottom;
        paint.setColor(Color.argb(180, 0, 0, 0));
        // Left side
        canvas.drawRect(0, 0, cropLeft, getHeight(), paint);
        // Right side
        canvas.drawRect(cropRight, 0, getWidth(), getHeight(), paint);
        // Top side
        canvas.drawRect(cropLeft, 0, cropRight, cropTop, paint);
        // Bottom side
        canvas.drawRect(cropLeft, cropBottom, cropRight, getHeight(), paint);

        paint.setColor(Color.argb(180, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(cropRect, paint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        // A size change refits, discarding any pan and zoom.
        fitToView();
    }

    /**
     * DOWN starts a drag from the first pointer, POINTER_DOWN snapshots scale and offset for a
     * pinch, MOVE pans or zooms, and a lifted pointer sets the count to 0 so moves are ignored
     * until another pointer goes down. All events are consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (pointerCount < 0) {
            pointerCount = 0;
        }
        int action = event.getActionMasked();
        if (action !=  MotionEvent.ACTION_DOWN) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    pointerCount = 0;
                    lastTouch.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerCount += 1;
                    secondaryPointer = event.getActionIndex();
                    secondTouch.set(event.getX(secondaryPointer), event.getY(secondaryPointer));
                    startScale = scale;
                    startOffset.set(offset.x, offset.y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pointerCount == 1) {
                        offset.x += event.getX(primaryPointer) - lastTouch.x;
                        offset.y += event.getY(primaryPointer) - lastTouch.y;
                        lastTouch.set(event.getX(), event.getY());
                    } else if (pointerCount == 2) {
                        scale = zoomAroundPivot(
                            lastTouch.x, lastTouch.y, event.getX(primaryPointer), event.getY(primaryPointer),
                            secondTouch.x, secondTouch.y, event.getX(secondaryPointer), event.getY(secondaryPointer),
                            startScale
                        );
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount = 0;
                    lastTouch.set(event.getX(primaryPointer), event.getY(primaryPointer));
                    secondTouch.set(event.getX(secondaryPointer), event.getY(secondaryPointer));
                    break;
            }
        } else {
            pointerCount = 1;
            primaryPointer = event.getActionIndex();
            lastTouch.set(event.getX(primaryPointer), event.getY(primaryPointer));
        }
        clampOffset();
        invalidate();
        return true;
    }

    /**
     * Before layout the view size is 0, so this fit gives scale 0 until onSizeChanged refits.
     */
    public void setSource(Bitmap value)
    {
        bitmap = value;
        fitToView();
        invalidate();
    }
}
