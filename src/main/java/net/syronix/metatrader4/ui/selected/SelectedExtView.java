/*
 * Draws one extended symbol row straight onto the canvas. The ask price goes in the rightmost
 * column and the bid in the column to its left; each is split into parts drawn at different sizes,
 * with the high and low labels beneath them. The symbol name, spread and optional time go on the
 * left. Each price block narrows the width left for the left-hand text, which is then ellipsized
 * to fit. Scratch objects are static and shared, and onDraw resets rowBounds and valueSizes before
 * using them. Row height is fixed at 66 scaled-density units.
 */
package net.syronix.metatrader4.ui.selected;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.SelectedRecord;

import unnamed.TypefaceCache;
import unnamed.ClipboardUtils;

/**
 * View of "Market Watch" list extended mode
 * <pre>
 * This is what this view looks like:
 * _________________________________
 * |  symbol             bid    ask |
 * |  spread (time)      low   high |
 * |_______________________________ |
 * </pre>
 */

public class SelectedExtView extends BaseSelectedView {

	/**
	 * Scratch rectangle reused for every block; onDraw reassigns its edges before each drawing
	 * step.
	 */
	private static final RectF rowBounds = new RectF();
	private static final Rect textBounds = new Rect();
	/**
	 * Holds up to three price parts written by ClipboardUtils.splitPrice.
	 */
	private static final String[] valueTexts = new String[3];
	/**
	 * Text size for each price part index: 0 medium, 1 large, 2 small plus one scaled-density
	 * unit. onDraw rewrites these from the current static sizes on every draw.
	 */
	private static final float[] valueSizes = new float[] {
			mediumTextSize,
			largeTextSize,
			smallTextSize + scaledDensity
	};
	private static final StringBuilder textBuilder = new StringBuilder();

	private String highLabel = null;
	private String lowLabel = null;
	private String spreadLabel = null;

	public SelectedExtView(Context context) {
		super(context);
		setupUi(context);
	}

	public SelectedExtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUi(context);
	}

	public SelectedExtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupUi(context);
	}

	/**
	 * Helper method to set text color by 'direction'
	 * @param direction Price direction
	 */
	private void setTextColor(int direction) {

		// Direction 1 uses the profit color and 2 the loss color; any other value uses the default
		// color.
		switch (direction) {
		case 1:
			paint.setColor(colorProfit);
			break;
		case 2:
			paint.setColor(colorLoss);
			break;
		default:
			paint.setColor(colorDefault);
			break;
		}
	}

	/**
	 * Setup initial UI configuration
	 * @param context Context
	 */
	private void setupUi(Context context) {

		highLabel = context.getString(R.string.high);
		lowLabel = context.getString(R.string.low);
		spreadLabel = context.getString(R.string.spread);
	}

	/**
	 * Draws "label: value" right-aligned at the bottom of rowBounds and returns its drawn width,
	 * or 0 when the value is zero or the record is missing.
	 */
	protected float drawLabeledValue(Canvas canvas, SelectedRecord rec, double value, String label) {

		// Skip zero values or missing record
		if (value == 0 || rec == null)
			return 0;

		String valueText = ClipboardUtils.formatPrice(value, rec.digits, 0);

		paint.setColor(colorText);
		paint.setTextSize(smallTextSize);
		paint.setTypeface(TypefaceCache.getTypeface(0, getContext()));

		textPaint.set(paint);
		// Compose text sequence
		textBuilder.setLength(0);
		textBuilder.append(label).append(": ").append(valueText);
		String text = textBuilder.toString();

		// When the full text is wider than the row, the label is cut to its first letter and the
		// text is measured again.
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		if (textBounds.width() > rowBounds.width()) {
			textBuilder.setLength(0);
			if (label.length() > 0) {
				textBuilder.append(label.charAt(0)).append(": ");
			}
			text = textBuilder.append(valueText).toString();
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
		}

		// Adjust text size
		if (textBounds.width() > rowBounds.width()) {
			// When it is still too wide, the size shrinks in proportion, e.g. a 200 px text in a
			// 150 px row is drawn at 0.75 of smallTextSize.
			paint.setTextSize((float) ((double) (smallTextSize * rowBounds.width())
					/ textBounds.width()));
		}

		float y = rowBounds.bottom - paint.descent();
		canvas.drawText(text, rowBounds.right - paint.measureText(text), y, paint);

		// Measured at the final size; callers use it to move the next text left of this one.
		return paint.measureText(text);
	}

	/**
	 * Draws the price parts right-aligned within rowBounds, the last part at the far right, and
	 * returns the x where the leftmost drawn part starts; returns 0 when the first part is null.
	 */
	protected float drawValueColumns(Canvas canvas, RectF rowBounds, String[] valueColumns, int valueLength) {

		// Skip if there is nothing to draw
		if (valueColumns[0] == null)
			return 0;

		paint.setTypeface(TypefaceCache.getTypeface(3, getContext()));
		float x = rowBounds.right;

		paint.setTextSize(largeTextSize);
		// Parts 0 and 1 share the baseline of the large size, so their tops line up with the row
		// top.
		float y = rowBounds.top - paint.ascent();
		float summaryWidth = 0;

		// Summary text width, just in case
		for (int i = valueLength - 1; i >= 0; i--) {
			if (valueColumns[i] == null)
				continue;
			paint.setTextSize(valueSizes[i]);
			summaryWidth += paint.measureText(valueColumns[i]);
		}

		// Text width compensation
		float compensation = (summaryWidth > rowBounds.width()) ? rowBounds.width() / summaryWidth : 1;
		// Draw text, right-to-left
		for (int i = valueLength - 1; i >= 0; i--) {
			if (valueColumns[i] == null)
				continue;

			paint.setTextSize(valueSizes[i] * compensation);
			x -= paint.measureText(valueColumns[i]);

			// Compensate baseline offset after font size change
			float baseLine = (i == 2) ? rowBounds.top - paint.ascent() : y;

			canvas.drawText(valueColumns[i], x, baseLine, paint);
		}

		return x;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		SelectedRecord rec = (SelectedRecord) getTag();
		super.onDraw(canvas);

		// Nothing to draw
		if (rec == null)
			return;

		float right = 0;
		float baseLine;
		float symbolBaseLine;

		// Internal values
		valueSizes[0] = mediumTextSize;
		valueSizes[1] = largeTextSize;
		valueSizes[2] = smallTextSize + scaledDensity;

		// Starts from the full padded row; each block below narrows rowBounds before drawing.
		rowBounds.top = paddingVertical;
		rowBounds.left = paddingHorizontal;
		rowBounds.bottom = getMeasuredHeight() - paddingVertical;
		rowBounds.right = getMeasuredWidth() - paddingHorizontal;

		if (rec.getAsk() != 0) {
			// splitPrice returns how many parts it wrote; nothing is drawn for 0.
			int length = ClipboardUtils.splitPrice(rec.getAsk(), rec.digits, valueTexts);
			if (length > 0) {
				// The ask block and the high label take the rightmost columnWidth.
				rowBounds.left = getMeasuredWidth() - columnWidth;
				setTextColor(rec.getDirection());
				drawValueColumns(canvas, rowBounds, valueTexts, length);
			}
		}

		rowBounds.left = getMeasuredWidth() - columnWidth;
		drawLabeledValue(canvas, rec, rec.getHigh(), highLabel);

		// Tracks the left edge of the bid block so the left-hand text can't run into it.
		right = rowBounds.right;

		if (rec.getBid() != 0) {
			int length = ClipboardUtils.splitPrice(rec.getBid(), rec.digits, valueTexts);
			if (length > 0) {
				// The bid column is one columnWidth further left, and its right edge stops half a
				// padding short of the ask column.
				rowBounds.left = getMeasuredWidth() - columnWidth * 2;
				rowBounds.right = getMeasuredWidth() - columnWidth - paddingHorizontal / 2;
				setTextColor(rec.getDirection());
				right = drawValueColumns(canvas, rowBounds, valueTexts, length) - paddingHorizontal / 2;
			}
		}

		rowBounds.left = getMeasuredWidth() - columnWidth * 2;
		rowBounds.right = getMeasuredWidth() - columnWidth - paddingHorizontal / 2;
		float shift = drawLabeledValue(canvas, rec, rec.getLow(), lowLabel);

		// Moves the right edge left past the low label plus half a padding, then to the bid
		// block's left edge if that is further left. E.g. width 1000, columnWidth 300 and padding
		// 40 give 680; a 100 px low label leaves 560.
		rowBounds.right = rowBounds.right - (shift != 0 ? shift : 0) - (shift != 0 ? paddingHorizontal / 2 : 0);
		rowBounds.right = Math.min(rowBounds.right, right);

		// Draw text
		//
		rowBounds.left = paddingHorizontal;

		// Symbol
		paint.setColor(tradable ? colorLabel : colorDefault);
		paint.setTextSize(mediumTextSize);
		paint.setTypeface(TypefaceCache.getTypeface(2, getContext()));

		textPaint.set(paint);

		// Places the top of the symbol name at the row's top padding.
		symbolBaseLine = rowBounds.top - paint.ascent();
		// The symbol is cut at its end to the width left of the price blocks.
		CharSequence symbol = TextUtils.ellipsize(rec.symbol, textPaint,
				rowBounds.right - rowBounds.left, TextUtils.TruncateAt.END);

		canvas.drawText(symbol.toString(), rowBounds.left, symbolBaseLine, textPaint);

		paint.setTextSize(smallTextSize);
		paint.setTypeface(TypefaceCache.getTypeface(0, getContext()));
		textPaint.set(paint);

		// Spread
		paint.setColor(colorText);
		// The spread sits on the bottom edge of the row.
		baseLine = rowBounds.bottom - paint.descent();
		// Compose spread sequence
		textBuilder.setLength(0);
		textBuilder.append(spreadLabel).append(" ").append(rec.getSpread());
		// The spread is cut in the middle when it is too wide.
		CharSequence spread = TextUtils.ellipsize(textBuilder.toString(),
				textPaint, rowBounds.right - rowBounds.left, TextUtils.TruncateAt.MIDDLE);

		canvas.drawText(spread.toString(),
				rowBounds.left, baseLine, paint);

		// The time moves up from the spread baseline by half the free space between the symbol
		// baseline and the reduced bottom, then by one ascent, so it sits above the spread.
		if (rec.getTime() != 0) {

			rowBounds.top = symbolBaseLine;
			rowBounds.bottom -= (paint.descent() - paint.ascent());
			rowBounds.bottom += paint.ascent();

			if (rowBounds.bottom > rowBounds.top)
				baseLine = baseLine - (rowBounds.bottom - rowBounds.top) / 2;

			baseLine += paint.ascent();

			canvas.drawText(ClipboardUtils.formatTime(rec.getTime()), rowBounds.left, baseLine, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width comes from the superclass; height is fixed, e.g. 132 px at scaledDensity 2.0.
		setMeasuredDimension(getMeasuredWidth(), (int) (scaledDensity * 66));
	}
}
