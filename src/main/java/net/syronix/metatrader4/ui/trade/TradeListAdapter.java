package net.syronix.metatrader4.ui.trade;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.ui.trade.widgets.TradeTableRowView;

import unnamed.DisplayUtils;

/**
 * The trade tab's list: the open positions in the terminal's sort order, then, under an "Orders"
 * title row (view type 0), the pending orders. Phones show each trade as an expandable
 * TradeRecordView (R.id.trade_record) with the swipe action panel (R.id.delete_button); tablets
 * show it as a table row, whose tapped column and x position are kept for the fragment: a tap on
 * S/L or T/P modifies (action 1), on the last column closes or deletes (action 2). The list has
 * content only while an account is connected.
 */
public class TradeListAdapter extends BaseAdapter {
    /**
     * Indices into COLUMN_TITLES, COLUMN_WEIGHTS and COLUMN_ALIGNMENTS; all three arrays must keep
     * 12 entries in this order.
     */
    static final int COLUMN_SYMBOL = 0;
    static final int COLUMN_TICKET = 1;
    static final int COLUMN_TIME = 2;
    static final int COLUMN_TYPE = 3;
    static final int COLUMN_VOLUME = 4;
    static final int COLUMN_PRICE = 5;
    static final int COLUMN_SL = 6;
    static final int COLUMN_TP = 7;
    static final int COLUMN_CURRENT = 8;
    static final int COLUMN_SWAP = 9;
    static final int COLUMN_PROFIT = 10;
    static final int COLUMN_CLOSE = 11;

    /**
     * R.string.price is used twice, for the open price (5) and the current price (8); 0 marks the
     * close column, shown with an empty title.
     */
    static final int[] COLUMN_TITLES = {R.string.symbol, R.string.order, R.string.time, R.string.type,
            R.string.volume, R.string.price, R.string.stop_loss, R.string.take_profit, R.string.price,
            R.string.swap, R.string.profit, 0};
    /**
     * The weights add up to 12.0; the time column has the largest, 1.8, the close column the
     * smallest, 0.4.
     */
    static final float[] COLUMN_WEIGHTS = {1.2f, 1.0f, 1.8f, 1.0f, 0.8f, 1.0f, 1.0f, 1.0f, 1.0f, 0.8f, 1.0f, 0.4f};
    static final int[] COLUMN_ALIGNMENTS = {Gravity.LEFT, Gravity.LEFT, Gravity.LEFT, Gravity.LEFT,
            Gravity.RIGHT, Gravity.RIGHT, Gravity.RIGHT, Gravity.RIGHT, Gravity.RIGHT, Gravity.RIGHT,
            Gravity.RIGHT, Gravity.RIGHT};

    /**
     * These must stay within 0 and getViewTypeCount() - 1, as ListView recycles views by type.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_TRADE = 1;

    private final Context context;
    private final List<Object> items = new ArrayList<>();
    /**
     * Kept by ticket rather than by record, so a row stays expanded when a refresh replaces its
     * record.
     */
    private final Set<Integer> expanded = new HashSet<>();
    /** The views bound to a record, weakly held. */
    private final Set<View> boundViews = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean content = false;
    /**
     * -1 until a tablet cell has been pressed.
     */
    private int lastClickColumn = -1;
    private int lastClickX = 0;
    private TradeTableRowView headerView;

    private final TradeTableRowView.TradeTableRowListener cellListener = new TradeTableRowView.TradeTableRowListener() {
        @Override
        public boolean onCellClick(View view, int column) {
            return false;
        }

        @Override
        public boolean onCellDown(View view, int column, int x, int y) {
            // The press is only recorded; the list handles the click itself and the fragment
            // reads the column from here.
            lastClickColumn = column;
            // x is within the cell; the cell's offset in its parent is added, e.g. a cell at 300
            // pressed at 20 gives 320.
            lastClickX = (int) view.getX() + x;
            return false;
        }
    };

    public TradeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads the trades again from the terminal. A trade whose ticket, type, volume, S/L, T/P and
     * expiration are unchanged keeps its record, with the new prices, swap, commission and profit
     * copied in, so its row keeps its state.
     */
    public void refreshData() {
        // Collected before items is cleared, so keep can hand back the objects the rows are tagged
        // with.
        List<TradeRecord> previous = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof TradeRecord) {
                previous.add((TradeRecord) item);
            }
        }
        items.clear();
        TerminalInstance terminal = TerminalInstance.getInstance();
        // An account of 0 means none is connected; the list then stays empty.
        content = terminal != null && terminal.getConnectedAccount() != 0;
        List<TradeRecord> trades = new ArrayList<>();
        // A failed tradeGet leaves the list empty, the same as having no trades.
        if (content && terminal.tradeGet(trades)) {
            List<TradeRecord> pending = new ArrayList<>();
            for (TradeRecord fresh : trades) {
                TradeRecord trade = keep(previous, fresh);
                if (trade.isPending()) {
                    pending.add(trade);
                } else {
                    // Open positions keep the terminal's order; pending orders are held back to
                    // follow the title.
                    items.add(trade);
                }
            }
            // The title is added only when at least one pending order follows it.
            if (!pending.isEmpty()) {
                // The title item is the string resource id itself; getView sets it as an Integer.
                items.add(R.string.orders);
                items.addAll(pending);
            }
        }
        notifyDataSetChanged();
    }

    private static TradeRecord keep(List<TradeRecord> previous, TradeRecord fresh) {
        for (TradeRecord old : previous) {
            // A change in any of these fields, e.g. a modified S/L, yields the fresh record
            // instead of the old one. The search is linear over previous.
            if (old.ticket == fresh.ticket && old.type == fresh.type && old.volume == fresh.volume
                    && old.stopLoss == fresh.stopLoss && old.takeProfit == fresh.takeProfit
                    && old.expirationTime == fresh.expirationTime) {
                // Only the market values are copied; the matched fields are equal already.
                old.currentPrice = fresh.currentPrice;
                old.openPrice = fresh.openPrice;
                old.closePrice = fresh.closePrice;
                old.commission = fresh.commission;
                old.swap = fresh.swap;
                old.profit = fresh.profit;
                old.tradeEnabled = fresh.tradeEnabled;
                return old;
            }
        }
        return fresh;
    }

    /** False while no account is connected. */
    public boolean hasContent() {
        return content;
    }

    /**
     * Puts the values just read into the rows on screen, so they show them before the list lays
     * its rows out again.
     */
    public void updateValues() {
        // The copy holds the views strongly while they are updated.
        for (View view : new ArrayList<>(boundViews)) {
            updateView(view);
        }
    }

    /** Binds a shown row again to the current record of its ticket. */
    public void updateView(View view) {
        if (view == null) {
            return;
        }
        // Phone rows carry the record tag on the inner trade_record view, tablet rows on the row
        // itself.
        View record = view.findViewById(R.id.trade_record);
        View target = record != null ? record : view;
        Object tag = target.getTag();
        if (tag instanceof TradeRecord) {
            // Looked up by ticket, so a row still tagged with a replaced record gets the current
            // one.
            TradeRecord current = findTicket(((TradeRecord) tag).ticket);
            // When the ticket is gone the old tag stays; the view is still redrawn.
            if (current != null && current != tag) {
                target.setTag(current);
                // Only expansion is applied again; a row whose ticket is not in expanded keeps its
                // state.
                if (target instanceof TradeRecordView && expanded.contains(current.ticket)) {
                    ((TradeRecordView) target).expand();
                }
            }
        }
        target.invalidate();
    }

    private TradeRecord findTicket(int ticket) {
        for (Object item : items) {
            if (item instanceof TradeRecord && ((TradeRecord) item).ticket == ticket) {
                return (TradeRecord) item;
            }
        }
        return null;
    }

    public void toggleExpanded(int ticket) {
        // remove returns false when the ticket was absent, so one call flips the state.
        if (!expanded.remove(ticket)) {
            expanded.add(ticket);
        }
    }

    public int getLastClickColumn() {
        return lastClickColumn;
    }

    public int getLastClickX() {
        return lastClickX;
    }

    /** 1 modify, 2 close or delete, 0 none (details). */
    public int getColumnAction(int column) {
        if (column == COLUMN_SL || column == COLUMN_TP) {
            return 1;
        }
        if (column == COLUMN_CLOSE) {
            return 2;
        }
        return 0;
    }

    /** The tablet table's column titles. */
    public View getHeaderView() {
        // Built once and reused; it takes its columns from the same arrays as TradeRecordRowView,
        // so header and rows line up.
        if (headerView == null) {
            headerView = new TradeTableRowView(context);
            headerView.setAdapter(new TradeTableRowView.TradeTableRowAdapter() {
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
                public String getText(int column) {
                    return COLUMN_TITLES[column] == 0 ? "" : context.getString(COLUMN_TITLES[column]);
                }

                @Override
                public void getColumnPadding(int column, int[] outLeftRight) {
                    // The same padding of 4 on both sides as TradeRecordRowView, so header cells
                    // line up with row cells.
                    outLeftRight[0] = 4;
                    outLeftRight[1] = 4;
                }
            });
        }
        return headerView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        return item instanceof TradeRecord ? TYPE_TRADE : TYPE_TITLE;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows cannot be selected or clicked.
        return getItemViewType(position) == TYPE_TRADE;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // Trade rows use the ticket as id; title rows get -1.
        return item instanceof TradeRecord ? ((TradeRecord) item).ticket : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (!(item instanceof TradeRecord)) {
            // Only a TextView is reused for a title; other recycled views are replaced by a new
            // one.
            TextView title = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(context).inflate(R.layout.record_trade_title, parent, false);
            // The item is a string resource id, so setText(int) looks the text up.
            title.setText((Integer) item);
            return title;
        }
        TradeRecord record = (TradeRecord) item;
        if (DisplayUtils.isTablet()) {
            TradeRecordRowView row;
            if (convertView instanceof TradeRecordRowView) {
                row = (TradeRecordRowView) convertView;
            } else {
                row = new TradeRecordRowView(context);
                row.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The cell listener is set only when the row is made; recycled rows keep it.
                row.setOnClickListener(cellListener);
            }
            // Tagged and tracked so updateValues and updateView reach this row later.
            row.setTag(record);
            boundViews.add(row);
            return row;
        }
        // A recycled view is reused only if it contains a trade_record view.
        View row = convertView != null && convertView.findViewById(R.id.trade_record) != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.record_trade, parent, false);
        View panel = row.findViewById(R.id.delete_button);
        if (panel != null) {
            // A recycled row comes back with its actions closed.
            panel.setVisibility(View.GONE);
        }
        // record_trade must contain R.id.trade_record, or the next line fails.
        TradeRecordView recordView = row.findViewById(R.id.trade_record);
        recordView.setTag(record);
        boundViews.add(recordView);
        // Set both ways, since a recycled row may carry another ticket's expanded state.
        if (expanded.contains(record.ticket)) {
            recordView.expand();
        } else {
            recordView.collapse();
        }
        return row;
    }
}
