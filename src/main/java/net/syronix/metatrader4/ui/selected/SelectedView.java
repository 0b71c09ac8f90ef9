/*
 * Draws one quote row as a single custom view. The ask price is right-aligned at the far edge, the
 * bid one column further left, and the symbol is ellipsized on the left into the space that
 * remains. Prices are colored by the record's direction and shrink to fit their column. The row
 * height is fixed at 48 scaled units.
 */
package net.syronix.metatrader4.ui.selected;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import net.syronix.metatrader4.types.SelectedRecord;

import unnamed.TypefaceCache;
import unnamed.ClipboardUtils;

public class SelectedView extends BaseSelectedView {
	/**
	 * Shared scratch rectangle for text measurement across all instances.
	 */
	private static final Rect textBounds = new Rect();

	public SelectedView(Context context) {
		super(context);
	}

	/**
	 * Direction 1 selects the profit color, 2 the loss color, and anything else the default.
	 */
	private void setTextColor(int direction) {
		switch (direction) {
			case 1:
				paint.setColor(colorProfit);
				break;
			case 2:
				paint.setColor(colorLoss);
				break;
			default:
				paint.setColor(colorDefault);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final SelectedRecord record = (SelectedRecord)getTag();
		float right = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Centers the text box vertically, then shifts by minus the ascent to reach the baseline.
		float y = (height - (paint.descent() - paint.ascent())) / 2 - paint.ascent();
		final float maxWidth = columnWidth - paddingHorizontal;
		float width = 0;

		super.onDraw(canvas);
		// The base view still draws when there is no record; only the text is skipped.
		if (record == null || canvas == null)
			return;

		// Right (ask).
		paint.setTextSize(scaledDensity * 22.0f);
		paint.setTypeface(TypefaceCache.getTypeface(2, getContext()));
		textPaint.set(paint);
		if (record.getAsk() != 0) {
			float validWidth = maxWidth - paddingHorizontal / 2f;
			setTextColor(record.getDirection());
			String text = ClipboardUtils.formatPrice(record.getAsk(), record.digits, 0);
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			// Scales the 22-unit size by the overflow ratio. For example, a valid width of 100 and
			// bounds of 125 give 22 × 0.8 = 17.6 units.
			if (textBounds.width() > validWidth)
				paint.setTextSize(scaledDensity * 22.0f * validWidth / textBounds.width());
			// Includes the padding so the ask ends one padding inside the right edge.
			width = paddingHorizontal + paint.measureText(text);
			canvas.drawText(text, right - width, y, paint);
		}

		// Middle (bid).
		paint.setTextSize(scaledDensity * 22.0f);
		if (record.getBid() != 0) {
			float validWidth = maxWidth - paddingHorizontal / 2f;
			// Moves the right edge one column plus half a padding left of the view's edge; the
			// symbol below is limited by this edge.
			right = getMeasuredWidth() - (columnWidth + paddingHorizontal / 2f);
			setTextColor(record.getDirection());
			String text = ClipboardUtils.formatPrice(record.getBid(), record.digits, 0);
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			if (textBounds.width() > validWidth)
				paint.setTextSize(scaledDensity * 22.0f * validWidth / textBounds.width());
			width = paint.measureText(text);
			canvas.drawText(text, right - width, y, paint);
		}

		// Left.
		paint.setTextSize(scaledDensity * 22.0f);
		if (record.symbol == null)
			return;
		// Available width is the current right edge minus the last drawn price width and the
		// padding. If the bid was zero, both right and width still come from the ask.
		CharSequence text = TextUtils.ellipsize(
				record.symbol,
				textPaint,
				right - width - paddingHorizontal,
				TextUtils.TruncateAt.END);
		paint.setColor(tradable ? colorLabel : colorText);
		textPaint.set(paint);
		canvas.drawText(text.toString(), paddingHorizontal, y, textPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), (int)(scaledDensity * 48.0f));
	}

	public SelectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
