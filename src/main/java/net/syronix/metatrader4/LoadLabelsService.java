package net.syronix.metatrader4;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.concurrent.locks.ReentrantLock;

import unnamed.ApiManager;
import net.syronix.metatrader4.tools.ExceptionHandler;

//+------------------------------------------------------------------+
//| This service loads white label setings                           |
//+------------------------------------------------------------------+
public class LoadLabelsService extends IntentService {
  //--- wake lock
  private final static ReentrantLock lock = new ReentrantLock();
  private static PowerManager.WakeLock wakeLock;
  //--- constructor
  public LoadLabelsService() {
    super(LoadLabelsService.class.getSimpleName());
  }
  //+------------------------------------------------------------------+
  //| Starts the service with CPU wake lock                            |
  //+------------------------------------------------------------------+
  public static void startWithWakeLock(Context context, Intent intent) {
    //--- aquire wake lock before starting service
    lock.lock();
    // One wake lock is shared by all starts and created only on first use.
    if (wakeLock == null) {
      final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MT5 Messages Lock");
    }
    if (wakeLock != null) {
      // Each start acquires once and each handled intent releases once, so the lock stays held
      // until the last queued intent is done.
      wakeLock.acquire();
    }
    lock.unlock();
    //--- start service
    intent.setClassName(context, LoadLabelsService.class.getName());
    // Started after the wake lock is taken, so the CPU stays awake until the worker thread runs.
    context.startService(intent);
  }
  //+------------------------------------------------------------------+
  //| Handles the intent on the worker thread, then releases the lock  |
  //+------------------------------------------------------------------+
  @Override
  protected void onHandleIntent(Intent intent) {
    //--- no intent, only release the wake lock
    if (intent == null) {
      // A null intent still matches one earlier acquire, so it must release to keep the counts
      // even.
      lock.lock();
      try {
        if (wakeLock != null) {
          wakeLock.release();
        }
      } catch (RuntimeException ignored) { }
      lock.unlock();
      return;
    }
    //---
    try {
      //--- get action
      final String intentAction = intent.getAction();
      //--- perform action
      if ("net.syronix.metatrader4.intent.LABELS".equals(intentAction)) {
        // Both actions run the same labels load; the first argument is false here and true for the
        // forced action.
        ApiManager.loadLabels(false, false);
      }
      else if ("net.syronix.metatrader4.intent.LABELS_FORCED".equals(intentAction)) {
        ApiManager.loadLabels(true, false);
      }
    }
    catch (Throwable e) {
      // Errors are reported and not rethrown, so the finally block always releases the wake lock.
      ExceptionHandler.reportCrash(Thread.currentThread(), e);
    }
    finally {
      lock.lock();
      try {
        if (wakeLock != null) {
          wakeLock.release();
        }
      } catch (RuntimeException ignored) { }
      lock.unlock();
    }
  }
}
