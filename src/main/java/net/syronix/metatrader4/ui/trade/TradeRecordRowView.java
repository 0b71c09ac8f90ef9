/*
 * Draws the tablet table row from the record held in step with the view tag. The inner RowAdapter
 * builds each cell's text and colour at draw time from the column constant. setTag swaps the
 * record and invalidates, so a rebind or a replaced ticket redraws at once. Column count, weights
 * and alignments come from TradeListAdapter's arrays, so rows line up with the header built there.
 */
package net.syronix.metatrader4.ui.trade;

import android.content.Context;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.ui.trade.widgets.TradeTableRowView;

import unnamed.ClipboardUtils;

/**
 * A row of the tablet's trade table: the cells of the TradeRecord set as its tag, in the columns
 * of TradeListAdapter. Prices, S/L and T/P use the symbol's digits; swap and profit two digits, a
 * loss in red.
 */
public class TradeRecordRowView extends TradeTableRowView {
    /**
     * This is null whenever the tag is not a TradeRecord. getText then leaves every cell empty,
     * and getTextColor falls back to the default colour.
     */
    private TradeRecord record;

    public TradeRecordRowView(Context context) {
        super(context);
        setAdapter(new RowAdapter());
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Any other tag object, or null, clears the record rather than keeping the old one.
        record = tag instanceof TradeRecord ? (TradeRecord) tag : null;
        invalidate();
    }

    /** Draws the cells again from the record's current values. */
    public void updateCells() {
        // Cells cache no text; the adapter reads the record while drawing. A redraw is therefore
        // enough to show values that were copied into the same record object.
        invalidate();
    }

    private class RowAdapter extends TradeTableRowAdapter {
        @Override
        public int getColumnCount() {
            // There are twelve columns. The weight and alignment arrays have the same length, so
            // indexing them by column stays in range.
            return TradeListAdapter.COLUMN_TITLES.length;
        }

        @Override
        public float getWeight(int column) {
            return TradeListAdapter.COLUMN_WEIGHTS[column];
        }

        @Override
        public int getAlignment(int column) {
            return TradeListAdapter.COLUMN_ALIGNMENTS[column];
        }

        @Override
        public void getColumnPadding(int column, int[] outLeftRight) {
            // 4 on each side, the same as the header's padding, so cells sit under their titles.
            outLeftRight[0] = 4;
            outLeftRight[1] = 4;
        }

        @Override
        public int getTextColor(int column) {
            // Only the profit cell of a losing trade turns red. For example, a profit of -12.5 is
            // red, while 0 or any gain keeps the default colour.
            if (record != null && column == TradeListAdapter.COLUMN_PROFIT && record.profit < 0) {
                return getResources().getColor(R.color.red_2);
            }
            return super.getTextColor(column);
        }

        @Override
        public String getText(int column) {
            if (record == null) {
                return "";
            }
            switch (column) {
                case TradeListAdapter.COLUMN_SYMBOL:
                    return record.symbol == null ? "" : record.symbol;
                case TradeListAdapter.COLUMN_TICKET:
                    return String.valueOf(record.ticket);
                case TradeListAdapter.COLUMN_TIME:
                    return ClipboardUtils.formatDateTime(record.openTime);
                case TradeListAdapter.COLUMN_TYPE:
                    return record.getTypeName();
                case TradeListAdapter.COLUMN_VOLUME:
                    return ClipboardUtils.formatVolume(record.volume, true);
                case TradeListAdapter.COLUMN_PRICE:
                    return ClipboardUtils.formatPrice(record.openPrice, record.digits);
                case TradeListAdapter.COLUMN_SL:
                    // S/L and T/P go through formatNumber with the symbol's digits, unlike the
                    // open and current prices.
                    return formatNumber(record.stopLoss, record.digits);
                case TradeListAdapter.COLUMN_TP:
                    return formatNumber(record.takeProfit, record.digits);
                case TradeListAdapter.COLUMN_CURRENT:
                    return ClipboardUtils.formatPrice(record.currentPrice, record.digits);
                case TradeListAdapter.COLUMN_SWAP:
                    // For a pending order, the swap and profit cells are left blank.
                    return record.isPending() ? "" : formatNumber(record.swap, 2);
                case TradeListAdapter.COLUMN_PROFIT:
                    return record.isPending() ? "" : ClipboardUtils.formatPrice(record.profit, 2, 0);
                case TradeListAdapter.COLUMN_CLOSE:
                    // The last column always shows a cross. A tap on it maps to action 2 in
                    // TradeListAdapter.getColumnAction.
                    return "\u2715";
                default:
                    return "";
            }
        }
    }
}
