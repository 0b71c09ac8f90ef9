/*
 * Order step for market execution, which needs no price inputs. When closing a position (modes 1
 * and 2) it shows the trade being closed and a divider line. getButtons offers sell and buy for a
 * new order, or one close button matching the side, and onActionSelected sets only the side before
 * opening the send step. A terminal listener is registered between onResume and onPause only while
 * a trade record is shown.
 */
package net.syronix.metatrader4.ui.trade.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalListener;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.trade.TradeRecordView;

public class OrderMarketFragment extends OrderFragmentBase {
    private final TerminalListener listener = new MarketTradeListener(this);

    /**
     * Set only in modes 1 and 2 with a terminal present. It is null otherwise, so no listener is
     * registered.
     */
    TradeRecord tradeRecord = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_market, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int mode = getMode();
        Terminal terminal = Terminal.getInstance();
        if (view == null || terminal == null) {
            return;
        }

        // the trade record is shown only when closing a position
        if (mode != 1 && mode != 2) {
            return;
        }

        // The record for the transaction's order ticket becomes the tag of the record view, which
        // is then made visible.
        tradeRecord = terminal.tradeGet(getTransaction().order);
        TradeRecordView orderView = (TradeRecordView) view.findViewById(R.id.trade_record);
        if (orderView != null) {
            orderView.setTag(tradeRecord);
            orderView.setVisibility(View.VISIBLE);
        }
        // The view parameter is reused here to hold the divider line.
        view = view.findViewById(R.id.horizontal_line);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same test as onResume, so each registration is removed.
        if (Terminal.getInstance() != null && tradeRecord != null) {
            Terminal.removeListener((short) 1000, listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Terminal.getInstance() != null && tradeRecord != null) {
            Terminal.addListener((short) 1000, listener);
        }
    }

    @Override
    public final void onTransactionUpdated(TradeTransaction transaction) {
    }

    // action buttons

    private static ButtonSpec sellButton(boolean close) {
        return new ButtonSpec(R.id.button_sell, 2, close ? R.string.close_sell_by_market : R.string.sell_by_market);
    }

    private static ButtonSpec buyButton(boolean close) {
        return new ButtonSpec(R.id.button_buy, 1, close ? R.string.close_buy_by_market : R.string.buy_by_market);
    }

    @Override
    public final ButtonSpec[] getButtons(int mode, TradeTransaction t) {
        ButtonSpec[] result;
        // Example: mode 0 yields sell then buy; mode 2 with side 1 yields only the close-sell
        // button.
        if (mode != 1 && mode != 2) {
            result = new ButtonSpec[2];
            result[0] = sellButton(false);
            result[1] = buyButton(false);
        } else {
            result = new ButtonSpec[1];
            if (t.side == 1) {
                result[0] = sellButton(true);
            } else {
                result[0] = buyButton(true);
            }
        }
        return result;
    }

    @Override
    public final void onActionSelected(int id) {
        boolean buy = id == R.id.button_buy;

        TradeTransaction transaction = getTransaction();
        if (transaction == null) {
            return;
        }

        // SL, TP and price are reset to 0 on every press, and the price is never filled from a
        // quote here, unlike in the instant fragment.
        transaction.stopLoss = 0;
        transaction.takeProfit = 0;
        transaction.price = 0;

        // The buy button gives side 0, and any other id gives side 1.
        if (buy) {
            transaction.side = 0;
        } else {
            transaction.side = 1;
        }

        openSendStep();
    }
}
