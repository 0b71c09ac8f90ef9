/*
 * Shows a screen with two choices, opening a demo account or logging in to an existing one, and
 * sends either choice to the server list with an is_demo flag. Between onStart and onStop one
 * listener is subscribed to terminal event codes 100 and 32760, and any event refreshes the demo
 * description text. On phones it locks portrait and hides the logo once if there isn't room for
 * it. It also receives the demo registration result: success opens the demo allocation screen, and
 * failure clears a setting and goes to the server list.
 */
package net.syronix.metatrader4.ui.accounts;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.fragment.NavHostFragment;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.tools.Settings;

import unnamed.DemoAccountRegistrar;
import unnamed.DisplayUtils;
import unnamed.PageController;
import unnamed.ScreenNavigator;

public class AccountTypeFragment extends AccountTypeFragmentHiltBase
    implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, DemoAccountRegistrar.Callback
{
    /**
     * Built once in the constructor, so the same object is passed to subscribe in onStart and to
     * unsubscribe in onStop.
     */
    private final ScreenNavigator  terminalListener;
    PageController navController;

    public AccountTypeFragment() {
        terminalListener = this::onTerminalEvent;
    }

    /**
     * The command and payloads are ignored, so every subscribed event re-reads the description.
     * The update touches views and is posted to the UI thread; it is skipped when there is no
     * activity.
     */
    private void onTerminalEvent(int command, int data0, Object data1) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::updateDemoAccountDesc);
        }
    }

    private void removeLayoutListener() {
        View root = getView();
        // The view is null before onCreateView and after the view is destroyed.
        if (root == null) return;

        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    private void updateDemoAccountDesc() {
        View root = getView();
        if (root == null) return;

        // A missing view or one that isn't a TextView throws, and the error is swallowed so the
        // text is simply left unchanged.
        try {
            TextView textView = root.findViewById(R.id.open_demo_account_desc);
            textView.setText(getString(R.string.open_demo_account_desc));
        } catch (NullPointerException | ClassCastException ignored) {}
    }

    public void navigateToServerList(int type) {
        // Only type 2 counts as demo: the login button passes 1, which gives is_demo false.
        boolean is_demo = type == 2;
        Bundle args = new Bundle();
        args.putBoolean("is_demo", is_demo);
        NavHostFragment.findNavController(this).navigate(R.id.nav_server_list, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_type, container, false);
    }

    @Override
    public void onSuccess() {
        // The result can arrive after the fragment is detached, and in that case it is dropped
        // instead of navigating.
        if (!isAdded()) {
            return;
        }

        Bundle args = new Bundle();
        args.putBoolean("is_fast", true);
        // On a tablet the target is the dialog container, otherwise the main content area.
        boolean dialog = DisplayUtils.isTablet();
        int dest = dialog ? R.id.content_dialog : R.id.content;
        navController.sendCommand(dest, R.id.nav_alloc_demo_account, args);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleRes(R.string.new_account);
        hideNavigation();

        Activity activity = getActivity();
        if (!DisplayUtils.isTablet() && activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        TerminalPublisher registry = TerminalInstance.getInstance();
        // Without a terminal nothing is subscribed, and onStop makes the same check before it
        // unsubscribes.
        if (registry == null) return;

        registry.subscribe((short) 100, terminalListener);
        registry.subscribe((short) 32760, terminalListener);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.open_demo_account) {
            navigateToServerList(2);
        } else if (id == R.id.login_exist_account) {
            navigateToServerList(1);
        }
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first so the check runs once per view, not on every layout pass.
        try {
            removeLayoutListener();
        } catch (NullPointerException | IllegalStateException ignored) {}

        try {
            Drawable logo_full = ContextCompat.getDrawable(requireContext(), R.drawable.ic_logo_small_version);
            View root = getView();
            if (root == null || logo_full == null) return;

            // hide the logo when there is not enough room to show it at full size
            View logo = root.findViewById(R.id.logo);
            // For example, a logo measured at 80px against a drawable 120px tall is hidden, while
            // one measured at 120px or more stays visible.
            if (logo.getMeasuredHeight() < logo_full.getIntrinsicHeight()) {
                logo.setVisibility(View.GONE);
            } else {
                logo.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException | IllegalStateException ignored) {}
    }

    @Override
    public void onStop() {
        super.onStop();

        TerminalPublisher registry = TerminalInstance.getInstance();
        if (registry == null) return;

        registry.unsubscribe((short) 100, terminalListener);
        registry.unsubscribe((short) 32760, terminalListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateDemoAccountDesc();

        View btnOpenDemo = view.findViewById(R.id.open_demo_account);
        if (btnOpenDemo != null) {
            btnOpenDemo.setOnClickListener(this);
        }

        View btnLoginExist = view.findViewById(R.id.login_exist_account);
        if (btnLoginExist != null) {
            btnLoginExist.setOnClickListener(this);
        }

        // Only phones get the logo check; on a tablet the logo keeps its visibility from the
        // layout.
        if (!DisplayUtils.isTablet()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onFailure() {
        // Failure clears the first-run flag and opens the server list with no arguments, so
        // is_demo is not set.
        Settings.putBoolean("Registration.FirstRun", false);
        NavHostFragment.findNavController(this).navigate(R.id.nav_server_list);
    }
}
