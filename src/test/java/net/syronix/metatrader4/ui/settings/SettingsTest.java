/*
 * Robolectric tests for the settings page, reached from the navigation drawer of MainActivity
 * after a scripted login. openSettings connects account 1001, builds the activity, waits for the
 * terminal to report connection state 3 and clicks the drawer row whose label equals the settings
 * string. Rows of the expandable settings list are found by their child id and turned into a flat
 * list position for clicks; check boxes and hints are read from a row view the adapter builds
 * anew, so each assertion sees what the list would show now. Each test then checks where a row's
 * action ends up: in Settings, the terminal, a dialog, a started intent or the clipboard.
 */
package net.syronix.metatrader4.ui.settings;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.selected.SelectedFragment;

import unnamed.ChatDownloadPolicy;
import unnamed.Formatter;
import unnamed.MarketWatchAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  @Rule public final HostDevice device = new HostDevice();

  private MainActivity activity;
  /**
   * Kept from openSettings so tests can read the chart flags straight from the terminal.
   */
  private TerminalInstance terminal;



  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> fragments = host.getChildFragmentManager().getFragments();
    return fragments.get(fragments.size() - 1);
  }

  /** A connected account as the login screen leaves it, then the drawer's "Settings" row. */
  private void openSettings() throws Exception {
    // The account is added and connected before the activity is built, as in the quotes tests.
    terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(500);
    waitFor(() -> terminal.networkConnectionState() == 3);
    ListView drawer = activity.findViewById(R.id.left_drawer);
    // Each drawer row is built through the adapter to read its name; a row whose drawer_name
    // equals the settings string is clicked.
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      View row = drawer.getAdapter().getView(i, null, drawer);
      if (activity.getString(R.string.settings).equals(
          ((TextView) row.findViewById(R.id.drawer_name)).getText().toString())) {
        drawer.performItemClick(row, i, drawer.getAdapter().getItemId(i));
        idle(500);
      }
    }
    // Fails here if no drawer row matched the settings label.
    assertTrue(page() instanceof SettingsFragment);
  }

  private ExpandableListView list() {
    return activity.findViewById(R.id.settings_list);
  }

  /** The row's flat position in the settings list. */
  private int position(int rowId) {
    // Searches every child of every group for the given child id, packs its group and child index
    // and converts that to the list's flat position.
    ExpandableListAdapter adapter = list().getExpandableListAdapter();
    for (int g = 0; g < adapter.getGroupCount(); g++) {
      for (int c = 0; c < adapter.getChildrenCount(g); c++) {
        if (adapter.getChildId(g, c) == rowId) {
          return list().getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
        }
      }
    }
    // Reached only when no child carries the id.
    throw new AssertionError("no settings row " + rowId);
  }

  private void clickRow(int rowId) {
    // Clicks with a null view at the flat position, passing the row id as the item id.
    list().performItemClick(null, position(rowId), rowId);
    idle(500);
  }

  /** The row's check box as the list binds it now. */
  private boolean checked(int rowId) {
    // Flat position goes back to group and child indexes so the adapter can build that child's
    // view with no convertView.
    int flat = position(rowId);
    long packed = list().getExpandableListPosition(flat);
    View row = list().getExpandableListAdapter().getChildView(
        ExpandableListView.getPackedPositionGroup(packed),
        ExpandableListView.getPackedPositionChild(packed), false, null, list());
    return ((CheckBox) row.findViewById(R.id.check)).isChecked();
  }

  @Test
  public void quotesViewModeToggledHereSwitchesTheQuotesPageToSimpleRows() throws Exception {
    openSettings();
    // The quotes row starts checked; clearing it must make the quotes adapter report view mode 0.
    assertTrue(checked(R.id.settings_quotes));
    clickRow(R.id.settings_quotes);
    assertFalse(checked(R.id.settings_quotes));

    activity.findViewById(R.id.bottom_bar_quotes).performClick();
    idle(500);
    assertTrue(page() instanceof SelectedFragment);
    ListView quotes = activity.findViewById(R.id.selected_list);
    assertEquals(0, ((MarketWatchAdapter) quotes.getAdapter()).getViewMode());
  }

  @Test
  public void chartFlagsToggleInTheTerminalAndRowsFollowIt() throws Exception {
    openSettings();
    // The terminal's flags are read first so the test holds from either start state: the OHLC row
    // mirrors historyChartOHLC and the independent row is its inverse of historyChartObjShared.
    boolean ohlc = terminal.historyChartOHLC();
    boolean shared = terminal.historyChartObjShared();
    assertEquals(ohlc, checked(R.id.settings_chart_OHCL));
    assertEquals(!shared, checked(R.id.settings_chart_independent));

    clickRow(R.id.settings_chart_OHCL);
    clickRow(R.id.settings_chart_independent);
    // Clicking each row once flips its flag; e.g. shared true shows the independent row unchecked,
    // and after the click shared is false and the row checked.
    assertEquals(!ohlc, terminal.historyChartOHLC());
    assertEquals(!shared, terminal.historyChartObjShared());
    assertEquals(!ohlc, checked(R.id.settings_chart_OHCL));
    assertEquals(shared, checked(R.id.settings_chart_independent));
  }

  @Test
  public void newsLoadingAndOrderSoundsAreStoredWhereTheAppReadsThem() throws Exception {
    openSettings();
    // Both rows start on, so one click each turns news loading and order sounds off.
    clickRow(R.id.settings_load_news);
    clickRow(R.id.settings_sound);
    assertFalse(Settings.isNewsEnabled());
    // Read with default true so a missing key fails.
    assertFalse(Settings.getBoolean("Trade.Sound", true));
    assertFalse(checked(R.id.settings_load_news));

    clickRow(R.id.settings_load_news);
    assertTrue(Settings.isNewsEnabled());
  }

  /** Picks the entry at the given position in the single-choice dialog the row opened. */
  private void choose(int position) {
    // Clicks the entry at the position in the newest alert dialog's list, using the position as
    // item id too.
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    dialog.getListView().performItemClick(null, position, position);
    idle(500);
  }

  private String hint(int rowId) {
    long packed = list().getExpandableListPosition(position(rowId));
    View row = list().getExpandableListAdapter().getChildView(
        ExpandableListView.getPackedPositionGroup(packed),
        ExpandableListView.getPackedPositionChild(packed), false, null, list());
    return ((TextView) row.findViewById(R.id.hint)).getText().toString();
  }

  @Test
  public void vibrationAndChatDownloadChoicesAreStoredAndShownAsTheRowsHints() throws Exception {
    openSettings();
    // The vibration hint starts at "Always"; choosing entry 1 must store 1 and change the hint.
    assertEquals("Always", hint(R.id.settings_vibration));
    clickRow(R.id.settings_vibration);
    choose(1);
    // Default 2 here so a missing key fails.
    assertEquals(1, Settings.getInt("C2DM.Vibration", 2));
    assertEquals("In vibrate mode only", hint(R.id.settings_vibration));

    clickRow(R.id.settings_download_policy);
    // Entry 0 of the download policy dialog is "Never"; a newly built ChatDownloadPolicy must then
    // refuse downloads.
    choose(0);
    assertEquals("Never", hint(R.id.settings_download_policy));
    assertFalse(new ChatDownloadPolicy(activity, new Formatter()).isAllowed());
  }

  @Test
  public void ringtonePickedAsSilentIsStoredEmptyAndShownAsSilent() throws Exception {
    openSettings();
    clickRow(R.id.settings_ringtone);
    // The ringtone row starts the system ringtone picker for a result.
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

    // An OK result whose intent has no picked ringtone stands for choosing silent.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
    idle(500);
    // Default null so a missing key fails; the silent choice is stored as an empty string.
    assertEquals("", Settings.getString("C2DM.Sound", null));
    assertEquals(activity.getString(R.string.silent), hint(R.id.settings_ringtone));
  }

  @Test
  public void pushIdRowShowsTheRegistrationStatusRestoresAndCopiesTheAccount() throws Exception {
    openSettings();
    // Push starts disabled, so the dialog says so; its neutral button enables push.
    assertEquals(activity.getString(R.string.not_registered), hint(R.id.settings_MQID));
    clickRow(R.id.settings_MQID);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.push_disabled_in_settings), shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    idle(500);
    clickRow(R.id.settings_MQID); // enabled, but Firebase has given no token yet
    dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.push_registration_pending), shadowOf(dialog).getMessage().toString());

    // With an id set and GCM.Status 0 the dialog shows the id, and its neutral button copies it to
    // the clipboard.
    Settings.setGcmUid("1A2B3C4D");
    Settings.putInt("GCM.Status", 0); // registered, as the push job leaves it
    clickRow(R.id.settings_MQID);
    dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(dialog).getMessage().toString().contains("1A2B3C4D"));
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    idle(100);
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("1A2B3C4D", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void wideScreenSwitchIsStoredAndRestartsTheApp() throws Exception {
    openSettings();
    assertFalse(checked(R.id.settings_tablet));
    // The tablet switch ends the process with System.exit; a SecurityManager whose checkExit
    // throws turns that exit into an exception carrying the status, and the no-op checkPermission
    // lets every other action through, restoring the manager too.
    SecurityManager host = System.getSecurityManager();
    System.setSecurityManager(new SecurityManager() {
      @Override public void checkPermission(java.security.Permission permission) {}
      @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    });
    try {
      clickRow(R.id.settings_tablet);
      // Reached only if clicking the row did not try to exit.
      throw new AssertionError("the app did not exit");
    } catch (SecurityException exit) {
      assertEquals("exit 0", exit.getMessage());
    } finally {
      // The previous manager is put back whether or not the exit happened.
      System.setSecurityManager(host);
    }
    // The setting is stored and the restart intent started before the exit.
    assertTrue(Settings.getBoolean("UI.TabletScreen", false));
    Intent restart = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    // Only the NEW_TASK and CLEAR_TASK bits are compared; other flags may be set.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
        restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
  }
}
