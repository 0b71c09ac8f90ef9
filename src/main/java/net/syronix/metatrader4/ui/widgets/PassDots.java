/*
 * Draws four circles for a PIN-style entry: a slot holding a character is drawn filled, an empty
 * slot (marked '\0') outlined. addDigit, deleteLastDigit and clearDigits edit the slot array that
 * onDraw reads; completing the fourth slot hands the array to the registered OnFilledListener.
 */
package net.syronix.metatrader4.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;

public class PassDots extends View {
	/**
	 * Static, so every instance shares the sizes and color set by the most recently constructed
	 * one.
	 */
	private static float dotSize;
	private static float dotSpacing;
	private static float strokeWidth;
	private static int dotColor;

	char enteredChars[] = new char[4];
	Paint paint = new Paint();
	RectF dotRect = new RectF();

	OnFilledListener filledListener;

	public PassDots(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	private void initResources() {
		Resources resources = getResources();

		if (resources != null) {
			dotColor = resources.getColor(R.color.otp_progress);
		}

		dotSize = DisplayUtils.getDensity() * 16;
		dotSpacing = DisplayUtils.getDensity() * 20;
		strokeWidth = DisplayUtils.getDensity() * 2;
	}

	/**
	 * Fills the first empty slot; returns false when all four are full. Set a listener first,
	 * since onFilled is called without a null check.
	 */
	public boolean addDigit(char digit) {
		for (int i = 0; i < enteredChars.length; i++) {
			if (enteredChars[i] == '\0') {
				enteredChars[i] = digit;
				if (i == enteredChars.length - 1) {
					filledListener.onFilled(enteredChars);
				}
				return true;
			}
		}

		return false;
	}

	public void clearDigits() {
		for (int i = 0; i < enteredChars.length; i++) {
			enteredChars[i] = '\0';
		}
	}


	/**
	 * Clears the last filled slot, returning false if none is filled.
	 */
	public boolean deleteLastDigit() {
		for (int i = enteredChars.length - 1; i >= 0; i--) {
			if (enteredChars[i] != '\0') {
				enteredChars[i] = '\0';
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(dotColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);

		// Insetting by half the stroke keeps the outline inside the dot bounds; at density 1 the
		// first dot spans 1 to 15.
		dotRect.left = strokeWidth / 2;
		dotRect.right = dotSize - dotRect.left;
		dotRect.top = strokeWidth / 2;
		dotRect.bottom = dotSize - dotRect.top;

		for (int i = 0; i < 4; i++) {
			if (enteredChars[i] != '\0') {
				paint.setStyle(Paint.Style.FILL);
			} else {
				paint.setStyle(Paint.Style.STROKE);
			}

			canvas.drawArc(dotRect, 0, 360, false, paint);

			// Steps right by the spacing, so at density 1 the second dot spans 35 to 49.
			dotRect.left = dotRect.right + dotSpacing;
			dotRect.right = dotRect.left + dotSize - strokeWidth;
		}
	}

	public void setOnFilledListener(OnFilledListener filledListener) {
		this.filledListener = filledListener;
	}

	public interface OnFilledListener {
		void onFilled(char[] enteredChars);
	}

	public PassDots(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources();
	}
}
