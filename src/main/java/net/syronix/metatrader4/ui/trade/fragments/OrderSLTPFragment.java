/*
 * Edits stop loss and take profit of a transaction. onViewCreated attaches PriceInputWatcher to
 * the sl and tp fields and shows the symbol's stops level as a hint. The single modify button
 * starts disabled; onTransactionChanged enables it only while Terminal.tradeCheckTransaction
 * accepts the current transaction, and pressing it calls executeTransaction.
 */
package net.syronix.metatrader4.ui.trade.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeSymbol;
import net.syronix.metatrader4.types.TradeTransaction;

/**
 * Order StopLoss/TakeProfit
 */
public class OrderSLTPFragment extends OrderFragmentBase {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View root;
    if (isPhone()) {
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      root = inflater.inflate(R.layout.fragment_order_sltp, container, false);
    } else {
      root = inflater.inflate(R.layout.fragment_order_sltp_wide, container, false);
    }
    return root;
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    TradeTransaction transaction = getTransaction();
    SelectedRecord selected = getSelectedRecord();
    Terminal terminal = Terminal.getInstance();
    // Without selection, transaction or terminal, the inputs are left unwired and no hint is set.
    if (selected == null || transaction == null || terminal == null) return;

    TradeSymbol symbol = terminal.selectedGetTradable(selected.symbol);

    //--- init tp input and filter
    EditText tp = (EditText)v.findViewById(R.id.tp);
    if (tp != null) {
      new PriceInputWatcher(this, (byte) 2, tp, transaction.takeProfit, selected.digits);
    }
    //--- init sl input and filter
    EditText sl = (EditText)v.findViewById(R.id.sl);
    if (sl != null) {
      new PriceInputWatcher(this, (byte) 1, sl, transaction.stopLoss, selected.digits);
    }
    //--- set tpsl mode
    TextView text = (TextView)v.findViewById(R.id.hint);
    if (text != null && symbol != null) {
      // A stops level of 0 hides the hint as INVISIBLE, keeping its space; otherwise the level is
      // formatted into it.
      if (symbol.stopsLevel != 0)
        text.setText(getString(R.string.sltp_mode_hint, symbol.stopsLevel));
      else
        text.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public final ButtonSpec[] getButtons(int state, TradeTransaction transaction) {
    // The button id is 0, which onTransactionChanged targets; the second value is 2 when orderType
    // is non-zero, otherwise 1.
    ButtonSpec[] spec = new ButtonSpec[] {
      new ButtonSpec(0, (transaction.orderType != 0) ? 2 : 1, R.string.modify, (byte) 0),
    };
    // Starts disabled so nothing can be sent until an edit passes tradeCheckTransaction.
    spec[0].enabled = false;
    return spec;
  }

  @Override
  public final void onButtonClick(int state) {
    executeTransaction();
  }

  @Override
  public final void onTransactionChanged(TradeTransaction transaction) {
    Terminal terminal = Terminal.getInstance();
    if (terminal != null)
      setButtonEnabled(0, terminal.tradeCheckTransaction(transaction));
  }
}
