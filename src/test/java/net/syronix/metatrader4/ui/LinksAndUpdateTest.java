/*
 * Covers drawer entries that lead away from the main screen, and the update prompts. start()
 * stores account 1001 on the first server, connects it with its password and then opens the main
 * activity, so every drawer test runs logged in. Started activities and dialogs are read back from
 * Robolectric's shadows.
 */
package net.syronix.metatrader4.ui;

import static net.syronix.metatrader4.HostDevice.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.syronix.channels.ChatLoginDialog;
import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.ServerRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.DrawerAdapter;

@RunWith(RobolectricTestRunner.class)
public class LinksAndUpdateTest {
  @Rule public final HostDevice device = new HostDevice();


  private MainActivity start() {
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(2000);
    return activity;
  }

  private static void clickDrawerItem(MainActivity activity, int itemId) {
    ListView drawer = activity.findViewById(R.id.left_drawer);
    // Finds the entry by its item id rather than its position, so drawer order may change; a
    // missing entry fails with the id it looked for.
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      if (((DrawerAdapter.Item) drawer.getAdapter().getItem(i)).itemId == itemId) {
        drawer.performItemClick(null, i, drawer.getAdapter().getItemId(i));
        idle(300);
        return;
      }
    }
    throw new AssertionError("no drawer item " + itemId);
  }

  @Test
  public void calendarItemOpensTheCalendarAppsStorePage() {
    MainActivity activity = start();
    // Drops intents recorded during start-up, so the next started activity is the one the click
    // caused.
    shadowOf(activity).clearNextStartedActivities();
    clickDrawerItem(activity, R.id.drawer_item_tradays_app);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertNotNull(started);
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("market://details?id=net.syronix.tradays", started.getDataString());
  }

  @Test
  public void communityItemAsksAChatLoginBeforeOpeningAnyPage() {
    MainActivity activity = start();
    shadowOf(activity).clearNextStartedActivities();
    clickDrawerItem(activity, R.id.drawer_item_traders_community);
    // no chat user yet: the login prompt comes instead of the page
    assertNull(shadowOf(activity).getNextStartedActivity());
    List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.content)
        .getChildFragmentManager().getFragments();
    // The chat sign-in dialog is then the top page of the content pane.
    assertTrue(pages.get(pages.size() - 1) instanceof ChatLoginDialog);
    // closed, the quotes page below has its toolbar items again
    activity.getOnBackPressedDispatcher().onBackPressed();
    idle(300);
    assertNotNull(activity.findViewById(R.id.actionbar_menu).findViewById(R.id.menu_symbols));
  }

  @Test
  public void oldClientEventBlocksTheAppWithTheUpdateDialog() {
    MainActivity activity = start();
    // No dialog may exist beforehand, so the one found below can only come from the event.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // Publishes event 2; the main screen is expected to answer with the update dialog.
    Publisher.publish(2);
    idle(300);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    assertTrue(dialog.isShowing());
    // Both the dialog text and its positive button label come from the app's string resources.
    assertEquals(activity.getString(R.string.old_client),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    assertEquals(activity.getString(R.string.update_app),
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
  }

  @Test
  public void updateActivityOffersTheDownloadAndFinishes() {
    UpdateAvailableActivity activity =
        Robolectric.buildActivity(UpdateAvailableActivity.class).setup().get();
    // The activity shows its dialog as soon as it is set up.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(100);
    // The positive button must start a VIEW intent for an .apk with the package-archive MIME type,
    // and the activity must finish itself.
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("application/vnd.android.package-archive", started.getType());
    assertTrue(started.getDataString().endsWith(".apk"));
    assertTrue(activity.isFinishing());
  }
}
