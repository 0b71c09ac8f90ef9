package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.accounts.ServersListFragment;

/**
 * The first-run offer of a demo account. Until the license is accepted the EULA page is shown
 * instead (accepting its demo offer comes back here). Then the fast demo allocation starts on the
 * preferred servers while this dialog waits: once an allocation has started, its page
 * (nav_alloc_demo_account, "is_fast") shows the progress and the new account; when no server could
 * be used, the servers list is opened. Cancelling gives up the offer for good.
 */
public class RegistrationDialogs extends DialogFragment implements DemoAccountRegistrar.Callback {
    PageController pageController;
    private boolean injected = false;

    public static void show(MainActivity activity) {
        // Committing a fragment transaction after the state is saved throws, so the offer is
        // skipped then rather than shown.
        if (activity == null || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        new RegistrationDialogs().show(activity.getSupportFragmentManager(), "registration");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach can run again after a detach; the flag keeps injection to one time per
        // instance.
        if (!injected) {
            injected = true;
            ((FragmentInjector) new FragmentComponentManager(this).generatedComponent()).injectRegistrationDialogs(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.demo_account_request)
                .setNegativeButton(R.string.cancel, (dialog, which) -> giveUp())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Until EULA.Show is true the license page takes over, and this dialog closes so the two
        // never show together.
        if (!Settings.getBoolean("EULA.Show", false)) {
            EulaDialog.show(pageController, null);
            dismiss();
            return;
        }
        DemoAccountRegistrar registrar = DemoAccountRegistrar.getInstance();
        // The allocation may already be waiting from an earlier showing.
        if (registrar.getState() != DemoAccountRegistrar.State.FAST_ALLOC
                && !registrar.startFast(this, requireContext())
                && registrar.getState() != DemoAccountRegistrar.State.FAST_ALLOC) {
            // Reached only when no allocation was running and, even after startFast was called,
            // none is running now.
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        giveUp();
    }

    /**
     * Clears the registrar and the first-run flag, so the offer is not made again.
     */
    private void giveUp() {
        DemoAccountRegistrar.getInstance().reset();
        Settings.putBoolean("Registration.FirstRun", false);
    }

    @Override
    public void onSuccess() {
        // A result can arrive after the dialog was removed; then nothing is navigated and dismiss
        // is not called.
        if (!isAdded()) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("is_fast", true);
        // Tablets show the allocation page in the dialog container, phones in the main content.
        pageController.sendCommand(DisplayUtils.isTablet() ? R.id.content_dialog : R.id.content,
                R.id.nav_alloc_demo_account, args);
        dismiss();
    }

    @Override
    public void onFailure() {
        // Set before the isAdded check, so a late failure still ends the first-run offer.
        Settings.putBoolean("Registration.FirstRun", false);
        if (!isAdded()) {
            return;
        }
        ServersListFragment.navigateToServers(pageController);
        dismiss();
    }
}
