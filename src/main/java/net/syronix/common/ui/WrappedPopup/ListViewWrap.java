/*
 * Makes a ListView as wide as its widest row plus padding. Each adapter row is measured with no
 * width limit, and the result is forced as an exact width spec; the height spec passes through
 * unchanged.
 */
package net.syronix.common.ui.WrappedPopup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import net.syronix.metatrader4.R;

public class ListViewWrap extends ListView {

	public ListViewWrap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewWrap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reuses one row view as convertView for every position and measures each row unconstrained.
	 * It returns 0 when there is no adapter or no rows.
	 */
	public int measureContentWidth() {
		Adapter adapter = getAdapter();
		int maxWidth = 0;

		if (adapter == null) {
			return 0;
		}

		View itemView = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			itemView = adapter.getView(i, itemView, this);
			if (itemView != null) {
                if (itemView instanceof ViewGroup) {
                    // Rows inflated without a parent may have no layout params; wrap-content ones
                    // let the row measure to its natural size.
                    itemView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }

                itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int itemWidth = itemView.getMeasuredWidth();

				View v = itemView.findViewById(R.id.check);
				if (v != null) {
					// A spec of 0 means UNSPECIFIED. The check view's width is added on top of the
					// row's width, so a 200px row with a 40px check counts as 240.
					v.measure(0, 0);
					itemWidth += v.getMeasuredWidth(); // include optional checkbox
				}

				if (itemWidth > maxWidth) {
					maxWidth = itemWidth; // measure how wide the widest view is
				}
			}
		}

		return maxWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int widthSpec = MeasureSpec.makeMeasureSpec(measureContentWidth() + getPaddingLeft() + getPaddingRight(),
                    MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightMeasureSpec);
        } catch (NullPointerException | IllegalStateException ignored) {
            setMeasuredDimension(0, 0);
        }
	}

}
