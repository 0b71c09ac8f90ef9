/*
 * Draws a Spinner with a one-unit underline along its bottom edge, a short vertical tick at its
 * left end, and a drawable pinned to the bottom-right corner, all painted over the standard
 * spinner rendering. init loads the paint colour and the drawable from resources once at
 * construction, and onDraw reuses them on every draw pass.
 */
package net.syronix.metatrader4.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Spinner;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.DensityUtils;

public class MetaTraderSpinner extends Spinner {
  private Paint paint;
  private Drawable arrow;

  public MetaTraderSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MetaTraderSpinner(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    Resources resources = getResources();
    if (resources != null) {
      paint = new Paint();
      arrow = resources.getDrawable(R.drawable.param_spinner);
      paint.setColor(resources.getColor(R.color.controls_underline));
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The arrow's minimum-size box is placed flush with the right and bottom edges; for a 200x48
    // view and a 24x24 arrow the origin is (176, 24).
    int arrowX = this.getWidth() - arrow.getMinimumWidth();
    int arrowY = this.getHeight() - arrow.getMinimumHeight();
    float strokeWidth = DensityUtils.dpToPx(1.0f, getResources());
    float strokeHeight = DensityUtils.dpToPx(6.0f, getResources());
    paint.setStrokeWidth(DensityUtils.dpToPx(1.0f, getResources()));
    // Offsetting y by half the stroke keeps the whole line inside the view, since a stroke is
    // centred on its path and a line at getHeight would be half clipped.
    canvas.drawLine(0, this.getHeight() - strokeWidth / 2, this.getWidth(), this.getHeight() - strokeWidth / 2, paint);
    // The tick runs from strokeHeight above the bottom down to the bottom, at half a stroke in
    // from the left so it is not clipped.
    canvas.drawLine(strokeWidth / 2, this.getHeight() - strokeHeight, strokeWidth / 2, this.getHeight(), paint);
    if (arrow != null) {
      arrow.setBounds(arrowX, arrowY, arrowX + arrow.getMinimumWidth(), arrowY + arrow.getMinimumHeight());
      arrow.draw(canvas);
    }
  }
}
