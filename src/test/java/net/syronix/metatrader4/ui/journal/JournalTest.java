/*
 * Robolectric tests of the journal page and the problem report sent from it. openJournal connects
 * account 1001, waits until trading is allowed and opens the drawer's journal item; log then reads
 * the text of the page's log view. The tests write log files in the journal's line format (time,
 * tab-separated source and message, CRLF ending). They then check the live view, the list of days
 * and the send intent built by SendDescriptionFragment, including the attachment served by the
 * app's content provider.
 */
package net.syronix.metatrader4.ui.journal;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SendDescriptionArguments;


@RunWith(RobolectricTestRunner.class)
public class JournalTest {

  @Rule public final HostDevice device = new HostDevice();

  private MainActivity activity;



  private Fragment page() {
    List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.content)
        .getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  private void click(int id) {
    activity.findViewById(id).performClick();
    idle(500);
  }

  /**
   * Throws NullPointerException if the current page has no log_view.
   */
  private String log() {
    return ((TextView) page().getView().findViewById(R.id.log_view)).getText().toString();
  }

  /** A connected account, then the drawer's "Journal" item. */
  private void openJournal() throws InterruptedException {
    // Kept local: the tests need the terminal only to be connected before the activity opens.
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    waitFor(() -> terminal.tradeAllowed());
    ListView drawer = activity.findViewById(R.id.left_drawer);
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      // Rows are matched by adapter id against nav_journal and clicked with a row view built by
      // getView.
      if (drawer.getAdapter().getItemId(i) == R.id.nav_journal) {
        drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, R.id.nav_journal);
        idle(500);
      }
    }
    assertTrue(page() instanceof JournalFragment);
  }

  @Test
  public void journalShowsTodaysEntriesUpdatesLiveAndOpensEarlierDays() throws Exception {
    // an earlier day's log, as the journal left it
    File earlier = new File(Journal.getLogPath(), "20200105.log");
    // The file is written into the Journal log folder before the page opens, so the day list holds
    // it as a second entry. mkdirs creates the folder if it does not exist yet.
    earlier.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(earlier)) {
      out.write("10:00:00.000\tStartup\tan entry of an earlier day\r\n".getBytes(StandardCharsets.UTF_8));
    }
    openJournal();
    // The log text doubles as the failure message, so a failed check shows what the page held.
    assertTrue(log(), log().contains("Startup"));
    assertTrue(log(), log().contains("'1001': login to"));

    // An entry added while the page is open must appear without reopening it, and waitFor fails
    // the test if it never does.
    Journal.add("Test", "written while the journal is open");
    waitFor(() -> log().contains("written while the journal is open"));
    assertTrue(log().contains("written while the journal is open"));

    click(R.id.show_logs_list);
    List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
    // The newest window is taken as the day-list popup. It holds today plus the earlier file, with
    // today's row titled "Today" at position 0.
    ListView days = findList(windows.get(windows.size() - 1));
    assertEquals(2, days.getAdapter().getCount());
    assertEquals("Today", ((TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.title)).getText().toString());
    // Row 1 loads the earlier file in place of today's text, so the login line is no longer
    // present.
    days.performItemClick(null, 1, 0);
    idle(500);
    assertTrue(log(), log().contains("an entry of an earlier day"));
    assertFalse(log().contains("'1001': login to"));
  }

  /**
   * Depth-first search returning the view itself when it is a ListView, otherwise the first
   * ListView among its descendants in child order, or null.
   */
  private static ListView findList(View view) {
    if (view instanceof ListView) {
      return (ListView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ListView found = findList(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void problemReportRefusesAShortDescriptionThenSendsTheLogAttached() throws Exception {
    openJournal();
    click(R.id.send_log);
    assertTrue(page() instanceof SendDescriptionFragment);
    // the send item takes no taps until the description is 20 characters long
    assertFalse(activity.findViewById(R.id.description_done).hasOnClickListeners());
    // With no listener attached, the click does nothing and no activity is started.
    click(R.id.description_done);
    assertEquals(null, shadowOf(activity).getNextStartedActivity());

    ((EditText) page().getView().findViewById(R.id.problem_description))
        .setText("Quotes stop after a reconnection");
    // The description is 32 characters, past the 20 the send item waits for, so after idle the
    // item has a click listener.
    idle(500);
    assertTrue(activity.findViewById(R.id.description_done).hasOnClickListeners());
    click(R.id.description_done);

    Intent chooser = shadowOf(activity).getNextStartedActivity();
    // The chooser wraps an ACTION_SEND whose text holds the description, the login and the build
    // string, and whose subject contains "1001-".
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    String text = send.getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(text, text.contains("Quotes stop after a reconnection"));
    assertTrue(text, text.contains("1001"));
    assertTrue(text, text.contains(" build 1392"));
    assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("1001-"));
    Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The attachment is a content URI whose authority is the application's package name.
    assertEquals("content", log.getScheme());
    assertEquals("net.syronix.metatrader4", log.getAuthority());
    // the provider resolves the attachment to a copy of today's log
    try (Cursor file = activity.getContentResolver().query(log, null, null, null, null)) {
      assertTrue(file.moveToFirst());
      String name = file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME));
      File today = new File(Journal.getLogPath(), name);
      assertTrue(name, today.exists());
      assertTrue(name, today.length() > 0); // a copy, the log itself kept
      assertEquals(today.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
    }
  }

  @Test
  public void aLogOutsideTheCrashFolderIsKeptWhenReported() throws Exception {
    openJournal();
    // Placed in the app's files folder, outside Journal's log folder.
    File outside = new File(activity.getFilesDir(), "20200105.log");
    try (FileOutputStream out = new FileOutputStream(outside)) {
      out.write("10:00:00.000\tStartup\ta log kept outside the crash folder\r\n".getBytes(StandardCharsets.UTF_8));
    }
    // The length is taken before sending so that the report can be checked against it afterwards.
    long length = outside.length();
    // Opens the send page directly with this file's path in its arguments, bypassing the journal
    // page.
    NavHostFragment.findNavController(page()).navigate(R.id.nav_send_description,
        new SendDescriptionArguments(outside.getPath(), null, 20).getArgs());
    idle(500);
    assertTrue(page() instanceof SendDescriptionFragment);
    ((EditText) page().getView().findViewById(R.id.problem_description))
        .setText("Quotes stop after a reconnection");
    idle(500);
    click(R.id.description_done);

    // sending the report neither deletes nor empties the log
    assertTrue(outside.isFile());
    assertEquals(length, outside.length());
  }
}
