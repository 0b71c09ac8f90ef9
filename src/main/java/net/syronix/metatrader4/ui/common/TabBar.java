/*
 * Horizontal row of tab views with one selected child, marked by a colored bar drawn under it. Tab
 * clicks reach onClick because onLayout installs the bar as each child's listener; onClick and
 * setSelected update every child's selected state, pass the chosen child to the listener set with
 * setOnItemSelected, and redraw. Density and colors are static, loaded from resources by the first
 * instance that finds them unset, then shared by all instances.
 */
package net.syronix.metatrader4.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;

public class TabBar extends LinearLayout implements View.OnClickListener {

  /**
   * The static values start at -1 as an unloaded marker that initResources checks.
   */
  private static float density = -1f;

  protected static int selectedColor = -1;
  protected static int underlineColor = -1;
  protected static int separatorColor = -1;

  /**
   * -1 until the constructor's setSelected(0), so that first call counts as a change.
   */
  private int selectedIndex = -1;
  private OnClickListener onItemSelectedListener;

  public TabBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initResources();
  }

  public TabBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initResources();
  }

  protected void drawSelectionIndicator(Canvas canvas, Paint paint) {
    if (canvas == null || paint == null) {
      return;
    }
    // left edge of the selected tab
    int selectorStart = 0;
    // Sums the widths of the tabs before the selected one: widths 100 and 120 put tab 2's bar at x
    // = 220.
    for (int i = 0; i < selectedIndex; i++) {
      View prev = getChildAt(i);
      if (prev != null) {
        selectorStart += prev.getWidth();
      }
    }
    View current = getChildAt(selectedIndex);
    if (current != null) {
      paint.setColor(selectedColor);
      // A bar 2 dp tall along the bottom edge, spanning exactly the selected child's width.
      canvas.drawRect(selectorStart, getMeasuredHeight() - DisplayUtils.dpToPx(2.0f), selectorStart + current.getWidth(), getMeasuredHeight(), paint);
    }
  }

  protected void initResources() {
    // Loads only while any shared value still holds its unloaded marker; a missing context,
    // resources or metrics returns before setSelected(0).
    if ((density < 0f) || (selectedColor == -1) || (separatorColor == -1) || (underlineColor == -1)) {
      Context context = getContext();
      if (context == null) {
        return;
      }
      Resources res = context.getResources();
      if (res == null) {
        return;
      }
      DisplayMetrics dm = res.getDisplayMetrics();
      if (dm == null) {
        return;
      }

      density = dm.density;
      selectedColor = res.getColor(R.color.tabbar_selected);
      separatorColor = res.getColor(R.color.tabbar_separator);
      underlineColor = res.getColor(R.color.tabbar_underline);
    }

    // Runs from the constructor, before any listener can be set, so the initial selection of tab 0
    // notifies nobody.
    setSelected(0);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    Paint paint = new Paint();

    // Skips the indicator when the selection points past the last child, such as index 0 on a bar
    // with no children yet.
    if (selectedIndex >= getChildCount()) {
      return;
    }

    drawSelectionIndicator(canvas, paint);
  }

  public int getSelected() {
    return selectedIndex;
  }

  @Override
  public void onClick(View v) {
    // indexOfChild gives -1 for a view that is not a child; clicking the already selected tab does
    // nothing.
    int index = indexOfChild(v);
    if (selectedIndex != index) {
      setSelected(index);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    for (int i = 0; i < getChildCount(); ++i) {
      View btn = getChildAt(i);
      if (btn == null) {
        continue;
      }

      // update selected status & click handlers
      btn.setSelected(i == selectedIndex);
      // Re-attached on every layout, so children added later also report their clicks to this bar.
      btn.setOnClickListener(this);
    }
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    // clicks are delivered per tab through setOnItemSelected
  }

  public void setOnItemSelected(OnClickListener listener) {
    onItemSelectedListener = listener;
  }

  /**
   * Only a changed index has an effect; the listener receives the newly selected child, and no
   * callback fires when the index has no child.
   */
  public void setSelected(int index) {
    if (selectedIndex != index) {
      selectedIndex = index;
      for (int j = 0; j < getChildCount(); ++j) {
        View btn = getChildAt(j);
        if (btn != null) {
          btn.setSelected(j == selectedIndex);
          if (onItemSelectedListener != null && j == selectedIndex) {
            onItemSelectedListener.onClick(btn);
          }
        }
      }
      invalidate();
    }
  }
}
