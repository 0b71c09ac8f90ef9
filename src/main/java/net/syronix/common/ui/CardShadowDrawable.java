/*
 * Paints a rounded card with a soft shadow that is shifted downward. The content rectangle is the
 * drawable's bounds shrunk by the maximum shadow size, and by one and a half times that size
 * vertically. setShadowSize rounds the sizes to even pixels and marks the drawable dirty, so the
 * next draw rebuilds the content rectangle, the corner path and both gradients before painting.
 * The shadow frame comes from one quarter-ring path and one edge band, drawn four times with the
 * canvas moved and rotated to each corner. The background is then painted on top without the
 * offset, and getPadding reports matching insets.
 */
package net.syronix.common.ui;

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

import net.syronix.metatrader4.R;

// Drawable that paints a rounded rectangle with a soft shadow around it.
public class CardShadowDrawable extends Drawable {

  /**
   * Gradient colors: the shadow stays solid startColor near the card and fades to endColor at its
   * outer limit.
   */
  private final int startColor;
  private final int endColor;
  Paint backgroundPaint;
  Paint cornerShadowPaint;
  Paint edgeShadowPaint;
  /**
   * Content rectangle computed by applyBounds; it is valid only after a draw has cleared the dirty
   * flag.
   */
  final RectF bounds;
  /**
   * Raw sizes are the even-rounded inputs; maxShadowSize and shadowSize below are derived from
   * them with the one-pixel inset added.
   */
  float rawMaxShadowSize;
  float rawShadowSize;
  float cornerRadius;
  Path  shadowPath;
  /**
   * Starts true so the first draw builds the geometry; setShadowSize and onBoundsChange set it
   * again.
   */
  private boolean dirty = true;

  final int inset;
  float maxShadowSize;
  /**
   * Width of the drawn shadow band: a raw size of 4 gives (int)(4 * 1.5 + 1 + .5) = 7.
   */
  float shadowSize;

  // Creates the drawable with the given background color, corner radius and shadow sizes.
  public CardShadowDrawable(Resources resources, int color, float radius, float shadowSize, float maxShadowSize) {
    // If Resources are present use them to load color resources.
    // Otherwise use default color values - gray for start color and transparent color for end color.
    if (resources != null) {
      startColor = resources.getColor(R.color.cardview_shadow_start_color);
      endColor   = resources.getColor(R.color.cardview_shadow_end_color);
    } else {
      startColor = 0xFF888888;
      endColor   = 0x00000000;
    }

    inset = 1;

    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    backgroundPaint.setColor(color);

    cornerShadowPaint   = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    cornerShadowPaint.setStyle(Paint.Style.FILL);
    // Rounded to the nearest whole pixel, so 7.6 becomes 8.
    this.cornerRadius   = (int) (radius + .5f);
    bounds      = new RectF();
    // Copies the corner paint's flags and fill style; edges are then drawn without anti-aliasing.
    edgeShadowPaint     = new Paint(cornerShadowPaint);
    edgeShadowPaint.setAntiAlias(false);
    // Also computes the derived sizes and sets dirty, except when both sizes round to 0: the early
    // return then leaves the derived sizes at 0.
    setShadowSize(shadowSize, maxShadowSize);
  }

  // Inset the content rectangle by the shadow size and rebuild the shadow components.
  private void applyBounds(Rect rect) {
    // Vertical growth is 1.5 times the horizontal growth to leave room for the downward offset in
    // draw; bounds 0,0,200,100 with a maximum of 8 give a content rectangle of 8,12,192,88.
    final float growX = rawMaxShadowSize;
    final float growY = rawMaxShadowSize * 1.5f;
    bounds.set(rect.left + growX, rect.top + growY, rect.right - growX, rect.bottom - growY);
    buildComponents();
  }

  // Builds the corner shadow path and the gradients for corner and edge shadows.
  private void buildComponents() {
    float verticalOffset = cornerRadius;
    // The path is built around the origin, the center of the top-left corner arc, so
    // drawShadowFrame can place it at each corner by translating and rotating.
    RectF innerBounds = new RectF(-verticalOffset, -verticalOffset, verticalOffset, verticalOffset);
    RectF outerBounds = new RectF(innerBounds);

    outerBounds.inset(-shadowSize, -shadowSize);

    if (shadowPath == null) {
      shadowPath = new Path();
    } else {
      shadowPath.reset();
    }

    shadowPath.setFillType(Path.FillType.EVEN_ODD);
    // Outlines a quarter ring in the top-left quadrant: out along the x axis by shadowSize, round
    // the outer arc to the top, then back along the inner arc to the start.
    shadowPath.moveTo(-cornerRadius, 0);
    shadowPath.rLineTo(-shadowSize, 0);

    shadowPath.arcTo(outerBounds, 180f, 90f, false);

    shadowPath.arcTo(innerBounds, 270f, -90f, false);
    shadowPath.close();
    // Fraction of the gradient radius covered by the card's own corner; radius 8 and shadow 7 give
    // 8/15, so the color stays solid inside the arc and fades across the ring.
    float shadowStartRatio = cornerRadius / (cornerRadius + shadowSize);

    cornerShadowPaint.setShader(new RadialGradient(0, 0, cornerRadius + shadowSize,
        new int[]{startColor, startColor, endColor},
        new float[]{0f, shadowStartRatio, 1f},
        Shader.TileMode.CLAMP));

    // The edge gradient spans the shadow band on both sides of the edge,
    // since the frame is drawn shifted by half the shadow size.
    edgeShadowPaint.setShader(new LinearGradient(0, -cornerRadius + shadowSize, 0
        , -cornerRadius - shadowSize,
        new int[]{startColor, startColor, endColor},
        new float[]{0f, .5f, 1f}
        , Shader.TileMode.CLAMP));
    edgeShadowPaint.setAntiAlias(false);
  }

  // Horizontal padding needed to fit the shadow and, optionally, the rounded corner.
  static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPadding) {
    if (addPadding) {
      // (1 - cos45) * radius, about 0.29 of the radius, is how far the corner arc's 45-degree
      // point lies in from the square corner; a maximum of 8 and a radius of 10 give about 10.93.
      return (float) (maxShadowSize + (1 - cos45) * cornerRadius);
    } else {
      return maxShadowSize;
    }
  }

  // Vertical padding needed to fit the shadow and, optionally, the rounded corner.
  static float calculateVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPadding) {
    if (addPadding) {
      // The vertical shadow allowance is 1.5 times the horizontal one, matching applyBounds.
      return (float) (1.5f * maxShadowSize + (1 - cos45) * cornerRadius);
    } else {
      return 1.5f * maxShadowSize;
    }
  }

  // Draws the rounded background: four corner arcs, top and bottom bands and the middle part.
  private void drawEdgesAndCorners(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
    float twoRadius = 2 * cornerRadius;
    // The arc centers sit radius + .5 in from each side, so the distance between them is width - 2
    // * (radius + .5), which is this value.
    float innerWidth = bounds.width() - twoRadius - 1;
    float innerHeight = bounds.height() - twoRadius - 1;

    // Below one pixel of radius only the center rectangle is drawn.
    if (cornerRadius >= 1f) {
      // Changes only the local copy and grows each arc by half a pixel; the field is not changed.
      cornerRadius += .5f;
      // Reuses the shared static rectangle instead of allocating one on each draw.
      RectF arcRect = tempRect;
      arcRect.set(-cornerRadius, -cornerRadius, cornerRadius, cornerRadius);

      int saved = canvas.save();
      canvas.translate(bounds.left + cornerRadius, bounds.top + cornerRadius);
      canvas.drawArc(arcRect, 180f, 90f, true, paint);
      // Each step moves along the current side to the next corner center and turns 90 degrees, so
      // the same 180-to-270 degree arc lands on the top-right, bottom-right and bottom-left
      // corners in turn.
      canvas.translate(innerWidth, 0);
      canvas.rotate(90f);
      canvas.drawArc(arcRect, 180f, 90f, true, paint);
      canvas.translate(innerHeight, 0);
      canvas.rotate(90f);
      canvas.drawArc(arcRect, 180f, 90f, true, paint);
      canvas.translate(innerWidth, 0);
      canvas.rotate(90f);
      canvas.drawArc(arcRect, 180f, 90f, true, paint);
      canvas.restoreToCount(saved);

      // top band
      canvas.drawRect(bounds.left + cornerRadius - 1f, bounds.top,
          bounds.right - cornerRadius + 1f, bounds.top + cornerRadius, paint);
      // bottom band
      canvas.drawRect(bounds.left + cornerRadius - 1f, bounds.bottom - cornerRadius + 1f,
          bounds.right - cornerRadius + 1f, bounds.bottom, paint);
    }
    // center
    canvas.drawRect(bounds.left, bounds.top + Math.max(0, cornerRadius - 1f),
        bounds.right, bounds.bottom - cornerRadius + 1f, paint);
  }

  //Helper method that draws shadow frame for the 4 corners separately.
  private void drawShadowFrame(Canvas canvas) {
    float edgeShadowTop = -cornerRadius - shadowSize;
    // Distance from the content edge to each corner arc center; radius 8 and raw shadow 4 give 8 +
    // 1 + 2 = 11.
    float inset1 = cornerRadius + inset + rawShadowSize / 2;
    // Edge bands are skipped when a side is no longer than 2 * inset1, because the corners already
    // meet there.
    boolean drawHorizontalEdges = bounds.width() - 2 * inset1 > 0;
    boolean drawVerticalEdges = bounds.height() - 2 * inset1 > 0;
    // LT

    int saved = canvas.save();
    // The path is drawn in its top-left orientation; the rotations of 180, 270 and 90 degrees
    // below turn it for the other corners.
    canvas.translate(bounds.left + inset1, bounds.top + inset1);
    canvas.drawPath(shadowPath, cornerShadowPaint);

    if (drawHorizontalEdges) {
      // The band runs along the side from the end of the corner, between -radius - shadowSize and
      // -radius in local coordinates, just outside the content edge.
      canvas.drawRect(0, edgeShadowTop, bounds.width() - 2 * (inset1), -cornerRadius
          , edgeShadowPaint);
    }
    canvas.restoreToCount(saved);
    // RB
    saved = canvas.save();
    canvas.translate(bounds.right - inset1, bounds.bottom - inset1);
    canvas.rotate(180f);
    canvas.drawPath(shadowPath, cornerShadowPaint);

    if (drawHorizontalEdges) {
      canvas.drawRect(0, edgeShadowTop, bounds.width() - 2 * (inset1), -cornerRadius,
          edgeShadowPaint);
    }
    canvas.restoreToCount(saved);
    // LB
    saved = canvas.save();
    canvas.translate(bounds.left + inset1, bounds.bottom - inset1);
    canvas.rotate(270f);
    canvas.drawPath(shadowPath, cornerShadowPaint);

    if (drawVerticalEdges) {
      canvas.drawRect(0, edgeShadowTop, bounds.height() - 2 * inset1, -cornerRadius, edgeShadowPaint);
    }
    canvas.restoreToCount(saved);
    // RT
    saved = canvas.save();
    canvas.translate(bounds.right - inset1, bounds.top + inset1);
    canvas.rotate(90f);
    canvas.drawPath(shadowPath, cornerShadowPaint);

    if (drawVerticalEdges) {
      canvas.drawRect(0, edgeShadowTop, bounds.height() - 2 * inset1, -cornerRadius, edgeShadowPaint);
    }
    canvas.restoreToCount(saved);
    //draw rect
    canvas.drawRoundRect(new RectF(bounds.left + inset + rawShadowSize/2, bounds.top+inset+rawShadowSize/2,
            bounds.right - (inset + rawShadowSize/2),
            bounds.bottom - (inset+rawShadowSize/2)),
        cornerRadius,
        cornerRadius,
        edgeShadowPaint);
  }

  /**
   * Rounds to the nearest integer and lowers odd results by one: 5.3 gives 4 and 6.6 gives 6.
   */
  private int roundToEven(float size) {
    int v = (int) (size + .5f);
    return v % 2 == 1 ? v - 1 : v;
  }

  @Override
  public void draw(Canvas canvas) {
    if (dirty) {
      applyBounds(getBounds());
      dirty = false;
    }
    // Shifts the whole shadow down by half the raw shadow size, while the background stays in
    // place.
    canvas.translate(0, rawShadowSize/2 );
    drawShadowFrame(canvas);
    canvas.translate(0, -rawShadowSize/2 );
    drawEdgesAndCorners(canvas, bounds, cornerRadius, backgroundPaint);
  }

  void setShadowSize(float shadowSize, float maxShadowSize) {
    if (maxShadowSize < 0) {
      maxShadowSize = 0;
    }

    if (shadowSize < 0) {
      shadowSize = 0;
    }

    shadowSize    = roundToEven(shadowSize);
    maxShadowSize = roundToEven(maxShadowSize);

    if (shadowSize > maxShadowSize) {
      shadowSize = maxShadowSize;
    }

    // Unchanged sizes neither mark the drawable dirty nor invalidate it.
    if (rawShadowSize == shadowSize && rawMaxShadowSize == maxShadowSize) {
      return;
    }

    rawShadowSize    = shadowSize;
    rawMaxShadowSize = maxShadowSize;

    this.shadowSize    = (int) (rawShadowSize * 1.5f + inset + .5f);
    this.maxShadowSize = rawMaxShadowSize + inset;
    dirty = true;
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public boolean getPadding(Rect rect) {
    // Ceil rounds the fractional paddings up to whole pixels: a maximum of 8 and a radius of 10
    // give 11 horizontally and 15 vertically.
    int vOffset = (int) Math.ceil(calculateVerticalPadding(rawMaxShadowSize, cornerRadius, true));
    int hOffset = (int) Math.ceil(calculateHorizontalPadding(rawMaxShadowSize, cornerRadius, true));
    rect.set(hOffset, vOffset, hOffset, vOffset);
    return true;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // Only marks the geometry stale; the rebuild happens in the next draw.
    dirty = true;
  }

  @Override
  public void setAlpha(int alpha) {
    // Applied to all three paints alike.
    backgroundPaint.setAlpha(alpha);
    cornerShadowPaint.setAlpha(alpha);
    edgeShadowPaint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    backgroundPaint.setColorFilter(cf);
    cornerShadowPaint.setColorFilter(cf);
    edgeShadowPaint.setColorFilter(cf);
  }

  /**
   * Used by both padding formulas.
   */
  static final double cos45 = Math.cos(Math.toRadians(45));
  /**
   * Shared by every instance; drawEdgesAndCorners overwrites it on each call.
   */
  static final RectF tempRect = new RectF();
}
