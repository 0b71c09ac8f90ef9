/*
 * Hosts account login either as a full-screen activity on small screens or as a dialog fragment on
 * large ones, and start and startForResult choose between them. The activity passes its "login"
 * extra to a LoginFragment and implements onLogin. onLogin registers the account when a server
 * configuration comes with the credentials, logs in through Terminal and closes with RESULT_OK.
 */
package net.syronix.metatrader4.ui.accounts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;

public class LoginActivity extends MetaTraderBaseActivity
    implements LoginListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_activity_title);

        Intent intent = this.getIntent();
        // A missing extra yields 0, which is passed on unchanged.
        long login = intent.getLongExtra("login", 0);
        Bundle args = new Bundle();
        args.putLong("login", login);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);

        // After recreation the fragment manager restores the earlier fragment, so adding only on
        // first creation avoids two copies.
        if (savedInstanceState == null) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content, fragment);
            ft.commit();
        }
    }

    @Override
    public final void onLogin(byte[] cfg, long login, String password, boolean save)
    {
        Terminal terminal = Terminal.getInstance();
        // A login with a server configuration adds the account first, as
        // CreateAccountActivity.onAccountAdded does, and logs in only when that succeeds.
        MQString strLogin = new MQString();
        strLogin.assign(Long.toString(login));
        // The password goes to accountsAdd only when save is true; without a terminal nothing is
        // attempted, yet the activity still finishes with RESULT_OK.
        if (terminal != null && (cfg == null || terminal.accountsAdd(cfg, strLogin, login, save ? password : null)))
            terminal.login(login, password, save);
        strLogin.clear();

        this.setResult(RESULT_OK);
        this.finish();
    }

    private static void showLoginDialog(MetaTraderBaseActivity activity, Bundle args)
    {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        // Holo themes do not exist before Honeycomb, so the plain dialog theme is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            fragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);
        else
            fragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
        fragment.show(activity.getSupportFragmentManager(), "");
    }

    public static void start(MetaTraderBaseActivity activity, Bundle args)
    {
        if (activity.isLargeScreen()) {
            showLoginDialog(activity, args);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtras(args);
            activity.startActivity(intent);
        }
    }

    public static void startForResult(MetaTraderBaseActivity activity, Bundle args)
    {
        // On large screens no activity is started, so request code 0 applies only on small
        // screens.
        if (activity.isLargeScreen()) {
            showLoginDialog(activity, args);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtras(args);
            activity.startActivityForResult(intent, 0);
        }
    }
}
