/*
 * Shows a broker's registration and contact details on a three-page flipper, driven entirely by
 * BrokerInfoViewModel. onViewCreated binds every row, subscribes each LiveData to a setter tied to
 * the view lifecycle, then asks the view model to load the company named in the fragment
 * arguments. Each field setter hides its row when the value is empty. The report button appears
 * only when the view model marks the broker verified, and tapping it hands the view model's report
 * URL to clipboardHelper.
 */
package net.syronix.metatrader4.ui.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.lifecycle.ViewModelProvider;

import net.syronix.metatrader4.R;

import unnamed.ActionMatcher;
import unnamed.BrokerInfoArguments;

public class BrokerInfoFragment extends BrokerInfoHiltBase {

    /**
     * Created in onCreate and scoped to the fragment, so it survives view recreation and
     * configuration changes.
     */
    private BrokerInfoViewModel viewModel;

    private ViewFlipper stateFlipper;
    private View regNumberLine;
    private TextView regNumberValue;
    private View companyNameLine;
    private TextView companyNameValue;
    private View regAddrLine;
    private TextView regAddrValue;
    private View officeAddrLine;
    private TextView officeAddrValue;
    private View websiteLine;
    private TextView websiteValue;
    private View genericEmailLine;
    private TextView genericEmailValue;
    private View abuseEmailLine;
    private TextView abuseEmailValue;
    private View phoneLine;
    private TextView phoneValue;
    private Button reportButton;

    /**
     * Dereferenced in onReportClick, so it must be set before the report button is tapped.
     */
    ActionMatcher clipboardHelper;

    /**
     * A null or empty URL does nothing. getReportUrl also pushes an analytics event whenever the
     * broker is third-party, so each such tap records one.
     */
    private void onReportClick(View view) {
        String url = viewModel.getReportUrl();
        if (!TextUtils.isEmpty(url)) {
            clipboardHelper.matches(getContext(), url);
        }
    }

    private void setReportButtonVisible(boolean visible) {
        if (reportButton != null) {
            reportButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showAbuseEmail(String email) {
        // Null and empty both hide the row, and the text is set either way, which clears any
        // earlier value; the other field setters follow the same pattern.
        abuseEmailLine.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        abuseEmailValue.setText(email);
    }

    private void showCompanyName(String name) {
        companyNameLine.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        companyNameValue.setText(name);
    }

    private void showGenericEmail(String email) {
        genericEmailLine.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        genericEmailValue.setText(email);
    }

    private void showOfficeAddress(String address) {
        officeAddrLine.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
        officeAddrValue.setText(address);
    }

    private void showPhone(String phone) {
        phoneLine.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        phoneValue.setText(phone);
    }

    private void showRegAddress(String regAddress) {
        regAddrLine.setVisibility(TextUtils.isEmpty(regAddress) ? View.GONE : View.VISIBLE);
        regAddrValue.setText(regAddress);
    }

    private void showRegNumber(String regNumber) {
        regNumberLine.setVisibility(TextUtils.isEmpty(regNumber) ? View.GONE : View.VISIBLE);
        regNumberValue.setText(regNumber);
    }

    /**
     * ERROR shares child 0 with SUCCESS, so an error shows the detail page with whatever values
     * were last posted. NONE matches no case and keeps the current page, and calls made before the
     * flipper is bound are ignored.
     */
    private void showState(BrokerInfoViewModel.State state) {
        if (stateFlipper == null) {
            return;
        }

        switch (state) {
            case ERROR:
            case SUCCESS:
                stateFlipper.setDisplayedChild(0);
                break;
            case LOADING:
                stateFlipper.setDisplayedChild(1);
                break;
            case NOT_FOUND:
                stateFlipper.setDisplayedChild(2);
                break;
        }
    }

    private void showWebsite(String website) {
        websiteLine.setVisibility(TextUtils.isEmpty(website) ? View.GONE : View.VISIBLE);
        websiteValue.setText(website);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        viewModel = new ViewModelProvider(this).get(BrokerInfoViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_broker_info, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getString(R.string.broker_info));
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);

        // The setters dereference these fields without null checks, so every lookup must finish
        // before the observers below can deliver a value.
        stateFlipper     = view.findViewById(R.id.view_flipper);
        regNumberLine    = view.findViewById(R.id.reg_number_line);
        regNumberValue   = view.findViewById(R.id.reg_number_value);
        companyNameLine  = view.findViewById(R.id.company_name_line);
        companyNameValue = view.findViewById(R.id.company_name_value);
        regAddrLine      = view.findViewById(R.id.reg_addr_line);
        regAddrValue     = view.findViewById(R.id.reg_addr_value);
        officeAddrLine   = view.findViewById(R.id.office_addr_line);
        officeAddrValue  = view.findViewById(R.id.office_addr_value);
        websiteLine      = view.findViewById(R.id.website_line);
        websiteValue     = view.findViewById(R.id.website_value);
        genericEmailLine = view.findViewById(R.id.generic_email_line);
        genericEmailValue= view.findViewById(R.id.generic_email_value);
        abuseEmailLine   = view.findViewById(R.id.abuse_email_line);
        abuseEmailValue  = view.findViewById(R.id.abuse_email_value);
        phoneLine        = view.findViewById(R.id.phone_line);
        phoneValue       = view.findViewById(R.id.phone_value);
        reportButton     = view.findViewById(R.id.broker_report_button);

        reportButton.setOnClickListener(this::onReportClick);

        // Observers use the view lifecycle, so they are dropped when the view is destroyed and
        // re-added on the next onViewCreated without piling up.
        viewModel.getState().observe(getViewLifecycleOwner(), this::showState);
        viewModel.getRegNumber().observe(getViewLifecycleOwner(), this::showRegNumber);
        viewModel.getCompany().observe(getViewLifecycleOwner(), this::showCompanyName);
        viewModel.getRegAddress().observe(getViewLifecycleOwner(), this::showRegAddress);
        viewModel.getOfficesLocation().observe(getViewLifecycleOwner(), this::showOfficeAddress);
        viewModel.getWebsite().observe(getViewLifecycleOwner(), this::showWebsite);
        viewModel.getGenericEmail().observe(getViewLifecycleOwner(), this::showGenericEmail);
        viewModel.getAbuseEmail().observe(getViewLifecycleOwner(), this::showAbuseEmail);
        viewModel.getPhone().observe(getViewLifecycleOwner(), this::showPhone);
        // verified is true only for a found broker that is not a platform vendor, which is the
        // only case where the button shows.
        viewModel.getVerified().observe(getViewLifecycleOwner(), this::setReportButtonVisible);

        // load runs on every view creation, so the details are fetched again each time the view is
        // rebuilt.
        BrokerInfoArguments args = new BrokerInfoArguments(getArguments());
        viewModel.load(args.getCompany());
    }
}
