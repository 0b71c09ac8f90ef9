/*
 * Tests of the chat sign-up and sign-in dialog, from registration, the mailed password and signing
 * in, through the unread badge and logout, to the messages shown for bad input. Helpers share the
 * activity field, which either a test or openChatPageAndClick sets, and read dialog views from
 * device.loginDialog(), which is null once the dialog closes. Accounts and their mail are checked
 * through the ChatAccounts lookups, while incoming messages come through ShadowSocketChatEngine.
 */
package net.syronix.channels;

import static net.syronix.metatrader4.HostDevice.chooseFromOverflow;
import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import net.syronix.channels.shadows.ShadowSocketChatEngine;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.web.ChatAccounts;

@RunWith(RobolectricTestRunner.class)
public class ChatLoginTest {

  @Rule public final ChatDevice device = new ChatDevice();

  private MainActivity activity;

  /**
   * Asserts the signed-out login view is visible before clicking, then idles so the dialog is
   * attached before its view is read; it also sets the activity field that later getString calls
   * use.
   */
  private View openChatPageAndClick(int buttonId) {
    activity = device.openChatPage();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_login_view).getVisibility());
    activity.findViewById(buttonId).performClick();
    idle(500);
    return device.loginDialog().getView();
  }

  /**
   * Only sets the text; validation runs when a button of the dialog is clicked.
   */
  private static void type(View dialog, int editId, String text) {
    ((EditText) dialog.findViewById(editId)).setText(text);
  }

  private static String status(View dialog) {
    return ((TextView) dialog.findViewById(R.id.status_text)).getText().toString();
  }

  /**
   * Doesn't wait for the result: callers wait on the status text or on the dialog closing.
   */
  private void signIn(View dialog, String login, String password) throws Exception {
    type(dialog, R.id.login_edit, login);
    type(dialog, R.id.password_edit, password);
    dialog.findViewById(R.id.sign_in_button).performClick();
  }

  @Test
  public void registersSignsOutAndSignsInAgainWithTheMailedPassword() throws Exception {
    // signed out, the search opens on its second tab
    activity = device.openChatPage();
    View search = activity.findViewById(net.syronix.metatrader4.R.id.actionbar_menu).findViewById(R.id.menu_item_search);
    search.performClick();
    idle(300);
    // While signed out the panel selects position 1, the second tab.
    assertEquals(1, ((TabLayout) activity.findViewById(R.id.search_tabs)).getSelectedTabPosition());
    // The second click closes the search panel before the sign-up button is used.
    search.performClick();
    activity.findViewById(R.id.sign_up_button).performClick();
    idle(500);
    View dialog = device.loginDialog().getView();
    type(dialog, R.id.login_edit, "ann");
    type(dialog, R.id.email_edit, "ann@mail.example");
    dialog.findViewById(R.id.register_button).performClick();
    // The password field becoming visible marks the end of a successful registration.
    waitFor(() -> dialog.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE);

    assertEquals("ann@mail.example", ChatAccounts.byLogin("ann").email);
    // The password is taken from the first mail sent to the address, so the sign-in below uses
    // what the service issued.
    String password = ChatAccounts.mailTo("ann@mail.example").get(0).password;
    // After registering, the latest AlertDialog is the success dialog; it must be dismissed before
    // signing in.
    AlertDialog success = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.register_success_title), shadowOf(success).getTitle().toString());
    success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    signIn(dialog, "ann", password);
    // Both conditions are required: the dialog gone and the login view hidden on the page.
    waitFor(() -> device.loginDialog() == null && activity.findViewById(R.id.chat_login_view).getVisibility() == View.GONE);
    assertNull(device.loginDialog());
    assertEquals("ann", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
    assertEquals("ann", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());

    // two messages from another user: the bottom bar's badge shows the engine's unread count
    TextView badge = activity.findViewById(net.syronix.metatrader4.R.id.chat_numeric_indicator);
    // With no unread messages the badge is hidden; two deliveries make it show "2".
    assertEquals(View.GONE, badge.getVisibility());
    ShadowSocketChatEngine.deliver("bob", "ann", "Hello Ann");
    ShadowSocketChatEngine.deliver("bob", "ann", "Are you there?");
    waitFor(() -> badge.getVisibility() == View.VISIBLE);
    assertEquals("2", badge.getText().toString());

    // the chat page's menu: Logout, confirmed; the sign-in opens in the page's place, in its sign-in state
    chooseFromOverflow(activity, R.id.menu_item_server);
    AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.format_logout, "ann"), shadowOf(confirm).getMessage().toString());
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Confirming the logout opens the sign-in dialog again.
    waitFor(() -> device.loginDialog() != null);
    // the sign-in closed, the chat page is back, signed out, with its search on the toolbar
    device.loginDialog().onCancel();
    // The idle lets the page rebuild its toolbar after the dialog is cancelled.
    idle(500);
    assertNotNull(activity.findViewById(net.syronix.metatrader4.R.id.actionbar_menu).findViewById(R.id.menu_item_search));
    activity.findViewById(R.id.login_button).performClick();
    idle(500);
    View again = device.loginDialog().getView();

    // Appending one character gives a wrong password; the dialog stays open with the error.
    signIn(again, "ann", password + "x");
    waitFor(() -> status(again).equals(activity.getString(R.string.error_unauthorized)));
    assertEquals(activity.getString(R.string.error_unauthorized), status(again));

    // The correct password in the same dialog closes it and signs ann in.
    signIn(again, "ann", password);
    waitFor(() -> device.loginDialog() == null && activity.findViewById(R.id.chat_login_view).getVisibility() == View.GONE);
    assertEquals("ann", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
  }

  @Test
  public void registrationAndSignInAreRefusedForBadInput() throws Exception {
    // This also sets the activity field, which the getString call below needs.
    View dialog = openChatPageAndClick(R.id.sign_up_button);
    String invalidEmail = activity.getString(R.string.invalid_email);
    type(dialog, R.id.login_edit, "ann");
    dialog.findViewById(R.id.register_button).performClick();
    assertEquals(invalidEmail, status(dialog)); // empty e-mail
    type(dialog, R.id.email_edit, "ann@mail");
    dialog.findViewById(R.id.register_button).performClick();
    assertEquals(invalidEmail, status(dialog)); // no domain
    // A two-character login is refused, and that error shows in the login field's own error view
    // rather than the status text.
    type(dialog, R.id.login_edit, "an");
    type(dialog, R.id.email_edit, "ann@mail.example");
    dialog.findViewById(R.id.register_button).performClick();
    assertEquals(activity.getString(R.string.invalid_login), ((TextView) dialog.findViewById(R.id.login_error)).getText().toString());
    type(dialog, R.id.email_edit, "ann@mail");
    dialog.findViewById(R.id.register_button).performClick();
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.status_text).getVisibility()); // shown again after a valid e-mail hid it
    type(dialog, R.id.email_edit, "ann@mail.example");
    // After the idle, neither bad attempt has created an account.
    idle(1000);
    assertNull(ChatAccounts.byLogin("an"));
    assertNull(ChatAccounts.byEmail("ann@mail.example"));

    // "ann" registers; a second registration of that login is refused by the accounts service, and the
    // dialog offers to sign in with it
    type(dialog, R.id.login_edit, "ann");
    dialog.findViewById(R.id.register_button).performClick();
    waitFor(() -> dialog.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE);
    // Clearing the shadow's dialogs lets the later assertNull show that the refused registration
    // opened no success dialog.
    ShadowAlertDialog.reset();
    // The hint opens a new login dialog, whose view is read again as second.
    dialog.findViewById(R.id.sign_up_hint).performClick();
    idle(500);
    View second = device.loginDialog().getView();
    type(second, R.id.login_edit, "ann");
    type(second, R.id.email_edit, "ann2@mail.example");
    second.findViewById(R.id.register_button).performClick();
    // The refusal comes from the accounts service, so it needs a wait, unlike the local checks
    // above.
    waitFor(() -> status(second).equals(activity.getString(R.string.login_exists)));
    assertEquals(activity.getString(R.string.login_exists), status(second));
    // No account was made for the second e-mail.
    assertNull(ChatAccounts.byEmail("ann2@mail.example"));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    // sign-in without a password
    signIn(second, "ann", "");
    // Checked right after the click without waiting, so the empty password is caught in the dialog
    // itself.
    assertEquals(activity.getString(R.string.empty_password), status(second));
    idle(1000);
    // The dialog is still open after the idle, so no sign-in happened.
    assertNotNull(device.loginDialog());
  }
}
