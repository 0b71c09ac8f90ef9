/*
 * Injects dependencies into the receiver the first time a broadcast arrives, using the component
 * obtained from that Context, and skips injection on later broadcasts.
 */
package net.syronix.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import unnamed.PushEventReceiverInjector;

public abstract class Hilt_PushEventReceiver extends BroadcastReceiver {
  /**
   * Volatile so that threads skipping the lock still see the flag once it is set.
   */
  private volatile boolean injected = false;
  private final Object lock = new Object();

  // Injects dependencies once, guarded by double-checked locking.
  protected void inject(Context context) {
    if (!injected) {
      synchronized (lock) {
        if (!injected) {
          ((PushEventReceiverInjector) BroadcastReceiverComponentManager.generatedComponent(context))
              .injectPushEventReceiver((PushEventReceiver) UnsafeCasts.unsafeCast(this));
          // Set only after injection returns; if it throws, the next call retries.
          injected = true;
        }
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Overriding receivers must call super.onReceive first so their fields are injected before
    // use.
    inject(context);
  }
}
