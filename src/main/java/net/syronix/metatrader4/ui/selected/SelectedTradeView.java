/*
 * Draws a symbol's ask and bid prices from the SelectedRecord stored as the view's tag. Both sit
 * on one baseline: the ask starts just right of the centre, and the bid ends just left of it. The
 * Paint, the scaled density and the three direction colour lists are static. They are filled by
 * the first view constructed, so all instances share one Paint, whose size and colour are reset
 * before each use. Each price is split by ClipboardUtils.splitPrice and drawn by drawValuePair as
 * small, large and superscript-sized parts.
 */
package net.syronix.metatrader4.ui.selected;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.SelectedRecord;

import unnamed.ClipboardUtils;
import unnamed.TypefaceCache;

public class SelectedTradeView extends View {
    /**
     * Uses scaledDensity, so every text size here follows the user's font scale.
     */
    private static float mDensity;
    private static ColorStateList mColorUnknown = null;
    private static ColorStateList mColorUp = null;
    private static ColorStateList mColorDown = null;
    private static final Paint textPaint = new Paint();

    public SelectedTradeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    public SelectedTradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    /**
     * mColorUnknown doubles as the initialised flag. All static fields are set together, once,
     * from the first view's context and resources.
     */
    private void setupUI(Context context) {
        Resources resources = context.getResources();
        // static initializer
        if (mColorUnknown == null) {
            // set fonts and colors
            DisplayMetrics metrics = resources.getDisplayMetrics();
            mDensity = metrics.scaledDensity;
            textPaint.setAntiAlias(true);

            Typeface typeface = TypefaceCache.getTypeface(1, context);
            textPaint.setTypeface(typeface);

            mColorUnknown = resources.getColorStateList(R.color.symbol_color_unknown);
            mColorUp = resources.getColorStateList(R.color.symbol_color_up);
            mColorDown = resources.getColorStateList(R.color.symbol_color_down);
        }
    }

    /**
     * Picks the colour list by direction (1 up, 2 down, anything else unknown). It resolves the
     * list against the view's drawable state and falls back to the list's default colour.
     */
    private void setTextColor(int dir) {
        switch (dir) {
            case 1: // dir up
                // validate color state
                textPaint.setColor(
                        mColorUp.getColorForState(getDrawableState(), mColorUp.getDefaultColor()));
                break;
            case 2: // dir down
                // validate color state
                textPaint.setColor(
                        mColorDown.getColorForState(getDrawableState(), mColorDown.getDefaultColor()));
                break;
            default: // unknown
                textPaint.setColor(
                        mColorUnknown.getColorForState(getDrawableState(), mColorUnknown.getDefaultColor()));
                break;
        }
    }

    /**
     * Draws items[0] at size 17, then items[1] at size 25, then items[2] at size 15 when count
     * exceeds 2. The total width is measured first, so a pair on the left ends offsetX before the
     * centre. Nothing is drawn when items[0] is null.
     */
    protected void drawValuePair(
            Canvas canvas, float offsetX, boolean left, float baseY, String[] items, int count) {
        if (items[0] == null) return;
        textPaint.setTextSize(25 * mDensity);

        final float decimalWidth = (items[1] == null) ? 0 : textPaint.measureText(items[1]);
        // Ascent is negative, so this is the top of the large text; items[2] is later placed with
        // its own top aligned there, 2 scaled px lower.
        final float decimalBaseY = baseY + textPaint.ascent();

        textPaint.setTextSize(17 * mDensity);
        float conjuncturePairWidth = textPaint.measureText(items[0]) + 2f * mDensity;
        float fractionalWidth =
                decimalWidth + conjuncturePairWidth; // width of conjuncture pair + decimal text
        float pointsWidth = 0;
        if (count > 2 && items[2] != null) {
            pointsWidth = textPaint.measureText(items[2]) + 2f * mDensity;
        }
        fractionalWidth += pointsWidth;

        float textBaseX = offsetX;

        if (left) {
            textBaseX += getMeasuredWidth() / 2;
        } else {
            // For example, width 400, offset 16 and a total width of 150 start the pair at x 34.
            // It then ends at 184, 16 before the centre at 200.
            textBaseX = getMeasuredWidth() / 2 - offsetX - fractionalWidth;
        }

        canvas.drawText(items[0], textBaseX, baseY, textPaint);
        textBaseX += conjuncturePairWidth;

        textPaint.setTextSize(25 * mDensity);

        if (items[1] != null) {
            canvas.drawText(items[1], textBaseX, baseY, textPaint);
            textBaseX += textPaint.measureText(items[1]) + 2f * mDensity;
        }
        if (count > 2) {
            textPaint.setTextSize(15 * mDensity);
            canvas.drawText(items[2], textBaseX, decimalBaseY - textPaint.ascent() + 2f * mDensity,
                    textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final String[] prices = new String[3];
        final SelectedRecord selected;

        try {
            selected = (SelectedRecord) getTag();
            if (selected == null) {
                return;
            }
        } catch (ClassCastException cast) {
            return;
        }
        float baseY;
        textPaint.setTextSize(25 * mDensity);
        // Centres the large text vertically: with a height of 100 and an ascent of -24, the
        // baseline is 62.
        baseY = (getMeasuredHeight() - textPaint.ascent()) / 2;
        // A zero price counts as absent and is not drawn. The prices array is reused for the bid
        // after the ask, and both use the record's single direction colour.
        if (selected.getAsk() != 0.0) { // draw ask price
            final int count = ClipboardUtils.splitPrice(selected.getAsk(), selected.digits, prices);
            if (count > 0) {
                setTextColor(selected.getDirection());
                drawValuePair(canvas, 16 * mDensity, true, baseY, prices, count);
            }
        }
        if (selected.getBid() != 0.0) { // draw bid price
            final int count = ClipboardUtils.splitPrice(selected.getBid(), selected.digits, prices);
            if (count > 0) {
                setTextColor(selected.getDirection());
                drawValuePair(canvas, 16 * mDensity, false, baseY, prices, count);
            }
        }
    }
}
