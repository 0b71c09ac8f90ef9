/*
 * Draws a trade record row, taken from the view's tag, on top of TradeRecordView. The background
 * gets a thin colored strip on its left edge when the price has reached the take-profit or
 * stop-loss level, or, for types 2 to 5, based on close versus open. Text is right-aligned against
 * horizontalPadding, and the price, profit and type texts are skipped or replaced depending on the
 * record type. onDraw adds the formatted close time after the base drawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;

import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.ui.trade.TradeRecordView;

public class TradeRecordStyledView extends TradeRecordView {
    public TradeRecordStyledView(Context context) {
        super(context);
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        // The fill uses the color for the current drawable state, falling back to the default
        // color.
        canvas.drawColor(backgroundColors.getColorForState(getDrawableState(), backgroundColors.getDefaultColor()));
        TradeRecord record = (TradeRecord) getTag();
        // Rows without a record, or with digits outside 0 to 5, get only the fill and no strip.
        if (record == null || record.digits < 0 || record.digits > 5) {
            return;
        }
        // One price point: digits 5 gives 0.00001, and digits 2 gives 0.01.
        double point = Math.pow(10, -record.digits);
        // The default of 1000 keeps an unset level or an unhandled type from matching.
        double slDelta = 1000;
        double tpDelta = 1000;
        switch (record.type) {
            case 0:
                // Type 0 measures how far close is above the stop loss and below the take profit,
                // and type 1 mirrors both. A level of 0 counts as unset.
                if (record.stopLoss > 0)
                    slDelta = record.closePrice - record.stopLoss;
                if (record.takeProfit > 0)
                    tpDelta = record.takeProfit - record.closePrice;
                break;
            case 1:
                if (record.stopLoss > 0)
                    slDelta = record.stopLoss - record.closePrice;
                if (record.takeProfit > 0)
                    tpDelta = record.closePrice - record.takeProfit;
                break;
            // Types 2 and 5 measure close above open, and types 3 and 4 measure close below open.
            // Only tpDelta is set for these types.
            case 2:
            case 5:
                tpDelta = record.closePrice - record.openPrice;
                break;
            case 3:
            case 4:
                tpDelta = record.openPrice - record.closePrice;
                break;
        }
        // color marker on the left edge
        if (tpDelta <= point)
            paint.setColor(record.isPending() ? takeProfitPendingColor : takeProfitColor);
        else if (slDelta <= point)
            paint.setColor(record.isPending() ? stopLossPendingColor : stopLossColor);
        else
            paint.setColor(backgroundColors.getDefaultColor());
        // The strip is 4 density units wide and spans the full height. With no match it is drawn
        // in the default background color.
        canvas.drawRect(0, 0, density * 4, canvas.getHeight(), paint);
    }

    @Override
    protected void drawBottomRightText(String text, int color, Canvas canvas) {
        if (text == null || canvas == null) {
            return;
        }
        paint.setColor(color);
        paint.setTypeface(TypefaceCache.getTypeface(3, getContext()));
        paint.setTextSize(density * 13);
        float textWidth = paint.measureText(text);
        // The text ends horizontalPadding from the right edge, on a baseline bottomPadding above
        // rowHeight.
        canvas.drawText(text, getMeasuredWidth() - (textWidth + horizontalPadding),
                rowHeight - bottomPadding, paint);
    }

    @Override
    protected void drawPriceText(String text, Canvas canvas) {
        TradeRecord rec = (TradeRecord) getTag();
        // Types 6 and above get no price text.
        if (rec != null && rec.type >= 6) {
            return;
        }
        super.drawPriceText(text, canvas);
    }

    @Override
    protected void drawProfit(String text, int color, Canvas canvas) {
        TradeRecord rec = (TradeRecord) getTag();
        // Types 2 to 5 get no profit text, while a null record still draws it.
        if (rec != null && rec.type > 1 && rec.type < 6) {
            return;
        }
        paint.setColor(color);
        paint.setTextSize(density * 18);
        paint.setTypeface(TypefaceCache.getTypeface(3, getContext()));
        float tw = paint.measureText(text);
        // The baseline centers the text height in the row. For rowHeight 60, ascent -14 and
        // descent 4 it is (60 - 18) / 2 + 14 = 35.
        canvas.drawText(text, getMeasuredWidth() - tw - horizontalPadding,
                (rowHeight - (paint.descent() - paint.ascent())) / 2 - paint.ascent(), paint);
    }

    @Override
    protected float drawTypeText(String status, Canvas canvas) {
        TradeRecord rec = (TradeRecord) getTag();
        // Types up to 5, and a missing record, show the given status; higher types show the
        // record's own type name.
        if (rec == null || rec.type <= 5)
            return super.drawTypeText(status, canvas);
        return super.drawTypeText(rec.getTypeName(), canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TradeRecord rec = (TradeRecord) getTag();
        if (rec == null) {
            return;
        }
        // Nothing extra is drawn without a record.
        drawRightText(ClipboardUtils.formatTime(rec.closeTime), canvas);
    }

    protected void drawRightText(String text, Canvas canvas) {
        if (text == null || canvas == null)
            return;

        paint.setColor(secondaryTextColor);
        paint.setTypeface(TypefaceCache.getTypeface(2, getContext()));
        paint.setTextSize(density * 13);
        float tw = paint.measureText(text);
        // Right-aligned at horizontalPadding from the edge, on the bottomTextY baseline, in the
        // secondary text color.
        canvas.drawText(text, getMeasuredWidth() - (horizontalPadding + tw), bottomTextY, paint);
    }

}
