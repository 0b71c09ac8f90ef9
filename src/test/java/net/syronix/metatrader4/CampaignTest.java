/*
 * Checks what MainActivity and MT4Application report to the FintezaConnect tracker. The tracker's
 * given() list grows over the whole run, so it is read only from a remembered size onward. The
 * first test fakes an install referrer and an installer, wipes the prefs and any running
 * ApiManager worker, and starts the app again. It then waits for the campaign to be decoded
 * through the web service, stored in Settings and given as an install event and a campaign record.
 * The second test logs in through the drawer, deletes the account from the overflow menu and
 * expects exactly one delete event.
 */
package net.syronix.metatrader4;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.installreferrer.api.InstallReferrerClient;

import java.util.List;
import java.util.Map;

import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import standin.web.WebServices;
import unnamed.ApiManager;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

  /**
   * Gives each test a mounted, empty external storage and resets the terminal, the journal and
   * other app statics before installing WebServices.
   */
  @Rule public final HostDevice device = new HostDevice();

  /**
   * Robolectric creates the application named in the manifest, so this cast holds only while that
   * class is MT4Application.
   */
  private final MT4Application app = (MT4Application) RuntimeEnvironment.getApplication();
  private ActivityController<MainActivity> main;

  @After
  public void close() {
    // Clears the referrer set on InstallReferrerClient so that a later test does not read this
    // one's. The activity is torn down only if the test built it.
    InstallReferrerClient.setInstallReferrer(null);
    if (main != null) main.pause().stop().destroy();
  }

  /** A fresh install in a new process: no stored settings, and the app's web worker of an earlier start gone. */
  private void freshInstall() throws InterruptedException {
    // ApiManager's singleton survives between tests because statics are kept, so its worker is
    // stopped here and the next start builds a new one.
    ApiManager old = ReflectionHelpers.getStaticField(ApiManager.class, "instance");
    if (old != null) {
      // Clearing running tells the worker to stop. It is then woken so it notices, joined for up
      // to five seconds, and only then is the singleton dropped.
      ReflectionHelpers.setField(old, "running", false);
      ApiManager.wakeWorker();
      ReflectionHelpers.<Thread>getField(old, "worker").join(5000);
      ReflectionHelpers.setStaticField(ApiManager.class, "instance", null);
    }
    // commit is used rather than apply so that the cleared prefs are written before app.onCreate
    // reads them.
    app.getSharedPreferences("mt4", Context.MODE_PRIVATE).edit().clear().commit();
  }

  /**
   * given() accumulates across tests, so callers note its size first and read only what was added
   * since. With from = 3 and five entries, this returns entries 3 and 4.
   */
  private List<String> givenSince(int from) {
    List<String> given = FintezaConnect.given();
    return given.subList(from, given.size());
  }

  @Test
  public void storeReferrerCampaignIsDecodedStoredAndGivenToTheTracker() throws Exception {
    Bundle referrer = new Bundle();
    referrer.putString("install_referrer", "utm_source=northwind&utm_campaign=northwind_spring&utm_medium=cpc");
    referrer.putLong("referrer_click_timestamp_seconds", 1700000000L);
    referrer.putLong("install_begin_timestamp_seconds", 1700000060L);
    InstallReferrerClient.setInstallReferrer(referrer);
    // installed from the Play Store
    ReflectionHelpers.<Map<String, String>>getStaticField(ShadowPackageManager.class, "packageInstallerMap")
        .put(app.getPackageName(), "com.android.vending");
    freshInstall();
    int from = FintezaConnect.given().size();

    // Calling onCreate again runs the application's start a second time, now with the referrer set
    // and the prefs wiped.
    app.onCreate();
    main = Robolectric.buildActivity(MainActivity.class).setup();
    // The wait ends only once both the load flag and the campaign name are stored, which happens
    // on the app's own threads.
    waitFor(() -> Settings.getBoolean("Preferential.Loaded", false)
        && "northwind_spring".equals(Settings.getString("Preferential.UtmCampaign", null)));

    assertEquals("northwind", Settings.getString("Preferential.UtmSource", null));
    // The decode request is matched on its path suffix and the start of its query, so further
    // parameters after the campaign do not break the match.
    assertTrue(WebServices.requests().stream().anyMatch(r -> r.path().endsWith("/campaign/decode")
        && r.url().getQuery().startsWith("utm_source=northwind&utm_campaign=northwind_spring")));
    List<String> given = givenSince(from);
    // The expected install event keeps the medium and appends the two referrer timestamps, install
    // before click.
    assertTrue(given.toString(), given.contains(
        "event Install AppStore utm_source=northwind&utm_campaign=northwind_spring&utm_medium=cpc"
            + "&utm_referer_install=1700000060&utm_referer_click=1700000000"));
    assertTrue(given.toString(), given.stream().anyMatch(g -> g.startsWith("campaign northwind_spring northwind")));

    // the next start hands the stored campaign over again
    from = FintezaConnect.given().size();
    // This second start runs with the stored settings in place, and only the campaign record is
    // checked afterwards.
    app.onCreate();
    assertTrue(givenSince(from).contains("campaign northwind_spring northwind"));
  }

  @Test
  public void deletingAnAccountIsLoggedToTheTracker() throws Exception {
    main = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = main.get();
    // Each idle lets the main looper settle the previous click's UI change before the next view is
    // looked up.
    idle(500);
    activity.findViewById(R.id.drawer_header).performClick();
    idle(500);
    activity.findViewById(R.id.menu_account_add).performClick();
    idle(500);
    activity.findViewById(R.id.login_exist_account).performClick();
    idle(500);
    ((RecyclerView) activity.findViewById(R.id.servers)).getChildAt(0).performClick();
    idle(500);
    ((EditText) activity.findViewById(R.id.login)).setText("1001");
    ((EditText) activity.findViewById(R.id.password)).setText("secret1");
    activity.findViewById(R.id.login_button).performClick();
    // The returned terminal is polled until its connection state reaches 3, the value this test
    // waits for.
    TerminalInstance terminal = TerminalInstance.create(app, null);
    waitFor(() -> terminal.networkConnectionState() == 3);
    idle(500);
    // Counting starts after the login, so only the events from the deletion are compared.
    int from = FintezaConnect.given().size();

    activity.findViewById(R.id.actionbar_more).performClick();
    idle(500);
    List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
    // The newest window is the overflow popup, and the menu ListView is its first child's first
    // child; HostDevice.chooseFromOverflow takes the same path.
    ListView menu = (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      // The loop goes through every row rather than stopping at the match, and it passes the menu
      // item id as the row id.
      if (menu.getAdapter().getItemId(i) == R.id.menu_account_delete) menu.performItemClick(null, i, R.id.menu_account_delete);
    }
    idle(500);
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(1000);

    assertFalse(terminal.getConnectedAccount() == 1001);
    // Exactly one new tracker entry is expected, so any other event logged during the deletion
    // fails the test.
    assertEquals(List.of("event Account Delete"), givenSince(from));
  }
}
