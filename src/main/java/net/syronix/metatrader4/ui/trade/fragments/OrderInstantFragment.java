/*
 * Order step for instant execution. For a new order it binds take profit, stop loss and deviation
 * inputs to the shared transaction. When closing a position (mode 1) it hides the SL/TP rows and
 * shows the trade being closed instead. getButtons offers sell and buy for a new order, or one
 * close button matching the position's side. onActionSelected fills in side and price from the
 * selected symbol's bid or ask before opening the send step, and a terminal listener is registered
 * between onResume and onPause while a trade record is shown.
 */
package net.syronix.metatrader4.ui.trade.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalListener;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.trade.TradeRecordView;

public class OrderInstantFragment extends OrderFragmentBase {
    private final TerminalListener listener = new InstantTradeListener(this);

    /**
     * Set in onViewCreated only in mode 1 with a terminal present. It stays null otherwise, which
     * keeps the listener unregistered.
     */
    TradeRecord tradeRecord = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // A wide host gets the fragment_order_instantrequest layout with the soft keyboard kept
        // hidden; a narrow host gets the _wide layout.
        if (isWide()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            view = inflater.inflate(R.layout.fragment_order_instantrequest, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_order_instantrequest_wide, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TradeTransaction transaction = getTransaction();
        SelectedRecord record = getSelectedRecord();
        int mode = getMode();
        Terminal terminal = Terminal.getInstance();
        // Without all three nothing is bound, and tradeRecord remains null.
        if (record == null || transaction == null || terminal == null) {
            return;
        }

        // mode 1: closing an existing position
        if (mode != 1) {
            EditText view2 = (EditText) view.findViewById(R.id.tp);
            if (view2 != null) {
                // Each watcher starts from the transaction's current value and formats with the
                // symbol's digits.
                new PriceInputWatcher(this, (byte) 2, view2, transaction.takeProfit, record.digits);
            }

            view2 = (EditText) view.findViewById(R.id.sl);
            if (view2 != null) {
                new PriceInputWatcher(this, (byte) 1, view2, transaction.stopLoss, record.digits);
            }
        } else {
            View v = view.findViewById(R.id.titles_row);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            v = view.findViewById(R.id.values_row);
            if (v != null) {
                v.setVisibility(View.GONE);
            }

            v = view.findViewById(R.id.position_row);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
            v = view.findViewById(R.id.line_row);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
            // Only on a wide host is the action title switched to its enabled state.
            if (isWide()) {
                enableInput();
            }
        }

        EditText view2 = (EditText) view.findViewById(R.id.deviation);
        if (view2 != null) {
            // Deviation is entered with 0 digits, that is, as a whole number.
            new PriceInputWatcher(this, (byte) 4, view2, transaction.deviation, 0);
        }

        if (mode == 1) {
            // The position to close is looked up by the transaction's order ticket and handed to
            // the record view as its tag.
            tradeRecord = terminal.tradeGet(transaction.order);
            TradeRecordView orderView = (TradeRecordView) view.findViewById(R.id.trade_record);
            if (orderView != null) {
                orderView.setTag(tradeRecord);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before onResume, so tradeRecord is already decided here. onPause uses
        // the same test, so each add has a matching remove.
        if (Terminal.getInstance() != null && tradeRecord != null) {
            Terminal.addListener((short) 1000, listener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Terminal.getInstance() != null && tradeRecord != null) {
            Terminal.removeListener((short) 1000, listener);
        }
    }

    @Override
    public final void onTransactionUpdated(TradeTransaction transaction) {
        // stub
    }

    // action buttons

    private static ButtonSpec sellButton(boolean close) {
        return new ButtonSpec(R.id.button_sell, 2, close ? R.string.close_sell : R.string.sell);
    }

    private static ButtonSpec buyButton(boolean close) {
        return new ButtonSpec(R.id.button_buy, 1, close ? R.string.close_buy : R.string.buy);
    }

    @Override
    public final ButtonSpec[] getButtons(int mode, TradeTransaction t) {
        ButtonSpec[] result;
        // Modes other than 1 and 2 get sell and buy. Otherwise there is one close button matching
        // the side: side 1 gives close-sell, and side 0 gives close-buy.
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
        // Any id other than button_buy is treated as sell.
        boolean buy = id == R.id.button_buy;

        TradeTransaction transaction = getTransaction();
        SelectedRecord selectedRecord = getSelectedRecord();
        if (transaction == null || selectedRecord == null) {
            return;
        }

        // For type 68 the side is kept and SL/TP are cleared; side 0 closes at the bid, any other
        // side at the ask.
        if (transaction.type == 68) {
            transaction.stopLoss = 0;
            transaction.takeProfit = 0;
            transaction.price = transaction.side == 0 ? selectedRecord.getBid() : selectedRecord.getAsk();
        } else {
            // Otherwise the button sets the side: buy gives side 0 at the ask, sell gives side 1
            // at the bid.
            if (buy) {
                transaction.side = 0;
                // Example: with bid 1.1000 and ask 1.1002, buy sets the price to 1.1002 and sell
                // sets it to 1.1000.
                transaction.price = selectedRecord.getAsk();
            } else {
                transaction.side = 1;
                transaction.price = selectedRecord.getBid();
            }
        }

        openSendStep();
    }
}
