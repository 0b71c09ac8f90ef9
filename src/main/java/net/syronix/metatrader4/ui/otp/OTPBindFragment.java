/*
 * Lets the user bind or unbind an account for one-time passwords by entering a login, master
 * password, server and a bind/unbind choice, then sends the request through the terminal singleton
 * and shows the outcome in a result dialog. Input state moves through a Bundle. saveState packs
 * the fields before opening the server list. loadState on each start reads them back from the
 * fragment arguments, or falls back to the terminal's connected account and its server. Tapping
 * the toolbar action runs onOptionsItemSelected, which subscribes resultListener before sending so
 * the reply is caught. The shared binding flag keeps the action disabled until resultListener or
 * cancelListener clears it.
 */
package net.syronix.metatrader4.ui.otp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalAccounts;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.common.ToolbarFragment;

import unnamed.CrashPaths;
import unnamed.ErrorMessages;
import unnamed.FintezaEvents;
import androidx.core.view.MenuProvider;
import unnamed.MenuHelper;
import unnamed.OtpProcessFragment;
import unnamed.ScreenNavigator;
import unnamed.ToolbarFinder;

public class OTPBindFragment extends ToolbarFragment implements View.OnClickListener
{
  /**
   * Server read from the "label" argument, or the one the terminal reports for the connected
   * account; its hash is required before a request can be sent, and its name feeds the
   * description.
   */
  private ServerRecord server;
  private Toolbar      toolbar;
  /**
   * True from a sent request until the result arrives or the user cancels. addMenuItems disables
   * the action while it is set, and resultListener shows a dialog only when it is set.
   */
  private boolean      binding;
  private TextView     loginView;
  private TextView     passwordView;
  private CheckBox     bindCheck;
  /**
   * One dialog instance reused for the progress, success and error states; each show method on it
   * rebuilds its content from a reset.
   */
  private final OTPBindFragment.ResultDialog dialog = new OTPBindFragment.ResultDialog();

  /**
   * Writes the same keys that loadState reads from the arguments. A login that doesn't parse, such
   * as empty text or "12a", is stored as 0, which loadState treats as no login. A missing checkbox
   * stores true, matching loadState's default.
   */
  private void saveState(Bundle outState)
  {
    View view = getView();
    if (outState == null || view == null)
      return;

    TextView loginView    = view.findViewById(R.id.login);
    TextView passwordView = view.findViewById(R.id.password);

    if (loginView != null) {
      try {
        outState.putLong("Bind.Login",
          Long.parseLong(loginView.getText().toString()));
      } catch (NumberFormatException ex) {
        outState.putLong("Bind.Login", 0L);
      }
    }
    if (passwordView != null)
      outState.putString("Bind.Password", passwordView.getText().toString());
    else
      outState.putString("Bind.Password", null);

    if (bindCheck != null)
      outState.putBoolean("Bind.Bind", bindCheck.isChecked());
    else
      outState.putBoolean("Bind.Bind", true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_otp_bind, container, false);
  }

  /**
   * Every item selected through menuListener lands here. A non-numeric login, a missing server
   * hash, an empty password or a login of 0 ends with a toast and false before the terminal is
   * touched.
   */
  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item)
  {
    boolean         bind;
    byte[]          serverHash = null;
    String          masterPassword;
    long            login;
    TerminalInstance terminal;

    if (server != null)
      serverHash = server.hash;

    bind           = bindCheck.isChecked();
    masterPassword = passwordView.getText().toString();
    try {
      login = Long.parseLong(loginView.getText().toString());
    } catch (NumberFormatException ex) {
      Toast.makeText(requireContext(), R.string.otp_invalid_parameters, Toast.LENGTH_LONG).show();
      return false;
    }
    if (serverHash == null || masterPassword == null ||
        masterPassword.isEmpty() || login == 0L) {
      Toast.makeText(requireContext(), R.string.otp_invalid_parameters, Toast.LENGTH_LONG).show();
      return false;
    }

    // Setting the flag before rebuilding the menu makes addMenuItems add the action disabled, so a
    // second tap cannot send a duplicate request.
    binding = true;
    inflateOptionsMenu();

    setInputsEnabled(false);
    terminal = TerminalInstance.getInstance();
    if (terminal == null)
      return false;

    // 7001: notification carrying the OTP bind result
    terminal.subscribe((short) 7001, resultListener);
    // When the request cannot be sent, the subscription, the flag, the menu and the inputs are all
    // put back as they were. The progress dialog below opens only for a request that was sent.
    if (!terminal.accountsOTPBind(bind, login, masterPassword, serverHash)) {
      terminal.unsubscribe((short) 7001, resultListener);
      binding = false;
      inflateOptionsMenu();
      setInputsEnabled(true);
      return false;
    }

    // The dialog's button runs cancelListener, which aborts the pending request on the terminal.
    dialog.show(getParentFragmentManager(), null);
    dialog.showProgressDialog(getString(R.string.otp_processing),
      getString(R.string.cancel), cancelListener);
    return true;
  }

  /**
   * Both fields are cleared before loadState, so a login of 0 or an empty password from the
   * arguments leaves them blank rather than showing earlier text.
   */
  @Override
  public void onStart()
  {
    TextView field;
    View     view;

    super.onStart();

    setTitleRes(R.string.otp_title);
    setSubtitle(getResources().getString(R.string.otp_account_bind));

    view = getView();
    if (view != null) {
      field = view.findViewById(R.id.login);
      if (field != null)
        field.setText("");
      field = view.findViewById(R.id.password);
      if (field != null)
        field.setText("");
    }

    loadState();

    // Paired with the removal in onStop, so the provider is registered once per start/stop cycle.
    if (toolbar != null)
      toolbar.addMenuProvider(menuListener);
  }

  /**
   * Tapping the bind row toggles the checkbox, rebuilds the menu so its title switches between
   * bind and unbind, and refreshes the description; an unparsable login or a missing view ends the
   * refresh silently. The server row passes the current inputs as navigation arguments under the
   * keys loadState reads.
   */
  @Override
  public void onClick(View v)
  {
    int id = v.getId();
    if (id == R.id.bind_check) {
        if (bindCheck != null)
          bindCheck.setChecked(!bindCheck.isChecked());

        inflateOptionsMenu();

        try {
          long login = Long.parseLong(((TextView) getView().findViewById(R.id.login)).getText().toString());
          if (bindCheck != null)
            showDescription(bindCheck.isChecked(), login, server);
        } catch (NumberFormatException | NullPointerException ignored) {}
    }
    else if (id == R.id.choose_server) {
        Bundle args = new Bundle();
        saveState(args);
        NavHostFragment.findNavController(this)
          .navigate(R.id.nav_server_list, args);
    }
  }

  /**
   * After unsubscribing, a result arriving while the screen is stopped is not delivered to
   * resultListener.
   */
  @Override
  public void onStop()
  {
    super.onStop();

    TerminalPublisher terminal = TerminalInstance.getInstance();
    if (terminal != null)
      terminal.unsubscribe((short) 7001, resultListener);

    if (toolbar != null)
      toolbar.removeMenuProvider(menuListener);
  }

  /**
   * Caches the views the other methods read; the toolbar found here is what onStart and onStop add
   * the menu provider to and remove it from.
   */
  @Override
  public void onViewCreated(@NonNull View view,
                            @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(R.id.choose_server)
      .setOnClickListener(this);
    view.findViewById(R.id.bind_check)
      .setOnClickListener(this);

    loginView    = view.findViewById(R.id.login);
    passwordView = view.findViewById(R.id.password);
    bindCheck    = view.findViewById(R.id.check);
    // A direct tap lets the checkbox toggle itself, so only the menu and description need
    // refreshing.
    bindCheck.setOnClickListener(v -> onCheckClicked(v));

    toolbar = ToolbarFinder.findToolbar(this);
  }

  /**
   * Adds one always-visible action whose title follows the checkbox: bind when checked or when the
   * checkbox is not yet found, unbind otherwise.
   */
  @Override
  public void addMenuItems(Menu menu, MenuInflater inflater)
  {
    boolean     checked;
    MenuItem    item;

    super.addMenuItems(menu, inflater);

    checked = bindCheck == null || bindCheck.isChecked();
    item = menu.add(0, R.id.menu_account_delete, 0,
      checked ? R.string.otp_bind_menu : R.string.otp_unbind);
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
                         MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    item.setEnabled(!binding);
  }

  private void onCheckClicked(View view)
  {
    refreshDescription(loginView);
  }

  /**
   * The menu is rebuilt first, so the title changes even when the login can't be parsed and the
   * description is left as it was.
   */
  private void refreshDescription(TextView loginView)
  {
    long login;

    inflateOptionsMenu();

    try {
      login = Long.parseLong(loginView.getText().toString());
    } catch (NumberFormatException | NullPointerException ignored) {
      return;
    }
    if (bindCheck != null)
      showDescription(bindCheck.isChecked(), login, server);
  }

  /**
   * The box is hidden unless the login is positive and a named server is chosen, so a login of 0
   * or no server gives GONE. Otherwise the bind or unbind format string receives the login and the
   * server name as its two arguments.
   */
  private void showDescription(boolean bind, long login, ServerRecord server)
  {
    View view;
    TextView     description;
    View         box;

    view = getView();
    if (view == null)
      return;

    box = view.findViewById(R.id.otp_description_box);
    if (box == null)
      return;

    if (login <= 0 || server == null || server.name == null) {
      box.setVisibility(View.GONE);
      return;
    }

    box.setVisibility(View.VISIBLE);
    description = view.findViewById(R.id.otp_description);
    if (description != null) {
      String format = getString(bind ? R.string.otp_bind_description : R.string.otp_unbind_description);
      description.setText(String.format(format, login, server.name));
    }
  }

  /**
   * With no record, shows the choose-server hint and puts back the default icon. Otherwise it
   * fills the title and description from the server field and decodes the icon file from the logo
   * directory. Without a logo directory the icon is hidden; if decoding returns null, the icon
   * keeps whatever state it had.
   */
  private void showServerInfo(ServerRecord record)
  {
    View _view = getView();
    if (_view == null)
      return;

    TextView title = _view.findViewById(R.id.server_title);
    View hint = _view.findViewById(R.id.choose_server_hint);
    TextView description = _view.findViewById(R.id.server_hint);
    ImageView icon = _view.findViewById(R.id.server_icon);

    if (record == null) {
      if (hint != null)
        hint.setVisibility(View.VISIBLE);
      if (title != null)
        title.setVisibility(View.GONE);
      if (description != null)
        description.setVisibility(View.GONE);
      if (icon != null) {
        icon.setVisibility(View.GONE);
        icon.setImageResource(R.drawable.ic_server_default);
      }
      return;
    }

    if (hint == null || title == null ||
        description == null || icon == null || server == null)
      return;

    hint.setVisibility(View.GONE);
    title.setText(server.name);
    description.setText(server.description);

    StringBuilder path = CrashPaths.getLogoDir();
    if (path != null) {
      path.append(record.iconFile);
      Bitmap image = BitmapFactory.decodeFile(path.toString());
      if (image != null) {
        icon.setImageBitmap(image);
        icon.setVisibility(View.VISIBLE);
      }
    }
    else
      icon.setVisibility(View.GONE);

    title.setVisibility(View.VISIBLE);
    description.setVisibility(View.VISIBLE);
  }

  /**
   * Looks the views up through the activity rather than the fragment's view, and does nothing once
   * the fragment is detached.
   */
  private void setInputsEnabled(boolean enabled)
  {
    Activity activity_view;
    View view;

    activity_view = getActivity();
    if (activity_view == null)
      return;

    view = activity_view.findViewById(R.id.choose_server);
    if (view != null)
      view.setEnabled(enabled);

    view = activity_view.findViewById(R.id.login);
    if (view != null)
      view.setEnabled(enabled);

    view = activity_view.findViewById(R.id.password);
    if (view != null)
      view.setEnabled(enabled);

    if (bindCheck != null)
      bindCheck.setEnabled(enabled);
  }

  /**
   * When arguments exist, they win even for missing keys: login 0, password null, bind true,
   * server null. Without arguments, the login and server come from the terminal's connected
   * account and the password is empty. The focus listener is attached here because it captures
   * these arguments.
   */
  private void loadState()
  {
    long          login;
    String        password;
    View          view;
    Bundle        arguments;
    boolean       bind;

    bind = true;
    view = getView();
    arguments = getArguments();
    if (view == null)
      return;

    if (arguments != null) {
      login = arguments.getLong("Bind.Login", 0L);
      password = arguments.getString("Bind.Password", null);
      bind = arguments.getBoolean("Bind.Bind", true);
      server = arguments.getParcelable("label");
    }
    else {
      server = null;
      TerminalInstance terminal = TerminalInstance.getInstance();
      if (terminal != null) {
        login = terminal.getConnectedAccount();
        server = terminal.seversGetForAccount(login);
      }
      else {
        login = 0;
      }
      password = "";
    }
    if (login > 0)
      loginView.setText(Long.toString(login));

    view.findViewById(R.id.login).setOnFocusChangeListener(
      (v, isFocus) -> onLoginFocusChanged(arguments, v, isFocus));

    if (password != null && !password.isEmpty())
      ((TextView) view.findViewById(R.id.password)).setText(password);
    else
      ((TextView) view.findViewById(R.id.password)).setText("");

    bindCheck.setChecked(bind);

    showServerInfo(server);
    showDescription(bind, login, server);
  }

  /**
   * Acts only when focus is lost. The bind flag comes from the captured arguments, defaulting to
   * true, not from the checkbox. An unparsable login becomes 0, which hides the description box.
   */
  private void onLoginFocusChanged(Bundle arguments, View view, boolean isFocus)
  {
    long  login;
    boolean bind;

    if (isFocus || view == null)
      return;

    bind = true;
    if (arguments != null)
      bind = arguments.getBoolean("Bind.Bind", true);

    login = 0;
    try {
      login = Long.parseLong(((TextView) view).getText().toString());
    } catch (NumberFormatException | NullPointerException ignored) {}
    showDescription(bind, login, server);
  }

  /**
   * Each show method resets the dialog, sets the title, icon or progress and button for one state,
   * then calls updateViews so the change is displayed.
   */
  public static class ResultDialog extends OtpProcessFragment
  {
    public void showErrorDialog(String title, String message,
                                String message_btn, View.OnClickListener listener)
    {
      reset();
      setTitle(title).
        setDescription(message).
        setIconResource(R.drawable.dialog_error).
        setOkButton(message_btn, listener);
      updateViews();
    }

    public void showProgressDialog(String title, String message_btn, View.OnClickListener listener)
    {
      reset();
      setTitle(title).
        showProgress().
        setOkButton(message_btn, listener);
      updateViews();
    }

    public void showOkDialog(String title, String message_btn, View.OnClickListener listener)
    {
      reset();
      setTitle(title).
        setIconResource(R.drawable.dialog_ok).
        setOkButton(message_btn, listener);
      updateViews();
    }
  }

  /**
   * Does nothing if the terminal singleton is gone. The subscription stays in place, so a later
   * result reaches resultListener with binding false, and only the inputs and menu are restored.
   */
  private final View.OnClickListener cancelListener =
    v -> {
      TerminalAccounts accounts = TerminalInstance.getInstance();
      if (accounts == null)
        return;

      dialog.dismiss();
      accounts.accountsOTPBindCancel();
      binding = false;
      Activity activity = getActivity();
      if (activity != null)
        activity.invalidateOptionsMenu();
      setInputsEnabled(true);
    };

  private final View.OnClickListener okListener =
                                       v -> onDialogOk(v);

  private void onDialogOk(View view)
  {
    dialog.dismiss();
  }

  /**
   * retCode 0 means success: the ok dialog shows the login, a link or unlink event is recorded and
   * the screen navigates up. Any other code shows its mapped message in parentheses, or the raw
   * number when no message maps, so code 5 without a message gives "(5)". The reset at the end
   * runs even when no request was pending.
   */
  private final ScreenNavigator resultListener =
    new ScreenNavigator() {

      @Override
      public void navigateTo(int retCode, int id, Object data)
      {
        String  description;
        String  result;
        long    login;
        boolean isBind;

        if (binding) {
          if (retCode == 0) {
            isBind = true;
            if (bindCheck != null)
              isBind = bindCheck.isChecked();

            login = loginView != null ? Long.parseLong(loginView.getText().toString()) : 0L;

            dialog.showOkDialog(String.format(getString(isBind ? R.string.otp_bind_success : R.string.otp_unbind_success), login),
                getString(R.string.ok), okListener);
            if (isBind)
              FintezaEvents.otpLink();
            else
              FintezaEvents.otpUnlink();
            NavHostFragment.findNavController(OTPBindFragment.this).navigateUp();
          }
          else {
            int messageId = ErrorMessages.getMessageResId(retCode);
            result = messageId > 0 ? getString(messageId) : String.valueOf(retCode);
            description = String.format("(%s)", result);
            dialog.showErrorDialog(getString(R.string.otp_operation_failed),
              description, getString(R.string.ok), okListener);
          }
        }
        binding = false;
        setInputsEnabled(true);
        inflateOptionsMenu();
      }
    };

  /**
   * Routes toolbar menu creation to addMenuItems and selection to onOptionsItemSelected; prepare
   * and close go to MenuHelper.
   */
  private final MenuProvider menuListener =
    new MenuProvider() {
      @Override
      public boolean onMenuItemSelected(MenuItem item)
      {
        return OTPBindFragment.this.onOptionsItemSelected(item);
      }

      @Override
      public void onPrepareMenu(Menu menu)
      {
        MenuHelper.onPrepareMenu(this, menu);
      }

      @Override
      public void onCreateMenu(Menu menu, MenuInflater inflater)
      {
        addMenuItems(menu, inflater);
      }

      @Override
      public void onMenuClosed(Menu menu)
      {
        MenuHelper.onMenuClosed(this, menu);
      }
    };
}
