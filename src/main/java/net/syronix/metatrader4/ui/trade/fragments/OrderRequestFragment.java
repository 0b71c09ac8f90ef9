/*
 * Drives a quote-request trade screen. Pressing request sends the transaction with type 0 through
 * Terminal and shows a progress panel. Replies arrive in onEvent, but only while the fragment is
 * resumed, since the listener is added in onResume and removed in onPause. An event of type 0
 * carries a TradeTransaction whose bid and ask are stored and shown; the buy/sell buttons then
 * replace the request button, and a RequestTimeoutTask is scheduled on the fragment's Timer for
 * 5000 ms. Pressing buy or sell cancels that task, fills the type, order type and price from the
 * stored quote, and hands the transaction to executeTransaction.
 */
package net.syronix.metatrader4.ui.trade.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalListener;
import net.syronix.metatrader4.tools.TextFormat;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeTransaction;

/**
 * Order request
 * Showing quotes, after request send dispatching TradeTransaction dialog results
 * Send transaction
 */
public class OrderRequestFragment extends OrderFragmentBase implements TerminalListener {
  /**
   * getButtons returns this same array in every state; updateButtons toggles these ids and
   * onButtonClick matches them.
   */
  private static final ButtonSpec[] buttons = new ButtonSpec[] {
    new ButtonSpec(R.id.button_request, 0, R.string.request, (byte) 0),
    new ButtonSpec(R.id.button_sell, 2, R.string.sell),
    new ButtonSpec(R.id.button_buy, 1, R.string.buy)
  };
  final Runnable delayedUpdate = new DelayedUpdateRunnable(this);
  /**
   * One Timer per fragment, cancelled in onDestroy; a cancelled java.util.Timer rejects further
   * schedule calls with IllegalStateException.
   */
  private final Timer timer = new Timer();
  /**
   * Last quoted prices, zeroed each time a new request is sent; setPrices hides a zero price
   * instead of showing it.
   */
  private double bid;
  private double ask;
  /**
   * The pending timeout after a quote; prepareTransaction cancels it before sending so it cannot
   * fire after the order goes out.
   */
  RequestTimeoutTask timeoutTask;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root;
    // Phones get the compact layout with the soft keyboard kept hidden; other devices use the wide
    // layout.
    if (isPhone()) {
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      root = inflater.inflate(R.layout.fragment_order_request, container, false);
    } else {
      root = inflater.inflate(R.layout.fragment_order_request_wide, container, false);
    }
    return root;
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    final TradeTransaction transaction = getTransaction();
    SelectedRecord selected = getSelectedRecord();
    int state = getRequestMode();

    //--- init tp input and filter
    EditText tp = (EditText)v.findViewById(R.id.tp);
    if (tp != null) {
      new PriceInputWatcher(this, (byte) 2, tp, transaction.takeProfit, selected.digits);
      // Modes 1 and 2 act on an existing order, so SL/TP are read-only here and prepareTransaction
      // zeroes them anyway.
      if (state == 1 || state == 2) {
        tp.setEnabled(false);
      }
    }
    //--- init sl input and filter
    EditText sl = (EditText)v.findViewById(R.id.sl);
    if (sl != null) {
      new PriceInputWatcher(this, (byte) 1, sl, transaction.stopLoss, selected.digits);
      if (state == 1 || state == 2) {
        sl.setEnabled(false);
      }
    }
    // Starts with only the request button visible; buy and sell appear once a quote arrives.
    updateButtons(true);
  }

  @Override
  public void onResume() {
    super.onResume();

    //--- set listener
    Terminal terminal = Terminal.getInstance();
    if (terminal != null) {
      // Registration is paired with removal in onPause, so quote events never reach a paused
      // fragment's views.
      Terminal.addListener((short) 2000, this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    Terminal terminal = Terminal.getInstance();
    if (terminal != null) {
      Terminal.removeListener((short) 2000, this);
    }
  }

  @Override
  public void onDestroy() {
    // Cancelling the timer drops any scheduled timeout task before the fragment goes away.
    timer.cancel();
    timeoutTask = null;
    super.onDestroy();
  }

  @Override
  public final boolean isCheckEnabled() {
    return false;
  }

  //----------------------------------------------------------------------------------------------
  // Event
  //----------------------------------------------------------------------------------------------

  private void setPrices(double bid, double ask) {
    SelectedRecord selected = getSelectedRecord();
    View root = getView();

    // Prices are stored before the views are touched so prepareTransaction always uses the quote
    // last delivered.
    this.bid = bid;
    this.ask = ask;

    TextView bidText = (TextView)root.findViewById(R.id.request_bid);
    if (bidText != null) {
      // A zero price is made INVISIBLE, which keeps its layout space, rather than printing 0.
      if (bid == 0)
        bidText.setVisibility(View.INVISIBLE);
      else {
        bidText.setText(TextFormat.formatPrice(bid, selected.digits));
        bidText.setVisibility(View.VISIBLE);
      }
    }

    TextView askText = (TextView)root.findViewById(R.id.request_ask);
    if (askText != null) {
      if (ask == 0)
        askText.setVisibility(View.INVISIBLE);
      else {
        askText.setText(TextFormat.formatPrice(ask, selected.digits));
        askText.setVisibility(View.VISIBLE);
      }
      askText.setText(TextFormat.formatPrice(ask, selected.digits));
    }
  }

  /**
   * With request true, only the request button shows. With request false in open mode, buy and
   * sell both show. In modes 1 and 2, orderType 0 shows only buy (labelled close_sell) and
   * orderType 1 shows only sell (labelled close_buy).
   */
  private void updateButtons(boolean request) {
    TradeTransaction transaction = getTransaction();
    int state = getRequestMode();

    setButtonVisible(R.id.button_request, request);
    if (request) {
      setButtonVisible(R.id.button_buy, false);
    } else if (state == 1 || state == 2) {
      if (transaction.orderType != 0) {
        setButtonVisible(R.id.button_buy, false);
      } else {
        setButtonText(R.id.button_buy, R.string.close_sell);
        setButtonVisible(R.id.button_buy, true);
      }
    } else {
      setButtonVisible(R.id.button_buy, true);
    }
    if (request) {
      setButtonVisible(R.id.button_sell, false);
    } else {
      if (state == 1 || state == 2) {
        if (transaction.orderType != 1) {
          setButtonVisible(R.id.button_sell, false);
          return;
        } else {
          setButtonText(R.id.button_sell, R.string.close_buy);
        }
      }
      setButtonVisible(R.id.button_sell, true);
    }
  }

  /**
   * Used for every event type onEvent does not handle itself; it re-enables the request button so
   * the user can ask for a new quote.
   */
  private void showRequestState(int action) {
    View root = getView();
    if (root == null) return;

    TextView state = (TextView)root.findViewById(R.id.request_state);
    if (state != null) {
      state.setText(TradeTransaction.getStatusStringId(action));
      state.setGravity(Gravity.CENTER);
    }
    View progress = root.findViewById(R.id.spinner_progress);
    if (progress != null) progress.setVisibility(View.GONE);
    setButtonEnabled(R.id.button_request, true);
  }

  /**
   * The ask argument is true for the buy button and selects the price side in open mode.
   */
  private void prepareTransaction(boolean ask) {
    TradeTransaction transaction = getTransaction();
    int state = getRequestMode();
    if (timeoutTask != null) { timeoutTask.cancel(); timeoutTask = null; }

    if (state == 1 || state == 2) { // CLOSE DELETE
      transaction.stopLoss = transaction.takeProfit = 0;
      transaction.type = 69;
      // Closing orderType 0 uses the bid, anything else the ask; with bid 1.1000 and ask 1.1002,
      // orderType 0 gets price 1.1000.
      transaction.price = ((transaction.orderType == 0) ? bid : this.ask);
    } else { // OPEN
      // Opening buys at ask (orderType 0) and sells at bid (orderType 1).
      transaction.type = 65;
      if (ask) {
        transaction.orderType = 0;
        transaction.price = this.ask;
      } else {
        transaction.orderType = 1;
        transaction.price = this.bid;
      }
    }

    executeTransaction();
  }

  @Override
  public final void onTransactionChanged(TradeTransaction transaction) { }

  //----------------------------------------------------------------------------------------------
  // Terminal events
  //----------------------------------------------------------------------------------------------

  @Override
  public final void onEvent(int type, int reason, Object arg) {
    switch (type) {
      case 142:
        TextView state = (TextView)getView().findViewById(R.id.request_state);
        if (state != null)
          state.setText(R.string.request_in_way);
        break;
      case 143:
        state = (TextView)getView().findViewById(R.id.request_state);
        if (state != null)
          state.setText(R.string.request_in_process);
        break;
      case 0: { // prices received
        // For type 0 the event argument is the quoted transaction, read only for its bid and ask.
        TradeTransaction transaction = (TradeTransaction)arg;
        View root = getView();
        if (root == null) return;

        // set new prices
        setPrices(transaction.bid, transaction.ask);

        View progress = root.findViewById(R.id.spinner_progress);
        if (progress != null) progress.setVisibility(View.GONE);

        // remove 'request' status
        root.findViewById(R.id.request_status).setVisibility(View.GONE);
        // disable/enable buttons
        updateButtons(false);

        // Every received quote schedules a fresh 5000 ms RequestTimeoutTask on the shared timer.
        timeoutTask = new RequestTimeoutTask(this, (byte) 0);
        timer.schedule(timeoutTask, 5000);
        break;
      }

      default: // Show all errors
        showRequestState(type);
    }
  }

  //----------------------------------------------------------------------------------------------
  // Click
  //----------------------------------------------------------------------------------------------

  @Override
  public final ButtonSpec[] getButtons(int state, TradeTransaction transaction) {
    return buttons;
  }

  @Override
  public final void onButtonClick(int id) {
    TradeTransaction transaction;
    // The label lets break view leave the switch early, leaving the UI unchanged when terminal or
    // view is missing or tradeTransaction returns false.
    view:
    switch(id) {
      case R.id.button_buy:
      case R.id.button_sell:
        prepareTransaction(id == R.id.button_buy);
        break;
      case R.id.button_request: // Request button pressed
        transaction = getTransaction();
        View root = getView();
        Terminal terminal = Terminal.getInstance();
        if (terminal == null || root == null) break view;

        // Clearing the old quote and setting type 0 turns the transaction into a price request
        // rather than an order.
        bid = ask = 0;
        transaction.type = 0;
        if (!terminal.tradeTransaction(transaction)) break view;

        // show progress
        // show request panel contain 'request' status
        View container = root.findViewById(R.id.request_status);
        // The request button is disabled below and stays so until showRequestState re-enables it.
        container.setVisibility(View.VISIBLE);
        // show progress bar
        View progress = container.findViewById(R.id.spinner_progress);
        if (progress != null) progress.setVisibility(View.VISIBLE);
        // hide hint
        View hint = root.findViewById(R.id.hint);
        if (hint != null) hint.setVisibility(View.GONE);
        // show 'request'
        TextView state = (TextView)getView().findViewById(R.id.request_state);
        if (state != null) {
          state.setGravity(Gravity.NO_GRAVITY);
          state.setText(R.string.request_in_way);
        }
        // disable buttons
        setButtonEnabled(R.id.button_request, false);
        break;
    }
  }
}
