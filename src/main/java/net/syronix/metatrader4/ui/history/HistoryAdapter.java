/*
 * Adapts the terminal's history list, fetched afresh from TerminalInstance on every call, so the
 * adapter holds no copy of the deals and a null terminal reads as an empty list. On tablets each
 * row is a TradeTableRowView filled by a RowAdapter, whose twelve columns index the parallel
 * arrays COLUMN_TITLES, COLUMN_WEIGHTS, COLUMN_ALIGNMENTS and COLUMN_SORT. The header, built once,
 * marks its own sort state and reports sort taps to the Listener. Row presses record an x position
 * that getCenterX returns.
 */
package net.syronix.metatrader4.ui.history;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.types.HistoryInfoRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.ui.trade.TradeRecordView;
import net.syronix.metatrader4.ui.trade.widgets.TradeTableRowView;

import unnamed.ClipboardUtils;
import unnamed.DisplayUtils;

/**
 * The history tab's list: the closed deals of the chosen period, read from the terminal in its
 * current filter and sort order. Phones show each deal as an expandable TradeRecordView; tablets
 * show it as a table row under a column header whose time, symbol and profit titles sort the list.
 */
public class HistoryAdapter extends BaseAdapter {

    /** Hears a sort chosen from the table header. */
    public interface Listener {
        void onSortChanged(int sort, boolean direction);
    }

    /**
     * Column indices are also the indices into every per-column array below, so each of those four
     * arrays needs one entry per column.
     */
    static final int COLUMN_SYMBOL = 0;
    static final int COLUMN_TICKET = 1;
    static final int COLUMN_OPEN_TIME = 2;
    static final int COLUMN_TYPE = 3;
    static final int COLUMN_VOLUME = 4;
    static final int COLUMN_OPEN_PRICE = 5;
    static final int COLUMN_SL = 6;
    static final int COLUMN_TP = 7;
    static final int COLUMN_CLOSE_TIME = 8;
    static final int COLUMN_CLOSE_PRICE = 9;
    static final int COLUMN_SWAP = 10;
    static final int COLUMN_PROFIT = 11;

    private static final int[] COLUMN_TITLES = {R.string.symbol, R.string.order, R.string.time, R.string.type,
            R.string.volume, R.string.price, R.string.stop_loss, R.string.take_profit, R.string.time,
            R.string.price, R.string.swap, R.string.profit};
    /**
     * Relative widths: the two time columns get 1.8 and volume and swap get 0.8, against 1.0 for
     * most columns.
     */
    private static final float[] COLUMN_WEIGHTS = {1.2f, 1.0f, 1.8f, 1.0f, 0.8f, 1.0f, 1.0f, 1.0f, 1.8f, 1.0f, 0.8f, 1.0f};
    private static final int[] COLUMN_ALIGNMENTS = {Gravity.LEFT, Gravity.LEFT, Gravity.LEFT, Gravity.LEFT,
            Gravity.RIGHT, Gravity.RIGHT, Gravity.RIGHT, Gravity.RIGHT, Gravity.LEFT, Gravity.RIGHT,
            Gravity.RIGHT, Gravity.RIGHT};
    /** The terminal's history sort modes (time, symbol, profit) by column; -1 does not sort. */
    private static final int[] COLUMN_SORT = {1, -1, 0, -1, -1, -1, -1, -1, -1, -1, -1, 2};

    private final Context context;
    private final Listener listener;
    /**
     * Created on the first getHeaderView call and reused afterwards.
     */
    private TradeTableRowView headerView;
    /**
     * Updated by cellListener on each press in a tablet row; it stays 0 until the first press.
     */
    private int lastClickX = 0;

    /**
     * Shared by every tablet row created in getView; it only records press positions and handles
     * no clicks.
     */
    private final TradeTableRowView.TradeTableRowListener cellListener = new TradeTableRowView.TradeTableRowListener() {
        @Override
        public boolean onCellClick(View view, int column) {
            return false;
        }

        @Override
        public boolean onCellDown(View view, int column, int x, int y) {
            // The cell's x inside the row plus the touch x inside the cell gives the touch x
            // across the row.
            lastClickX = (int) view.getX() + x;
            return false;
        }
    };

    public HistoryAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** True once the terminal has the history of the requested period. */
    public boolean isLoaded() {
        final TerminalTrade trade = TerminalInstance.getInstance();
        // The query passes a new, empty HistoryInfoRecord, and only the boolean result is used.
        return trade != null && trade.tradeHistoryInfo(new HistoryInfoRecord());
    }

    /** The x position, in the list, of the last row tap; details popups are centred on it. */
    public int getCenterX() {
        return lastClickX;
    }

    /** The tablet table's column titles; a tap on a sortable one sorts by it, again flips the order. */
    public View getHeaderView() {
        if (headerView == null) {
            headerView = new TradeTableRowView(context);
            // A RowAdapter without a record gives the header the same weights, alignments and
            // padding as the rows; only the text is replaced by the column titles.
            headerView.setAdapter(new RowAdapter(null) {
                @Override
                public String getText(int column) {
                    return context.getString(COLUMN_TITLES[column]);
                }
            });
            headerView.setOnClickListener(new TradeTableRowView.TradeTableRowListener() {
                @Override
                public boolean onCellClick(View view, int column) {
                    final TerminalTrade trade = TerminalInstance.getInstance();
                    // Taps outside the column range, on columns mapped to -1, or with no terminal
                    // are left unhandled.
                    if (column < 0 || column >= COLUMN_SORT.length || COLUMN_SORT[column] < 0 || trade == null) {
                        return false;
                    }
                    final int mode = COLUMN_SORT[column];
                    // Tapping the column of the terminal's current sort mode flips the terminal's
                    // current direction; any other sortable column starts with true. For example,
                    // the profit column maps to mode 2: if the terminal already sorts by mode 2
                    // with direction true, the tap sends false, and if it sorts by time, the tap
                    // sends true.
                    final boolean direction = trade.tradeHistorySortMode() == mode
                            ? !trade.tradeHistorySortDirection() : true;
                    // The header shows the new state at once, and applying the sort is left to the
                    // listener.
                    headerView.setSortState(column, direction);
                    if (listener != null) {
                        listener.onSortChanged(mode, direction);
                    }
                    return true;
                }

                @Override
                public boolean onCellDown(View view, int column, int x, int y) {
                    return false;
                }
            });
        }
        return headerView;
    }

    @Override
    public int getCount() {
        final TerminalTrade trade = TerminalInstance.getInstance();
        // A negative total from the terminal is reported as zero rows.
        return trade == null ? 0 : Math.max(trade.tradeHistoryTotal(), 0);
    }

    @Override
    public Object getItem(int position) {
        final TerminalTrade trade = TerminalInstance.getInstance();
        // Negative positions and a missing terminal give null without calling into the terminal.
        return trade == null || position < 0 ? null : trade.tradeHistoryGet(position);
    }

    @Override
    public long getItemId(int position) {
        final Object item = getItem(position);
        // The deal's ticket is the row id; anything that is not a TradeRecord, including null,
        // gives -1.
        return item instanceof TradeRecord ? ((TradeRecord) item).ticket : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TradeRecord record = (TradeRecord) getItem(position);
        if (DisplayUtils.isTablet()) {
            TradeTableRowView row;
            // Only newly created rows get the full-width layout params and cellListener; recycled
            // rows keep what they were given at creation.
            if (convertView instanceof TradeTableRowView) {
                row = (TradeTableRowView) convertView;
            } else {
                row = new TradeTableRowView(context);
                row.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setOnClickListener(cellListener);
            }
            // A fresh RowAdapter per binding points the row at this position's deal, and
            // invalidate redraws it with the new cells.
            row.setAdapter(new RowAdapter(record));
            row.setTag(record);
            row.invalidate();
            return row;
        }
        final TradeRecordView view = convertView instanceof TradeRecordView ? (TradeRecordView) convertView
                : new TradeRecordView(context);
        view.setTag(record);
        // Collapsing resets a recycled view that was expanded for another deal.
        view.collapse();
        return view;
    }

    private static String formatNumber(double value, int digits) {
        // Zero becomes an empty cell, so unset prices such as a missing stop loss show blank
        // instead of 0.
        return value == 0. ? "" : ClipboardUtils.formatPrice(value, digits);
    }

    /** The cells of a history deal. */
    private class RowAdapter extends TradeTableRowView.TradeTableRowAdapter {
        /**
         * Null for the header's adapter; the methods below then fall back to default colours or
         * empty text.
         */
        private final TradeRecord record;

        RowAdapter(TradeRecord record) {
            this.record = record;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_TITLES.length;
        }

        @Override
        public float getWeight(int column) {
            return COLUMN_WEIGHTS[column];
        }

        @Override
        public int getAlignment(int column) {
            return COLUMN_ALIGNMENTS[column];
        }

        @Override
        public void getColumnPadding(int column, int[] outLeftRight) {
            outLeftRight[0] = 4;
            outLeftRight[1] = 4;
        }

        @Override
        public int getTextColor(int column) {
            // Only a negative profit on a real deal is drawn in red_2; the header and all other
            // cells use the default colour.
            if (record != null && column == COLUMN_PROFIT && record.profit < 0) {
                return context.getResources().getColor(R.color.red_2);
            }
            return super.getTextColor(column);
        }

        @Override
        public String getText(int column) {
            if (record == null) {
                return "";
            }
            switch (column) {
                case COLUMN_SYMBOL:
                    return record.symbol == null ? "" : record.symbol;
                case COLUMN_TICKET:
                    return String.valueOf(record.ticket);
                case COLUMN_OPEN_TIME:
                    return ClipboardUtils.formatDateTime(record.openTime);
                case COLUMN_TYPE:
                    return record.getTypeName();
                case COLUMN_VOLUME:
                    // Zero volume and a zero close time also show as empty cells.
                    return record.volume == 0 ? "" : ClipboardUtils.formatVolume(record.volume, true);
                case COLUMN_OPEN_PRICE:
                    return formatNumber(record.openPrice, record.digits);
                case COLUMN_SL:
                    return formatNumber(record.stopLoss, record.digits);
                case COLUMN_TP:
                    return formatNumber(record.takeProfit, record.digits);
                case COLUMN_CLOSE_TIME:
                    return record.closeTime == 0 ? "" : ClipboardUtils.formatDateTime(record.closeTime);
                case COLUMN_CLOSE_PRICE:
                    return formatNumber(record.closePrice, record.digits);
                case COLUMN_SWAP:
                    // Swap passes 2 as its digits argument instead of the deal's digits, and is
                    // blank when zero.
                    return formatNumber(record.swap, 2);
                case COLUMN_PROFIT:
                    // Profit is always written, zero included, with 2 as the digits argument.
                    return ClipboardUtils.formatPrice(record.profit, 2, 0);
                default:
                    return "";
            }
        }
    }
}
