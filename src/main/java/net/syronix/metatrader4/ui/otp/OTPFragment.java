/*
 * Shows the one-time-password counter and offers three actions: resyncing its clock, opening the
 * account bind screen and opening the password change screen. While the screen is started, a Timer
 * fires every 30 ms and posts a counter update to the UI thread, and onStop cancels it. A sync
 * runs as a background LoadTask, started by a tap or on start when the stored sync time is more
 * than a day old. When it finishes, it refreshes the "Last in" label.
 */
package net.syronix.metatrader4.ui.otp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNative;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.ui.widgets.OTPCounter;

import unnamed.DialogArguments;
import unnamed.LoadTask;
import unnamed.OtpPasswordArguments;
import unnamed.PageController;

public class OTPFragment extends OTPFragmentBase implements View.OnClickListener
{
  private Timer            timer;
  OTPCounter               counter;
  TextView                 syncLastView;
  SyncTimeTask             syncTask;
  PageController           syncSettings;

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_otp, container, false);
  }

  @Override
  public void onStart()
  {
    long               delta;

    super.onStart();

    hideNavigation();
    setTitleRes(R.string.otp_title);

    updateLastSyncLabel();

    // A new Timer is made on each start because onStop cancels the old one, and a cancelled Timer
    // cannot schedule again.
    timer = new Timer();
    timer.scheduleAtFixedRate(new CounterUpdateTask(), 0, 30);

    // resync when the last sync is older than one day
    delta = Settings.getLong("OTP.SyncTime", 0L);
    // With no stored sync time the default 0 makes the difference huge, so a first start always
    // syncs.
    if (System.currentTimeMillis() - delta > 86400000L)
      requestSync();

    updateLastSyncLabel();
  }

  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == R.id.otp_sync_time) {
        requestSync();
    }
    else if (id == R.id.otp_bind_account) {
        NavHostFragment.findNavController(this).
          navigate(R.id.nav_otp_bind);
    }
    else if (id == R.id.otp_change_password) {
        DialogArguments args = new OtpPasswordArguments(true);
        NavHostFragment.findNavController(this).
          navigate(R.id.nav_otp_password, args.getArgs());
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    if (timer != null)
      timer.cancel();
    timer = null;
  }

  @Override
  public void onViewCreated(@NonNull View view,
                            @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.otp_sync_time).setOnClickListener(this);
    view.findViewById(R.id.otp_bind_account).setOnClickListener(this);
    view.findViewById(R.id.otp_change_password).setOnClickListener(this);

    syncLastView = view.findViewById(R.id.otp_sync_last);
    counter = view.findViewById(R.id.otp_widget);

    if (counter != null)
      counter.loadOtp();
  }

  /**
   * run executes on the Timer thread, so the update is posted to the UI thread; once the fragment
   * is detached, ticks are skipped.
   */
  class CounterUpdateTask extends TimerTask {

    @Override
    public void run()
    {
      Activity activity;

      activity = getActivity();
      if (activity == null)
        return;

      activity.runOnUiThread(this::updateCounter);
    }

    // maps the position inside the 30-second period onto a 0..1000 scale
    private void updateCounter()
    {
      if (counter != null) {
        long delta = Settings.getLong("OTP.TimeDelta", 0);
        // value counts down from 1000 to 1 over each period: 15 s in, slice is 15000 and value is
        // 1000 - 500 = 500. progress puts the device clock, shifted by the stored delta in
        // seconds, on the same scale as a float.
        long slice = getServerTimeMillis() % 30000L;
        long value = 1000L - slice / 30L;
        long slice2 = (System.currentTimeMillis() + delta * 1000L) % 30000L;
        float progress = 1000.0F - (float) slice2 / 30.0F;
        counter.setProgress(progress, value);
      }
    }
  }

  /**
   * Once the base onPostExecute has handled the result, the label is refreshed so a new sync time
   * shows.
   */
  class SyncTimeTask extends LoadTask
  {
    public SyncTimeTask()
    {
      super(getResources());
    }

    @Override
    protected void onPostExecute(Long result)
    {
      super.onPostExecute(result);
      updateLastSyncLabel();
    }
  }

  /**
   * The terminal's sync time is in seconds; this returns milliseconds, or 0 with no terminal,
   * which makes the counter value 1000.
   */
  private long getServerTimeMillis()
  {
    long            time;
    TerminalNative native_terminal;

    native_terminal = TerminalInstance.getInstance();
    if (native_terminal == null)
      return 0;

    time = native_terminal.getSyncTime();

    return time * 1000L;
  }

  /**
   * An AsyncTask can execute only once, so a finished task is replaced. A running one is left
   * alone, which keeps a second tap from starting a parallel sync.
   */
  private void requestSync()
  {
    if (syncTask == null ||
        syncTask.getStatus() == AsyncTask.Status.FINISHED)
      syncTask = new SyncTimeTask();
    if (syncTask.getStatus() == AsyncTask.Status.PENDING)
      syncTask.execute();
  }

  /**
   * Hidden when no sync was ever stored (-1) or the last one was earlier than today. A sync
   * yesterday evening hides it; one at 09:15 today shows "Last in 09:15".
   */
  private void updateLastSyncLabel()
  {
    long time;
    Calendar today;

    if (syncLastView == null)
      return;

    time = Settings.getLong("OTP.SyncTime", -1);
    if (time == -1) {
      syncLastView.setVisibility(View.GONE);
      return;
    }

    Date sync = new Date(time);

    today = Calendar.getInstance();
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.clear(Calendar.MINUTE);
    today.clear(Calendar.MILLISECOND);

    if (sync.before(today.getTime())) {
      syncLastView.setVisibility(View.GONE);
    }
    else {
      String syncTime = new SimpleDateFormat(
        "HH:mm", Locale.getDefault()).format(sync);
      syncLastView.setText("Last in " + syncTime);
      syncLastView.setVisibility(View.VISIBLE);
    }
  }
}
