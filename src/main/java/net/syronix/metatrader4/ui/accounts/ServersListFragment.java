/*
 * Lets the user pick a trading server, either from the terminal's stored servers or from a broker
 * search driven by the filter field, and then opens login or, in demo mode, the account parameters
 * page. ServerListViewModel owns the data. The fragment observes its server list and loading flag
 * and shows them in a ViewFlipper, whose children are the list, a progress view and an empty view.
 * The demo flag comes from the is_demo argument and is passed to the view model once the view
 * exists. A selected broker result is first stored in the terminal so it can then be looked up by
 * name.
 */
package net.syronix.metatrader4.ui.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalServers;
import net.syronix.metatrader4.types.ServerRecord;

import unnamed.ApiManager;
import unnamed.BrokerInfoArguments;
import unnamed.BrokerServerItem;
import unnamed.DemoAccountRegistrar;
import unnamed.DisplayUtils;
import unnamed.DialogArguments;
import unnamed.Listener;
import androidx.navigation.NavController;
import unnamed.PageController;
import unnamed.ScreenNavigator;
import unnamed.ServerItem;

public class ServersListFragment extends ServersListHiltBase {

    private boolean demoMode = false;
    /**
     * Created in the constructor, so it exists before onCreate's observers and onViewCreated use
     * it.
     */
    private final ServerListAdapter adapter;
    private ViewFlipper flipper;
    private ServerListViewModel viewModel;

    /**
     * Each edit of the filter field goes to the view model, which debounces it and chooses between
     * stored and searched servers.
     */
    private final TextWatcher filterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable == null) {
                return;
            }
            viewModel.onFilterChanged(editable.toString());
        }
    };

    /**
     * Any event on the subscribed channel only redraws the list with its current items.
     */
    private final ScreenNavigator publisherListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int i, int i1, Object o) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public ServersListFragment() {
        adapter = new ServerListAdapter();
    }

    private void saveServer(BrokerServerItem server) {
        TerminalServers terminalServers = TerminalInstance.getInstance();
        if (terminalServers == null) {
            return;
        }

        // A server already stored under this name is updated; otherwise a new record is added.
        // Either way, serversGet can then find it by name.
        ServerRecord serverRecord = terminalServers.serversGet(server.getName());
        if (serverRecord == null) {
            terminalServers.addServerInfo(
                    server.getCompany(),
                    server.getWebsite(),
                    server.getLogoHash(),
                    server.getServer());
        } else {
            terminalServers.updateServerInfo(
                    server.getCompany(),
                    server.getWebsite(),
                    server.getLogoHash(),
                    server.getServer());
        }
    }

    private boolean isDemoMode() {
        Bundle bundle = getArguments();
        // Without arguments, the fragment runs in login mode.
        if (bundle == null) {
            return false;
        }
        return bundle.getBoolean("is_demo", false);
    }

    private void showBrokerDialog(View view) {
        BrokerHelpDialog dialog = new BrokerHelpDialog();
        dialog.show(getChildFragmentManager(), "broker_dialog");
    }

    private void openBrokerInfo(ServerItem server) {
        DialogArguments args = new BrokerInfoArguments(server.getCompany());
        // The broker's company name is the argument for the broker info page.
        NavHostFragment.findNavController(this).navigate(R.id.nav_broker_info, args.getArgs());
    }

    private void showServers(List<ServerItem> servers) {
        adapter.setItems(servers);
        if (flipper != null) {
            // An empty result switches to the empty view (child 2); otherwise the list (child 0)
            // is shown.
            flipper.setDisplayedChild(servers.isEmpty() ? 2 : 0);
        }
    }

    private void showLoading(boolean visible) {
        // Only switches to the progress child (1). Leaving it happens when showServers receives
        // the next list.
        if (flipper != null && visible) {
            flipper.setDisplayedChild(1);
        }
    }

    public static void navigateToServers(PageController sendCommandBridge) {
        if (sendCommandBridge == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Tablets open the server list in the dialog container, other devices in the main content
        // area.
        sendCommandBridge.sendCommand(
                DisplayUtils.isTablet() ? R.id.content_dialog : R.id.content,
                R.id.nav_server_list, bundle);
    }

    /*
     * Fragment overrides
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment, and both observers follow the fragment's
        // lifecycle, not the view's.
        viewModel = new ViewModelProvider(this).get(ServerListViewModel.class);
        viewModel.getServers().observe(this, this::showServers);
        viewModel.getLoading().observe(this, this::showLoading);
        // Stored servers fill the list before any filter text is typed.
        viewModel.loadLocalServers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_servers, container, false);
    }

    public void onServerSelected(ServerItem item) {
        Bundle args = getArguments();
        // The arguments bundle is required because the chosen server is added to it and passed on.
        if (args == null || item == null) {
            return;
        }
        TerminalServers terminalServers = TerminalInstance.getInstance();
        if (terminalServers == null) {
            return;
        }

        // Broker search results are saved first so the lookup below can find them.
        if (item instanceof BrokerServerItem t) {
            saveServer(t);
        }
        ServerRecord server = terminalServers.serversGet(item.getName());
        if (server == null) {
            return;
        }

        DemoAccountRegistrar demoRegistrar = DemoAccountRegistrar.getInstance();
        // In demo mode, the flow stops here if demo registration cannot be started.
        if (isDemoMode() && !demoRegistrar.startDemoRegistration(server)) {
            return;
        }

        NavController navController = NavHostFragment.findNavController(this);
        args.putParcelable("label", server);
        args.putParcelable("label", server);
        // Demo mode leads to the account parameters page, login mode to the login page; both
        // receive the server under the label key.
        if (this.isDemoMode()) {
            navController.navigate(R.id.nav_account_params, args);
        } else {
            navController.navigate(R.id.nav_login, args);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the subscribe in onResume, so events reach the listener only while the
        // fragment is resumed.
        Publisher.unsubscribe(32759, publisherListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Publisher.subscribe(32759, publisherListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        hideNavigation();
        // The mode is read again on each start so the title matches the current arguments.
        demoMode = isDemoMode();
        if (demoMode) {
            setTitleRes(R.string.open_demo_account_title);
        } else {
            setTitleRes(R.string.login_with_existing_account_short_title);
        }
        String resultArg = getString(R.string.choose_server);
        setSubtitle(resultArg);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApiManager.getInstance().clearLoadState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        flipper = view.findViewById(R.id.view_flipper);
        demoMode = isDemoMode();
        adapter.setSelectListener(new Listener<>() {
            @Override
            public void onItemSelected(ServerItem item) {
                onServerSelected(item);
            }
        });
        adapter.setInfoListener(new Listener<>() {
            @Override
            public void onItemSelected(ServerItem item) {
                openBrokerInfo(item);
            }
        });

        // Set before any filter text can be typed, so searches started later use the right mode.
        viewModel.setDemoMode(this.isDemoMode());

        RecyclerView recycler = view.findViewById(R.id.servers);
        if (recycler != null) {
            recycler.setAdapter(adapter);
            // Without an item animator, list replacements redraw with no animation.
            recycler.setItemAnimator(null);
        }
        EditText filter = view.findViewById(R.id.filter);
        if (filter != null) {
            filter.addTextChangedListener(filterWatcher);
        }
        View button = view.findViewById(R.id.ask_brocker_button);
        if (button != null) {
            button.setOnClickListener(v -> showBrokerDialog(v));
        }
    }

    // Dialogs
    public static class BrokerHelpDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = this.getActivity();
            // Uses a fixed light platform theme for the dialog, independent of the app theme.
            ContextThemeWrapper ctw = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
            alertDialogBuilder.setTitle(R.string.cant_find_brocker);
            alertDialogBuilder.setMessage(R.string.ask_brocker_for_support);
            // With a null listener, pressing Ok still dismisses the dialog.
            alertDialogBuilder.setPositiveButton("Ok", null);
            alertDialogBuilder.setCancelable(true);
            return alertDialogBuilder.create();
        }
    }

}
