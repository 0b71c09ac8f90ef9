/*
 * Exercises account handling of the main activity under Robolectric through the app's own screens.
 * The drawer header opens the accounts page, and the add menu leads through server choice to the
 * login form. After each step the terminal is read back to check the connection state, the
 * connected account and the stored accounts. Because connections finish away from the main thread,
 * tests sleep and idle before checking. The tests cover login and going offline, a single
 * connection per login, refused empty and wrong passwords, deletion, a password change, and broker
 * search with logo and information pages.
 */
package net.syronix.metatrader4.ui.accounts;

import static net.syronix.metatrader4.HostDevice.chooseFromOverflow;
import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiManager;
import unnamed.CrashPaths;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

  private MainActivity activity;

  @Rule public final HostDevice device = new HostDevice();


  private void click(int id) {
    activity.findViewById(id).performClick();
    // Every click is followed by half a second of idling, so that fragment changes are done before
    // the next lookup.
    idle(500);

  }

  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    // The current page is the last child fragment of the fragment in the content container.
    return host.getChildFragmentManager().getFragments().get(host.getChildFragmentManager().getFragments().size() - 1);
  }

  /** The app's own way to the accounts page: the drawer header. */
  private void openAccounts() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(500);
    click(R.id.drawer_header);
    assertTrue(page() instanceof AccountsFragment);
  }

  /** Accounts menu "Add account" → "login with an existing account" → first server → the login form. */
  private void logIn(String login, String password) throws InterruptedException {
    click(R.id.menu_account_add);
    click(R.id.login_exist_account);
    RecyclerView servers = activity.findViewById(R.id.servers);
    // Picks the first server row, so the list must have at least one.
    servers.getChildAt(0).performClick();
    idle(500);
    assertTrue(page() instanceof LoginFragment);
    ((EditText) activity.findViewById(R.id.login)).setText(login);
    ((EditText) activity.findViewById(R.id.password)).setText(password);
    click(R.id.login_button);
    // A refused login never reaches the connected state; this then returns only after its full
    // polling, and the caller checks the form instead.
    waitConnected();
    idle(500);
  }

  private static TerminalInstance terminal() {
    return TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
  }

  @Test
  public void logsInOnAServerAndLandsOnTheAccountsList() throws Exception {
    openAccounts();
    logIn("1001", "secret1");

    assertTrue(page() instanceof AccountsFragment);
    assertEquals(1001, terminal().getConnectedAccount());
    // State 3 is the value waitConnected treats as connected, and going offline must give 0 while
    // keeping the account current.
    assertEquals(3, terminal().networkConnectionState());
    // The connected account's balance is shown with two decimals and its currency.
    assertEquals("10000.00 USD", ((TextView) activity.findViewById(R.id.balance)).getText().toString());

    // offline, the account stays current and "Go online" logs in to it again
    chooseFromOverflow(activity, R.id.menu_account_go_offline);
    assertEquals(0, terminal().networkConnectionState());
    assertEquals(1001, terminal().getConnectedAccount());
    chooseFromOverflow(activity, R.id.menu_account_reconnect);
    // Going online again opens the login form for the current account rather than connecting
    // directly.
    assertTrue(page() instanceof LoginFragment);
  }

  /** A new account's login connects once: today's journal has one successful login. */
  @Test
  public void newLoginConnectsOnce() throws Exception {
    openAccounts();
    logIn("1001", "secret1");
    Thread.sleep(500); // a second connection would log in on its own thread
    idle(500);

    // Today's journal is the file named yyyyMMdd.log in the journal folder.
    File today = new File(Journal.getLogPath(), new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
    String log = new String(Files.readAllBytes(today.toPath()), "UTF-8");
    // Splitting on the login line gives one more piece than there are matches, so a single login
    // yields two pieces and the count 1.
    assertEquals(log, 1, log.split("'1001': login to").length - 1);
  }

  @Test
  public void loginScreenRefusesAnEmptyPassword() throws Exception {
    openAccounts();
    logIn("1001", "");

    // An empty password keeps the login form open, shows the required-password toast and stores no
    // account.
    assertTrue(page() instanceof LoginFragment);
    assertEquals(activity.getString(R.string.password_required), ShadowToast.getTextOfLatestToast());
    assertNull(terminal().accountsGet(1001));
  }

  @Test
  public void serverRefusesAWrongPassword() throws Exception {
    openAccounts();
    logIn("1001", "secret1");
    // Disconnects first, so the next login is a fresh attempt with the wrong password.
    terminal().disconnect(false);
    idle(1000);

    logIn("1001", "wrong");

    // A wrong password must leave the terminal short of state 3 and show the authentication toast.
    assertTrue(terminal().networkConnectionState() != 3);
    assertEquals(activity.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void deletingTheConnectedAccountRemovesIt() throws Exception {
    openAccounts();
    logIn("1001", "secret1");

    chooseFromOverflow(activity, R.id.menu_account_delete);
    AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    // Confirming the dialog deletes the account and drops its connection.
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(1000);

    assertNull(terminal().accountsGet(1001));
    assertFalse(terminal().getConnectedAccount() == 1001);
  }

  @Test
  public void changedPasswordIsTheOneTheServerTakesNext() throws Exception {
    openAccounts();
    logIn("1001", "secret1");

    chooseFromOverflow(activity, R.id.menu_account_change_password);
    assertTrue(page() instanceof ChangePasswordFragment);
    ((EditText) activity.findViewById(R.id.current_password)).setText("secret1");
    ((EditText) activity.findViewById(R.id.new_password)).setText("Newer-Secret-42");
    ((EditText) activity.findViewById(R.id.new_password_confirm)).setText("Newer-Secret-42");
    // All three fields filled and matching enable the change button.
    assertTrue(activity.findViewById(R.id.change_password_button).isEnabled());
    click(R.id.change_password_button);
    Thread.sleep(500); // the server answers on its own thread
    idle(500);

    AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(result);
    // The success message is formatted with the account number as a long.
    assertEquals(activity.getString(R.string.change_password_success, 1001L),
        shadowOf(result).getMessage().toString());
    terminal().disconnect(false);
    // The old password must no longer connect; && skips waitConnected when the connect call itself
    // returns false.
    assertFalse(terminal().connectWithPassword(1001, "secret1", false) && waitConnected());
    assertTrue(terminal().connectWithPassword(1001, "Newer-Secret-42", false) && waitConnected());
  }


  @Test
  public void changePasswordButtonEnablesWhenTheCurrentPasswordIsTypedLast() throws Exception {
    openAccounts();
    logIn("1001", "secret1");

    chooseFromOverflow(activity, R.id.menu_account_change_password);
    ((EditText) activity.findViewById(R.id.new_password)).setText("Newer-Secret-42");
    ((EditText) activity.findViewById(R.id.new_password_confirm)).setText("Newer-Secret-42");
    ((EditText) activity.findViewById(R.id.current_password)).setText("secret1");
    // The button must also enable when the current password is typed after the two new ones.
    assertTrue(activity.findViewById(R.id.change_password_button).isEnabled());
  }

  @Test
  public void serversSearchFindsTheBrokersServersAndTheirInformation() throws Exception {
    openAccounts();
    click(R.id.menu_account_add);
    click(R.id.login_exist_account);
    RecyclerView servers = activity.findViewById(R.id.servers);
    // The count of locally known servers, taken before the filter, lets the wait below detect the
    // search result.
    int local = servers.getAdapter().getItemCount();

    ((EditText) activity.findViewById(R.id.filter)).setText("Northwind");
    // Typing a filter starts a search, and the wait ends once the count differs from the local
    // one.
    waitFor(() -> servers.getAdapter().getItemCount() != local);
    assertTrue(servers.getAdapter().getItemCount() > 0);
    TextView company = servers.getChildAt(0).findViewById(R.id.server_title);
    assertEquals("Northwind Capital LLC", company.getText().toString());
    // the broker's logo is fetched into the logo folder and the row shows it in place of the default icon
    File logo = new File(CrashPaths.getLogoDir().toString(), "c0ffee4217b3a9d6");
    waitFor(logo::exists);
    // The row's icon must be the same bitmap object that the icon cache returns for that key,
    // compared by identity.
    waitFor(() -> ((BitmapDrawable) ((ImageView) servers.getChildAt(0).findViewById(R.id.icon)).getDrawable()).getBitmap()
        == ApiManager.getIcon("c0ffee4217b3a9d6", false));

    servers.getChildAt(0).findViewById(R.id.info).performClick();
    // The information page fills the company name once its data arrives, so the wait checks for
    // non-empty text.
    waitFor(() -> ((TextView) activity.findViewById(R.id.company_name_value)).length() > 0);
    assertTrue(page() instanceof BrokerInfoFragment);
    assertEquals("Northwind Capital LLC", ((TextView) activity.findViewById(R.id.company_name_value)).getText().toString());

    // back closes the information page
    activity.onBackPressed();
    idle(500);
    // Once the page is gone, the lookup of its view returns null.
    assertNull(activity.findViewById(R.id.company_name_value));
  }

  /** The trade server answers a connection on its own thread. */
  private boolean waitConnected() throws InterruptedException {
    // Polls for at most 40 rounds, each a 50 ms sleep and a 50 ms idle, then reports whether state
    // 3 was reached.
    for (int i = 0; i < 40 && terminal().networkConnectionState() != 3; i++) {
      Thread.sleep(50);
      idle(50);
    }
    return terminal().networkConnectionState() == 3;
  }
}
