/*
 * Tests the app's push-message path under Robolectric, where no jobs run and no Firebase messages
 * arrive by themselves. The helpers play the system's part: they run scheduled JobService jobs
 * with hand-built JobParameters, hand RemoteMessages straight to FCMService and send the app's own
 * registration broadcasts. The tests cover binding a new token through PushBindService, keeping
 * both jobs when two push intents arrive, retrying an unavailable service after a doubling delay,
 * and notifying and storing messages by group. They also show, delete and search messages in the
 * inbox pages opened from a notification or a search intent.
 */
package net.syronix.metatrader4.notification;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.view.ActionMode;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.ChatSearchFragment;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.PushMessagesFragment;

import com.google.firebase.messaging.RemoteMessage;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import standin.web.PushBindService;
import unnamed.ChatSection;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
  @Rule public final HostDevice device = new HostDevice();

  @Before
  public void resetServices() {
    // Clears PushBindService's recorded binds, so that byUid in one test sees no token from
    // another.
    PushBindService.reset();
  }

  /** Runs the push jobs the app scheduled, as the system's job scheduler would. */
  private static void runScheduledJobs() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    // Each pending job is cancelled before its service runs, so a job that schedules itself again
    // leaves only the new one pending. onStartJob is called directly on this thread, and its
    // return value is ignored.
    for (JobInfo job : scheduler.getAllPendingJobs()) {
      scheduler.cancel(job.getId());
      // The service class is loaded by the name in the job's component and built through
      // Robolectric, so its onCreate runs before the job starts.
      JobService service = (JobService) Robolectric.buildService(
          Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
      service.onStartJob(parameters(job));
    }
  }

  /** The platform's JobParameters for a job: its constructor is hidden, so its id and extras are set through it. */
  private static JobParameters parameters(JobInfo job) throws Exception {
    // Starts from the first declared constructor and keeps the one with the most parameters; on a
    // tie, the earlier one stays.
    Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
    for (Constructor<?> candidate : JobParameters.class.getDeclaredConstructors()) {
      if (candidate.getParameterCount() > constructor.getParameterCount()) constructor = candidate;
    }
    Class<?>[] types = constructor.getParameterTypes();
    Object[] args = new Object[types.length];
    boolean idSet = false;
    for (int i = 0; i < types.length; i++) {
      // Only the first int parameter gets the job id and any later ints get 0, so three int
      // parameters receive id, 0 and 0.
      if (types[i] == int.class) {
        args[i] = idSet ? 0 : job.getId();
        idSet = true;
      } else if (types[i] == boolean.class) {
        args[i] = false;
      } else if (types[i] == PersistableBundle.class) {
        args[i] = job.getExtras();
      }
    }
    // setAccessible is needed because the constructor is hidden from apps.
    constructor.setAccessible(true);
    return (JobParameters) constructor.newInstance(args);
  }

  /**
   * Builds a push's data bundle with a fixed date string, which a caller may overwrite, as
   * inboxDeletesSelectedMessagesAndSearches does.
   */
  private static Bundle push(String id, String by, String payload) {
    Bundle data = new Bundle();
    data.putString("id", id);
    data.putString("date", "1765000000");
    data.putString("by", by);
    data.putString("payload", payload);
    return data;
  }

  private static NotificationManager notifications() {
    return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** Hands a push message to the app's messaging service, as Firebase does; the first notification shown. */
  private static Notification receive(Bundle data) throws InterruptedException {
    Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
    // The notification is posted from another thread, so waitFor keeps the main looper running
    // until one exists, and the first one in the list is returned.
    waitFor(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
    return shadowOf(notifications()).getAllNotifications().get(0);
  }

  @Test
  public void newTokenIsStoredAndBound() throws Exception {
    TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    FCMService service = Robolectric.buildService(FCMService.class).create().get();
    service.onNewToken("token-1");
    JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    waitFor(() -> !scheduler.getAllPendingJobs().isEmpty()); // the bind, handed to the job scheduler
    runScheduledJobs();
    // The uid appears in Settings only after the bind job has run, and its token must be the one
    // given to onNewToken.
    waitFor(() -> Settings.getGcmUid() != null);
    assertEquals("token-1", PushBindService.byUid(Settings.getGcmUid()).token);
    assertEquals(0, Settings.getInt("GCM.Status", -1));
  }

  /** The app's own broadcast to its push receiver, as Firebase's registration result arrives; its job then runs. */
  private static void registrationResult(Bundle extras) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // The intent is limited to the app's own package, so only the app's receivers get it.
    app.sendBroadcast(new Intent("net.syronix.channels.intent.ACTION_FIREBASE_ID")
        .setPackage(app.getPackageName()).putExtras(extras));
    JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    waitFor(() -> !scheduler.getAllPendingJobs().isEmpty());
    runScheduledJobs();
  }

  @Test
  public void aSecondPushIntentBeforeTheFirstJobRunsKeepsBothJobs() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // Two different push intents are sent back to back, with no job run between them.
    app.sendBroadcast(new Intent("net.syronix.channels.intent.REGISTRATION").setPackage(app.getPackageName()));
    app.sendBroadcast(new Intent("net.syronix.channels.intent.BIND").setPackage(app.getPackageName()));
    JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    waitFor(() -> !scheduler.getAllPendingJobs().isEmpty());
    idle(500);
    // Two pending jobs mean the second was scheduled under another id, since a job scheduled with
    // the same id would replace the first.
    assertEquals(2, scheduler.getAllPendingJobs().size());
  }

  @Test
  public void unavailableServiceSchedulesTheRegistrationAgainWithADoublingDelay() throws Exception {
    AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    Bundle error = new Bundle();
    error.putString("error", "SERVICE_NOT_AVAILABLE");
    registrationResult(error);
    // The wait ends as soon as any alarm is scheduled, which is the registration retry set after
    // the error.
    waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
    ShadowAlarmManager.ScheduledAlarm retry = shadowOf(alarms).peekNextScheduledAlarm();
    // The delay is checked within 500 ms: about 2000 ms after the first failure and about 4000 ms
    // after the second.
    assertEquals(2000, retry.getTriggerAtMs() - SystemClock.elapsedRealtime(), 500);
    assertEquals("net.syronix.channels.intent.REGISTRATION", shadowOf(retry.operation).getSavedIntent().getAction());

    // The first alarm is cancelled so that peekNextScheduledAlarm sees only the new one.
    alarms.cancel(retry.operation);
    registrationResult(error);
    waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
    assertEquals(4000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime(), 500);
  }

  @Test
  public void messageOfAnUnknownSenderIsKeptAndShownUnderOther() throws Exception {
    TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    Notification shown = receive(push("7002", "Weather:Alerts", "Storm warning"));
    assertEquals("Storm warning", shown.extras.getString(Notification.EXTRA_TEXT));
    // The notification's tap intent must carry the ordinal of ChatSection.OTHER as PUSH_CATEGORY.
    assertEquals(ChatSection.OTHER.ordinal(), shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("PUSH_CATEGORY", -1));
  }

  @Test
  public void messageIsStoredNotifiedAndOpensItsGroupsInbox() throws Exception {
    // The activity is set up and idled before the push, so the tap later reaches a running
    // activity through newIntent.
    ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
    idle(1000);
    Notification shown = receive(push("7001", "Broker:Syronix", "Margin call on 1001"));
    assertEquals("Margin call on 1001", shown.extras.getString(Notification.EXTRA_TEXT));

    Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
    // Delivers the tapped notification's saved intent to the running activity, as the system
    // would.
    app.newIntent(tap);
    idle(1000);
    Fragment host = app.get().getSupportFragmentManager().findFragmentById(net.syronix.metatrader4.R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    assertTrue(pages.get(pages.size() - 1) instanceof PushMessagesFragment);
    RecyclerView list = app.get().findViewById(net.syronix.metatrader4.R.id.messages_list);
    // RecyclerView creates its rows only during layout, so it is measured and laid out at a fixed
    // size before they are counted.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    assertEquals(1, list.getChildCount());
    assertEquals("Margin call on 1001", ((TextView) list.getChildAt(0).findViewById(net.syronix.metatrader4.R.id.message_text)).getText().toString());
    // opening the group marks it read and takes its notification away
    assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    // The fragment's notifications field is read by reflection to count the unread entries of the
    // group named in the tap intent.
    NotificationsBase store = ReflectionHelpers.getField(pages.get(pages.size() - 1), "notifications");
    assertEquals(0, store.getUnreadCount(tap.getStringExtra("PUSH_GROUP")));
    app.pause().stop().destroy();
  }

  @Test
  public void inboxDeletesSelectedMessagesAndSearches() throws Exception {
    ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
    idle(1000);
    FCMService service = Robolectric.buildService(FCMService.class).create().get();
    String[] texts = {"Margin call on 1001", "Swap charged on 1002", "Order filled on 1003"};
    // The three pushes get ids 7010, 7011 and 7012 and dates one minute apart.
    for (int i = 0; i < texts.length; i++) {
      Bundle data = push("701" + i, "Broker:Syronix", texts[i]);
      data.putString("date", Integer.toString(1765000000 + i * 60));
      service.onMessageReceived(new RemoteMessage(data));
    }
    waitFor(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
    // Only the existence of some notification is awaited, and the extra idle lets the other
    // messages land before the inbox opens.
    idle(1000);
    app.newIntent(shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent());
    idle(1000);
    Fragment host = app.get().getSupportFragmentManager().findFragmentById(net.syronix.metatrader4.R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    PushMessagesFragment inbox = (PushMessagesFragment) pages.get(pages.size() - 1);
    RecyclerView list = app.get().findViewById(net.syronix.metatrader4.R.id.messages_list);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    assertEquals(3, list.getAdapter().getItemCount());

    // the toolbar's select item, two rows ticked, then the action mode's apply item
    app.get().findViewById(net.syronix.metatrader4.R.id.menu_select).performClick();
    idle(500);
    // The list is laid out again after select mode starts, before the rows' select checkboxes are
    // clicked.
    list.layout(0, 0, 1080, 1920);
    list.getChildAt(0).findViewById(net.syronix.metatrader4.R.id.select_check).performClick();
    list.getChildAt(1).findViewById(net.syronix.metatrader4.R.id.select_check).performClick();
    // actionMode and actionCallback are private fields of the fragment. Calling the callback
    // directly applies the action to the two ticked rows, which held the two earlier messages
    // since the third is the one kept.
    ActionMode mode = ReflectionHelpers.getField(inbox, "actionMode");
    ActionMode.Callback actions = ReflectionHelpers.getField(inbox, "actionCallback");
    actions.onActionItemClicked(mode, mode.getMenu().findItem(net.syronix.metatrader4.R.id.action_apply));
    idle(500);
    list.layout(0, 0, 1080, 1920);
    // Both the adapter count and the laid-out children are checked, so the view must show the
    // change and not only the data.
    assertEquals(1, list.getAdapter().getItemCount());
    assertEquals(1, list.getChildCount());
    String kept = ((TextView) list.getChildAt(0).findViewById(net.syronix.metatrader4.R.id.message_text)).getText().toString();
    assertEquals("Order filled on 1003", kept);

    // the query from the system search box opens the search page on it, which lists the kept message
    app.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "filled"));
    idle(1000);
    pages = host.getChildFragmentManager().getFragments();
    // The search page is added on top of the host's child fragments, so it is the last one listed.
    assertTrue(pages.get(pages.size() - 1) instanceof ChatSearchFragment);
    RecyclerView found = pages.get(pages.size() - 1).getView().findViewById(net.syronix.metatrader4.R.id.search_results);
    found.measure(0, 0);
    found.layout(0, 0, 1080, 1920);
    assertEquals(1, found.getChildCount());
    assertEquals(kept, ((TextView) found.getChildAt(0).findViewById(net.syronix.metatrader4.R.id.message_text)).getText().toString());
    // The activity is destroyed here because this test built its own controller.
    app.pause().stop().destroy();
  }
}
