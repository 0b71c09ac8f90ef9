package net.syronix.channels;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.web.ChatAccounts;
import standin.web.ComplaintService;
import standin.web.PushBindService;

/**
 * The device of the chat tests: {@link HostDevice}, with the chat web services' stores emptied before each test, and
 * the app the test started closed after it, so that its screens and chat engine no longer answer the next test's
 * events.
 */
public class ChatDevice extends HostDevice {
  /**
   * The controller is kept so after() can close the app; it stays null when a test never opens the
   * chat page.
   */
  private ActivityController<MainActivity> app;
  private MainActivity activity;

  @Override
  protected void before() throws Throwable {
    // Host setup runs first, then the chat stores are emptied so that no account, mail or
    // complaint from an earlier test is left.
    super.before();
    ChatAccounts.reset();
    PushBindService.reset();
    ComplaintService.reset();
  }

  @Override
  protected void after() {
    if (app != null)
      app.pause().stop().destroy();
    // The host's own teardown comes after the app is closed.
    super.after();
  }

  /** Starts the app and opens its chat page from the bottom bar. */
  public MainActivity openChatPage() {
    app = Robolectric.buildActivity(MainActivity.class).setup();
    activity = app.get();
    // Start-up work settles before the bottom bar is clicked.
    idle(1000);
    activity.findViewById(net.syronix.metatrader4.R.id.bottom_bar_chat).performClick();
    idle(500);
    return activity;
  }

  /** Opens the chat page, registers the login through Sign up and signs in with the mailed password. */
  public MainActivity signIn(String login, String email) throws Exception {
    openChatPage();
    activity.findViewById(R.id.sign_up_button).performClick();
    idle(500);
    View dialog = loginDialog().getView();
    ((EditText) dialog.findViewById(R.id.login_edit)).setText(login);
    ((EditText) dialog.findViewById(R.id.email_edit)).setText(email);
    dialog.findViewById(R.id.register_button).performClick();
    // Registration mails the password, and the password field must be shown before it can be typed
    // in.
    waitFor(() -> !ChatAccounts.mailTo(email).isEmpty()
        && dialog.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE);
    ((EditText) dialog.findViewById(R.id.password_edit)).setText(ChatAccounts.mailTo(email).get(0).password);
    dialog.findViewById(R.id.sign_in_button).performClick();
    waitFor(() -> loginDialog() == null && activity.findViewById(R.id.chat_login_view).getVisibility() == View.GONE);
    return activity;
  }

  /** Hands the running app a new intent, as the system does for an app already on screen. */
  public void newIntent(Intent intent) {
    app.newIntent(intent);
  }

  /** The page on top in the app's content panel. */
  public Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(net.syronix.metatrader4.R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    // The last child fragment is taken as the top page, and an empty list throws
    // IndexOutOfBoundsException.
    return pages.get(pages.size() - 1);
  }

  /** The chat page's login dialog, or null when none is open. */
  public ChatLoginDialog loginDialog() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(net.syronix.metatrader4.R.id.content);
    for (Fragment f : host.getChildFragmentManager().getFragments())
      if (f instanceof ChatLoginDialog) return (ChatLoginDialog) f;
    return null;
  }
}
