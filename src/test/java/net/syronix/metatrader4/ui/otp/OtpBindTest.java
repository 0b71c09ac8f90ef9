/*
 * Exercises binding an account to one-time codes and what that does to later logins. openBindForm
 * connects account 1001, asks the terminal for a code once, starts MainActivity and navigates to
 * the bind form. submitBind types a master password, presses the form's action-bar button, waits
 * for the OTP process dialog to show the expected message, then dismisses it. The tests then
 * reconnect with terminal.connect and check whether the login page shows its code box, whether a
 * wrong code keeps the connection state away from 3, and whether the right code connects. The last
 * test instead connects to a server chosen by name, whose connection raises a binding prompt.
 */
package net.syronix.metatrader4.ui.otp;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.accounts.LoginFragment;

import unnamed.OtpProcessFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtpBindTest {

  /**
   * Both fields are set by openBindForm, or directly by the server-prompt test, before any helper
   * runs.
   */
  private MainActivity activity;
  private TerminalInstance terminal;

  @Rule public final HostDevice device = new HostDevice();



  /**
   * Takes the last child of the content host as the page on top, and fails if the host has none.
   */
  private Fragment page() {
    List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.content)
        .getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /** The OTP process dialog the bind form shows over itself, and its message. */
  private View dialog() {
    // Returns the first OtpProcessFragment child that already has a view, or null while none has
    // been created.
    for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.content).getChildFragmentManager().getFragments()) {
      if (f instanceof OtpProcessFragment && f.getView() != null) {
        return f.getView();
      }
    }
    return null;
  }

  /**
   * Returns null while no dialog exists, so a waitFor that compares with equals can keep polling
   * without an exception.
   */
  private String dialogMessage() {
    return dialog() == null ? null : ((TextView) dialog().findViewById(R.id.message)).getText().toString();
  }

  /**
   * Finds the bind form among all the host's children even when a dialog or another page is on
   * top, and returns null when it is absent.
   */
  private OTPBindFragment bindForm() {
    for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.content).getChildFragmentManager().getFragments()) {
      if (f instanceof OTPBindFragment) {
        return (OTPBindFragment) f;
      }
    }
    return null;
  }

  /**
   * Writes into the page on top, which the login tests expect to be LoginFragment.
   */
  private void type(int id, String text) {
    ((EditText) page().getView().findViewById(id)).setText(text);
  }

  /** Account 1001 connected, the app started on it, and the bind form open for it. */
  private void openBindForm() throws Exception {
    // Same account setup as the other OTP tests, except that a code is requested before the
    // activity starts.
    terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    terminal.accountsOTPGet(); // the generator screen makes the terminal's secret
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The navigation below goes through the NavController of whatever page is on top, once the
    // terminal reports state 3.
    waitFor(() -> terminal.networkConnectionState() == 3);
    NavHostFragment.findNavController(page()).navigate(R.id.nav_otp_bind);
    idle(500);
    assertTrue(page() instanceof OTPBindFragment);
    assertEquals("1001", ((TextView) page().getView().findViewById(R.id.login)).getText().toString());
  }

  private void submitBind(String masterPassword, String expectedMessage) throws Exception {
    ((EditText) bindForm().getView().findViewById(R.id.password)).setText(masterPassword);
    // The form's submit is the menu_account_delete item, looked up under actionbar_menu.
    activity.findViewById(R.id.actionbar_menu).findViewById(R.id.menu_account_delete).performClick();
    // The exact message is polled for, and the dialog's OK is pressed before returning, so the
    // next step starts with the dialog gone.
    waitFor(() -> expectedMessage.equals(dialogMessage()));
    assertEquals(expectedMessage, dialogMessage());
    dialog().findViewById(R.id.button_ok).performClick();
    idle(500);
  }

  private void login(String code) throws Exception {
    type(R.id.otp, code);
    page().getView().findViewById(R.id.login_button).performClick();
    idle(500);
  }

  /**
   * Both conditions are polled together, because LoginFragment may be on top before its otp_box is
   * shown.
   */
  private void waitForOtpLogin() throws Exception {
    waitFor(() -> page() instanceof LoginFragment
        && page().getView().findViewById(R.id.otp_box).getVisibility() == View.VISIBLE);
    assertTrue(page() instanceof LoginFragment);
    assertEquals(View.VISIBLE, page().getView().findViewById(R.id.otp_box).getVisibility());
  }

  @Test
  public void boundAccountLogsInOnlyWithTheCurrentCode() throws Exception {
    openBindForm();
    // The success text is formatted with 1001L, so the expected string carries the account number.
    submitBind("secret1", activity.getString(R.string.otp_bind_success, 1001L));

    // reconnecting without a code is refused: the login page asks for it
    terminal.connect(1001);
    waitForOtpLogin();

    // %06d zero-pads the code, for example 42 becomes "000042"; the code typed is whichever of
    // 123456 and 654321 differs from the current one, so it is always wrong.
    String current = String.format("%06d", terminal.accountsOTPGet());
    login(current.equals("123456") ? "654321" : "123456");
    waitForOtpLogin();
    // A refused code leaves LoginFragment asking again, with the state still not 3.
    assertTrue(terminal.networkConnectionState() != 3);

    // A fresh code is read right before typing it, and then the connection must reach 3 on account
    // 1001.
    login(String.format("%06d", terminal.accountsOTPGet()));
    waitFor(() -> terminal.networkConnectionState() == 3);
    assertEquals(3, terminal.networkConnectionState());
    assertEquals(1001, terminal.getConnectedAccount());
  }

  @Test
  public void wrongMasterPasswordBindsNothingAndUnbindFreesTheLogin() throws Exception {
    openBindForm();
    // A wrong master password gives the failure message, leaves the password field enabled, and
    // binds nothing, so 1001 still connects without a code.
    submitBind("wrong", activity.getString(R.string.otp_operation_failed));
    assertTrue(bindForm().getView().findViewById(R.id.password).isEnabled());
    terminal.connect(1001);
    waitFor(() -> terminal.networkConnectionState() == 3);
    assertEquals(3, terminal.networkConnectionState());

    submitBind("secret1", activity.getString(R.string.otp_bind_success, 1001L));
    // After a successful bind the form is opened again, from itself if it is still present and
    // from the page on top if not, and bind_check switches the next submit to an unbind.
    NavHostFragment.findNavController(bindForm() != null ? bindForm() : page()).navigate(R.id.nav_otp_bind);
    idle(500);
    bindForm().getView().findViewById(R.id.bind_check).performClick();
    submitBind("secret1", activity.getString(R.string.otp_unbind_success, 1001L));
    // Once unbound, a plain connect must reach state 3 again without any code.
    terminal.connect(1001);
    waitFor(() -> terminal.networkConnectionState() == 3);
    assertEquals(3, terminal.networkConnectionState());
  }

  @Test
  public void serverAskingForABindingGetsItFromThePrompt() throws Exception {
    // live stays null when no server has that name, and accountsAdd then throws.
    terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    ServerRecord live = null;
    for (ServerRecord server : servers) {
      if ("Syronix-Live".equals(server.name)) {
        live = server;
      }
    }
    MQString login = new MQString();
    login.addString("2002");
    terminal.accountsAdd(live.hash, login, 2002, "secret2");
    // The activity is started before connecting, so the prompt raised by the connection can appear
    // in it.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(500);

    // event 7003: the prompt asks for a binding and the connection waits for it
    terminal.connectWithPassword(2002, "secret2", true);
    // The prompt is searched for in the activity's own fragment manager, not in the content host
    // that dialog() searches.
    waitFor(() -> promptMessage() != null);
    assertEquals(activity.getString(R.string.otp_need_bind), promptMessage());
    assertTrue(terminal.networkConnectionState() != 3);

    prompt().getView().findViewById(R.id.button_ok).performClick();
    // After OK, the test waits for both state 3 and a prompt message, which must start with the
    // success text for 2002.
    waitFor(() -> terminal.networkConnectionState() == 3 && promptMessage() != null);
    assertEquals(2002, terminal.getConnectedAccount());
    assertTrue(promptMessage().startsWith(activity.getString(R.string.otp_bind_success, 2002L)));

    // from now on this login needs the code
    terminal.connect(2002);
    // The freshly bound login must now ask for a code on reconnect.
    waitForOtpLogin();
  }

  /**
   * Returns the first OtpProcessFragment with a view among the activity-level fragments, or null.
   */
  private OtpProcessFragment prompt() {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof OtpProcessFragment && f.getView() != null) {
        return (OtpProcessFragment) f;
      }
    }
    return null;
  }

  /**
   * Null-safe in the same way as dialogMessage, for use inside waitFor.
   */
  private String promptMessage() {
    return prompt() == null ? null : ((TextView) prompt().getView().findViewById(R.id.message)).getText().toString();
  }
}
