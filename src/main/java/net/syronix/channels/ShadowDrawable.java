/*
 * Draws a rounded rectangle in a solid color surrounded by a gradient shadow. setShadowSize rounds
 * the sizes to even integers, derives shadowExtra and marks the geometry dirty; bounds changes
 * also mark it dirty. The next draw rebuilds the content rect, the corner path and both gradient
 * shaders. It then stamps one corner piece and edge strip four times by rotating the canvas, and
 * fills the content last. getPadding reports the room the shadow needs.
 */
package net.syronix.channels;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;


public class ShadowDrawable extends Drawable {

    /**
     * This is the opaque end of both gradients, and endColor is the faded end.
     */
    private final int startColor;
    private final int endColor;

    /**
     * A one-pixel gap that feeds into shadowExtra, totalSize and the shadow insets.
     */
    final int padding;
    /**
     * Shared by every instance and overwritten on each fill draw.
     */
    static final RectF TEMP_RECT = new RectF();
    /**
     * About 0.707. The expression (1 - COS_45) * r, about 0.293r, is how far a corner arc of
     * radius r sits in from the edges along the 45-degree line.
     */
    static final double COS_45 = Math.cos(Math.toRadians(45));
    /**
     * The content rect after the shadow insets, recomputed in updateBounds.
     */
    final RectF bounds;
    Paint fillPaint;
    Paint cornerPaint;
    Paint edgePaint;
    Path path;
    float totalSize;
    /**
     * An even integer giving the edge shadow size. cornerRadius is the corner shadow size, also
     * even and never larger than shadowSize. rawRadius is the shape's corner radius.
     */
    float shadowSize;
    float rawRadius;
    float cornerRadius;
    /**
     * The width of the gradient band outside rawRadius.
     */
    float shadowExtra;

    /**
     * Starts true, so the first draw builds the bounds, path and shaders.
     */
    private boolean dirty = true;

    public ShadowDrawable(Resources resources, int shadowColor, float shadowRadius, float shadowDx, float shadowDy) {
        if (resources != null) {
            startColor = resources.getColor(R.color.shadow_start);
            endColor = resources.getColor(R.color.shadow_end);

        } else {
            // Without Resources the gradient runs from opaque grey to fully transparent.
            startColor = 0xFF888888;
            endColor = 0;
        }
        padding = 1;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        fillPaint.setColor(shadowColor);

        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);

        // Rounds half up: 4.5 becomes 5 and 4.4 becomes 4.
        rawRadius = (float) ((int) (shadowRadius + .5f));

        bounds = new RectF();

        // The copy is made after cornerPaint's style is set, so it inherits FILL.
        edgePaint = new Paint(cornerPaint);
        edgePaint.setAntiAlias(false);

        // shadowDx becomes the corner shadow size and shadowDy the edge size. This runs last
        // because it reads padding.
        setShadowSize(shadowDx, shadowDy);
    }

    private void updateBounds(Rect rect) {
        // The vertical inset is 1.5 times the horizontal one. For example, shadowSize 4 gives 4 px
        // at the sides and 6 px at the top and bottom, matching calcVerticalPadding.
        float sp = 1.5f * shadowSize;
        bounds.set(rect.left + shadowSize, rect.top + sp
                , rect.right - shadowSize, rect.bottom - sp);
        buildShadow();
    }

    private void buildShadow() {
        // The path is the top-left quarter ring centered at the origin. It runs out along the x
        // axis to the outer radius rawRadius+shadowExtra, arcs from 180 to 270 degrees, then
        // returns along the inner rawRadius arc.
        RectF rect = new RectF(-rawRadius, - rawRadius, rawRadius, rawRadius);
        RectF shadowRect = new RectF(rect);
        shadowRect.inset(-shadowExtra, -shadowExtra);

        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(-rawRadius, 0);
        path.rLineTo(-shadowExtra, 0);
        path.arcTo(shadowRect, 180, 90, false);
        path.arcTo(rect, 270, -90, false);
        path.close();

        // The gradient stays solid up to rawRadius and then fades across the band. For example,
        // rawRadius 8 and shadowExtra 7 give 8/15, about 0.53.
        float startRatio = rawRadius / (rawRadius + shadowExtra);
        cornerPaint.setShader(new RadialGradient(0, 0, rawRadius + shadowExtra
                , new int[]{startColor, startColor, endColor}
                , new float[]{0f, startRatio, 1f}
                , Shader.TileMode.CLAMP));

        // The midpoint of this gradient falls at y = -rawRadius. It is solid inside that line and
        // fades out to -rawRadius-shadowExtra, matching the corner ring.
        edgePaint.setShader(new LinearGradient(0, -rawRadius + shadowExtra
                , 0, -rawRadius - shadowExtra
                , new int[]{startColor, startColor, endColor}
                , new float[]{0f, .5f, 1f}
                , Shader.TileMode.CLAMP));
        edgePaint.setAntiAlias(false);
    }

    /**
     * Example: maxShadowSize 4 and cornerRadius 8 give 4 + 0.293*8, about 6.34.
     */
    static float calcHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize + (1 - COS_45) * cornerRadius);
        } else {
            return maxShadowSize;
        }
    }

    /**
     * Example: maxShadowSize 4 and cornerRadius 8 give 6 + 2.34, about 8.34.
     */
    static float calcVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize * 1.5f + (1 - COS_45) * cornerRadius);
        } else {
            return maxShadowSize * 1.5f;
        }
    }

    /**
     * Fills four quarter discs at the corners, the top and bottom strips between them, then the
     * middle band. widthToDraw and heightToDraw are the distances between corner centers, less 1.
     */
    private void drawCornersAndEdges(Canvas canvas, RectF bounds, float radius, Paint paint) {
        float shadowToDraw = 2 * radius;
        float widthToDraw = bounds.width() - shadowToDraw - 1f;
        float heightToDraw = bounds.height() - shadowToDraw - 1f;

        if (radius >= 1f) {
            //Corners are drawn clockwise and top edge followed by bottom edge
            radius += .5f;
            RectF cornerRect = TEMP_RECT;
            cornerRect.set(-radius, -radius, radius, radius);

            int saved = canvas.save();
            canvas.translate(bounds.left + radius, bounds.top + radius);
            canvas.drawArc(cornerRect, 180, 90, true, paint);
            // Each step moves to the next corner center and turns 90 degrees, so the same
            // 180-to-270 arc lands in every corner, clockwise.
            canvas.translate(widthToDraw, 0);
            canvas.rotate(90);
            canvas.drawArc(cornerRect, 180, 90, true, paint);
            canvas.translate(heightToDraw, 0);
            canvas.rotate(90);
            canvas.drawArc(cornerRect, 180, 90, true, paint);
            canvas.translate(widthToDraw, 0);
            canvas.rotate(90);
            canvas.drawArc(cornerRect, 180, 90, true, paint);
            canvas.restoreToCount(saved);

            canvas.drawRect(bounds.left + radius - 1f, bounds.top
                    , bounds.right - radius + 1f, bounds.top + radius, paint);
            canvas.drawRect(bounds.left + radius - 1f, bounds.bottom - radius + 1f
                    , bounds.right - radius + 1f, bounds.bottom, paint);

        }
        // Below radius 1 the corner steps are skipped, and this one rect covers the whole bounds
        // plus one pixel at the bottom. The max keeps the top from rising above bounds.top.
        canvas.drawRect(bounds.left, bounds.top + Math.max(0, radius - 1f)
                , bounds.right, bounds.bottom - radius + 1f, paint);
    }

    private void drawShadow(Canvas canvas) {
        float edgeShadowTop = - rawRadius - shadowExtra;
        // The distance from a bounds edge to the corner path's origin. For example, rawRadius 8,
        // padding 1 and cornerRadius 4 give 11.
        float inset = rawRadius + padding + cornerRadius / 2f;
        // Edge strips are drawn only if room is left between corners. For example, a width of 20
        // against an inset of 11 gives 20 - 22 < 0, so no strips.
        boolean drawVerticalEdges = bounds.width() - 2f * inset > 0;
        boolean drawHorizontalEdges = bounds.height() - 2f* inset > 0;

        //corners shadow followed by edge shadow
        //draw corner top left
        int saved = canvas.save();
        canvas.translate(bounds.left + inset, bounds.top + inset);
        canvas.drawPath(path, cornerPaint);
        if (drawVerticalEdges) {
            // The strip spans from corner to corner in the band from -rawRadius-shadowExtra to
            // -rawRadius.
            canvas.drawRect(0, edgeShadowTop, bounds.width() - 2f * inset, -rawRadius, edgePaint);
        }
        canvas.restoreToCount(saved);

        //draw corner bottom right
        saved = canvas.save();
        canvas.translate(bounds.right - inset, bounds.bottom - inset);
        // Rotating about this corner turns the same path and strip to face outward here. The other
        // two corners use 270 and 90 degrees.
        canvas.rotate(180f);
        canvas.drawPath(path, cornerPaint);
        if (drawVerticalEdges) {
            canvas.drawRect(0, edgeShadowTop, bounds.width() - 2f*inset, -rawRadius, edgePaint);
        }
        canvas.restoreToCount(saved);

        //draw corner bottom left
        saved = canvas.save();
        canvas.translate(bounds.left + inset, bounds.bottom - inset);
        canvas.rotate(270f);
        canvas.drawPath(path, cornerPaint);
        if (drawHorizontalEdges) {
            canvas.drawRect(0, edgeShadowTop, bounds.height() - 2f*inset, -rawRadius, edgePaint);
        }
        canvas.restoreToCount(saved);

        //draw corner top right
        saved = canvas.save();
        canvas.translate(bounds.right - inset, bounds.top + inset);
        canvas.rotate(90f);
        canvas.drawPath(path, cornerPaint);
        if (drawHorizontalEdges) {
            canvas.drawRect(0, edgeShadowTop, bounds.height() - 2f * inset, -rawRadius, edgePaint);
        }
        canvas.restoreToCount(saved);

        // Fills the interior between the four shadow pieces with edgePaint, using corner radius
        // rawRadius.
        RectF rect = new RectF(bounds.left + padding + cornerRadius / 2f
                , bounds.top + padding + cornerRadius / 2f
                , bounds.right - (padding + cornerRadius / 2f)
                , bounds.bottom - (padding + cornerRadius / 2f));
        canvas.drawRoundRect(rect, rawRadius, rawRadius, edgePaint);
    }

    private int toEvenInt(float value) {
        //Rounds to the nearest integer, then down to an even one
        int r = (int) (value + .5f);
        // Example: 4.6 rounds to 5, which is odd, so it becomes 4. 5.5 rounds to 6 and stays.
        if (r % 2 == 1) {
            return r - 1;
        }
        return r;
    }

    @Override
    public void draw(Canvas canvas) {
        // The rebuild happens here and not in setShadowSize or onBoundsChange, so several changes
        // before a frame cost one rebuild.
        if (dirty) {
            updateBounds(getBounds());
            dirty = false;
        }

        // The shadow is shifted down by half the corner shadow size. The shift is undone before
        // the fill.
        canvas.translate(0, cornerRadius/ 2f);
        drawShadow(canvas);
        canvas.translate(0, -cornerRadius / 2f);
        drawCornersAndEdges(canvas, bounds, rawRadius, fillPaint);
    }

    void setShadowSize(float cornerShadowSize, float edgeShadowSize) {
        // Negative sizes clamp to 0.
        if (cornerShadowSize < 0f) {
            cornerShadowSize = 0f;
        }
        if (edgeShadowSize < 0) {
            edgeShadowSize = 0f;
        }
        float newCornerRadius = toEvenInt(cornerShadowSize);
        float newShadowSize = toEvenInt(edgeShadowSize);
        // The corner size is capped at the edge size: inputs (6, 4) give 4 and 4.
        if (newCornerRadius > newShadowSize) {
            newCornerRadius = newShadowSize;
        }
        // Unchanged rounded values return without invalidating. From the constructor, inputs that
        // round to 0 stop here with shadowExtra left at 0, and dirty is already true.
        if (cornerRadius == newCornerRadius && shadowSize == newShadowSize) {
            return;
        }
        cornerRadius = newCornerRadius;
        shadowSize = newShadowSize;
        // Rounded half up. For example, a corner size of 4 gives 4*1.5 + 1 = 7.
        shadowExtra = (float) ((int) (newCornerRadius * 1.5f + padding + .5f));
        totalSize = newShadowSize + padding;
        dirty = true;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is applied to all three paints so the fill and the shadow fade together.
        fillPaint.setAlpha(alpha);
        cornerPaint.setAlpha(alpha);
        edgePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        cornerPaint.setColorFilter(colorFilter);
        edgePaint.setColorFilter(colorFilter);
    }

    @Override
    public boolean getPadding(Rect padding) {
        // rawRadius is used as the corner radius here. For example, shadowSize 4 and rawRadius 8
        // give ceil(8.34) = 9 vertically and ceil(6.34) = 7 horizontally.
        int vOffset = (int) Math.ceil(calcVerticalPadding(shadowSize, rawRadius, true));
        int hOffset = (int) Math.ceil(calcHorizontalPadding(shadowSize, rawRadius, true));
        padding.set(hOffset, vOffset, hOffset, vOffset);
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Only marks the geometry dirty. The rebuild waits for the next draw.
        dirty = true;
    }

}
