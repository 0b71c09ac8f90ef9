/*
 * Asks the user to confirm deleting the order described by the TradeTransaction under the
 * "transaction" argument key, and hands that transaction to Terminal.tradeTransaction on
 * confirmation. Both onCreateDialog and onClick throw IllegalArgumentException when the key is
 * missing.
 */
package net.syronix.metatrader4.ui.trade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;

public class OrderRemoveDialog extends DialogFragment implements DialogInterface.OnClickListener {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // API 11 and later get a Holo light dialog theme; older versions use the activity context as
    // is.
    Context context = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
        getActivity() :
        new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
    Bundle args = getArguments();
    if (!args.containsKey("transaction"))
      throw new IllegalArgumentException();
    TradeTransaction transaction = args.getParcelable("transaction");

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(getString(R.string.delete_order_prompt, transaction.symbol, TradeRecord.getTypeName(transaction.type)));
    builder.setTitle(R.string.order_delete);
    builder.setPositiveButton(R.string.delete, this);
    builder.setNegativeButton(R.string.cancel, null);
    builder.setOnCancelListener(this);
    return builder.create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Bundle args = getArguments();
    Terminal terminal = Terminal.getInstance();

    // Without a terminal instance, confirming does nothing.
    if (terminal != null) {
      if (!args.containsKey("transaction")) {
        throw new IllegalArgumentException();
      }
      terminal.tradeTransaction((TradeTransaction) args.getParcelable("transaction"));
    }
  }
}
