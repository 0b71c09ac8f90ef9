package net.syronix.metatrader4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//+------------------------------------------------------------------+
//| This receiver starts a service which loads white label setings   |
//+------------------------------------------------------------------+
public class LoadLabelsReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // The intent is handed on as is, so its action decides whether the service loads labels
    // normally or forced.
    LoadLabelsService.startWithWakeLock(context, intent);
  }
}
