/*
 * Shared base for the trade screens. onViewCreated checks the trade timeout, finds the quotes and
 * tick-chart views, and calls initTransaction, which fills transaction and selectedRecord from the
 * arguments, the terminal and Settings. If no quote record is found, the accounts screen opens.
 * openOrderSend saves symbol, volume and deviation, then opens the order-send screen carrying the
 * transaction. While resumed, the fragment is subscribed to Publisher with 11.
 */
package net.syronix.metatrader4.ui.trade;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalSelected;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeSymbol;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.trade.widgets.TickChartView;

import unnamed.DisplayUtils;
import unnamed.PageController;
import unnamed.ScreenNavigator;

/**
 * Base fragment implementation for trade actions
 */
public class OrderBaseFragment extends OrderBaseHiltBase implements ScreenNavigator {

    /**
     * Built by initTransaction and handed to the tick chart and to the order-send screen. It stays
     * null when initTransaction returns before creating one.
     */
    protected TradeTransaction transaction;
    /**
     * The quote record of the traded symbol. initTransaction reports success only when it is
     * found.
     */
    protected SelectedRecord selectedRecord;
    /**
     * Both views come from onViewCreated and stay null when the layout lacks them, so every use
     * checks for null.
     */
    private View quotesView = null;
    private TickChartView tickChart = null;
    /**
     * Set from outside through OrderBaseFragmentInjector. openOrderSend and q1 use it without a null
     * check.
     */
    PageController navigator;

    public OrderBaseFragment() {
        super(2);
    }

    @SuppressWarnings("unused")
    public OrderBaseFragment(boolean defaultPage) {
        super(2, defaultPage);
    }

    private void updateLayoutForOrientation() {
        boolean isLandscape = false;

        try {
            // getResources throws IllegalStateException when the fragment is not attached. The
            // failure is logged and portrait is assumed.
            Configuration config1 = getResources().getConfiguration();
            if (config1.orientation == Configuration.ORIENTATION_LANDSCAPE) isLandscape = true;
        } catch (IllegalStateException e) {
            Journal.add("Charts", "get screen orientation failed [" + e.getMessage() + "]");
        }
        View root = getView();
        View spacingView = root == null ? null : root.findViewById(R.id.spacing);
        // Only phones switch. Landscape hides the tick chart and shows the spacer, and portrait
        // does the reverse; tablets keep their layout.
        if (!DisplayUtils.isTablet()) {
            if (tickChart != null) {
                tickChart.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
            }
            if (spacingView != null) {
                spacingView.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Enables the trade buttons that the terminal would accept; screens with buttons override it. */
    protected void updateButtonsState() {
    }

    protected void invalidateTickChart() {
        if (tickChart != null) {
            tickChart.invalidate();
        }
    }

    protected boolean initTransaction(Bundle bundle) {
        if (bundle == null) return false;
        TerminalInstance instance;

        // A transaction parcelled by openOrderSend is taken as is. selectedRecord is not looked up
        // on this path, so the result reflects whatever it already holds.
        if (bundle.containsKey("trade_transaction")) {
            transaction = bundle.getParcelable("trade_transaction");
        } else {
            instance = TerminalInstance.getInstance();
            if (instance == null) {
                return false;
            }
            transaction = new TradeTransaction();
            if (bundle.containsKey("order")) {
                // If tradeGet finds no order, the transaction stays blank apart from volume and
                // deviation, and selectedRecord keeps its old value.
                TradeRecord info = instance.tradeGet(bundle.getInt("order", -1));
                if (info != null) {
                    transaction.stopLoss = info.stopLoss;
                    transaction.takeProfit = info.takeProfit;
                    transaction.ticket = info.ticket;
                    transaction.orderType = info.type;
                    transaction.volume = info.volume;
                    transaction.expiration = info.expirationTime;
                    transaction.price = info.openPrice;
                    transaction.symbol = info.symbol;
                    transaction.digits = info.digits;

                    // find selected symbol of the order
                    MQString symbol = new MQString();
                    symbol.addString(info.symbol);
                    selectedRecord = instance.selectedGet(symbol);
                    symbol.release();
                }
            } else {
                // user wants to trade on specific symbol
                MQString symbol = new MQString();
                // Example: with no "symbol" argument and no record for the current symbol,
                // transaction.symbol stays null, so the first selected record supplies symbol and
                // digits. A "symbol" argument without a record keeps that name and skips the
                // fallback, so the method returns false.
                transaction.symbol = bundle.getString("symbol");
                if (transaction.symbol == null) {
                    symbol.addString(instance.getCurrentSymbol());
                } else {
                    symbol.addString(transaction.symbol);
                }
                selectedRecord = instance.selectedGet(symbol);
                symbol.release();
                if (selectedRecord != null) {
                    transaction.symbol = selectedRecord.symbol;
                    transaction.digits = selectedRecord.digits;
                }

                // user does not select symbol, so get it first available
                if (transaction.symbol == null) {
                    selectedRecord = instance.selectedGetAt(0);
                    if (selectedRecord != null) {
                        transaction.symbol = selectedRecord.symbol;
                        transaction.digits = selectedRecord.digits;
                    }
                }
            }

            // select volume
            if (transaction.volume <= 0) {
                // This is set only when nothing supplied a positive volume. It uses 100 if no
                // volume was ever saved.
                transaction.volume = Settings.getInt("Trade.Volume", 100);
            }
        }

        // apply saved deviation
        if (transaction != null) {
            // Whenever a transaction exists, deviation comes from Settings (default 0), even over
            // a parcelled transaction's own value. The null check covers a bundle whose parcelable
            // is null.
            transaction.requestStatus = Settings.getInt("Trade.Deviation", 0);
        }

        return selectedRecord != null;
    }

    protected void openOrderSend() {
        // Without a transaction there is nothing to send, so the navigator gets the event instead.
        if (transaction == null) {
            navigator.handleEvent(this);
            return;
        }
        // remember symbol name and trade volume
        Settings.putString("Trade.SymbolName", transaction.symbol);
        // The volume and deviation saved here are what initTransaction reads on the next trade
        // screen.
        Settings.putInt("Trade.Volume", transaction.volume);
        Settings.putInt("Trade.Deviation", transaction.requestStatus);

        Bundle bundle = new Bundle();
        bundle.putParcelable("trade_transaction", transaction);
        // The key matches the first branch of initTransaction, so the order-send screen picks up
        // this transaction unchanged.
        navigator.sendCommand(R.id.content, R.id.nav_order_send, bundle);
    }

    protected void updateSymbol(TradeSymbol symbol) {
        if (tickChart == null) {
            return;
        }
        tickChart.setCurrentSymbol(symbol.symbolIndex);
        // The tick is taken from selectedRecord, not from the symbol passed in.
        tickChart.addTick(selectedRecord);
    }

    /**
     * Hook run by navigateTo after the quote record changed.
     */
    protected void onSelectionChanged() {

    }

    protected void setQuotesRecord(SelectedRecord selectedRecord) {
        if (quotesView != null) {
            quotesView.setTag(selectedRecord);
        }
    }

    /**
     * Ignores its arguments. It refreshes selectedRecord in place from the terminal, and adds a
     * tick and runs onSelectionChanged only when selectedUpdate reports a change. The quotes view
     * is redrawn either way.
     */
    @Override
    public void navigateTo(int parentPage, int page, Object data) {
        TerminalSelected trade = TerminalInstance.getInstance();
        if (trade == null || selectedRecord == null) {
            return;
        }
        boolean updated = trade.selectedUpdate(selectedRecord.symbolId, selectedRecord);
        if (tickChart != null && updated) {
            tickChart.addTick(selectedRecord);
        }
        if (updated) {
            onSelectionChanged();
        }
        if (quotesView != null) {
            quotesView.invalidate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the subscribe in onResume, so the fragment is registered only while resumed.
        Publisher.unsubscribe(11, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Publisher.subscribe(11, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TerminalTrade trade = TerminalInstance.getInstance();
        // Returning here leaves both views null and the transaction unset.
        if (trade == null) {
            return;
        }
        trade.tradeCheckTimeout();
        quotesView = view.findViewById(R.id.quotes);
        updateLayoutForOrientation();
        // When no quote record is found, the accounts screen is opened; the tick chart is still
        // bound afterwards.
        if (!initTransaction(getArguments())) {
            navigator.sendCommand(R.id.content, R.id.nav_accounts, null);
        }
        tickChart = (TickChartView) view.findViewById(R.id.tick_chart);
        if (tickChart != null) {
            tickChart.setTradeParams(transaction);
        }
    }
}
