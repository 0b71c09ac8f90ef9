/*
 * Draws a rounded, outlined box that can carry a small triangular arrow near its lower left or
 * lower right corner. configure stores colors and flags and builds the arrow paths once for all
 * instances. draw fills and strokes the inset box, then fills and strokes each enabled arrow after
 * translating the canvas to its place near the bottom edge.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 底部可带左右箭头的圆角框背景
 */
public class ArrowBoxDrawable extends Drawable {
    /**
     * Shared by every instance and built on the first configure call; draw only translates the
     * canvas to place them.
     */
    private static final Path leftArrowPath;
    /**
     * One rect reused by all instances in draw, so draws must not run on more than one thread at a
     * time.
     */
    private static final RectF bounds;
    private static final Path rightArrowPath;

    static {
        bounds = new RectF();
        leftArrowPath = new Path();
        rightArrowPath = new Path();
    }

    private final Paint paint = new Paint();
    private int fillColor;
    private int strokeColor;
    private boolean showRightArrow;
    private boolean showLeftArrow;

    public ArrowBoxDrawable(int fillColor, int strokeColor, boolean showLeftArrow, boolean showRightArrow) {
        configure(fillColor, strokeColor, showLeftArrow, showRightArrow);
    }

    public void configure(int fillColor, int strokeColor, boolean showLeftArrow, boolean showRightArrow) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.showLeftArrow = showLeftArrow;
        this.showRightArrow = showRightArrow;
        Path path;
        // Paths are built only while the left one is empty, so later configure calls reuse them.
        // Each is a triangle with its base on the y axis from -arrowWidth to arrowWidth and its
        // tip at minus or plus (arrowWidth + arrowHeight) on the x axis.
        if (leftArrowPath.isEmpty()) {
            float arrowHeight = DisplayUtils.dpToPx(0.0f);
            float arrowWidth = DisplayUtils.dpToPx(0.0f);
            path = leftArrowPath;
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(0.0f, -arrowWidth);
            path.lineTo(-arrowWidth - arrowHeight, 0.0f);
            path.lineTo(0.0f, arrowWidth);
            path = rightArrowPath;
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(0.0f, -arrowWidth);
            path.lineTo(arrowHeight + arrowWidth, 0.0f);
            path.lineTo(0.0f, arrowWidth);
        }
        // Requests a redraw so new colors and flags show.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The int cast truncates the radius to whole pixels.
        float radius = (int) DisplayUtils.dpToPx(8.0f);
        float strokeWidth = DisplayUtils.dpToPx(1.0f);
        // Insetting by the stroke width keeps the outline inside the drawable's bounds.
        bounds.set(strokeWidth, strokeWidth, getBounds().width() - strokeWidth, getBounds().height() - strokeWidth);
        this.paint.setColor(this.fillColor);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Filled first and outlined second with the same rect, so the stroke stays on top.
        canvas.drawRoundRect(bounds, radius, radius, this.paint);
        this.paint.setColor(this.strokeColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(bounds, radius, radius, this.paint);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Antialiasing is switched on only here; the paint keeps it, so it also applies to the box
        // in every later draw.
        this.paint.setAntiAlias(true);
        float arrowOffset = DisplayUtils.dpToPx(0.0f) * 2.0f + strokeWidth;
        Path path;
        if (this.showLeftArrow) {
            canvas.save();
            // Origin moves just inside the left edge, arrowOffset above the bottom, where the
            // arrow's base sits.
            canvas.translate(strokeWidth + 1.0f, getBounds().height() - arrowOffset);
            this.paint.setColor(this.fillColor);
            this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            path = leftArrowPath;
            canvas.drawPath(path, this.paint);
            this.paint.setColor(this.strokeColor);
            this.paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, this.paint);
            canvas.restore();
        }
        if (this.showRightArrow) {
            canvas.save();
            // Origin moves two stroke widths in from the right edge, and the right path points
            // toward positive x from there.
            canvas.translate((getBounds().width() - strokeWidth) - strokeWidth, getBounds().height() - arrowOffset);
            this.paint.setColor(this.fillColor);
            this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            path = rightArrowPath;
            canvas.drawPath(path, this.paint);
            this.paint.setColor(this.strokeColor);
            this.paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, this.paint);
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since the rounded corners leave pixels uncovered.
        return -3;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
