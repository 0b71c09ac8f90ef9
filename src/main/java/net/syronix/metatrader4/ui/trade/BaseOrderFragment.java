/*
 * Base for order screens: it builds a TradeTransaction from the fragment arguments, tracks the
 * matching selected-symbol record, and keeps a tick chart and a quotes view in step with it.
 * onViewCreated loads the transaction, switches to the accounts list when no symbol record is
 * found, and hands the transaction to the chart. Between onResume and onPause it listens for
 * publisher event 11; each event refreshes selectedRecord in place and, when selectedUpdate
 * reports a change, updates the chart and calls the empty onSelectionChanged hook that subclasses
 * can override. submitOrder saves symbol, volume and deviation as settings and opens the
 * order-send screen with the transaction.
 */
package net.syronix.metatrader4.ui.trade;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalSelected;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeSymbol;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.common.BaseFragment;
import net.syronix.metatrader4.ui.trade.widgets.TickChartView;

import unnamed.DeviceType;
import unnamed.PublisherCallback;
import unnamed.ChatScreen;

/**
 * Base actions for order fragments.
 */
public class BaseOrderFragment extends BaseFragment
        implements PublisherCallback {

    protected SelectedRecord selectedRecord;
    protected TradeTransaction transaction;
    private View quotesView = null;
    private TickChartView tickChart = null;

    public BaseOrderFragment() {
        super(2);
    }

    public BaseOrderFragment(boolean fullscreen) {
        super(2, fullscreen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TerminalTrade trade = Terminal.getInstance();
        // Without a terminal nothing is set up, so quotesView and tickChart stay null and later
        // updates do nothing.
        if (trade == null)
            return;
        trade.tradeCheckTimeout();

        quotesView = view.findViewById(R.id.quotes);

        // tickChart is still null during this call, so only the spacing view is changed here.
        updateChartVisibility();

        if (!loadTransaction(getArguments())) {
            // Loading continues after this switch, and the chart still receives the transaction,
            // which may be null.
            showScreen(ChatScreen.ACCOUNTS_LIST);
        }
        tickChart = (TickChartView) view.findViewById(R.id.tick_chart);
        if (tickChart != null) {
            tickChart.setTradeParams(transaction);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateChartVisibility();
    }

    private void updateChartVisibility() {
        boolean landscape = false;
        // getResources throws IllegalStateException when the fragment is not attached; the failure
        // is logged and the layout is treated as portrait.
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                landscape = true;
        } catch (IllegalStateException e) {
            Journal.add("Charts", "get screen orientation failed ["
                    + e.getMessage() + "]");
        }

        View view = getView();
        View spacing = view == null ? null : view.findViewById(R.id.spacing);
        // Tablets keep their layout as it is. On phones, landscape hides the chart and shows the
        // spacing view, and portrait does the opposite.
        if (!DeviceType.isTablet()) {
            if (tickChart != null) {
                tickChart.setVisibility(landscape ? View.GONE : View.VISIBLE);
            }
            if (spacing != null) {
                spacing.setVisibility(landscape ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected void onSelectionChanged() {
    }

    @Override
    public void onEvent(final int id, int flags, Object data) {
        TerminalSelected terminal = Terminal.getInstance();
        if (terminal == null || selectedRecord == null)
            return;

        // The chart and hook react only when selectedUpdate returns true, but the quotes view is
        // redrawn on every event.
        if (terminal.selectedUpdate(selectedRecord.id, selectedRecord)) {
            if (tickChart != null)
                tickChart.update(selectedRecord);
            onSelectionChanged();
        }

        if (quotesView != null)
            quotesView.invalidate();
    }

    protected void invalidateChart() {
        if (tickChart != null)
            tickChart.invalidate();
    }

    /**
     * The transaction comes from one of three sources in order of preference: a parcelled
     * transaction, an existing order looked up by its "order" number, or a symbol. The result is
     * true only when selectedRecord is set. The parcelled path does not look up a record, so on
     * that path the result depends on a record already held.
     */
    protected boolean loadTransaction(Bundle args) {
        boolean bSuccess = false;
        if (args == null)
            return false;

        if (args.containsKey("trade_transaction")) {
            transaction = args.getParcelable("trade_transaction");
        } else {
            Terminal terminal = Terminal.getInstance();
            if (terminal == null)
                return false;
            transaction = new TradeTransaction();
            if (args.containsKey("order")) {
                TradeRecord order = terminal.tradeGet(args.getInt("order", -1));
                if (order != null) {
                    transaction.price = order.openPrice;
                    transaction.stopLoss = order.stopLoss;
                    transaction.order = order.order;
                    transaction.command = order.command;
                    transaction.volume = order.volume;
                    transaction.expiration = order.expiration;
                    transaction.takeProfit = order.takeProfit;
                    transaction.symbol = order.symbol;


                    transaction.digits = order.digits;
                    // Each MQString is released right after its lookup.
                    MQString symbol = new MQString();
                    symbol.set(order.symbol);
                    selectedRecord = terminal.selectedGet(symbol);
                    symbol.release();
                }
            } else {
                MQString symbol = new MQString();
                transaction.symbol = args.getString("symbol");
                // Without a "symbol" argument, the terminal's current symbol is used; a record
                // found for either one then supplies the symbol name and digits.
                if (transaction.symbol == null) {
                    symbol.set(terminal.getCurrentSymbol());
                } else {
                    symbol.set(transaction.symbol);
                }
                selectedRecord = terminal.selectedGet(symbol);
                symbol.release();
                if (selectedRecord != null) {
                    transaction.symbol = selectedRecord.symbol;
                    transaction.digits = selectedRecord.digits;
                }
                // If no symbol has been found yet, the first selected record is used.
                if (transaction.symbol == null) {
                    selectedRecord = terminal.selectedGetAt(0);
                    if (selectedRecord != null) {
                        transaction.symbol = selectedRecord.symbol;
                        transaction.digits = selectedRecord.digits;
                    }
                }
            }
            // A volume of zero or less is replaced by the saved Trade.Volume, or by 100 when none
            // was saved.
            if (transaction.volume <= 0)
                transaction.volume = Settings.getInt("Trade.Volume",
                        100);
        }

        // Deviation is always taken from settings, which also overwrites the value carried by a
        // parcelled transaction.
        if (transaction != null)
            transaction.deviation = Settings.getInt("Trade.Deviation", 0);


        if (selectedRecord != null)
            bSuccess = true;

        return bSuccess;
    }


    protected void submitOrder() {
        if (transaction == null) {
            navigateBack();
            return;
        }

        // Trade.Volume and Trade.Deviation saved here become the defaults that the next
        // loadTransaction reads.
        Settings.putString("Trade.SymbolName", transaction.symbol);
        Settings.putInt("Trade.Volume", transaction.volume);
        Settings.putInt("Trade.Deviation", transaction.deviation);

        Bundle bundle = new Bundle();
        bundle.putParcelable("trade_transaction", transaction);
        showScreenWithArgs(ChatScreen.ORDER_SEND, bundle);
    }

    protected void setSymbol(TradeSymbol symbols) {
        if (tickChart == null)
            return;
        // symbols must not be null whenever the chart exists.
        tickChart.setCurrentSymbol(symbols.name);
        tickChart.update(selectedRecord);
    }

    protected void setQuotesTag(SelectedRecord record) {
        if (quotesView == null)
            return;
        quotesView.setTag(record);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Balances the subscription made in onResume, so events stop while the screen is paused.
        Publisher.unsubscribe((short) 11, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Publisher.subscribe((short) 11, this);
    }
}
