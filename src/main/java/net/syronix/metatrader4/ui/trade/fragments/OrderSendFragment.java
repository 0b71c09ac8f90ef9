/*
 * Shows the outcome of sending a transaction. onViewCreated sets the activity result to OK and
 * registers a terminal listener, removed in onDestroyView. If a trade is already in progress, it
 * shows that trade's status; otherwise it sends the transaction and shows its description. onEvent
 * then moves the status text through types 142 and 143 to a result on type 0, or to an error
 * string with RESULT_CANCELED for other types except 138. The result text can be copied with
 * newlines flattened.
 */
package net.syronix.metatrader4.ui.trade.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalListener;
import net.syronix.metatrader4.tools.TextFormat;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;

/**
 * Order request
 * Showing TradeTransaction dialog results
 * Send transaction
 */
public class OrderSendFragment extends OrderFragmentBase
                               implements  View.OnClickListener,
                                           TerminalListener {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_order_send, container, false);
    return root;
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    Activity activity;
    TradeTransaction transaction = getTransaction();
    Terminal terminal = Terminal.getInstance();
    if (transaction == null || terminal == null) return;

    //--- Set listeners
    View copyButton = v.findViewById(R.id.copy_button);
    if (copyButton != null)
      copyButton.setOnClickListener(this);

    //--- Set state for close dialog
    activity = getActivity();
    // OK is set up front; only the default branch of onEvent switches it to RESULT_CANCELED.
    activity.setResult(Activity.RESULT_OK);

    //--- Prepare window
    if (isPhone()) {
      // clear parent window title
      clearParentTitle();
    }

    //--- Set handlers
    Terminal.addListener((short) 2000, this);

    //--- Initiate request
    if (terminal.tradeContextBusy()) {
      // When the trade context is busy, nothing is sent; 142 shows accepted, any other state shows
      // in process, and the result info stays unset.
      switch(terminal.tradeContextState()) {
        case 142:
          showAccepted();
          break;
        default:
          showInProcess();
          break;
      }
      return;
    }

    //--- Send transaction
    terminal.tradeTransaction(transaction);

    //--- Set views
    View root = getView();
    if (root == null) return;

      TextView resultState = (TextView)root.findViewById(R.id.request_state);
      if (resultState != null) resultState.setText(R.string.request_in_way);

      TextView resultInfo = (TextView)root.findViewById(R.id.request_result_info);
      if (resultInfo != null) {
        Terminal t = Terminal.getInstance();
        if (t != null) {
          TradeRecord trade = null;
          // A positive order number looks up the existing trade for the description; otherwise the
          // description gets null.
          if (transaction.order > 0) trade = t.tradeGet(transaction.order);
          resultInfo.setText(transaction.getDescription(this.getActivity(), trade));
        }
      }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Terminal terminal = Terminal.getInstance();
    if (terminal != null)
      Terminal.removeListener((short) 2000, this);
  }

  @Override
  public final boolean isCheckEnabled() {
    return false;
  }

  //----------------------------------------------------------------------------------------------
  // Event
  //----------------------------------------------------------------------------------------------

  private void showAccepted() {
    View root = getView();
    if (root == null) return;

    TextView state = (TextView)root.findViewById(R.id.request_state);
    if (state != null)
      state.setText(R.string.request_accepted);
  }

  private void showInProcess() {
    View root = getView();
    if (root == null) return;

    TextView state = (TextView)root.findViewById(R.id.request_state);
    if (state != null)
      state.setText(R.string.request_in_process);
  }

  /**
   * With complete false, only the state text and spinner change. With complete true, the info is
   * also shown when non-null, and the copy control is revealed: the copy view on phones, the
   * button_buy spec elsewhere.
   */
  private void showResult(boolean complete, String state, String info) {
    View root = getView();
    if (root == null) return;

    TextView result = (TextView)root.findViewById(R.id.request_state);
    if (result != null) {
      result.setText(state);
      result.setGravity(Gravity.CENTER);
    }

    if (complete) {
      result = (TextView)root.findViewById(R.id.request_result_info);
      if (result != null && info != null) {
        result.setText(info);
        result.setVisibility(View.VISIBLE);
      }

      if (isPhone()) {
        View button = root.findViewById(R.id.copy_button);
        if (button != null)
          button.setVisibility(View.VISIBLE);
      } else {
        setButtonVisible(R.id.button_buy, true);
      }
    }
    View progress = root.findViewById(R.id.spinner_progress);
    if (progress != null) progress.setVisibility(View.GONE);
  }

  @Override
  public final void onTransactionChanged(TradeTransaction transaction) {
  }

  //----------------------------------------------------------------------------------------------
  // Terminal
  //----------------------------------------------------------------------------------------------

  @Override
  public final void onEvent(int type, int reason, Object object) {
    switch(type) {
      case 142:
        showAccepted();
        break;
      case 143:
        showInProcess();
        break;
      case 0:
        // no result
        if (object == null)
          showResult(false, getString(R.string.request_common_error), null);
        else {
          // reason 71 has no result info
          String message = (reason != 71) ? TradeTransaction.getResultInfo(this.getActivity(), reason, object) : null;
          // With a null message the info view keeps the description set in onViewCreated, so
          // copying still yields that text.
          showResult(true, TradeTransaction.getResultString(this.getActivity(), reason), message);
        }
        break;
      // Type 138 is ignored and leaves the display unchanged.
      case 138:
        break;
      default:
        // Any other event type marks the dialog cancelled and shows that type's status string.
        getActivity().setResult(Activity.RESULT_CANCELED);
        showResult(false, getString(TradeTransaction.getStatusStringId(type)), null);
        break;
    }
  }

  //----------------------------------------------------------------------------------------------
  // Click
  //----------------------------------------------------------------------------------------------

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.copy_button:
        copyResult();
        break;
    }
  }

  @Override
  public final ButtonSpec[] getButtons(int state, TradeTransaction transaction) {
    // button_buy is reused as the copy action on wide layouts and is made visible only by
    // showResult.
    return new ButtonSpec[] {
      new ButtonSpec(R.id.button_buy, 0, R.string.copy_to_clipboard),
      new ButtonSpec(R.id.button_done, 0, R.string.button_done, (byte) 0)
    };
  }

  @Override
  public final void onButtonClick(int button) {
    // Done finishes the activity; any other button id copies the result.
    if (button == R.id.button_done) {
      Activity activity = getActivity();
      if (activity != null)
        activity.finish();
    } else {
      copyResult();
    }
  }

  private void copyResult() {
    View root = getView();
    if (root == null) return;

    TextView result = (TextView)root.findViewById(R.id.request_result_info);
    if (result != null) {
      String text = result.getText().toString();
      // Newlines become spaces, so "a\nb" is copied as "a b".
      text = text.replace('\n', ' ');
      TextFormat.copyToClipboard(root.getContext(), text);
    }
  }
}
