/*
 * Runs a welcome flow in a dialog. The license page asks the user to accept, and after acceptance
 * an open-account page names the broker server and leads to registration. onCreateView picks the
 * license state when the "EULA.Show" setting is not set, and makes the dialog transparent and
 * immune to outside touches. onViewCreated fills the page for that state, then reads the server
 * from the "label" argument, falling back to the first server DemoAccountRegistrar finds.
 * Accepting the license enqueues CheckCampaignWorker and rebuilds the same view as the
 * open-account page, which needs the server read earlier. The "EULA.Show", "EULA.Pending" and
 * "Registration.FirstRun" settings record progress. show marks the flow pending once the dialog
 * has been attached.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.NavDestination;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Locale;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.accounts.ServersListFragment;
import net.syronix.metatrader4.ui.eula.CheckCampaignWorker;

public class EulaDialog extends EulaDialogHiltBase {

    /**
     * Used to read the current page, to attach this dialog in show, and to navigate to the servers
     * list.
     */
    PageController navigator;

    /**
     * Stays NO_EULA, which sets up no page, unless onCreateView finds "EULA.Show" unset.
     */
    private EulaState eulaState = EulaState.NO_EULA;
    private ServerRecord serverRecord;

    enum EulaState {
        NO_EULA,
        ACCEPT_LICENSE,
        OPEN_BROKER_ACC,
        OPEN_MQ_DEMO_ACC
    }

    /**
     * Fills the shared layout with the welcome text. The accept label, upper-cased, is inserted
     * into it, and the link part opens the license page.
     */
    private void setupAcceptLicense(View view) {
        TextView mDialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        mDialogTitle.setText(R.string.eula_title_welcome);
        TextView mainDescr = (TextView) view.findViewById(R.id.tv_descr_main);

        Button acceptButton = (Button) view.findViewById(R.id.accept_button);
        // If the layout has no accept button, only the title is set and the rest of the page is
        // left as inflated.
        if (acceptButton == null) return;
        String accept = getString(R.string.accept);
        acceptButton.setText(accept);

        int color = getResources().getColor(R.color.eula_link_color);
        // toUpperCase() with no argument uses the default locale, while the surrounding text is
        // formatted with the locale from LanguageCodeHelper.
        String eulaButtonText = accept.toUpperCase();
        Locale deviceLocale = LanguageCodeHelper.getLocale();
        String text = String.format(deviceLocale,
                getString(R.string.eula_welcome_main),
                eulaButtonText);
        String language = deviceLocale.getLanguage();
        // Right-to-left detection runs on the formatted text, and such text is right-aligned.
        if (LanguageCodeHelper.isRtl(text))
            mainDescr.setGravity(Gravity.RIGHT);
        ViewUtils.setLinkText(mainDescr, color, text, this::openLicenseLink, language);

        TextView extraText = (TextView) view.findViewById(R.id.tv_extra);
        extraText.setText(R.string.eula_welcome_extra);
        // The root view is passed on so the accept click can refill the same layout as the
        // open-account page.
        acceptButton.setOnClickListener((v) -> onWelcomeAcceptClick(view, v));
    }

    /**
     * Reads serverRecord, which onViewCreated sets after setupContent, so this works when reached
     * from the accept click.
     */
    private void setupOpenAccount(View view) {
        // Without a server the flow ends here: the EULA is marked shown and no longer pending, the
        // servers list opens and the dialog closes.
        if (serverRecord == null) {
            Settings.putBoolean("EULA.Show", true);
            Settings.putBoolean("EULA.Pending", false);
            openServersList();
            dismiss();
            return;
        }
        TextView titleTextView = (TextView) view.findViewById(R.id.dialog_title);
        titleTextView.setText(R.string.eula_title_open_demo);

        ImageView cancelButton = (ImageView) view.findViewById(R.id.button_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this::onDemoCancelClick);

        TextView mainDescr = (TextView) view.findViewById(R.id.tv_descr_main);
        String companyName = serverRecord.company;

        TextView companyNameView = (TextView) view.findViewById(R.id.company_name);
        companyNameView.setText(companyName);
        companyNameView.setVisibility(View.VISIBLE);

        String companySite = serverRecord.website;
        TextView siteTextView = (TextView) view.findViewById(R.id.company_site);
        siteTextView.setText(companySite);
        siteTextView.setOnClickListener((v) -> openCompanySite(companySite, v));
        siteTextView.setVisibility(View.VISIBLE);

        // Formats with the default locale, inserting the company name into the description.
        mainDescr.setText(String.format(getString(R.string.eula_descr_main),
                companyName));

        TextView extraText = (TextView) view.findViewById(R.id.tv_extra);
        extraText.setText(getString(R.string.eula_open_acc_extra));

        Button acceptButton = (Button) view.findViewById(R.id.accept_button);
        acceptButton.setOnClickListener((v) -> onOpenAccountAcceptClick(v));
    }

    private EulaState getEulaState() {
        return eulaState;
    }

    /**
     * True only when the page in the content container is the login destination; a missing page
     * gives false.
     */
    private boolean isLoginOpened() {
        NavDestination entry = navigator.getPage(R.id.content);
        if (entry != null) {
            return entry.getId() == R.id.nav_login;
        }
        return false;
    }

    private void openLicenseLink(View v) {
        ViewUtils.openWebLink(requireActivity(), "https://www.vendor.example/licenses/mobile/mt4");
    }

    private void onWelcomeAcceptClick(View view, View button) {
        // One work request is enqueued per accept click, before the page switches.
        WorkManager.getInstance(requireContext()).enqueue(OneTimeWorkRequest.from(CheckCampaignWorker.class));
        setupOpenAccount(view);
    }

    private void onDemoCancelClick(View view) {
        // Clears the first-run flag but leaves both EULA settings unchanged.
        Settings.putBoolean("Registration.FirstRun", false);
        if (!isLoginOpened())
            openServersList();
        dismiss();
    }

    private void openCompanySite(String site, View v) {
        if (!TextUtils.isEmpty(site) && !site.startsWith("http:") && !site.startsWith("https:"))
            site = "https://" + site;

        ViewUtils.openWebLink(requireActivity(), site);
    }

    /**
     * Records the EULA as shown and no longer pending, closes the dialog, then shows the
     * registration dialogs on the hosting activity, which must be a MainActivity.
     */
    private void onOpenAccountAcceptClick(View button) {
        Settings.putBoolean("EULA.Show", true);
        Settings.putBoolean("EULA.Pending", false);
        dismiss();
        RegistrationDialogs.show((MainActivity) getActivity());
    }

    private void setEulaState(EulaState value) {
        eulaState = value;
    }

    /**
     * "EULA.Pending" is set only after attachFragment returns; if an IllegalStateException is
     * thrown, it is swallowed and nothing is recorded.
     */
    public static void show(PageController navigator, ServerRecord server) {
        EulaDialog fragment = new EulaDialog();
        try {
            Bundle bundle = new Bundle();
            // Stored under "label", the key onViewCreated reads back.
            bundle.putParcelable("label", server);
            fragment.setArguments(bundle);
            navigator.attachFragment(fragment);
            Settings.putBoolean("EULA.Pending", true);
        } catch (IllegalStateException ignored) {
        }
    }

    private void setupContent(View view) {
        EulaState eulaState = getEulaState();
        // NO_EULA leaves the inflated layout without any page set up.
        if (eulaState != EulaState.NO_EULA) {
            switch (eulaState) {
                case OPEN_BROKER_ACC:
                case OPEN_MQ_DEMO_ACC:
                    setupOpenAccount(view);
                    return;
                case ACCEPT_LICENSE:
                default:
                    setupAcceptLicense(view);
            }
        }
    }

    private void openServersList() {
        ServersListFragment.navigateToServers(navigator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The state is chosen on every view creation, before the layout is inflated.
        if (!Settings.getBoolean("EULA.Show", false))
            setEulaState(EulaState.ACCEPT_LICENSE);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touches outside the dialog do not cancel it.
            dialog.setCanceledOnTouchOutside(false);
        }

        return inflater.inflate(R.layout.dialog_eula, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page is set up before the server is read from the arguments; only the later accept
        // path needs serverRecord.
        setupContent(view);

        ServerRecord server = null;
        Bundle bundle = getArguments();
        // With no arguments the dialog is dismissed and serverRecord stays unset.
        if (bundle == null)
            dismiss();
        else {
            server = bundle.getParcelable("label");
            // A missing server argument falls back to the first found server; an empty list leaves
            // it null, so acceptance later takes the servers-list path.
            if (server == null) {
                ArrayList<ServerRecord> serverList = DemoAccountRegistrar.findServers();
                int size = serverList.size();
                if (size > 0) {
                    server = serverList.get(0);
                    // A null first entry dismisses the dialog, and serverRecord is still assigned
                    // null.
                    if (server == null)
                        dismiss();
                }
            }
            serverRecord = server;
        }
    }

}
