/*
 * Tab bar variant whose selection indicator is a white-filled cosine bump, outlined in the
 * underline color and centered under the selected tab. The bump's profile is computed once per
 * process into arcTable from the screen density.
 */
package net.syronix.metatrader4.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import unnamed.DisplayUtils;

public class TabBottomBar extends TabBar {

  private static final float arcWidth = DisplayUtils.getDensity() * 5f;
  private static final float arcSize = DisplayUtils.getDensity() * 18;
  /**
   * One table entry per pixel across arcSize: at density 2, arcSize is 36, arcWidth 10 and arcStep
   * 2π/36.
   */
  private static final float arcStep = (float) (2 * Math.PI / arcSize);
  private static final float[] arcTable = new float[(int)arcSize];

  // heights of a cosine bump drawn under the selected tab
  static {
    // Entry i rises from 0 at i = 0 to arcWidth at the middle: at density 2, entry 18 is 5 × (1 +
    // cos 0) = 10.
    for (int i = 0; i < arcTable.length - 1; i++) {
      arcTable[i] = (float) (arcWidth / 2 * (1 + Math.cos(-Math.PI + arcStep * i)));
    }
  }

  public TabBottomBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public TabBottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void drawSelectionIndicator(Canvas canvas, Paint paint) {
    int startLinePos = 0;
    for (int i = 0; i < getSelected(); i++) {
      startLinePos += getChildAt(i).getWidth();
    }
    // Centers the bump in the selected tab: a 100 px tab at density 2 adds (100 − 36) / 2 = 32,
    // truncated to int by the compound assignment.
    startLinePos += (getChildAt(getSelected()).getMeasuredWidth() - arcSize) / 2f;

    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(DisplayUtils.getDensity());

    // Each line joins a point on the bump to its mirror on the other side, filling the bump white.
    for (int i = 0; i < arcTable.length; i++) {
      canvas.drawLine(startLinePos + i, getMeasuredHeight() - arcTable[i],
                      arcTable.length - 1 - i + startLinePos, getMeasuredHeight() - arcTable[arcTable.length - 1 - i], paint);
    }

    paint.setColor(underlineColor);
    paint.setAntiAlias(true);
    // Then joins neighbouring points with anti-aliased segments to outline the curve.
    for (int i = 1; i < arcTable.length; i++) {
      canvas.drawLine(i - 1 + startLinePos, getMeasuredHeight() - arcTable[i - 1], i + startLinePos, getMeasuredHeight() - arcTable[i], paint);
    }

  }

  @Override
  protected void initResources() {
    super.initResources();
  }
}
