/*
 * Screen for closing a position by other positions on the same symbol. CloseByAdapter filters the
 * terminal's trades and feeds CloseByList. A spinner picks mode 73, where one ticket is chosen in
 * the list, or mode 74, where no choice is made; the pick reloads the adapter and switches the
 * list's choice mode. The close button's label and enabled state follow the selected ticket
 * through onOrderSelected. A click writes the mode and ticket into the transaction before
 * openOrderSend, and while resumed the fragment listens to terminal events to reload or refresh
 * the records.
 */
package net.syronix.metatrader4.ui.trade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;

import unnamed.ScreenNavigator;
import unnamed.ThreadChecker;
import unnamed.ClipboardUtils;

public class OrderCloseByFragment extends OrderBaseFragment
    implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        CloseByList.OrderSelectedListener
{
    private CloseByList closeByList;
    private CloseByAdapter adapter;

    /**
     * Spinner entry pairing a mode value with its label; toString returns the label.
     */
    private static class ParamItem
    {
        public final int value;
        public final String label;

        @Override
        public String toString()
        {
            return label;
        }

        private ParamItem(int value, String label)
        {
            this.label = label;
            this.value = value;
        }
    }

    private static class ParamSpinnerAdapter extends BaseAdapter
    {
        private final ArrayList<ParamItem> items = new ArrayList<>();
        private final Context context;

        public ParamSpinnerAdapter(Context context)
        {
            this.context = context;
        }

        public void addItem(ParamItem item)
        {
            items.add(item);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int i)
        {
            return items.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        /**
         * Both view methods inflate a layout only when no view is recycled, then fill in the
         * centered label.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.record_param_spinner, viewGroup, false);
            }

            TextView text = (TextView) view.findViewById(R.id.param_title);
            if (text != null) {
                text.setText(((ParamItem) getItem(i)).label);
                text.setGravity(Gravity.CENTER);
            }

            return view;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup)
        {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.record_param_spinner_dropdown, viewGroup, false);
            }

            TextView text = (TextView) view.findViewById(R.id.param_title);
            if (text != null) {
                text.setText(((ParamItem) getItem(i)).label);
                text.setGravity(Gravity.CENTER);
            }

            return view;
        }
    }

    /**
     * Holds the trades that the current mode allows for the order taken from the transaction at
     * construction.
     */
    private class CloseByAdapter extends BaseAdapter
    {
        private final List<TradeRecord> records = new ArrayList<>();
        private final Context context;
        private final String symbol;
        private final int type;
        private final int orderTicket;
        // 73: close by, 74: multiple close by
        private int mode = 73;

        public int getOrderTicket()
        {
            return orderTicket;
        }

        public int getMode()
        {
            return mode;
        }

        /**
         * Passes each held record to tradeUpdate and returns true if any call did. The list is not
         * refiltered and observers are not notified; the caller invalidates the view instead.
         */
        public boolean updateRecords()
        {
            boolean updated       = false;
            TerminalTrade trade   = TerminalInstance.getInstance();
            if (trade == null) {
                return false;
            }

            for (TradeRecord r : records) {
                if (trade.tradeUpdate(r)) {
                    updated = true;
                }
            }

            return updated;
        }

        /**
         * Changing the mode refilters at once, because mode 73 excludes records of the order's own
         * type and mode 74 does not.
         */
        public void setMode(int mode)
        {
            this.mode = mode;
            reload();
        }

        /**
         * Must run on the thread checked by ThreadChecker. Records are cleared before fetching, so
         * a failed fetch leaves the list empty and notifies observers.
         */
        public boolean reload()
        {
            ThreadChecker.check();

            boolean empty         = false;
            List<TradeRecord> all = new ArrayList<>();
            TerminalTrade trade   = TerminalInstance.getInstance();

            records.clear();
            empty = (trade == null || !trade.tradeGet(all));
            if (empty) {
                notifyDataSetChanged();
                return false;
            }

            for (TradeRecord r : all) {
                boolean cycle = true;

                // Example: for an order of type 0 on the same symbol, mode 73 keeps only type 1
                // records and mode 74 keeps types 0 and 1. Types above 1 and other symbols are
                // always dropped.
                if (r.type > 1 || !r.symbol.equals(symbol)) {
                    cycle = false;
                } else if (mode == 73 && r.type == type) {
                    cycle = false;
                }

                if (cycle) {
                    records.add(r);
                }
            }

            notifyDataSetChanged();
            return true;
        }

        @Override
        public int getCount()
        {
            return records.size();
        }

        @Override
        public Object getItem(int i)
        {
            return records.get(i);
        }

        /**
         * Uses the record's ticket as the id instead of its position.
         */
        @Override
        public long getItemId(int i)
        {
            return ((TradeRecord) getItem(i)).ticket;
        }

        /**
         * Creates a bare CloseByRecordView when none is recycled and tags it with the record,
         * which its headline drawing requires.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            TradeRecord record = (TradeRecord) getItem(i);

            if (view == null) {
                view = new CloseByRecordView(context);
            }

            view.setTag(record);

            return view;
        }

        /**
         * Without a transaction the fields fall back to an empty symbol and zeros, so reload keeps
         * only records whose symbol is empty.
         */
        private CloseByAdapter(Context context, TradeTransaction t)
        {
            this.context = context;
            if (t != null) {
                symbol = t.symbol;
                type = t.orderType;
                orderTicket = t.ticket;
            } else {
                symbol = "";
                type = 0;
                orderTicket = 0;
            }
        }
    }

    /**
     * Terminal event handler that ignores events before the view and adapter exist. cmd 0 reloads
     * and refilters the records, and CloseByList then rebuilds through its observer. Any other cmd
     * only refreshes the held records and invalidates the list view if one changed.
     */
    private final ScreenNavigator tradeListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int cmd, int id, Object value)
        {
            View view = getView();
            if (view == null) {
                return;
            }

            if (adapter == null) {
                return;
            }

            View tradesList = view.findViewById(R.id.trades);
            if (tradesList == null) {
                return;
            }

            if (cmd == 0) {
                adapter.reload();
            } else if (adapter.updateRecords()) {
                tradesList.invalidate();
            }
        }
    };

    public OrderCloseByFragment()
    {
        super(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle data)
    {
        return inflater.inflate(R.layout.fragment_order_close_by, vg, false);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unsubscribes the same handler under the same id used in onResume, so events stop while
        // the fragment is paused.
        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher != null) {
            publisher.unsubscribe((short) 1000, tradeListener);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher != null) {
            publisher.subscribe((short) 1000, tradeListener);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        hideNavigation();

        Resources res = getResources();
        // The title adds the transaction's ticket after the localized "close order" text.
        if (res != null && transaction != null) {
            setTitle(res.getString(R.string.close_order) + " #" + transaction.ticket);
        }

        // The subtitle has the form "<symbol>, <type name> <volume> at <price>". With no
        // transaction or symbol, the fragment is handed to the navigator instead.
        if (transaction != null && transaction.symbol != null) {
            StringBuilder title = new StringBuilder(transaction.symbol);

            title.append(", ");
            title.append(TradeRecord.typeName(transaction.orderType));
            title.append(" ");
            ClipboardUtils.appendVolume(title, transaction.volume, true);
            title.append(" at ");
            ClipboardUtils.appendPrice(title, transaction.price, transaction.digits, 0);

            setSubtitle(title.toString());
        } else {
            navigator.handleEvent(this);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle data)
    {
        super.onViewCreated(rootView, data);
        // Without both the transaction and the selected record nothing is wired up, and adapter
        // stays null, which tradeListener and onOrderSelected check.
        if (transaction == null || selectedRecord == null) {
            return;
        }

        adapter = new CloseByAdapter(getActivity(), transaction);
        // Loaded before setAdapter so that the first rebuild already has rows.
        adapter.reload();

        closeByList = (CloseByList) rootView.findViewById(R.id.trades);
        if (closeByList != null) {
            closeByList.setTopDivider(rootView.findViewById(R.id.top_divider));
            closeByList.setAdapter(adapter);
            closeByList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The listener is set after setAdapter, so the first rebuild, which runs with no
            // selection, does not reset and report ticket 0.
            closeByList.setOnOrderSelectedListener(this);

            // Preselects the first record, which also updates the button through onOrderSelected.
            if (adapter.getCount() > 0) {
                closeByList.setSelectedOrder(((TradeRecord) adapter.getItem(0)).ticket);
            }
        }

        TerminalInstance trade     = TerminalInstance.getInstance();
        ParamSpinnerAdapter action = new ParamSpinnerAdapter(getActivity());

        // Item order must match the positions handled in onItemSelected: position 0 is mode 73 and
        // position 1 is mode 74.
        action.addItem(new ParamItem(73, getString(R.string.position_close_by)));

        // Mode 74 is offered when the terminal allows it for this order, and also when no terminal
        // instance exists.
        if (trade == null || trade.tradeIsMultiCloseByEnabled(adapter.getOrderTicket())) {
            action.addItem(new ParamItem(74, getString(R.string.position_multiple_close_by)));
        }

        MetaTraderSpinner closeByType = (MetaTraderSpinner) rootView.findViewById(R.id.close_by_type);
        if (closeByType != null) {
            closeByType.setAdapter(action);
            closeByType.setOnItemSelectedListener(this);
        }

        View close = rootView.findViewById(R.id.button_close);
        if (close != null) {
            close.setOnClickListener(this);
        }

        setQuotesRecord(selectedRecord);

        // Symbol data is passed on only when a terminal instance exists.
        if (trade != null) {
            updateSymbol(trade.selectedGetTradable(selectedRecord.symbol));
        }
    }

    @Override
    public void onClick(View v)
    {
        if (transaction == null) {
            return;
        }

        // The adapter's mode decides the request: in mode 73 orderStatus carries the ticket chosen
        // in the list, and in mode 74 it is 0.
        transaction.transactionType = adapter.getMode();

        if (transaction.transactionType == 73) {
            if (getView() == null) {
                return;
            }

            if (closeByList == null) {
                return;
            }

            transaction.orderStatus = closeByList.getSelectedOrder();
        } else {
            transaction.orderStatus = 0;
        }

        openOrderSend();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        if (getView() == null) {
            return;
        }

        // Position i matches the spinner items added in onViewCreated. setMode reloads the
        // records, and CloseByList may then reset a selected ticket that no longer appears.
        switch (i) {
            case 0:
                adapter.setMode(73);
                if (closeByList != null) {
                    closeByList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                }
                break;
            case 1:
                adapter.setMode(74);
                if (closeByList != null) {
                    closeByList.setChoiceMode(ListView.CHOICE_MODE_NONE);
                }
                break;
        }

        // The button is recomputed from the current selection, because the mode alone changes
        // whether a ticket is required.
        if (closeByList != null) {
            onOrderSelected(closeByList.getSelectedOrder());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }

    @Override
    public void onOrderSelected(int orderTicket)
    {
        View view = getView();
        if (view == null) {
            return;
        }

        Button closeButton = (Button) view.findViewById(R.id.button_close);
        if (closeButton == null) {
            return;
        }

        // In mode 74 the button is always enabled here, even if mode 73 disabled it earlier.
        if (adapter == null || adapter.getMode() != 73) {
            closeButton.setEnabled(true);
            closeButton.setText("CLOSE");
        } else {
            // Example: in mode 73 with ticket 12345 the button is enabled and reads "CLOSE by
            // #12345"; with ticket 0 it is disabled and reads "CLOSE".
            closeButton.setEnabled(orderTicket > 0);
            if (orderTicket == 0) {
                closeButton.setText("CLOSE");
            } else {
                closeButton.setText("CLOSE by #" + orderTicket);
            }
        }
    }
}
