/*
 * Measures a ListView from its own items instead of from what the parent offers, by building every
 * adapter view and measuring it unconstrained. onMeasure finds the width and the height cap, and
 * getContentHeight supplies the summed item and divider heights. A NullPointerException or
 * IllegalStateException during measuring leaves the view at 0x0.
 */
package net.syronix.metatrader4.ui.common.WrappedPopup;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.syronix.metatrader4.R;

public class ListViewWrap extends ListView {
  /**
   * Reused on every measure pass and refilled by Display.getSize, it supplies the height cap used
   * before the root view is laid out.
   */
  private Point screenSize = new Point();

  public ListViewWrap(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ListViewWrap(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  // Sizes the list to its widest item and the total item height, capped by the available height.
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    try {
      WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      display.getSize(screenSize);

      View rootView = getRootView();
      int widthMax = 0;
      View view = null;
      ListAdapter adapter = getAdapter();
      if (adapter != null) {
        for (int i = 0; i < adapter.getCount(); i++) {
          // Passing the previous view back as convertView lets the adapter reuse one view; each
          // result is read before the next call, so reuse loses nothing.
          view = adapter.getView(i, view, this);
          if (view != null) {
            if (view instanceof ViewGroup) {
              // WRAP_CONTENT params let an unconstrained measure report the item's natural size.
              view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT));
            }
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int width = view.getMeasuredWidth();
            // The width of a child with id check is added on top; measure(0, 0) equals an
            // UNSPECIFIED spec of size 0.
            View check = view.findViewById(R.id.check);
            if (check != null) {
              check.measure(0, 0);
              width += check.getMeasuredWidth();
            }
            if (width > widthMax) {
              widthMax = width;
            }
          }
        }
      }
      widthMax += getPaddingLeft() + getPaddingRight();
      int heightMax = 0;
      if (rootView != null) {
        // Before first layout the root height is 0, so screen height minus vertical padding is
        // used instead.
        if (rootView.getHeight() > 0) {
          heightMax = rootView.getHeight();
        } else {
          heightMax = screenSize.y - getPaddingTop() - getPaddingBottom();
        }
      } else {
        heightMax = screenSize.y - getPaddingTop() - getPaddingBottom();
      }
      int heightByContent = getContentHeight() + getPaddingTop() + getPaddingBottom();
      // With five 40px items, 1px dividers and 8px top and bottom padding, content is 220; a
      // heightMax of 180 makes it 180.
      heightByContent = Math.min(heightByContent, heightMax);
      // EXACTLY specs force these sizes whatever the parent asked for.
      super.onMeasure(
        MeasureSpec.makeMeasureSpec(widthMax, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(heightByContent, MeasureSpec.EXACTLY));
    }
    catch (NullPointerException ignore) {
      // Either failure yields a zero-size view rather than propagating out of measurement.
      setMeasuredDimension(0, 0);
    }
    catch (IllegalStateException ignore) {
      setMeasuredDimension(0, 0);
    }
  }

  /**
   * Sums each item's unconstrained height plus one divider between each pair of items; with no
   * adapter the result is 0.
   */
  private int getContentHeight() {
    int result = 0;
    ListAdapter adapter = getAdapter();
    if (adapter != null) {
      View view = null;
      int height = 0;
      for (int i = 0; i < adapter.getCount(); i++) {
        view = adapter.getView(i, view, this);

        if (view != null) {
          if (view instanceof ViewGroup) {
            view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT));
          }
          view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
          height += view.getMeasuredHeight();
        }
      }
      // The max keeps an empty adapter from giving a negative divider count.
      height += Math.max(adapter.getCount() - 1, 0) * getDividerHeight();
      result = height;
    }
    return result;
  }
}
