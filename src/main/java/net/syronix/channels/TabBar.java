/*
 * Lays out its children as tabs, keeps one selected index and draws a 2dp bar in the active color
 * under the selected child. Each layout pass re-marks which child is selected and makes the bar
 * the click listener of every child. A tap therefore selects that child and reports it through the
 * listener set with setOnItemSelected.
 */
package net.syronix.channels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.DisplayUtils;

public class TabBar extends LinearLayout implements View.OnClickListener {
	public  TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	public  TabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources();
	}

	protected void drawIndicator(Canvas c, Paint p) {
		if (c == null || p == null)
			return;

		int shift = 0;
		// The bar starts at the summed widths of the children before the selection. For example,
		// widths 100 and 120 with index 2 put the bar at x 220 to 220 plus the third child's
		// width.
		for (int i = 0; i < selectedIndex; ++i) {
			View child = getChildAt(i);
			if (child != null)
				shift += child.getWidth();
		}

		View child = getChildAt(selectedIndex);
		if (child != null) {
			p.setColor(activeColor);
			float h = getMeasuredHeight();
			c.drawRect(shift, h - DisplayUtils.dpToPx(2.0F), shift + child.getWidth(), h, p);
		}
	}

	/*
	Setup resources.
	 */
	protected void initResources() {
		Context context = getContext();
		if(context == null) return;

		Resources resources = context.getResources();
		if(resources == null) return;
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		if(displayMetrics == null) return;

		TabBar.density = displayMetrics.density;

		activeColor = resources.getColor(R.color.tab_active);
		inactiveColor = resources.getColor(R.color.tab_inactive);
		disabledColor = resources.getColor(R.color.tab_disabled);

		// This moves the index from -1 to 0. During construction the selected listener is not yet
		// set, so no callback fires; onLayout later marks child 0 as selected.
		setSelected(0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);

			Paint p = new Paint();

			// An index past the last child draws no bar. Drawing errors are printed instead of
			// thrown.
			if (selectedIndex >= getChildCount())
				return;

			drawIndicator(canvas, p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getSelected() {
		return selectedIndex;
	}

	@Override
	public void onClick(View v) {
		int position = this.indexOfChild(v);
		// Tapping the tab that is already selected does not call the listener again.
		if(selectedIndex == position) return;

		setSelected(position);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == null)
				continue;

			child.setSelected(i == selectedIndex);
			child.setOnClickListener(this);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// Do nothing; selection is reported through setOnItemSelected
	}

	public void setOnItemSelected(View.OnClickListener listener) {
		selectedListener = listener;
	}

	public void setSelected(int position) {
		if(this.selectedIndex == position) return;

		this.selectedIndex = position;
		for ( int i = 0; i < getChildCount(); i++ ) {
			View child = getChildAt(i);
			if (child == null)
				continue;

			child.setSelected(i == selectedIndex);
			// Only the child at the new index is reported. A position with no child deselects
			// every tab and reports nothing.
			if (null != selectedListener && i == selectedIndex)
				selectedListener.onClick(child);
		}

		invalidate();
	}

	private View.OnClickListener selectedListener;

	private int selectedIndex = -1;

	private static float density 	   = -1;

	protected int activeColor   = -1;
	protected int disabledColor  = -1;
	protected int inactiveColor = -1;
}
