/*
 * Checks the about page and the contact form of the main activity under Robolectric. Each test
 * first adds and connects an account on the terminal, then builds the activity and opens About
 * from the drawer. The about list is measured and laid out by hand so that its rows exist as
 * children. The tests cover the build label and the rate row's store link, sending a support
 * ticket with the journal attached, leaving the form with back while a ticket is sent, and a logo
 * press that reloads server labels.
 */
package net.syronix.metatrader4.ui.about;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.syronix.common.ui.TextInput;
import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.web.SupportService;
import unnamed.DrawerAdapter;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

  private MainActivity activity;

  @Rule public final HostDevice device = new HostDevice();


  private Fragment page() {
    // The current page is the last child fragment of the fragment in the content container.
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /** A connected account, then the drawer's "About" row. */
  private void openAbout() {
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    // The first known server and a password account are stored and connected, so the contact form
    // later has account 1001 to send as the login.
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(1000);
    ListView drawer = activity.findViewById(R.id.left_drawer);
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      Object item = drawer.getAdapter().getItem(i);
      // The About row is found by its item id, and entries of other types are skipped by the
      // instanceof check.
      if (item instanceof DrawerAdapter.Item && ((DrawerAdapter.Item) item).itemId == R.id.nav_about) {
        drawer.performItemClick(null, i, 0);
        idle(500);
        break;
      }
    }
    assertTrue(page() instanceof AboutFragment);
  }

  private ListView aboutList() {
    ListView list = page().getView().findViewById(R.id.content_list);
    // Without a measure and layout pass the list has no child views, and getChildAt returns null.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    return list;
  }

  /** Opens About and picks its contact entry. */
  private void openContactForm() {
    openAbout();
    ListView list = aboutList();
    // Row 4 of the laid-out list is taken as the contact entry, so this depends on the list's
    // order.
    list.performItemClick(list.getChildAt(4), 4, 0);
    idle(500);
  }


  @Test
  public void aboutShowsTheBuildAndRateOpensTheMarketPage() {
    openAbout();
    ListView list = aboutList();
    TextView build = list.getChildAt(0).findViewById(R.id.build);
    // Row 0 is the header, holding the build label and the logo.
    assertEquals("Build: " + TerminalInstance.getInstance().getBuildVersion(), build.getText().toString());

    list.performItemClick(list.getChildAt(1), 1, 0);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    // Row 1 opens the store page for the app's own package name.
    assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
  }

  @Test
  public void contactFormIsRefusedWithoutEmailThenSentWithTheJournalAndStored() throws Exception {
    openContactForm();
    assertTrue(page() instanceof ContactDevFragment);

    CheckBox agree = activity.findViewById(R.id.checkbox);
    TextView send = activity.findViewById(R.id.btn_contact_send);
    assertFalse(send.isEnabled()); // privacy not agreed: no sending
    agree.performClick();
    // Ticking the agreement box is what enables sending.
    assertTrue(send.isEnabled());

    ((TextInput) activity.findViewById(R.id.name)).setText("Ann Trader");
    ((TextInput) activity.findViewById(R.id.title)).setText("Chart freezes");
    ((EditText) activity.findViewById(R.id.description)).setText("The chart stops after reconnecting.");
    ((android.widget.Spinner) activity.findViewById(R.id.category_select)).setSelection(1);
    int before = SupportService.tickets().size();
    send.performClick();
    idle(500);
    // Without an email the form refuses to send, shows the error toast and stores no ticket.
    assertEquals(activity.getString(R.string.send_error), ShadowToast.getTextOfLatestToast());
    assertEquals(before, SupportService.tickets().size());

    ((TextInput) activity.findViewById(R.id.email)).setText("ann@example.org");
    send.performClick();
    // Waits for both the stored ticket and the confirmation dialog, as the dialog follows the
    // ticket only after the answer reaches the main looper.
    waitFor(() -> SupportService.tickets().size() > before && ShadowAlertDialog.getLatestAlertDialog() != null);

    // The new ticket sits at index before, the count taken ahead of sending.
    SupportService.Ticket ticket = SupportService.tickets().get(before);
    assertEquals("ann@example.org", ticket.field("Email"));
    assertEquals("Chart freezes", ticket.field("Title"));
    assertEquals("1001", ticket.field("AccountLogin"));
    // The journal travels base64-encoded in one ticket field; once decoded it must start with its
    // header and carry a journal id.
    String log = new String(Base64.decode(ticket.field("AttachedFileContentBase64"), Base64.DEFAULT), StandardCharsets.UTF_8);
    assertTrue(log, log.startsWith("Journal contains") && log.contains("Journal ID: "));

    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    assertEquals(activity.getString(R.string.contact_dev_submitted), shadowOf(dialog).getMessage().toString());
    // After success the send button stays disabled, and confirming the dialog returns to About.
    assertFalse(send.isEnabled());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(500);
    assertTrue(page() instanceof AboutFragment);
  }

  @Test
  public void contactFormLeftWithBackBeforeTheAnswer() throws Exception {
    openContactForm();
    ((CheckBox) activity.findViewById(R.id.checkbox)).performClick();
    ((TextInput) activity.findViewById(R.id.name)).setText("Ann Trader");
    ((TextInput) activity.findViewById(R.id.email)).setText("ann@example.org");
    ((TextInput) activity.findViewById(R.id.title)).setText("Chart freezes");
    ((EditText) activity.findViewById(R.id.description)).setText("The chart stops after reconnecting.");
    ((android.widget.Spinner) activity.findViewById(R.id.category_select)).setSelection(1);
    int before = SupportService.tickets().size();
    activity.findViewById(R.id.btn_contact_send).performClick();
    // Back is pressed right after send, before the answer; the test checks that the app still ends
    // on About once the answer lands.
    activity.getOnBackPressedDispatcher().onBackPressed();
    waitFor(() -> SupportService.tickets().size() > before);
    Thread.sleep(300); // the answer reaches the main looper just after the ticket is stored
    // The idle runs that late delivery on the main looper before the page is checked.
    idle(500);
    assertTrue(page() instanceof AboutFragment);
  }

  @Test
  public void holdingTheLogoVibratesAndReloadsTheServerLabels() throws Exception {
    openAbout();
    // Setting the stamp to 1 lets the wait see a reload as any larger value.
    Settings.putLong("Labels.LastUpdateTime", 1);
    View logo = aboutList().getChildAt(0).findViewById(R.id.logo);
    // Only a down event is sent, with no up, so the press stays held while the wait idles the
    // looper.
    logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    waitFor(() -> Settings.getLong("Labels.LastUpdateTime", 0) > 1);
    // The held press must also leave the vibrator running.
    assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
  }
}
