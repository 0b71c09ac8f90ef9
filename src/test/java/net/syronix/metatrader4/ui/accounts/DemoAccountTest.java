/*
 * Tests the first-run licence and demo-account offer, and the demo account form. The licence and
 * the offer come in one dialog, which is walked through with its accept and cancel buttons. The
 * form is reached through the accounts menu and the first server. takeTheAllocatedAccount()
 * finishes either path: it checks the result page, copies the details, connects with Ready and
 * returns the new login.
 */
package net.syronix.metatrader4.ui.accounts;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.selected.SelectedFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DemoAccountTest {

  @Rule public final HostDevice device = new HostDevice();

  private MainActivity activity;



  /**
   * The top page is the last child fragment of the content pane's host.
   */
  private Fragment page() {
    List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.content)
        .getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  private void click(int id) {
    activity.findViewById(id).performClick();
    idle(500);
  }

  private static boolean eulaShowing() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The licence dialog is recognised by its accept button, and only while it is the latest
    // dialog and still showing.
    return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.accept_button) != null;
  }

  private static TerminalInstance terminal() {
    return TerminalInstance.getInstance();
  }

  /** Accounts menu "Add account" → "open demo account" → first server → the demo form. */
  private void openDemoForm() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(500);
    // One dialog object carries the licence and then the demo offer, so it is kept and its buttons
    // are clicked in turn.
    Dialog eula = ShadowDialog.getLatestDialog();
    eula.findViewById(R.id.accept_button).performClick(); // the licence
    idle(500);
    eula.findViewById(R.id.button_cancel).performClick(); // no demo account yet
    idle(500);
    click(R.id.drawer_header);
    click(R.id.menu_account_add);
    click(R.id.open_demo_account);
    RecyclerView servers = activity.findViewById(R.id.servers);
    servers.getChildAt(0).performClick();
    idle(500);
    assertTrue(page() instanceof AccountParamsFragment);
  }

  @Test
  public void firstRunOffersTheLicenseThenADemoAccountOnce() throws Exception {
    ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
    activity = first.get();
    idle(500);
    assertTrue(eulaShowing());

    Dialog eula = ShadowDialog.getLatestDialog();
    eula.findViewById(R.id.accept_button).performClick(); // the licence
    idle(500);
    // Accepting here, instead of cancelling as openDemoForm does, takes the offer straight to an
    // allocated account.
    eula.findViewById(R.id.accept_button).performClick(); // the demo account offer
    long login = takeTheAllocatedAccount();
    assertTrue(terminal().accountsGet(login).demo);

    // The first activity is destroyed and the recorded dialogs are cleared, so eulaShowing can
    // only see a dialog from the second start.
    first.pause().stop().destroy();
    ShadowDialog.reset();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(500);
    // Once accepted, the licence is not offered again.
    assertFalse(eulaShowing());
  }

  @Test
  public void demoFormAllocatesAConnectedAccount() throws Exception {
    openDemoForm();
    ((EditText) activity.findViewById(R.id.name)).setText("Alice Example");
    ((EditText) activity.findViewById(R.id.phone)).setText("+15550001234");
    ((EditText) activity.findViewById(R.id.email)).setText("alice@mail.example");
    ((Spinner) activity.findViewById(R.id.account_type)).setSelection(1); // the EUR type
    ((Spinner) activity.findViewById(R.id.leverage)).setSelection(2); // 1:200
    ((Spinner) activity.findViewById(R.id.deposit)).setSelection(1); // 5000
    click(R.id.request_button);
    long login = takeTheAllocatedAccount();
    // The stored account must carry the form's name and the chosen leverage, deposit and currency.
    AccountRecord account = terminal().accountsGet(login);
    assertEquals("Alice Example", account.name);
    assertEquals(200, account.leverage);
    assertEquals(5000, account.balance, 0);
    assertEquals("EUR", account.currency);
  }

  /** The result page shows the new account's login and password; "Ready" connects it and opens the quotes. */
  private long takeTheAllocatedAccount() throws InterruptedException {
    // Waits until the terminal holds exactly one account and the result page shows a login; that
    // login text is then parsed as a number.
    waitFor(() -> terminal().accountsTotal() == 1 && ((TextView) activity.findViewById(R.id.login)).length() > 0);
    assertTrue(page() instanceof AllocDemoAccountFragment);
    long login = Long.parseLong(((TextView) activity.findViewById(R.id.login)).getText().toString());
    assertFalse(((TextView) activity.findViewById(R.id.password)).getText().toString().isEmpty());
    // the copy button puts the new account's details on the clipboard
    page().requireView().findViewById(R.id.menu_copy).performClick();
    idle(500);
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    // The copied text must hold the login on its own CRLF-ended line.
    assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Login: " + login + "\r\n"));

    click(R.id.ready_button);
    // Ready must reach state 3 with the new login as the connected account and the quotes page on
    // top.
    waitFor(() -> terminal().networkConnectionState() == 3);
    assertEquals(login, terminal().getConnectedAccount());
    assertTrue(page() instanceof SelectedFragment);
    return login;
  }

  @Test
  public void demoFormRefusesABadEmail() throws Exception {
    openDemoForm();
    ((EditText) activity.findViewById(R.id.name)).setText("Alice Example");
    ((EditText) activity.findViewById(R.id.phone)).setText("+15550001234");
    ((EditText) activity.findViewById(R.id.email)).setText("alice.mail.example");
    // The address has no @, so it is refused: the form stays, a toast names the problem and no
    // account is added.
    click(R.id.request_button);

    assertTrue(page() instanceof AccountParamsFragment);
    assertEquals(activity.getString(R.string.incorrect_email_address), ShadowToast.getTextOfLatestToast());
    assertEquals(0, terminal().accountsTotal());
  }
}
