/*
 * Draws the shared part of a symbol row: a filled corner triangle whose color shows whether the
 * open positions and orders on the row's symbol are in profit, at a loss or flat. Paint, path,
 * colors and sizes are static, so every instance and subclass shares them, and each constructor
 * re-runs setupUI to refill them from the current resources. Subclasses call super.onDraw first.
 * It refreshes the protected info and tradable fields from the terminal and leaves the paint color
 * at colorText. The row's SelectedRecord is read from the view tag, so when a terminal instance
 * exists the tag must be set before drawing.
 */
package net.syronix.metatrader4.ui.selected;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.SelectedInfo;
import net.syronix.metatrader4.types.SelectedRecord;

import unnamed.DisplayUtils;
import unnamed.TypefaceCache;

/**
 * "Market Watch" View
 *
 * @see SelectedExtView
 */
public abstract class BaseSelectedView extends View {

	/**
	 * Set on each draw from the terminal, and reset to true when no terminal instance exists;
	 * subclasses read it to pick the symbol color.
	 */
	protected boolean tradable = true;
	/**
	 * True while a redraw has been requested and onDraw has not yet run; it starts true, so
	 * refreshIfDirty does nothing until the first draw.
	 */
	private boolean dirty = true;

	protected static int colorDefault = Color.WHITE;
	protected static int colorProfit = Color.WHITE;
	protected static int colorLoss = Color.WHITE;
	protected static int colorText = Color.WHITE;
	protected static int colorLabel = Color.WHITE;
	/**
	 * Stays 0 if reading the display metrics throws in setupUI, which also zeroes the three text
	 * sizes.
	 */
	protected static float scaledDensity;

	/**
	 * Shared by all row views, so each draw step sets the color, size or typeface it needs before
	 * painting.
	 */
	protected static final Paint paint = new Paint();
	protected static final TextPaint textPaint = new TextPaint(paint);
	protected static final Path trianglePath = new Path();

	protected static float paddingVertical = 0;
	protected static float paddingHorizontal = 0;
	protected static float columnWidth = 0;
	protected static float largeTextSize = 0;
	protected static float mediumTextSize = 0;
	protected static float smallTextSize = 0;

	static {
		paint.setAntiAlias(true);
	}

	/**
	 * Filled by terminal.tradeGetProfit on each draw; its valid, positions, orders and profit
	 * fields decide whether and how the corner marker is drawn.
	 */
	protected SelectedInfo info = new SelectedInfo();

	public BaseSelectedView(Context context) {
		super(context);
		setupUI(context);
	}

	public BaseSelectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI(context);
	}

	public BaseSelectedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupUI(context);
	}

	/**
	 * View initialization
	 * @param context Context
	 */
	private void setupUI(Context context) {

		// Everything below writes static fields, so constructing any row view resets colors and
		// sizes for every row.
		Resources res = context.getResources();
		if (res == null)
			return;

		paddingHorizontal = DisplayUtils.dpToPx(16);
		paddingVertical = DisplayUtils.dpToPx(8);
		columnWidth = DisplayUtils.dpToPx(110);

		//
		// Color
		//
		paint.setAntiAlias(true);
		colorDefault = res.getColor(R.color.market_watch_normal);
		colorProfit = res.getColor(R.color.trade_blue);
		colorLoss = res.getColor(R.color.market_watch);
		colorLabel = res.getColor(R.color.logs_text_color);
		colorText = colorDefault;
		paint.setTypeface(TypefaceCache.getTypeface(2, getContext()));

		// Corner marker
		int iconSize = (int) DisplayUtils.dpToPx(16);
		// A right triangle at the top-left corner with both legs 16 dp long, through (0,0),
		// (16dp,0) and (0,16dp).
		trianglePath.moveTo(0, 0);
		trianglePath.lineTo(iconSize, 0);
		trianglePath.lineTo(0, iconSize);
		trianglePath.lineTo(0, 0);
		trianglePath.close();

		try {
			// Sizes scale with the user's font scale; at scaledDensity 2.0, large is 52 px, medium
			// 36 px and small 26 px.
			scaledDensity = res.getDisplayMetrics().scaledDensity;

			//
			// Common sizes
			//
			largeTextSize = scaledDensity * 26;
			mediumTextSize = scaledDensity * 18;
			smallTextSize = scaledDensity * 13;
		} catch (NullPointerException e) {
			scaledDensity = 0;
			largeTextSize = 0;
			mediumTextSize = 0;
			smallTextSize = 0;
		}
	}

	/**
	 * Request a redraw, unless one is already pending
	 */
	public void refreshIfDirty() {

		// A pending redraw already covers this request, so invalidate is not called twice.
		if (dirty)
			return;

		dirty = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Cleared first so that a refreshIfDirty call later in this same draw can schedule another
		// pass.
		dirty = false;

		SelectedRecord rec = (SelectedRecord) getTag();
		TerminalInstance terminal = TerminalInstance.getInstance();
		super.onDraw(canvas);

		if (terminal != null) {
			String symbol = rec.symbol;
			int symbolIndex = rec.symbolId;

			if (symbol != null) {

				// When profit data is not available yet, another draw is scheduled so the marker
				// updates once it is.
				if (!terminal.tradeGetProfit(info, symbol))
					refreshIfDirty();

				tradable = terminal.selectedIsTradable(symbolIndex);
			}
		} else {
			tradable = true;
		}

		// The marker appears only for valid info with at least one position or order; its color
		// follows the sign of profit, e.g. a profit of -3.5 uses colorLoss.
		if (info.valid && (info.positions > 0 || info.orders > 0)) {

			if (info.profit > 0)
				paint.setColor(colorProfit);
			else if (info.profit < 0)
				paint.setColor(colorLoss);
			else
				paint.setColor(colorDefault);

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);

			canvas.drawPath(trianglePath, paint);
		}

		// Restore the default text color
		paint.setColor(colorText);
	}
}
