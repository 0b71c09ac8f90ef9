/*
 * A four-segment strength bar for a password. setPassword maps a password to a strength of 0 to 3
 * using its length and ClipboardUtils.isStrongPassword. dispatchDraw turns that strength into a
 * number of filled segments and a colour, and paints the remaining segments gray. The colours,
 * density, paint and rectangle are static, so they are loaded once and shared by every instance.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import net.syronix.metatrader4.R;

import unnamed.ClipboardUtils;

public class PasswordWidget extends View {

	private static int redColor = -1;
	private static int grayColor = -1;
	private static int greenColor = -1;
	private static int orangeColor = -1;
	private static float density = -1;

	private int strength;
	private int strengthLevel;
	private int strengthColor;

	private static Paint paint = new Paint();
	private static RectF bounds = new RectF();

	public PasswordWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadResources();
	}

	public PasswordWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadResources();
	}

	private void loadResources() {
		Context ctx = getContext();
		Resources res = ctx == null ? null : ctx.getResources();
		if (res == null) {
			return;
		}
		// A negative value means the density is not loaded yet. After the first successful load,
		// later instances skip the lookup.
		if (density < 0) {
			DisplayMetrics metrics = res.getDisplayMetrics();
			if (metrics == null) {
				return;
			}
			density = metrics.density;
		}
		// -1 marks an unloaded colour, so all four colours are read together while any of them is
		// still unset.
		if (redColor == -1 || grayColor == -1 || greenColor == -1 || orangeColor == -1) {
			redColor = res.getColor(R.color.indicator_red);
			grayColor = res.getColor(R.color.indicator_gray);
			greenColor = res.getColor(R.color.indicator_green);
			orangeColor = res.getColor(R.color.order_close_to_open_pressed);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Each segment spans a quarter of the width minus 3dp, with 4dp gaps between segments. For
		// example, 400px wide at density 2 gives step 100, segments 94px wide, and segments
		// starting at 0, 102, 204 and 306.
		float step = getMeasuredWidth() / 4.0f;
		float start = step - density * 3;
		float delim = 4 * density;

		// Strength 0 fills one red segment, 1 fills two red, 2 fills three orange and 3 fills all
		// four green. Any other value fills none and leaves strengthColor unchanged. A new widget
		// has strength 0, so it shows one red segment.
		switch(strength) {
			case 3:
				strengthColor = greenColor;
				strengthLevel = 4;
				break;
			case 2:
				strengthColor = orangeColor;
				strengthLevel = 3;
				break;
			case 1:
				strengthColor = redColor;
				strengthLevel = 2;
				break;
			case 0:
				strengthColor = redColor;
				strengthLevel = 1;
				break;
			default:
				strengthLevel = 0;
				break;

		}

		bounds.top = 0;
		bounds.bottom = getMeasuredHeight();
		bounds.left = 0;
		bounds.right = start;

		if (0 < strengthLevel) {
			paint.setColor(strengthColor);
		} else {
			paint.setColor(grayColor);
		}

		canvas.drawRect(bounds, paint);

		bounds.left += start + delim;
		bounds.right += start + delim;
		if (1 < strengthLevel) {
			paint.setColor(strengthColor);
		} else {
			paint.setColor(grayColor);
		}

		canvas.drawRect(bounds, paint);

		bounds.left += start + delim;
		bounds.right += start + delim;
		if (2 < strengthLevel) {
			paint.setColor(strengthColor);
		} else {
			paint.setColor(grayColor);
		}

		canvas.drawRect(bounds, paint);

		bounds.left += start + delim;
		// The last segment's right edge is pushed a full width further, so it runs to the view's
		// right edge (698 in the 400px example) instead of ending at 400.
		bounds.right += getMeasuredWidth();
		if (3 < strengthLevel) {
			paint.setColor(strengthColor);
		} else {
			paint.setColor(grayColor);
		}


		canvas.drawRect(bounds, paint);
	}

	public void setPassword(String password) {
		if (password == null) {
			return;
		}
		// For example, "abcd" (length 4) gives strength 1. A null password leaves the previous
		// strength as it was.
		if (password.length() < 3) {
			strength = 0;
		} else if (password.length() < 5) {
			strength = 1;
		} else if (!ClipboardUtils.isStrongPassword(password)){
			strength = 2;
		} else {
			strength = 3;
		}
	}
}
