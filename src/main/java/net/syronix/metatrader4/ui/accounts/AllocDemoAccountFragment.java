/*
 * Drives the screen that requests a demo account. On start it subscribes a listener to the
 * terminal publisher, asks the DemoAccountRegistrar singleton to allocate on the selected server,
 * and renders the registrar's current result code. Each terminal event re-reads the registrar,
 * caches its first non-null result in demoRecord and redraws, so the view moves from status text
 * and progress to the login and password rows once the code reaches 2. The ready, cancel and copy
 * controls all funnel into handleAction, which connects the terminal, cancels the allocation or
 * copies the credentials. The listener is removed in onStop, so events only update the view
 * between onStart and onStop.
 */
package net.syronix.metatrader4.ui.accounts;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import javax.inject.Inject;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalHistory;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.DemoResultRecord;
import net.syronix.metatrader4.types.ServerRecord;

import unnamed.ApiManager;
import unnamed.ClipboardUtils;
import unnamed.DemoAccountRegistrar;
import unnamed.DisplayUtils;
import unnamed.Feedback;
import unnamed.PageController;
import unnamed.ScreenNavigator;

/**
 * UI for demo account connection request.
 */

public class AllocDemoAccountFragment extends AllocDemoAccountHiltBase implements View.OnClickListener {
    /**
     * Kept in a final field so that onStop unsubscribes the exact instance that onStart
     * subscribed.
     */
    private final ScreenNavigator terminalListener = (e, param1, param2) -> onTerminalEvent(e, param1, param2);
    /**
     * Stays null until the registrar returns a result, and once set it is never replaced by later
     * events. It gates the copy menu item, the terminal connect in handleAction and the
     * credentials display.
     */
    private DemoResultRecord demoRecord = null;
    /**
     * Captured only when the credentials are shown; the copy action needs both this and
     * demoRecord.
     */
    private ServerRecord serverRecord = null;

    @Inject
    PageController navigator;

    /**
     * The event type and both params are ignored: any event just triggers a re-read of the
     * registrar and a redraw.
     */
    private void onTerminalEvent(int event, int param1, Object param2) {
        DemoAccountRegistrar module = DemoAccountRegistrar.getInstance();
        // The registrar may still return null here, in which case the next event tries again.
        if (demoRecord == null) {
            demoRecord = module.getResult();
        }
        refreshState();
    }

    /**
     * A null server or view leaves the existing header untouched, and each text view lookup is
     * null-checked so a missing id does not stop the rest from binding.
     */
    private void bindServerInfo(View parent, ServerRecord server) {
        if (server == null || parent == null) {
            return;
        }

        TextView serverName = parent.findViewById(R.id.server_name);
        if (serverName != null) {
            serverName.setText(server.name);
        }

        TextView companyName = parent.findViewById(R.id.server_title);
        if (companyName != null) {
            companyName.setText(server.company);
        }

        ImageView icon = parent.findViewById(R.id.icon);
        ApiManager.setServerIcon(icon, server, false);
    }

    /**
     * Maps the registrar's result code to the screen. Code 2 shows credentials, but only once
     * demoRecord is cached. Codes -1 and 1 show the allocating message, 0 shows connecting with
     * the server name, and 3 shows an error only when the registrar is IDLE. Any other code
     * changes no status text.
     */
    private void refreshState() {
        DemoAccountRegistrar module = DemoAccountRegistrar.getInstance();
        if (module == null)
            return;
        Resources resources = getResources();
        ServerRecord server = module.getSelectedServer();
        int resultCode = module.getResultCode();

        switch (resultCode) {
            // For example, code 2 with a cached record snapshots serverRecord for the copy action
            // and passes id, key and value as login, password and investor password.
            case 2:
                if (demoRecord != null) {
                    serverRecord = module.getSelectedServer();
                    DemoResultRecord demoRecord = this.demoRecord;
                    showDemoCredentials(resultCode, demoRecord.id, demoRecord.key, demoRecord.value);
                }
                break;

            case -1:
            case 1:
                showStatusResource(R.string.allocating_account);
                break;

            case 0:
                if (server != null) {
                    showStatusText(resources.getString(R.string.connecting_to, server.name));
                }
                break;

            case 3:
                // While the registrar is not IDLE the failure is not shown; the sound and the
                // error text wait until it reports IDLE.
                if (module.getState() != DemoAccountRegistrar.State.IDLE) {
                    break;
                }
                Feedback.play(3, getActivity());
                showErrorStatus(R.string.cant_alloc_demo);
                break;
        }
        // Runs after every branch, including unknown codes, so the account summary and menu follow
        // the registrar even when no status text changes.
        fillAccountFields();
        showOptionsMenu();
    }

    /**
     * Result 2 shows the login, password and investor rows, ready button and divider, and hides
     * the progress row; any other value does the reverse. The ready button is re-enabled in both
     * cases, though it is only visible for 2.
     */
    private void setFormVisibility(int result) {
        View parent = getView();
        if (parent == null) {
            return;
        }
        int showInputs   = (result == 2) ? View.VISIBLE : View.GONE;
        int showProgress = (result == 2) ? View.GONE    : View.VISIBLE;

        View field = parent.findViewById(R.id.login_row);
        if (field != null) {
            field.setVisibility(showInputs);
        }
        field = parent.findViewById(R.id.master_password_row);
        if (field != null) {
            field.setVisibility(showInputs);
        }
        field = parent.findViewById(R.id.investor_password_row);
        if (field != null) {
            field.setVisibility(showInputs);
        }
        field = parent.findViewById(R.id.progress_row);
        if (field != null) {
            field.setVisibility(showProgress);
        }
        field = parent.findViewById(R.id.ready_button);
        if (field != null) {
            field.setEnabled(true);
            field.setVisibility(showInputs);
        }
        field = parent.findViewById(R.id.divider);
        if (field != null) {
            field.setVisibility(showInputs);
        }
    }

    /**
     * Reads all values from the registrar before checking the view. A null registrar, or a view
     * that does not exist yet, leaves the screen unchanged.
     */
    private void fillAccountFields() {
        DemoAccountRegistrar module = DemoAccountRegistrar.getInstance();
        if (module == null)
            return;
        String  name      = module.getFullName();
        String  type      = module.getLogin();
        int     mode      = module.getMode();
        int     leverage  = module.getLeverage();
        ServerRecord server = module.getSelectedServer();

        View parent = getView();
        if (parent == null) {
            return;
        }

        bindServerInfo(parent, server);

        TextView nameView = parent.findViewById(R.id.name);
        if (nameView != null) {
            nameView.setText(name);
        }
        TextView tv = parent.findViewById(R.id.account_type);
        if (tv != null) {
            // The account_type view shows the login text with mode as a ratio, for example type
            // "X" and mode 100 render "X (1:100)"; the deposit view shows leverage as a plain
            // integer.
            tv.setText(type + " (1:" + mode + ")");
        }
        tv = parent.findViewById(R.id.deposit);
        if (tv != null) {
            tv.setText(Integer.toString(leverage));
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Events
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreateMenuItems(Menu menu, MenuInflater menuInflater) {

        // Adds one always-visible copy item, enabled only once demoRecord is cached; without an
        // activity or resources no item is added.
        Context context = getActivity();
        if (context == null)
            return;
        Resources res = context.getResources();
        if (res == null)
            return;

        MenuItem copyItem = menu.add(0, R.id.menu_copy, 0, R.string.copy_to_clipboard);
        if (copyItem != null) {
            copyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            copyItem.setIcon(R.drawable.ic_copy);
            copyItem.setEnabled(demoRecord != null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only non-tablet devices register for the options menu; on tablets the copy action relies
        // on the menu_copy view wired in onViewCreated.
        if (!DisplayUtils.isTablet()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_account, container, false);
    }

    /**
     * Switches the form to result mode before filling it, so the rows are visible when set. It
     * then writes the login as decimal text, shows the copy button, hides cancel, and records in
     * Settings that the first registration run is over. Nothing is filled when the view is gone.
     */
    public void showDemoCredentials(int result, long login, String password, String investor) {
        setFormVisibility(result);
        View parent = getView();
        if (parent == null) {
            return;
        }

        TextView textView = parent.findViewById(R.id.login);
        if (textView != null) {
            textView.setText(Long.toString(login));
        }

        textView = parent.findViewById(R.id.password);
        if (textView != null) {
            textView.setText(password);
        }

        textView = parent.findViewById(R.id.investor_password);
        if (textView != null) {
            textView.setText(investor);
        }

        Button button = parent.findViewById(R.id.menu_copy);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
        button = parent.findViewById(R.id.cancel_button);
        if (button != null) {
            button.setVisibility(View.GONE);
        }

        Settings.putBoolean("Registration.FirstRun", false);
    }

    // 0 - ready, 1 - cancel, 3 - copy account info
    void handleAction(int id) {
        // Ids other than 0, 1 and 3 do nothing.
        FragmentActivity context = getActivity();

        switch (id) {
            // Ready connects the terminal to the new login only when both the terminal and the
            // record exist, but it navigates to quotes and restores the drawer either way.
            case 0: {
                TerminalHistory module = TerminalInstance.getInstance();
                if (module != null && demoRecord != null) {
                    module.connect(demoRecord.id);
                }
                navigator.sendCommand(R.id.content, R.id.nav_quotes, null);
                unlockDrawerHideBottomBar();
                break;
            }
            case 1: {
                // Cancel sets the terminated status before cancelling, and still leaves for quotes
                // when no registrar exists.
                showErrorStatus(R.string.allocation_terminated);
                DemoAccountRegistrar registrar = DemoAccountRegistrar.getInstance();
                if (registrar != null) {
                    registrar.cancelAllocation();
                }
                navigator.sendCommand(R.id.content, R.id.nav_quotes, null);
                unlockDrawerHideBottomBar();
                break;
            }
            case 3: {
                // serverRecord is only set in refreshState's code-2 branch, so copying does
                // nothing until credentials have been shown.
                if (demoRecord == null || serverRecord == null) {
                    break;
                }

                String serverName = serverRecord.name;
                String serverCompany = serverRecord.company;
                long login = demoRecord.id;
                String password = demoRecord.key;
                String investor = demoRecord.value;

                // Lines end with CRLF; for example login 12345 gives the line "Login: 12345".
                String message = "Server: " + serverName + "\r\n" +
                        "Company: " + serverCompany + "\r\n" +
                        "Login: " + login + "\r\n" +
                        "Password: " + password + "\r\n" +
                        "Investor: " + investor + "\r\n";

                ClipboardUtils.copyText(getActivity(), message);

                // The toast is skipped when detached, though the copy call is still made with the
                // same activity.
                if (context != null) {
                    Toast toast = Toast.makeText(getActivity(), R.string.account_info_was_copied, Toast.LENGTH_LONG);
                    if (toast != null) {
                        toast.show();
                    }
                }
                break;
            }
        }
    }

    public void showStatusResource(int resource) {
        View parent = getView();
        if (parent == null) {
            return;
        }
        TextView textView = parent.findViewById(R.id.connection_status);
        if (textView != null) {
            textView.setText(resource);
        }
    }

    public void showStatusText(CharSequence text) {
        View parent = getView();
        if (parent == null) {
            return;
        }
        TextView textView = parent.findViewById(R.id.connection_status);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Unlike the other two status setters, this one also hides the progress spinner, so the error
     * text replaces the loading indicator.
     */
    public void showErrorStatus(int resource) {
        View parent = getView();
        if (parent == null) {
            return;
        }
        TextView textView = parent.findViewById(R.id.connection_status);
        if (textView != null) {
            textView.setText(resource);
        }
        View progress = parent.findViewById(R.id.progress_spinner);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // LifeCycle
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar copy item and the menu_copy view both lead to action 3.
        if (id == R.id.menu_copy) {
            handleAction(3);
            return true;
        }
        // Handle your other action bar items...
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Order matters here. Subscribing before allocateOnServer means events raised by the
        // allocation reach the listener, and refreshState then draws the current code. Title and
        // drawer setup run even if the terminal or registrar is missing, but then allocation is
        // not started.
        super.onStart();
        unlockDrawerHideBottomBar();
        setSubtitleRes(R.string.open_demo_account_title);
        setTitleRes(R.string.demo_account_request);

        TerminalPublisher publisher = TerminalInstance.getInstance();
        DemoAccountRegistrar module = DemoAccountRegistrar.getInstance();
        if (publisher == null || module == null) {
            return;
        }
        publisher.subscribe((short) 32758, terminalListener);
        module.allocateOnServer();
        refreshState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ready_button) {
            handleAction(0);

        } else if (id == R.id.cancel_button) {
            handleAction(1);

        } else if (id == R.id.menu_copy) {
            handleAction(3);
        }
    }

    @Override
    public void onStop() {
        // Removes the listener added in onStart, so events arriving while stopped do not touch the
        // view; the allocation itself is not cancelled here.
        super.onStop();
        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher == null) {
            return;
        }
        publisher.unsubscribe((short) 32758, terminalListener);
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstance) {
        // Fills the summary from the registrar as soon as the view exists, before onStart's
        // refresh, and routes the three buttons to onClick.
        super.onViewCreated(view, saveInstance);

        fillAccountFields();

        View button = view.findViewById(R.id.cancel_button);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = view.findViewById(R.id.ready_button);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = view.findViewById(R.id.menu_copy);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }
}
