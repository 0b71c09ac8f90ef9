/*
 * Tests the code generator reached from the accounts page, along with its PIN lock. openOtp
 * connects account 1001, starts MainActivity, opens the accounts page from the drawer header and
 * clicks its OTP menu item, which lands on the OTPPassword PIN page. A PIN is typed by clicking
 * one digit button per character, and setPin enters it twice, checking the header before each
 * entry. shownCode draws the generator widget onto a bitmap canvas and reads the first recorded
 * text from Robolectric's canvas shadow. That text is compared with Totp.code for the secret at
 * device time plus a delta. Each test stores OTP.SyncTime, and where needed OTP.TimeDelta, in
 * Settings before opening the page.
 */
package net.syronix.metatrader4.ui.otp;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.shadows.Totp;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.accounts.AccountsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtpTest {

  @Rule public final HostDevice device = new HostDevice();

  /**
   * Set by openOtp; click, page and text all read it.
   */
  private MainActivity activity;



  /**
   * Each click idles 500, so typing a four-digit PIN idles four times.
   */
  private void click(int id) {
    activity.findViewById(id).performClick();
    idle(500);
  }

  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> fragments = host.getChildFragmentManager().getFragments();
    return fragments.get(fragments.size() - 1);
  }

  /**
   * requireView throws if the page on top has no view yet.
   */
  private String text(int id) {
    return ((TextView) page().requireView().findViewById(id)).getText().toString();
  }

  /** A connected account, then the accounts page (drawer header) and its menu "OTP". */
  private void openOtp() {
    // Same connected-account setup as the other tests, followed by idle(1000) before the drawer
    // header is clicked.
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(1000);
    click(R.id.drawer_header);
    assertTrue(page() instanceof AccountsFragment);
    click(R.id.menu_account_otp);
    assertTrue(page() instanceof OTPPassword);
  }

  private void type(String pin) {
    for (char c : pin.toCharArray()) {
      click(digitId(c));
    }
  }

  /**
   * Maps '0' to '9' onto the button ids by c - '0', so '7' gives index 7 and number_7; any other
   * character throws ArrayIndexOutOfBoundsException.
   */
  private static int digitId(char c) {
    int[] ids = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
        R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
    return ids[c - '0'];
  }

  /** The code the generator draws, read off its canvas. */
  private String shownCode() {
    // The 400 by 400 ARGB bitmap only gives draw() a target; index 0 of the recorded text events
    // is taken as the code.
    View counter = page().requireView().findViewById(R.id.otp_widget);
    Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
    counter.draw(canvas);
    return shadowOf(canvas).getDrawnTextEvent(0).text.toString();
  }

  private void setPin(String pin) {
    // The header must ask for a new code before the first entry and for a repeat before the
    // second.
    assertEquals(activity.getString(R.string.otp_new_code), text(R.id.header));
    type(pin);
    assertEquals(activity.getString(R.string.otp_repeat_code), text(R.id.header));
    type(pin);
  }

  /** The shown code is the TOTP of the stand-in's secret at the terminal's time (device time + OTP.TimeDelta). */
  private void assertShowsTheTotpAt(long deltaSeconds) {
    // Times are taken in whole seconds before and after drawing, and the shown code may match
    // either, so a code period that rolls over mid-draw still passes; the shown code is the
    // failure message.
    long before = System.currentTimeMillis() / 1000 + deltaSeconds;
    String shown = shownCode();
    long after = System.currentTimeMillis() / 1000 + deltaSeconds;
    String secret = Totp.secret();
    assertTrue(shown, shown.equals(String.format("%06d", Totp.code(secret, before)))
        || shown.equals(String.format("%06d", Totp.code(secret, after))));
  }

  @Test
  public void pinSetOnFirstUseThenAWrongPinIsRefusedAndTheCodeIsTheTotpOfTheSecret() throws Exception {
    // A current OTP.SyncTime is stored before the page is opened, as in the other tests.
    Settings.putLong("OTP.SyncTime", System.currentTimeMillis());
    openOtp();
    setPin("1234");
    assertTrue(page() instanceof OTPFragment);
    assertShowsTheTotpAt(0);

    // Going back and choosing OTP again now asks for the existing PIN; 9999 is refused with a
    // notice, and 1234 opens the generator.
    activity.onBackPressed();
    idle(500);
    click(R.id.menu_account_otp);
    assertTrue(page() instanceof OTPPassword);
    assertEquals(activity.getString(R.string.otp_enter_code), text(R.id.header));
    type("9999");
    assertTrue(page() instanceof OTPPassword);
    assertEquals(activity.getString(R.string.otp_validation_incorrect), text(R.id.notice));
    type("1234");
    assertTrue(page() instanceof OTPFragment);
  }

  @Test
  public void theCodeFollowsTheStoredTimeDeltaAndASyncReplacesIt() throws Exception {
    // a recent sync: no resync on start, the terminal takes the stored delta
    Settings.putLong("OTP.SyncTime", System.currentTimeMillis());
    // With a delta of 3600, the code must match the TOTP one hour ahead of device time.
    Settings.putLong("OTP.TimeDelta", 3600);
    openOtp();
    setPin("1234");
    assertShowsTheTotpAt(3600);

    // "sync time" asks the web API's clock, which is the device's here
    click(R.id.otp_sync_time);
    // Polls until the stored delta is no longer 3600; it must then be within 1 second, with
    // SyncTime within the last 60000 ms and otp_sync_last visible.
    waitFor(() -> Settings.getLong("OTP.TimeDelta", 3600) != 3600);
    assertTrue(Math.abs(Settings.getLong("OTP.TimeDelta", 3600)) <= 1);
    assertTrue(System.currentTimeMillis() - Settings.getLong("OTP.SyncTime", 0) < 60000);
    assertEquals(View.VISIBLE, page().requireView().findViewById(R.id.otp_sync_last).getVisibility());
  }

  @Test
  public void changingThePinAsksForTheCurrentOneAndAMatchingRepeat() throws Exception {
    Settings.putLong("OTP.SyncTime", System.currentTimeMillis());
    openOtp();
    setPin("1234");
    // Changing the PIN first asks for the current one; 4321 is refused and 1234 is accepted.
    click(R.id.otp_change_password);
    assertEquals(activity.getString(R.string.otp_enter_code), text(R.id.header));
    type("4321");
    assertEquals(activity.getString(R.string.otp_validation_incorrect), text(R.id.notice));
    type("1234");
    assertEquals(activity.getString(R.string.otp_new_code), text(R.id.header));
    // A repeat that differs (5678, then 5679) gives the mismatch notice, and setPin then starts
    // again from the new-code header.
    type("5678");
    type("5679");
    assertEquals(activity.getString(R.string.otp_pass_not_equal), text(R.id.notice));
    setPin("5678");
    assertTrue(page() instanceof OTPFragment);

    TerminalInstance terminal = TerminalInstance.getInstance();
    // The terminal itself must accept the new PIN and reject the old one.
    assertTrue(terminal.accountsOTPCheck("5678".toCharArray()));
    assertTrue(!terminal.accountsOTPCheck("1234".toCharArray()));
  }
}
