/*
 * Draws a scrolling tick chart of bid and ask prices, each with a value label at the right, over a
 * dashed price grid, plus stop-loss, take-profit and pending-price levels taken from the trade
 * parameters. Price history sits in static arrays shared by every instance, sized in onSizeChanged
 * to one slot per dp of width. addTick appends a tick or, once the arrays are full, shifts them
 * left, then calls scheduleInvalidate, which limits redraws to one per 100 ms. onDraw picks the
 * first visible index, recomputes the min/max range through updateRange (which also measures the
 * label box), and then draws the grid, the series and the levels. Paints, colors and the symbol id
 * are static too, so every setupUI call restyles all instances, and setCurrentSymbol clears the
 * shared history only when the symbol id changes.
 */
package net.syronix.metatrader4.ui.trade.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalSymbols;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.SymbolInfo;
import net.syronix.metatrader4.types.TradeTransaction;

import unnamed.ClipboardUtils;
import unnamed.DisplayUtils;

public class TickChartView
        extends View {
    private static final Paint linePaint = new Paint();
    private static final Paint gridPaint = new Paint();
    private static final Path linePath = new Path();
    private String priceTradeLabel;
    /**
     * Static, so all chart instances share one tick history; priceCount is the number of valid
     * leading entries in both arrays.
     */
    private static double[] bidPrices = null;
    private static double[] askPrices = null;
    private static int priceCount = 0;
    /**
     * Last symbol shown by any instance; a chart created for the same symbol keeps the existing
     * history.
     */
    private static long currentSymbolId = -1;
    private static int gridColor;
    private static int askColor;
    private static int bidColor;
    private static int priceColor;
    private static int textColor;
    private static int takeProfitColor;
    private static int stopLossColor;
    private double minPrice;
    private double maxPrice;
    /**
     * Width of the right-hand price label area, updated during onDraw and used on the next frame
     * to decide how many ticks fit.
     */
    private int labelWidth = 0;
    private float padding;
    private Rect textBounds = new Rect();
    private Rect labelBounds = new Rect();
    private RectF valueRect = new RectF();
    private int digits = 1;
    private int priceFormat = 0;
    private float cornerRadius = 0.0f;
    /**
     * Price of one tick, overwritten from each incoming record's point and used to space the grid
     * lines.
     */
    private double tickSize = 10;
    private TradeTransaction tradeParams = null;
    private Handler handler = null;
    private Runnable invalidateRunnable = null;
    /**
     * True while a delayed redraw is queued, so further scheduleInvalidate calls add nothing until
     * it runs.
     */
    private boolean invalidatePending = false;
    private long lastDrawTime = 0;

    /**
     * A flat range (all prices equal) draws nothing, including the levels, because every y mapping
     * divides by the range.
     */
    private void drawPrices(Canvas canvas, int x1, int y1, int x2, int y2, String bid, String ask, int first) {
        if (maxPrice - minPrice == 0)
            return;

        linePaint.setColor(bidColor);
        drawSeries(canvas, x1, y1, x2, y2, bidPrices, bid, first);
        linePaint.setColor(askColor);
        drawSeries(canvas, x1, y1, x2, y2, askPrices, ask, first);

        if (tradeParams == null)
            return;
        if (tradeParams.stopLoss != 0)
            drawLevel(canvas, x1, y1, x2, y2, tradeParams.stopLoss, stopLossColor, "SL");
        if (tradeParams.takeProfit != 0)
            drawLevel(canvas, x1, y1, x2, y2, tradeParams.takeProfit, takeProfitColor, "TP");
        if (tradeParams.price != 0 && isPendingOrder(tradeParams.transactionType, tradeParams.orderType))
            drawLevel(canvas, x1, y1, x2, y2, tradeParams.price, priceColor, priceTradeLabel);
    }

    /**
     * Maps a price p to y1 + y2 - (p - min) * y2 / range, so min lands at the bottom and max at
     * the top; with min 1.1000, max 1.1010 and y2 200, p 1.1005 sits 100 px below y1. Ticks are 1
     * dp apart, starting at x1 from index first.
     */
    private void drawSeries(Canvas canvas, int x1, int y1, int x2, int y2, double[] prices, String value, int first) {
        double range = maxPrice - minPrice;
        if (range == 0)
            return;

        // Draw price line
        float lastY = y1 + (float) (y2 - (prices[priceCount - 1] - minPrice) * y2 / range);
        int i = first;
        for (; i + 1 < priceCount; i++) {
            float y = (float) (y2 - (prices[i] - minPrice) * y2 / range);
            float y_next = (float) (y2 - (prices[i + 1] - minPrice) * y2 / range);
            canvas.drawLine(x1 + DisplayUtils.dpToPx(i - first), y1 + y, x1 + DisplayUtils.dpToPx(i + 1 - first), y1 + y_next, linePaint);
        }
        // Extends the newest price horizontally from the last tick to the label box, so the
        // current value lines up with its label.
        canvas.drawLine(x1 + DisplayUtils.dpToPx(priceCount - 1 - first), lastY,
                x2 - x1 - labelBounds.width() - 2 * padding, lastY, linePaint);

        valueRect.set(x2 - x1 - labelBounds.width() - 2 * padding,
                lastY - labelBounds.height() / 2 - padding,
                x2 - x1,
                lastY + labelBounds.height() - labelBounds.height() / 2 + padding);
        canvas.drawRoundRect(valueRect, cornerRadius, cornerRadius, linePaint);

        // Draw text
        linePaint.setColor(textColor);
        canvas.drawText(value, x2 - labelBounds.width() - padding,
                lastY + labelBounds.height() - labelBounds.height() / 2.0f,
                linePaint);
    }

    /**
     * Draws a horizontal line across to the right label box, the formatted level inside the box,
     * and the optional text label 16 dp from the left edge.
     */
    private void drawLevel(Canvas canvas, int x1, int y1, int x2, int y2, double level, int levelColor, String label) {
        double range = maxPrice - minPrice;
        if (range == 0)
            return;

        // Draw level line
        float y = y1 + (float) (y2 - (level - minPrice) * y2 / range);
        valueRect.set(x2 - x1 - labelBounds.width() - 2 * padding,
                y - labelBounds.height() / 2 - padding,
                x2 - x1,
                y + labelBounds.height() - labelBounds.height() / 2 + padding);
        linePaint.setColor(levelColor);
        canvas.drawLine(x1, y, x1 + x2 - labelBounds.width() - 2 * padding, y, linePaint);
        canvas.drawRoundRect(valueRect, cornerRadius, cornerRadius, linePaint);

        // Draw text
        linePaint.setColor(textColor);
        canvas.drawText(ClipboardUtils.formatPrice(level, digits, priceFormat),
                x2 - labelBounds.width() - padding,
                y + labelBounds.height() - labelBounds.height() / 2,
                linePaint);

        // The label baseline is raised by the font's bottom metric so its descenders stay above
        // the level line.
        linePaint.setColor(priceColor);
        if (label != null)
            canvas.drawText(label,
                    DisplayUtils.dpToPx(16),
                    y - linePaint.getFontMetrics().bottom - DisplayUtils.dpToPx(0),
                    linePaint);
    }

    private void drawGrid(Canvas canvas, int x1, int y1, int x2, int y2) {
        double range = maxPrice - minPrice;
        double tick = tickSize;
        double factor = (double) (y2 - 1) / range;
        // range / tick gives the ticks in view; divided by the pixel height and then by 5,
        // truncated and multiplied by 5, this yields a grid spacing in ticks that is a multiple of
        // 5 and at least 5. Example: range 0.0100, tick 0.00001 and y2 199 give 1000 ticks, 5 per
        // px, so spacing 5 and step 0.00005.
        int spacing = Math.max(5, (int) (range / tick / (y2 + 1) / 5.0) * 5);
        double step = spacing * tick;
        // Draw grid
        gridPaint.setColor(gridColor);
        linePaint.setColor(priceColor);
        float prevY = y1 + y2;
        float prevValue = prevY;
        // Begins one step above minPrice rounded down to a multiple of 5 ticks, so grid values
        // fall on round tick counts.
        for (double value = (int) (minPrice / tick / 5.0) * 5 * tick + step;
             value < maxPrice; value += step) {
            float value_y = (y1 - 1) + y2 - (int) ((value - minPrice) * factor + 0.5f);
            if (value_y <= y1)
                break;
            // Rows less than 32 dp above the last drawn row are skipped, which keeps labels from
            // overlapping when steps are dense; the first row is measured from the bottom edge.
            if (!(prevValue - value_y >= DisplayUtils.dpToPx(32)))
                continue;

            // Draw grid line
            linePath.moveTo(x1, value_y);
            linePath.lineTo(x1 + x2 - labelWidth - DisplayUtils.dpToPx(8), value_y);
            canvas.drawPath(linePath, gridPaint);
            linePath.rewind();

            // Draw value
            String valueStr = ClipboardUtils.formatPrice(value, digits, priceFormat);
            linePaint.getTextBounds(valueStr, 0, valueStr.length(), textBounds);
            canvas.drawText(valueStr, x2 - textBounds.width() - padding,
                    value_y + textBounds.height() - textBounds.height() / 2, linePaint);
            prevValue = value_y;
        }
    }

    /**
     * True only for transaction codes 67 or 71 combined with order codes 2 to 5; only these have
     * their entry price drawn as a level and included in the range.
     */
    private static boolean isPendingOrder(int tranType, int orderType) {
        return (tranType == 67 || tranType == 71) &&
                (orderType == 3 ||
                orderType == 2 ||
                orderType == 5 ||
                orderType == 4);
    }

    /**
     * Never shrinks: a buffer that is already large enough is returned as it is. A new array keeps
     * the newest entries at its start, for example count 10 with target 8 copies source[2..9].
     */
    private double[] resizeBuffer(int targetSize, double[] source) {
        if (source != null && targetSize <= source.length)
            return source;

        double[] result = new double[targetSize];
        if (source != null) {
            if (priceCount > targetSize) {
                for (int i = 0; i < targetSize; i++)
                    result[i] = source[priceCount + i - targetSize];
            } else {
                for (int i = 0; i < priceCount; i++)
                    result[i] = source[i];
            }
        }

        return result;
    }

    /**
     * Out-of-range or empty input returns early and leaves the previous min/max in place.
     */
    private void updateRange(int from) {
        if (bidPrices == null || askPrices == null) {
            return;
        }
        if (bidPrices.length == 0 || askPrices.length == 0 || from < 0 || from >= priceCount) {
            return;
        }

        double max = bidPrices[from];
        double min = max;

        // Seeding with a pending order's price keeps that level inside the vertical range even
        // when the ticks move away from it.
        if (tradeParams != null && tradeParams.price != 0 && isPendingOrder(tradeParams.transactionType, tradeParams.orderType)) {
            max = tradeParams.price;
            min = max;
        }

        for (int i = from; i < priceCount; i++) {
            max = Math.max(max, Math.max(bidPrices[i], askPrices[i]));
            min = Math.min(min, Math.min(bidPrices[i], askPrices[i]));
        }
        maxPrice = max;
        minPrice = min;

        updateLabelBounds();
    }

    /**
     * Builds a measuring template of zeros instead of a real price: one zero per integer digit of
     * the newest higher price, a space after every third, then a dot and one zero per decimal.
     * Example: 1234.5 with 2 digits gives "000 0.00"; 0 gives "0." plus the decimals.
     */
    void updateLabelBounds() {
        StringBuilder priceDigits = new StringBuilder();
        int lastPrice = priceCount > 0 ? (int)Math.max(bidPrices[priceCount - 1], askPrices[priceCount - 1]) : 0;
        if (lastPrice == 0)
            priceDigits.append('0');
        int loop = 0;
        while (lastPrice > 0) {
            priceDigits.append('0');
            lastPrice /= 10;
            loop++;
            if (loop % 3 == 0)
                priceDigits.append(' ');
        }
        priceDigits.append('.');
        for (int i = 0; i < digits; i++)
            priceDigits.append('0');
        String valueStr = priceDigits.toString();
        linePaint.getTextBounds(valueStr, 0, valueStr.length(), labelBounds);
    }

    public TickChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    public TickChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public void addTick(SelectedRecord record) {
        if (askPrices == null || bidPrices == null)
            return;
        if (record == null)
            return;

        // The newest record's point becomes the grid tick size.
        tickSize = record.point;

        boolean addNew = false;
        // Below capacity the tick is written at priceCount; once full, every element shifts left
        // one place, dropping the oldest, and the new tick goes in the last slot. priceCount grows
        // only in the first case.
        if (askPrices.length > 0) {
            if (priceCount < askPrices.length) {
                addNew = true;
                askPrices[priceCount] = record.getAsk();
            } else {
                for (int i = 0; i + 1 < askPrices.length; i++)
                    askPrices[i] = askPrices[i + 1];
                askPrices[askPrices.length - 1] = record.getAsk();
            }
        }
        if (bidPrices.length > 0) {
            if (priceCount < bidPrices.length) {
                addNew = true;
                bidPrices[priceCount] = record.getBid();
            } else {
                for (int i = 0; i + 1 < bidPrices.length; i++)
                    bidPrices[i] = bidPrices[i + 1];
                bidPrices[bidPrices.length - 1] = record.getBid();
            }
        }
        if (addNew)
            priceCount++;

        scheduleInvalidate();
    }

    /**
     * Redraws at once when more than 100 ms have passed since the last draw; otherwise queues a
     * single delayed invalidate for the rest of that time. Example: last draw at 1000 ms and a
     * call at 1040 ms posts with a 60 ms delay.
     */
    public void scheduleInvalidate() {
        if (invalidatePending)
            return;

        long timeNow = System.currentTimeMillis();
        if (timeNow > lastDrawTime + 100) {
            invalidate();
            lastDrawTime = timeNow;
        } else {
            invalidatePending = true;
            handler.postDelayed(invalidateRunnable, Math.max(0, lastDrawTime + 100 - timeNow));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bidPrices == null || askPrices == null)
            return;
        if (bidPrices.length == 0 || askPrices.length == 0)
            return;

        if (priceCount > 0) {
            int rightMargin = (int) DisplayUtils.dpToPx(16);
            int x1 = 0;
            int x2 = getWidth() - rightMargin;
            // Number of 1 dp slots left of the label area, minus 16, plus 1; with 300 px free at 1
            // px per dp that is 285 ticks, so 400 stored ticks start drawing at index 115.
            // labelWidth still holds the width from the previous frame.
            int first = (int)(((x2 - labelWidth) / DisplayUtils.dpToPx(1) - 16) + 1);
            first = Math.max(0, priceCount - first);
            updateRange(first);
            String bid = ClipboardUtils.formatPrice(bidPrices[priceCount - 1], digits, priceFormat);
            String ask = ClipboardUtils.formatPrice(askPrices[priceCount - 1], digits, priceFormat);

            int topMargin   = (int) (labelBounds.height() + 2 * padding);
            int bottomMargin = topMargin;

            labelWidth = (int) (labelBounds.width() + 2 * padding);
            int y1 = topMargin / 2;
            // When the trade price sits exactly at the top of the range, the top margin grows so
            // the level's text label above its line is not clipped.
            if (tradeParams != null && tradeParams.price == maxPrice) {
                linePaint.getTextBounds(priceTradeLabel, 0, priceTradeLabel.length(), textBounds);
                y1 = (int)Math.max(topMargin / 2, textBounds.height() + linePaint.getFontMetrics().bottom + DisplayUtils.dpToPx(3));
            }
            drawGrid(canvas, x1, y1, getWidth() - rightMargin, getHeight() - bottomMargin);
            drawPrices(canvas, x1, y1, x2, getHeight() - bottomMargin / 2 - y1, bid, ask, first);
        }
        lastDrawTime = System.currentTimeMillis();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // One slot per dp of width; the buffers only ever grow, and the shared arrays are replaced
        // for all instances.
        int bufferSize = (int)Math.ceil(w / DisplayUtils.dpToPx(1));
        bidPrices = resizeBuffer(bufferSize, bidPrices);
        askPrices = resizeBuffer(bufferSize, askPrices);
        priceCount = Math.min(priceCount, w);
    }

    public void setCurrentSymbol(int id) {
        // Precision is refreshed on every call, but history is cleared only when the id differs
        // from the shared current id.
        TerminalSymbols symbols = TerminalInstance.getInstance();

        if (symbols != null) {
            SymbolInfo info = symbols.symbolsInfo(id);
            if (info != null)
                digits = info.precision;
        }

        if (currentSymbolId == id)
            return;
        currentSymbolId = id;
        priceCount = 0;
        invalidate();
    }

    public void setTradeParams(TradeTransaction params) {
        tradeParams = params;
        invalidate();
    }

    /**
     * Configures the static paints and colors, so creating any instance restyles every chart. A
     * missing resource stops the lookups at that point and leaves the remaining values as they
     * were.
     */
    private void setupUI(Context context) {
        Resources resources = context.getResources();
        if (resources == null)
            return;

        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        linePaint.setTypeface(Typeface.DEFAULT);

        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(2)}, 0));
        gridPaint.setStrokeWidth(DisplayUtils.dpToPx(1));

        cornerRadius = DisplayUtils.dpToPx(1);
        padding = DisplayUtils.dpToPx(4);

        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (metrics != null) {
            linePaint.setTextSize(12 * metrics.scaledDensity);
        }

        try {
            gridColor = resources.getColor(R.color.tick_chart_line);
            askColor = resources.getColor(R.color.tick_chart_ask);
            bidColor = resources.getColor(R.color.tick_chart_bid);
            takeProfitColor = resources.getColor(R.color.tick_chart_tp);
            stopLossColor = resources.getColor(R.color.tick_chart_sl);
            textColor = resources.getColor(android.R.color.white);
            priceColor = resources.getColor(R.color.tick_chart_price);
            priceTradeLabel = resources.getString(R.string.price_trade);
        } catch (Resources.NotFoundException exception) {
        } catch (NumberFormatException exception) {
        }

        // Created on the constructing thread's looper; the runnable clears the pending flag before
        // invalidating so the next scheduleInvalidate can queue again.
        handler = new Handler();
        invalidateRunnable = new Runnable() {
            @Override
            public void run() {
                invalidatePending = false;
                invalidate();
            }
        };
    }
}
