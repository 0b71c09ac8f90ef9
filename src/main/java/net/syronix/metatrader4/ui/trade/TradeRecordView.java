/*
 * Draws one trade record, held as the view's tag, as a list row that can grow to show extra detail
 * lines. setTag builds the detail lines from the record and resets height and cached state. onDraw
 * then paints the background, a colored side bar, a headline with type and volume, a right-aligned
 * amount and a bottom line, plus the detail lines when expanded. All instances share one static
 * TextPaint and static sizes and colors, so every draw helper sets color, size and typeface before
 * drawing. expand, collapse and the timed run steps change height through the layout params of
 * both the view and its parent.
 */
package net.syronix.metatrader4.ui.trade;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.TradeRecord;

import unnamed.DecimalRounding;
import unnamed.ClipboardUtils;
import unnamed.TypefaceCache;
import unnamed.ProfitCalculator;

/**
 * List item for a trade record
 */
public class TradeRecordView extends View implements Runnable {

    // font colors
    protected static int buyColor;
    protected static int sellColor;
    protected static int lossColor;
    protected static int profitColor;
    protected static int negativeIndicatorColor;
    protected static int positiveIndicatorColor;
    protected static int labelColor;
    protected static int grayColor;
    protected static int selectedColor;

    protected static float leftMargin;
    /**
     * Stays -1 until the first constructor runs initResources; every row and expansion height
     * below is measured from it.
     */
    protected static float rowHeight = -1;
    protected static float innerPadding;
    protected static float topPadding;

    protected static ColorStateList backgroundColor;
    protected static float horizontalPadding;
    protected static float footerPadding;
    protected static float lineSpacing;
    /**
     * Per-instance baseline of the headline row: drawHeadline sets it and drawTitle reads it, so
     * the headline must be drawn first.
     */
    protected float textBaseline;

    protected static final String emDashText = new String(Character.toChars(0x2014));
    protected static final String arrowText = new String(Character.toChars(0x2192));
    /**
     * Read by the draw methods to decide whether detail lines are painted, and by run to pick the
     * animation direction.
     */
    protected boolean expanded = false;

    /**
     * One paint for every row; it carries no per-view state between calls, which is why each
     * helper reconfigures it.
     */
    protected static final TextPaint paint = new TextPaint();
    protected static float scaledDensity;

    /**
     * Created on the constructing thread's looper; it schedules the expand or collapse steps in
     * run.
     */
    private final Handler handler = new Handler();
    /**
     * Cached open time and comment for the first detail line; cleared by setTag so a new record
     * rebuilds it.
     */
    private String infoFirstLine;
    /**
     * Area of the detail lines below the row, built once per record in onMeasure; its height sets
     * the animated expansion target.
     */
    private RectF bounds = null;
    /**
     * Empty until a TradeRecord is tagged, so drawInfoLines draws nothing before that.
     */
    private InfoLine[] infoLines = new InfoLine[0];

    static {
        paint.setAntiAlias(true);
    }

    public TradeRecordView(Context context) {
        super(context);
        initResources();
    }

    public TradeRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public TradeRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    /**
     * Recomputes the shared static sizes from the scaled density; each constructor rewrites them,
     * which is harmless because every instance reads the same resources.
     */
    private void initResources() {
        Resources res = getResources();
        float density = res.getDisplayMetrics().scaledDensity;
        scaledDensity = res.getDisplayMetrics().scaledDensity;
        leftMargin = 14 * density;
        innerPadding = 8 * density;
        lineSpacing = 5 * density;
        density = res.getDisplayMetrics().scaledDensity;
        scaledDensity = res.getDisplayMetrics().scaledDensity;
        rowHeight = 48 * density;
        horizontalPadding = 14 * density;
        topPadding = 6 * density;
        footerPadding = 10 * density;
        lineSpacing = 5 * density;
        backgroundColor = res.getColorStateList(R.color.list_item_background);
        buyColor = res.getColor(R.color.trade_blue);
        sellColor = res.getColor(R.color.trade_red);
        lossColor = res.getColor(R.color.trade_red);
        profitColor = res.getColor(R.color.trade_green);
        negativeIndicatorColor = res.getColor(R.color.indicator_red);
        positiveIndicatorColor = res.getColor(R.color.indicator_green);
        labelColor = res.getColor(R.color.messages_text_color);
        grayColor = res.getColor(R.color.trade_gray);
        selectedColor = res.getColor(R.color.trade_record_selected);
        paint.setAntiAlias(true);
    }

    /**
     * Colors the 4-density-wide left bar when stop loss or take profit is close; the threshold is
     * 100 units for 3- or 5-digit prices and 10 otherwise.
     */
    protected void drawSideBar(Canvas canvas, TradeRecord record) {
        int color = 0;

        double exponent;
        switch (record.digits) {
            case 5:
            case 3:
                exponent = 100.;
                break;
            default:
                exponent = 10.;
        }
        double loss = ProfitCalculator.distanceToStopLoss(record);
        double profit = ProfitCalculator.distanceToTakeProfit(record);
        // Color stays 0, fully transparent, unless a distance is positive and within the
        // threshold. For example, with 5 digits, a loss distance of 40 and a profit distance of 80
        // are both at most 100, so the nearer one, the loss, wins.
        if (loss > 0. || profit > 0.) {
            if (loss <= exponent && profit <= exponent) {
                color = loss < profit ? lossColor : profitColor;
            } else if (loss <= exponent) {
                color = lossColor;
            } else if (profit <= exponent) {
                color = profitColor;
            }
        }
        paint.setColor(color);
        canvas.drawRect(0, 0, 4 * scaledDensity, canvas.getHeight(), paint);
    }

    /**
     * Draws each detail line in four columns: first label at the left padding, first value
     * right-aligned to just left of center, second label just right of center, second value
     * right-aligned at the right edge.
     */
    protected void drawInfoLines(Canvas canvas) {
        // The first line is filled lazily here because its text is ellipsized to the measured
        // width, which is only known after layout.
        if (infoLines.length != 0 && infoLines[0].getFirstLabel() == null) {
            infoLines[0].setFirst(getInfoFirstLine(), "");
        }

        paint.setTypeface(TypefaceCache.getTypeface(0, getContext()));
        paint.setColor(grayColor);
        paint.setTextSize(13 * scaledDensity);
        // Subtracting the negative ascent puts the top of the first line's text exactly at
        // rowHeight, just under the compact row.
        float footerBaseline = rowHeight - paint.ascent();
        for (InfoLine i : infoLines) {
            // A null entry is skipped without advancing the baseline, so later lines move up.
            if (i == null) continue;

            if (i.getFirstLabel() != null) {
                canvas.drawText(i.getFirstLabel(), horizontalPadding, footerBaseline, paint);
            }
            if (i.getFirstValue() != null) {
                float w = paint.measureText(i.getFirstValue());
                float p = getMeasuredWidth() / 2 - w - horizontalPadding / 2f;
                canvas.drawText(i.getFirstValue(), p, footerBaseline, paint);
            }
            if (i.getSecondLabel() != null) {
                float p = getMeasuredWidth() / 2 + horizontalPadding / 2f;
                canvas.drawText(i.getSecondLabel(), p, footerBaseline, paint);
            }
            if (i.getSecondValue() != null) {
                float p = getMeasuredWidth() - paint.measureText(i.getSecondValue()) - horizontalPadding;
                canvas.drawText(i.getSecondValue(), p, footerBaseline, paint);
            }
            // Each line advances by one text height plus lineSpacing, the same step
            // getHeightCompact uses.
            footerBaseline += lineSpacing + paint.descent() - paint.ascent();
        }
    }

    protected int getTextColor() {
        return grayColor;
    }

    /**
     * Draws type and volume right after the headline, on the baseline drawHeadline left in
     * textBaseline; xOffset is the headline width it returned.
     */
    protected float drawTitle(String title, float xOffset, int color, Canvas canvas) {
        if (title == null || canvas == null) return 0;
        paint.setColor(color);
        paint.setTypeface(TypefaceCache.getTypeface(2, getContext()));
        paint.setTextSize(16 * scaledDensity);
        canvas.drawText(title, horizontalPadding + xOffset, textBaseline, paint);

        // return title's width
        float width = paint.measureText(title);
        return width;
    }

    protected void drawPriceText(String text, int color, Canvas canvas) {
        paint.setColor(color);
        paint.setTextSize(16 * scaledDensity);
        paint.setTypeface(TypefaceCache.getTypeface(3, getContext()));
        float width = paint.measureText(text);
        // Centers the text vertically in the compact row. For example, with rowHeight 96, ascent
        // -30 and descent 8, the baseline is (96 - 38) / 2 + 30 = 59.
        float textOffset = (rowHeight - (paint.descent() - paint.ascent())) / 2 - paint.ascent();
        canvas.drawText(text, getMeasuredWidth() - width - horizontalPadding, textOffset, paint);
    }

    /**
     * Draws the symbol with its first character upper-cased, so the title must not be empty; it
     * also sets textBaseline for drawTitle.
     */
    protected float drawHeadline(String title, Canvas canvas) {
        if (title == null || canvas == null) return 0;
        paint.setColor(labelColor);
        paint.setTypeface(TypefaceCache.getTypeface(3, getContext()));
        paint.setTextSize(16 * scaledDensity);
        textBaseline = topPadding - paint.ascent();
        canvas.drawText(title.substring(0, 1).toUpperCase() + title.substring(1), horizontalPadding, textBaseline, paint);

        // return title's width
        float width = paint.measureText(title);
        return width;
    }

    /**
     * Same right-aligned, vertically centered placement as drawPriceText, but a null text is
     * skipped.
     */
    protected void drawRightText(String text, int color, Canvas canvas) {
        if (text == null) return;
        paint.setColor(color);
        paint.setTextSize(16 * scaledDensity);
        paint.setTypeface(TypefaceCache.getTypeface(3, getContext()));
        float width = paint.measureText(text);
        float textOffset = (rowHeight - (paint.descent() - paint.ascent())) / 2 - paint.ascent();
        canvas.drawText(text, getMeasuredWidth() - width - horizontalPadding, textOffset, paint);
    }

    protected void drawBottomText(String text, Canvas canvas) {
        if (text == null || canvas == null) return;
        paint.setColor(grayColor);
        paint.setTypeface(TypefaceCache.getTypeface(3, getContext()));
        paint.setTextSize(16 * scaledDensity);
        // The baseline sits footerPadding above the bottom of the compact row, whatever the
        // expanded height.
        canvas.drawText(text, leftMargin, rowHeight - footerPadding, paint);
    }

    /**
     * Fills with the list-item color for the current pressed or selected state, then draws the
     * left bar: distances to stop loss and take profit for non-pending records, the entry distance
     * for pending ones.
     */
    protected void drawBackground(Canvas canvas) {
        canvas.drawColor(backgroundColor.getColorForState(getDrawableState(),
                backgroundColor.getDefaultColor()));
        TradeRecord record = (TradeRecord) getTag();
        if (record == null) return;
        if (!record.isPending()) {
            drawSideBar(canvas, record);
        } else {
            // draw distance indicator for pending orders
            drawProfitIndicator(canvas, record);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Repaint so the background follows the new drawable state.
        invalidate();
    }

    /**
     * Called by onDraw for non-pending records: symbol, type and volume, profit on the right and
     * open-to-close prices on the bottom line.
     */
    protected void drawOpenTrade(Canvas canvas, TradeRecord record) {
        StringBuilder label = new StringBuilder();
        label.append(record.symbol).append(", ");
        float xOffset = drawHeadline(label.toString(), canvas);
        label.setLength(0);
        label.append(record.getTypeName()).append(" ");
        ClipboardUtils.appendVolume(label, record.volume, true);

        int color = grayColor;
        // Types 1, 3 and 5 draw in the sell color and 0, 2 and 4 in the buy color; any type above
        // 5 gets no title.
        switch (record.type) {
            case 5:
            case 3:
            case 1:
                color = sellColor;
                break;
            case 4:
            case 2:
            case 0:
                color = buyColor;
                break;
        }
        if (record.type <= 5) {
            drawTitle(label.toString(), xOffset, color, canvas);
        }

        // draw profit
        int profitColor = record.profit >= 0 ? buyColor : sellColor;
        String text = ClipboardUtils.formatPrice(record.profit, 2);
        drawRightText(text, profitColor, canvas);

        String start = ClipboardUtils.formatPrice(record.openPrice, record.digits, 0);
        String end = ClipboardUtils.formatPrice(record.closePrice, record.digits, 0);
        label.setLength(0);
        drawBottomText(label.append(start).append(" ").append(arrowText).append(" ").append(end).toString(), canvas);
        if (expanded) {
            drawInfoLines(canvas);
        }
    }

    /**
     * Called by onDraw for pending records: symbol, type and close price on the top row, and
     * volume at open price on the bottom line.
     */
    protected void drawClosedTrade(Canvas canvas, TradeRecord record) {
        StringBuilder label = new StringBuilder();

        label.append(record.symbol).append(", ");
        float xOffset = drawHeadline(label.toString(), canvas);
        label.setLength(0);
        label.append(record.getTypeName()).append(" ");
        int color = grayColor;
        switch (record.type) {
            case 5:
            case 3:
            case 1:
                color = sellColor;
                break;
            case 4:
            case 2:
            case 0:
                color = buyColor;
                break;
        }
        if (record.type <= 5) {
            drawTitle(label.toString(), xOffset, color, canvas);
        }

        // draw current price
        String text = ClipboardUtils.formatPrice(record.closePrice, record.digits);
        // The price color comes from getTextColor so a subclass can change it.
        drawPriceText(text, getTextColor(), canvas);

        // draw volume and open price
        String start = ClipboardUtils.formatPrice(record.openPrice, record.digits);
        label.setLength(0);
        ClipboardUtils.appendVolume(label, record.volume, true);
        label.append(" at ").append(start);
        drawBottomText(label.toString(), canvas);
        if (expanded) {
            drawInfoLines(canvas);
        }
    }

    /**
     * Needs a TradeRecord tag. The result is built once and reused until setTag clears it, so a
     * width change after the first draw does not re-ellipsize it.
     */
    protected String getInfoFirstLine() {
        TradeRecord record = (TradeRecord) getTag();
        if (TextUtils.isEmpty(infoFirstLine)) {
            StringBuilder infoBuffer = new StringBuilder(ClipboardUtils.formatDateTime(record.openTime));
            if (!TextUtils.isEmpty(record.comment)) {
                infoBuffer.append(", ").append(record.comment);
            }
            infoFirstLine = TextUtils.ellipsize(infoBuffer, paint,
                    getMeasuredWidth() - horizontalPadding * 2, TextUtils.TruncateAt.END).toString();
        }
        return infoFirstLine;
    }

    protected int getInfoLinesCount() {
        return infoLines == null ? 0 : infoLines.length;
    }

    /**
     * Height of the detail area without its trailing gap: lineSpacing and one ascent for the first
     * line, then one line step for each line beyond the first two, then lineSpacing. With four
     * lines, lineSpacing 10, ascent -24 and descent 6, that is 34 + 40 * 2 + 10 = 124. It also
     * leaves the shared paint at the footer size and typeface.
     */
    private float getHeightCompact() {
        paint.setTextSize(13 * scaledDensity);
        paint.setTypeface(TypefaceCache.getTypeface(0, getContext()));
        return lineSpacing - paint.ascent() // first line
                + (lineSpacing + paint.descent() - paint.ascent()) * (getInfoLinesCount() - 2)
                + lineSpacing;
    }

    /**
     * Bar for pending orders by distance between the open and close prices in whole units; types 2
     * and 5 measure close minus open, types 3 and 4 open minus close.
     */
    protected void drawProfitIndicator(Canvas canvas, TradeRecord record) {
        double value = 0.0;
        double exponent = 10;
        if (record.digits == 5 || record.digits == 3) {
            exponent = 100.0;
        }

        switch (record.type) {
            case 2:
            case 5:
                value = record.closePrice - record.openPrice;
                break;
            case 3:
            case 4:
                value = record.openPrice - record.closePrice;
                break;
            default:
                // Any other type gets 1000, above either threshold, so no bar is drawn.
                value = 1000.0;
        }
        // With 5 digits and a scale of 100000, a 0.00050 gap becomes 50, which is at most 100,
        // giving the positive color; zero or negative values give the negative color.
        value *= DecimalRounding.powerOfTen(record.digits);
        value = DecimalRounding.roundToDecimals(value, 0);
        if (value <= 0) {
            paint.setColor(negativeIndicatorColor);
            canvas.drawRect(0, 0, 4 * scaledDensity, canvas.getHeight(), paint);
        } else if (value <= exponent) {
            paint.setColor(positiveIndicatorColor);
            canvas.drawRect(0, 0, 4 * scaledDensity, canvas.getHeight(), paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TradeRecord record = (TradeRecord) getTag();
        if (record == null) return;
        drawBackground(canvas);
        // Non-pending records use drawOpenTrade, pending ones drawClosedTrade.
        if (!record.isPending()) {
            drawOpenTrade(canvas, record);
        } else {
            drawClosedTrade(canvas, record);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Built once per record because setTag clears it; it spans the detail lines below the
        // compact row.
        if (bounds == null) {
            bounds = new RectF(horizontalPadding, rowHeight, getMeasuredWidth() - horizontalPadding,
                    rowHeight + getHeightCompact() + lineSpacing);
        }

        // Never measures shorter than one compact row.
        if (getMeasuredHeight() < rowHeight) {
            setMeasuredDimension(getMeasuredWidth(), (int) rowHeight);
        }
    }

    public void expand() {
        expanded = true;
        // The expanded height is the compact row, the detail lines, one lineSpacing and
        // horizontalPadding, the same target run reaches.
        int h = (int) (rowHeight + getHeightCompact() + lineSpacing + horizontalPadding);
        setHeight(h);
    }

    public void collapse() {
        expanded = false;
        setHeight((int) rowHeight);
    }

    /**
     * Flips the state first, then lets run grow or shrink the height in steps.
     */
    public void toggleAnimated() {
        expanded = !expanded;
        handler.postDelayed(this, 25);
    }

    /**
     * One animation step: changes the height by 50 density units and reposts itself every 50 ms
     * until it reaches the target. Because params.height is an int, the step is truncated.
     */
    @Override
    public void run() {
        ViewGroup.LayoutParams params = getLayoutParams();
        boolean done;

        if (expanded) {
            params.height += 50 * scaledDensity;
            // Until bounds exists, no target is known and the view keeps growing. For example,
            // rowHeight 96, bounds height 130 and horizontalPadding 28 give 254, so 96 becomes 196
            // and then 296, which is clamped to 254.
            done = bounds != null && params.height > bounds.height() + rowHeight + horizontalPadding;
            if (done && bounds != null) {
                params.height = (int) (bounds.height() + rowHeight + horizontalPadding);
            }
        } else {
            // Already collapsed, so there is nothing to animate.
            if (params.height == rowHeight) {
                return;
            }
            params.height -= 50 * scaledDensity;
            // Overshooting below rowHeight ends the animation and snaps back. For example, with a
            // step of 100 and rowHeight 96, 300 goes to 200, 100 and 0, then back to 96.
            done = params.height < rowHeight;
            if (done) {
                params.height = (int) rowHeight;
            }
        }

        setLayoutParams(params);
        // The parent's height is copied too, so a wrapping container resizes with the row.
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            ViewGroup.LayoutParams groupParams = group.getLayoutParams();
            if (groupParams != null) {
                groupParams.height = params.height;
                group.setLayoutParams(groupParams);
            }
        }

        if (!done) {
            handler.postDelayed(this, 50);
        }
    }

    /**
     * Does nothing while the view has no layout params, for example before it is attached;
     * otherwise it sizes both the view and its parent.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) return;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            ViewGroup.LayoutParams groupParams = group.getLayoutParams();
            if (groupParams != null) {
                groupParams.height = layoutParams.height;
                group.setLayoutParams(groupParams);
            }
        }
    }

    @Override
    public void setTag(Object tag) {
        // Runs only for a different TradeRecord; setting the same record keeps the expanded state
        // and caches, and other tags are stored unchanged.
        if (getTag() != tag && tag != null && tag instanceof TradeRecord) {
            setHeight((int) rowHeight);
            infoFirstLine = null;
            bounds = null;
            expanded = false;
            TradeRecord record = (TradeRecord) tag;

            infoLines = new InfoLine[4];
            infoLines[0] = new InfoLine();

            infoLines[1] = new InfoLine();
            // A stop loss that rounds to zero at the record's digits shows as an em dash instead
            // of a price.
            String sl = DecimalRounding.roundToDecimals(record.stopLoss, record.digits) == 0.0 ? emDashText :
                    ClipboardUtils.formatPrice(record.stopLoss, record.digits, 0);
            infoLines[1].setFirst("S/L:", sl);

            infoLines[2] = new InfoLine();
            String tp = DecimalRounding.roundToDecimals(record.takeProfit, record.digits) == 0.0 ? emDashText :
                    ClipboardUtils.formatPrice(record.takeProfit, record.digits, 0);
            infoLines[2].setFirst("T/P:", tp);
            infoLines[3] = new InfoLine();
            infoLines[3].setFirst("ID:", String.valueOf(record.ticket));
            // Types 2 to 5 show open price, expiration date and time in the second column; others
            // show swap, the profit value under the taxes label, and commission.
            if (record.type > 1 && record.type < 6) {

                infoLines[1].setSecond(getContext().getString(R.string.price),
                        ClipboardUtils.formatPrice(record.openPrice, record.digits));

                String date = record.expirationTime == 0 ? emDashText
                        : ClipboardUtils.formatDate(record.expirationTime);
                infoLines[2].setSecond(getContext().getString(R.string.date), date);

                StringBuilder sb = new StringBuilder();
                sb.append(record.expirationTime == 0 ? emDashText
                        : ClipboardUtils.formatTime(record.expirationTime, true));
                infoLines[3].setSecond(getContext().getString(R.string.time), sb.toString());
            } else {
                infoLines[1].setSecond(getContext().getString(R.string.swap),
                        ClipboardUtils.formatPrice(record.swap, 2, 0));
                infoLines[2].setSecond(getContext().getString(R.string.taxes),
                        ClipboardUtils.formatPrice(record.profit, 2, 0));
                infoLines[3].setSecond(getContext().getString(R.string.commission),
                        ClipboardUtils.formatPrice(record.commission, 2, 0));
            }
        }
        super.setTag(tag);
    }

    /**
     * One detail row with up to two label and value pairs; a missing pair returns null so
     * drawInfoLines skips that column.
     */
    protected static class InfoLine {

        private Pair firstPair;
        private Pair secondPair;

        public InfoLine() {
        }

        public String getFirstLabel() {
            return firstPair != null ? firstPair.label : null;
        }

        public String getFirstValue() {
            return firstPair != null ? firstPair.value : null;
        }

        public String getSecondLabel() {
            return secondPair != null ? secondPair.label : null;
        }

        public String getSecondValue() {
            return secondPair != null ? secondPair.value : null;
        }

        /**
         * Each setter replaces the whole pair, so calling setFirst again overwrites the earlier
         * label and value.
         */
        public void setFirst(String label, String value) {
            firstPair = new Pair(label, value);
        }

        public void setSecond(String label, String value) {
            secondPair = new Pair(label, value);
        }

        private class Pair {

            final String label;
            final String value;

            public Pair(String label, String value) {
                this.label = label;
                this.value = value;
            }
        }

    }
}
