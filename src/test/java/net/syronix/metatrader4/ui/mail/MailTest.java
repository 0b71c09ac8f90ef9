/*
 * Drives the mailbox screens of MainActivity under Robolectric, against a terminal built in the
 * same process. openMailbox registers account 1001 on the first listed server and connects it. It
 * then builds the activity and opens the mail list through the drawer, setting the shared activity
 * field that every other helper reads. page() takes the last child fragment of the content host as
 * the page on top, and the tests use it to tell which screen is shown. The tests read rows through
 * the list adapter, then open, compose, delete or recreate, and check both the views and the
 * terminal's mail count.
 */
package net.syronix.metatrader4.ui.mail;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.MailMessage;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

  /**
   * Null until openMailbox runs, and replaced by the rotation test, so every helper must be called
   * after the mailbox has been opened.
   */
  private MainActivity activity;

  @Rule public final HostDevice device = new HostDevice();


  /**
   * Clicks the view with this id anywhere in the activity, then calls idle(500) so the transaction
   * the click starts can run before the next check.
   */
  private void click(int id) {
    activity.findViewById(id).performClick();
    idle(500);
  }

  /**
   * Fails with an exception if the host has no child fragments, since list.get(-1) is out of
   * range.
   */
  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> list = host.getChildFragmentManager().getFragments();
    return list.get(list.size() - 1);
  }


  /** A connected account, then the drawer's "Mailbox" item. */
  private ListView openMailbox() throws InterruptedException {
    // The terminal is created and connected before the activity is built, so MainActivity starts
    // on an account that is already logged in; servers.get(0) needs at least one server.
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The drawer is searched only after the terminal reports mail as enabled.
    waitFor(() -> terminal.mailIsMailEnabled());
    ListView drawer = activity.findViewById(R.id.left_drawer);
    // Scans every drawer entry for the one whose adapter id is nav_mailbox, and clicks it by
    // position and id with a row view freshly built by getView.
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      if (drawer.getAdapter().getItemId(i) == R.id.nav_mailbox) {
        drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, R.id.nav_mailbox);
        idle(500);
      }
    }
    assertTrue(page() instanceof MailListFragment);
    return activity.findViewById(R.id.content_list);
  }

  /**
   * Builds a fresh row view from the adapter instead of reading a laid-out child, so it reflects
   * the adapter's data at call time.
   */
  private TextView row(ListView list, int position, int id) {
    return list.getAdapter().getView(position, null, list).findViewById(id);
  }

  /**
   * Checks only the BOLD bit of the typeface style; the welcome test expects it set before the
   * message is opened and cleared afterwards.
   */
  private static boolean bold(TextView text) {
    return (text.getTypefaceStyle() & Typeface.BOLD) != 0;
  }

  /** Selection mode from the toolbar's delete, then a row checked. */
  private void check(ListView list, int position) {
    // The toolbar delete is clicked only while selection is off, so a second call on the same list
    // does not click it again.
    if (!((MailListFragment) page()).isSelectionEnabled()) {
      click(R.id.menu_action_delete);
    }
    // getChildAt(position) means the position must be among the rows already laid out.
    list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    idle(200);
  }

  /** The action mode's delete command. */
  private void deleteChecked() {
    // After this click the checked rows are expected to be gone from the adapter.
    activity.getWindow().getDecorView().findViewById(R.id.action_mode_close).performClick();
    idle(500);
  }

  @Test
  public void welcomeMessageIsReadThenDeleted() throws Exception {
    ListView list = openMailbox();
    // A new account starts with exactly one message, whose subject begins "Welcome to " and is
    // drawn bold.
    assertEquals(1, list.getAdapter().getCount());
    TextView subject = row(list, 0, R.id.last_message);
    assertTrue(subject.getText().toString().startsWith("Welcome to "));
    assertTrue(bold(subject));

    list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
    idle(500);
    assertTrue(page() instanceof MailFragment);
    // The read flag is polled on the adapter's own MailMessage rather than asserted at once.
    waitFor(() -> ((MailMessage) list.getAdapter().getItem(0)).read);
    // Here R.id.content is the WebView inside MailFragment's view, not the activity-level host
    // that page() looks up with the same id.
    WebView body = page().getView().findViewById(R.id.content);
    // Robolectric's WebView shadow records the last loadDataWithBaseURL call; its data must
    // mention account 1001.
    waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
    assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("your account 1001"));
    activity.getOnBackPressedDispatcher().onBackPressed();
    idle(1000);
    assertTrue(page() instanceof MailListFragment);
    assertFalse(bold(row(list, 0, R.id.last_message)));

    // The list is fetched again after returning from MailFragment and is used for the delete
    // steps.
    ListView shown = activity.findViewById(R.id.content_list);
    check(shown, 0);
    deleteChecked();
    assertEquals(0, shown.getAdapter().getCount());
    // Deleting the only message leaves the adapter at 0 and makes the empty-list icon visible.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list_icon).getVisibility());
  }

  @Test
  public void composedMessageIsSentAndShownInTheInbox() throws Exception {
    openMailbox();
    click(R.id.menu_mail_add);
    assertTrue(page() instanceof SendMailFragment);
    ((EditText) activity.findViewById(R.id.param_subject)).setText("Withdrawal");
    ((EditText) activity.findViewById(R.id.param_text)).setText("Please send\nmy funds.");
    // idle(200) lets the edited fields settle before send is pressed.
    idle(200);
    click(R.id.menu_mail_send);
    waitFor(() -> page() instanceof MailListFragment);
    assertTrue(page() instanceof MailListFragment);
    ListView list = activity.findViewById(R.id.content_list);
    // The count is polled until it reaches 3; the loop below then only needs one row with exactly
    // the typed subject.
    waitFor(() -> list.getAdapter().getCount() == 3);
    boolean found = false;
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // The |= keeps a match found on any row, so the order of the rows is not assumed.
      found |= "Withdrawal".equals(row(list, i, R.id.last_message).getText().toString());
    }
    assertTrue(found);

    // one of three checked: only that one goes
    long first = list.getAdapter().getItemId(0);
    // The deleted row's id is kept from before: afterwards neither remaining id may equal it, and
    // both the adapter and the terminal report 2.
    check(list, 0);
    deleteChecked();
    assertEquals(2, list.getAdapter().getCount());
    assertEquals(2, TerminalInstance.getInstance().mailTotal());
    assertTrue(first != list.getAdapter().getItemId(0) && first != list.getAdapter().getItemId(1));
  }

  @Test
  public void emptyBodyIsRefused() throws Exception {
    ListView list = openMailbox();
    click(R.id.menu_mail_add);
    ((EditText) activity.findViewById(R.id.param_subject)).setText("No body");
    idle(200);
    // the send command stays without an action until both subject and body are filled
    assertFalse(activity.findViewById(R.id.menu_mail_send).hasOnClickListeners());
    // Clicking the send command anyway must leave SendMailFragment on top and the terminal still
    // at its one message.
    click(R.id.menu_mail_send);
    assertTrue(page() instanceof SendMailFragment);
    assertEquals(1, TerminalInstance.getInstance().mailTotal());
  }

  @Test
  public void aMailboxOpenedAgainInANewWindowShowsItsCheckboxes() throws Exception {
    openMailbox();
    // the window made again, as after a rotation, and the mailbox opened in it
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(500);
    // The drawer loop is repeated here instead of calling openMailbox, so the terminal from the
    // first activity is reused rather than created again.
    ListView drawer = activity.findViewById(R.id.left_drawer);
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      if (drawer.getAdapter().getItemId(i) == R.id.nav_mailbox) {
        drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, R.id.nav_mailbox);
        idle(500);
      }
    }
    assertTrue(page() instanceof MailListFragment);
    ListView list = activity.findViewById(R.id.content_list);
    // In the recreated window, one delete click must enable selection and show the checkbox on a
    // freshly built row.
    click(R.id.menu_action_delete);
    assertTrue(((MailListFragment) page()).isSelectionEnabled());
    assertEquals(View.VISIBLE, row(list, 0, R.id.delete_checkbox).getVisibility());
  }
}
