/*
 * Collects personal details and account parameters before opening an account on the server held by
 * the DemoAccountRegistrar singleton. onViewCreated fills the name, phone and email fields and
 * builds the account-type, leverage and deposit spinners from the server's label info. Choosing an
 * account type shows that type's currency beside the deposit. The request button runs submitForm,
 * which checks name, phone and email in that order and stops at the first error with a toast. It
 * then saves the details in Settings and passes them to createAccount, which copies them into the
 * registrar and navigates to the allocation destination.
 */
package net.syronix.metatrader4.ui.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import java.util.regex.Pattern;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalServers;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.ServerLabelInfo;
import net.syronix.metatrader4.types.ServerRecord;

import unnamed.ApiManager;
import unnamed.DemoAccountRegistrar;
import unnamed.DisplayUtils;
import unnamed.PageController;

public class AccountParamsFragment extends AccountParamsFragmentHiltBase implements AdapterView.OnItemSelectedListener {

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\._%\\-\\+]{1,256}" +
                    "@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );

    PageController sessionHelper;

    /**
     * onViewCreated creates these three adapters. onItemSelected, updateCurrency and submitForm
     * read them, so those calls depend on the view having been set up first.
     */
    private MetaTraderSpinner.HintAdapter<AccountTypeItem> accountTypeAdapter;
    private MetaTraderSpinner.HintAdapter<LeverageItem> leverageAdapter;
    private DepositAdapter depositAdapter;

    /**
     * Refreshed in onStart. createAccount does nothing while it is null.
     */
    private ServerRecord selectedServer = null;

    /**
     * Holds one leverage code from the server label info and displays it as a ratio, so 100 shows
     * as "1:100".
     */
    private static class LeverageItem {
        public final int leverage;

        public LeverageItem(int value) {
            leverage = value;
        }

        @Override
        public String toString() {
            return "1:" + leverage;
        }
    }

    /**
     * The type name is both the spinner label and the login sent to the registrar. The currency is
     * shown next to the deposit.
     */
    private static class AccountTypeItem {
        public final String currency;
        public final String typeName;

        public AccountTypeItem(String type, String currency) {
            this.typeName = type;
            this.currency = currency;
        }

        @Override
        public String toString() {
            return typeName;
        }
    }

    /**
     * Serves a fixed list of deposit amounts. The closed spinner view shows the amount together
     * with the current currency, while drop-down rows show only the amount.
     */
    private static class DepositAdapter extends BaseAdapter {
        private static final int[] DEPOSIT_AMOUNTS = {
                3000, 5000, 10000, 25000, 50000, 100000, 500000, 1000000, 5000000
        };

        private final LayoutInflater inflater;
        /**
         * Stays in use until updateCurrency calls setCurrency.
         */
        private String currency = "USD";

        public DepositAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCurrency(String deposit_currency) {
            currency = deposit_currency;
        }

        @Override
        public int getCount() {
            return DEPOSIT_AMOUNTS.length;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions, such as -1 when the spinner has no selection, give null.
            // submitForm then stops instead of throwing.
            if (position < 0 || position >= DEPOSIT_AMOUNTS.length) {
                return null;
            }
            return DEPOSIT_AMOUNTS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;
            if (convertView == null) {
                result = inflater.inflate(R.layout.spinner_deposit, parent, false);
            } else {
                result = convertView;
            }

            bindDepositView(result, position);
            return result;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View result;
            if (convertView == null) {
                result = inflater.inflate(R.layout.record_param_spinner_dropdown, parent, false);
            } else {
                result = convertView;
            }

            TextView tv = (TextView) result.findViewById(R.id.param_title);
            if (tv != null) {
                tv.setText(String.valueOf(DEPOSIT_AMOUNTS[position]));
            }

            return result;
        }

        /**
         * Writes the amount into R.id.deposit, or into android.R.id.text1 when the layout lacks
         * that id. It then writes the currency wherever R.id.deposit_currency exists.
         */
        private void bindDepositView(View view, int position) {
            TextView tv = (TextView) view.findViewById(R.id.deposit);
            if (tv != null) {
                tv.setText(String.valueOf(DEPOSIT_AMOUNTS[position]));
            }
            else {
                tv = (TextView) view.findViewById(android.R.id.text1);
                if (tv != null) {
                    tv.setText(String.valueOf(DEPOSIT_AMOUNTS[position]));
                }
            }

            tv = (TextView) view.findViewById(R.id.deposit_currency);
            if (tv != null) {
                tv.setText(currency);
            }
        }
    }

    /**
     * Returns the string resource of the first failed check, or 0 when the email is valid.
     * Addresses shorter than 8 characters fail even when they match the pattern.
     */
    private int validateEmail(String email) {
        if (TextUtils.isEmpty(email)) return R.string.email_required;

        if ((email.length() < 8) || !EMAIL_PATTERN.matcher(email).matches()) {
            return R.string.incorrect_email_address;
        }
        return 0;
    }

    /**
     * Returns 0 or the string resource of the first failed rule. The rules are: not empty, at
     * least 6 characters, and only letters, hyphens, spaces or apostrophes. For example, "Jo-Ann
     * O'Neil" passes the character check, while "John2 Smith" gives name_incorrect.
     */
    private int validateName(String name) {
        if (TextUtils.isEmpty(name)) return R.string.name_required;

        if (name.length() < 6) return R.string.name_to_short;

        int length = name.length();
        final String allowedSymbols = "- '";

        for (int i = 0; i < length; i++) {
            char ch = name.charAt(i);
            if (ch == allowedSymbols.charAt(0)
                    || ch == allowedSymbols.charAt(1)
                    || ch == allowedSymbols.charAt(2)
                    || Character.isLetter(ch)) continue;

            return R.string.name_incorrect;
        }

        // Rejects three equal characters in a row within each word followed by a space
        int start = 0;
        // Worked example: for "aaab smith" the first space is at index 4. start becomes 2, and
        // characters 0, 1 and 2 are all 'a', so the result is name_incorrect. After a word is
        // checked, start jumps past the space and the next word is scanned the same way.
        int space = name.indexOf(' ', start);
        while (space != -1) {
            start += 2;
            while (start < space) {
                char ch = name.charAt(start);
                if (name.charAt(start - 2) == ch && name.charAt(start - 1) == ch) {
                    return R.string.name_incorrect;
                }
                start++;
            }
            start = space + 1;
            space = name.indexOf(' ', start);
        }

        return 0;
    }

    /**
     * Accepts 9 to 32 characters: either a digit or a leading '+', followed only by digits.
     * "+12345678" passes. "12345678" gives phone_to_short, which is also the result for inputs
     * over 32 characters, and "+1234-5678" gives incorrect_phone_number.
     */
    private int validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return R.string.phone_required;
        }

        if ((phone.length() < 9) || (phone.length() > 32)) {
            return R.string.phone_to_short;
        }

        char ch = phone.charAt(0);
        if ((ch != '+') && !Character.isDigit(ch)) {
            return R.string.incorrect_phone_number;
        }
        for (int i = 1; i < phone.length(); i++) {
            if (!Character.isDigit(phone.charAt(i))) {
                return R.string.incorrect_phone_number;
            }
        }

        return 0;
    }

    /**
     * Used as a touch listener on a hint area. It focuses the field and opens the soft keyboard,
     * and returning false leaves the touch event unconsumed. The phone and email variants below do
     * the same for their fields.
     */
    private static boolean showKeyboardForEditText(EditText text, View v, MotionEvent event) {
        if (text != null) {
            text.requestFocus();
            InputMethodManager keyboard = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.showSoftInput(text, 0);
            }
        }
        return false;
    }

    private static boolean showKeyboardForPhone(TextView tv, View v, MotionEvent event) {
        if (tv != null) {
            tv.requestFocus();
            InputMethodManager keyboard = (InputMethodManager) tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.showSoftInput(tv, 0);
            }
        }
        return false;
    }

    private static boolean showKeyboardForEmail(TextView tv, View v, MotionEvent event) {
        if (tv != null) {
            tv.requestFocus();
            InputMethodManager keyboard = (InputMethodManager) tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.showSoftInput(tv, 0);
            }
        }
        return false;
    }

    private void onRequestButtonClick(View v) {
        submitForm();
    }

    private void updateCurrency(View view, String currency) {
        // An empty currency disables the request button, and nothing in this method enables it
        // again.
        if (TextUtils.isEmpty(currency)) {
            View button = view.findViewById(R.id.request_button);
            if (button != null) button.setEnabled(false);
        }

        // The adapter's currency is set first, so any later rebind of the deposit view also shows
        // the new currency.
        depositAdapter.setCurrency(currency);

        // On tablets the currency has its own TextView. Otherwise it lives inside the spinner's
        // selected row, so the text only changes when that row view already exists.
        if (DisplayUtils.isTablet()) {
            TextView tv = (TextView) view.findViewById(R.id.deposit_currency);
            if (tv != null) tv.setText(currency);
        }
        else {
            Spinner spinner = (Spinner) view.findViewById(R.id.deposit);
            if (spinner == null) return;

            View selectedView = spinner.getSelectedView();
            if (selectedView == null) return;

            TextView tv = (TextView) selectedView.findViewById(R.id.deposit_currency);
            if (tv != null) tv.setText(currency);
        }
    }

    private void setupDepositSpinner(View v) {
        // Deposit amount
        depositAdapter = new DepositAdapter(requireContext());
        Spinner depositSpinner = (Spinner) v.findViewById(R.id.deposit);
        depositSpinner.setAdapter(depositAdapter);
        // The default is tied to the position in DEPOSIT_AMOUNTS, so inserting amounts before it
        // changes which amount is preselected.
        depositSpinner.setSelection(5); // 100 000

    }

    private void setupLeverageSpinner(View v, ServerLabelInfo labelInfo) {
        Context context = v.getContext();

        // Leverage list
        leverageAdapter = new MetaTraderSpinner.HintAdapter<>(context, R.layout.record_param_spinner, R.id.param_title);
        leverageAdapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        leverageAdapter.setHintRes(R.string.leverage);

        // Adds one item per leverage code, in label-info order.
        for (int i = 0; i < labelInfo.codes.length; i++) {
            leverageAdapter.add(new LeverageItem(labelInfo.codes[i]));
        }

        Spinner leverageSpinner = (Spinner) v.findViewById(R.id.leverage);
        leverageSpinner.setAdapter(leverageAdapter);
    }

    private void setupAccountTypeSpinner(View v, ServerLabelInfo labelInfo) {
        Context context = v.getContext();

        // Account types list
        accountTypeAdapter = new MetaTraderSpinner.HintAdapter<>(context, R.layout.record_param_spinner, R.id.param_title);
        accountTypeAdapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        accountTypeAdapter.setHintRes(R.string.account_type);

        // keys and values are read in parallel, so values needs at least as many entries as keys.
        for (int i = 0; i < labelInfo.keys.length; i++) {
            accountTypeAdapter.add(new AccountTypeItem(labelInfo.keys[i], labelInfo.values[i]));
        }
        Spinner accountTypeSpinner = (Spinner) v.findViewById(R.id.account_type);
        accountTypeSpinner.setAdapter(accountTypeAdapter);
        // The fragment listens to this spinner so the deposit currency follows the chosen type.
        accountTypeSpinner.setOnItemSelectedListener(this);
    }

    private void bindServerInfo(View view, ServerRecord server) {
        if (view == null || server == null) return;

        TextView tv = (TextView) view.findViewById(R.id.server_name);
        if (tv != null) tv.setText(server.name);

        tv = (TextView) view.findViewById(R.id.server_title);
        if (tv != null) tv.setText(server.title);

        ImageView icon = view.findViewById(R.id.icon);
        ApiManager.setServerIcon(icon, server, false);
    }

    private void fillEmail(View parent, String email) {
        EditText etEmail = (EditText) parent.findViewById(R.id.email);
        if (TextUtils.isEmpty(email)) {
            // With no stored email, the form falls back to the name of the first device account of
            // type "com.google". If there is no such account, the field is left as it is.
            AccountManager am = AccountManager.get(getActivity());
            Account[] accounts = am.getAccountsByType("com.google");
            if (accounts.length == 0) return;

            email = accounts[0].name;
        }

        etEmail.setText(email);
    }

    private void fillPhone(View parent, String phoneNumber) {
        EditText etPhone = (EditText) parent.findViewById(R.id.phone);
        if (TextUtils.isEmpty(phoneNumber)) {
            // With no stored phone, the registrar's default lookup is tried, with an empty
            // fallback. An empty result leaves the field untouched.
            phoneNumber = DemoAccountRegistrar.getPhoneOrDefault(getActivity(), "");
            if (TextUtils.isEmpty(phoneNumber)) return;
        }

        etPhone.setText(phoneNumber);
    }

    private void showErrorResource(View view, int errorResource) {
        Toast toast = Toast.makeText(getActivity(), errorResource, Toast.LENGTH_SHORT);
        toast.show();

        // Moving focus to the failing field puts the user back on the input that needs fixing.
        view.requestFocus(); // Can be an EditText
    }

    private void showErrorMessage(View view, String errorMessage) {
        Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
        toast.show();

        view.requestFocus(); // Can be an EditText
    }

    public void submitForm() {

        View view = getView();
        if (view == null) { return; }

        TextView tvName = (TextView) view.findViewById(R.id.name);
        String name = tvName.getText().toString();
        int nameError = validateName(name);
        if (nameError != 0) {
            // The name_to_short string is formatted with 6, the same minimum length that
            // validateName enforces.
            if (nameError == R.string.name_to_short) showErrorMessage(tvName, String.format(getString(nameError), 6));
            else showErrorResource(tvName, nameError);
            return;
        }

        TextView tvPhone = (TextView) view.findViewById(R.id.phone);
        String phone = tvPhone.getText().toString();
        int phoneError = validatePhone(phone);
        if (phoneError != 0) {
            showErrorResource(tvPhone, phoneError);
            return;
        }

        TextView tvEmail = (TextView) view.findViewById(R.id.email);
        String email = tvEmail.getText().toString();
        int emailError = validateEmail(email);
        if (emailError != 0) {
            showErrorResource(tvEmail, emailError);
            return;
        }

        Spinner spinner = (Spinner) view.findViewById(R.id.account_type);
        int position = spinner.getSelectedItemPosition();
        AccountTypeItem accountType = (AccountTypeItem) accountTypeAdapter.getItem(position);
        // A null item ends the submission silently, with no toast shown.
        if (accountType == null) return; // do not submit form
        String login = accountType.typeName;

        Spinner leverageSpinner = (Spinner) view.findViewById(R.id.leverage);
        position = leverageSpinner.getSelectedItemPosition();
        LeverageItem leverageItem = (LeverageItem) leverageAdapter.getItem(position);
        if (leverageItem == null) return; // do not submit form
        int leverage = leverageItem.leverage;

        Spinner depositSpinner = (Spinner) view.findViewById(R.id.deposit);
        position = depositSpinner.getSelectedItemPosition();
        Integer depositObject = (Integer) depositAdapter.getItem(position);
        if (depositObject == null) return; // do not submit form
        int deposit = depositObject;

        // Save user info in settings
        Settings.putString("full_name", name);
        Settings.putString("phone", phone);
        Settings.putString("email", email);

        // The leverage goes into createAccount's mode argument and the deposit into its leverage
        // argument. onViewCreated restores the leverage from registrar.getMode() to match.
        createAccount(name, phone, email, login, leverage, deposit);
    }

    // Inflates the personal info form
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_demo_account, container, false);
    }

    /**
     * Does nothing when the registrar singleton or selectedServer is null. Otherwise it copies
     * every value into the registrar and then navigates, so the next screen can read them from
     * there.
     */
    public void createAccount(String full_name, String phone, String email, String login, int mode, int leverage) {
        DemoAccountRegistrar registrar = DemoAccountRegistrar.getInstance();
        if (registrar == null) return;

        if (selectedServer == null) return;

        registrar.setFullName(full_name);
        registrar.setPhone(phone);
        registrar.setEmail(email);
        registrar.setLogin(login);
        registrar.setMode(mode);
        registrar.setLeverage(leverage);

        NavHostFragment.findNavController(this).navigate(R.id.nav_alloc_demo_account);
    }

    // Refreshes the toolbar titles and the selected server
    @Override
    public void onStart() {
        super.onStart();
        hideNavigation();

        // The is_demo argument chooses the title. getArguments is used directly here, so the
        // fragment is expected to be created with arguments.
        if (getArguments().getBoolean("is_demo", false)) {
            setTitle(getString(R.string.open_demo_account_title));
        }
        else {
            setTitle(getString(R.string.login_with_existing_account_short_title));
        }

        setSubtitle(getString(R.string.personal_info));

        // Read again on each start, so the header and createAccount use whatever server the
        // registrar currently holds.
        selectedServer = DemoAccountRegistrar.getInstance().getSelectedServer();
        bindServerInfo(getView(), selectedServer);
    }

    // Shows the currency of the selected account type next to the deposit
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the account-type spinner, the only spinner this fragment
        // registers itself on.
        AccountTypeItem accountType = (AccountTypeItem) accountTypeAdapter.getItem(position);
        if (accountType == null) return;

        updateCurrency(getView(), accountType.currency);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // Fills the form from the registrar and the server's label info
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Bundle arguments = getArguments();
        TerminalServers terminalServers = TerminalInstance.getInstance();
        DemoAccountRegistrar registrar = DemoAccountRegistrar.getInstance();
        // If the registrar, terminal servers, arguments, server or label info is missing, the
        // method returns early. The form then stays empty and the adapters stay null.
        if (registrar == null) return;
        ServerRecord server = registrar.getSelectedServer();
        if (terminalServers == null || arguments == null || server == null) return;

        ServerLabelInfo labelInfo = terminalServers.serversGetLabelInfo(server.hash);
        if (labelInfo == null) return;

        EditText etFullName = (EditText) v.findViewById(R.id.name);
        if (etFullName != null) {
            etFullName.setText(registrar.getFullName());
        }

        View touchArea = v.findViewById(R.id.name_hint);
        if (touchArea != null) {
            // Touching the hint area above the name field focuses it and opens the keyboard. The
            // phone and email hints below work the same way.
            touchArea.setOnTouchListener((v12, event) -> AccountParamsFragment.showKeyboardForEditText(etFullName, v12, event));
        }

        // Server logo and Name
        bindServerInfo(v, server);
        // Phone
        fillPhone(v, registrar.getPhone());
        TextView tvPhone = (TextView) v.findViewById(R.id.phone);
        touchArea = v.findViewById(R.id.phone_hint);
        if (touchArea != null) {
            touchArea.setOnTouchListener((v1, event) -> AccountParamsFragment.showKeyboardForPhone(tvPhone, v1, event));
        }
        // Email
        fillEmail(v, registrar.getEmail());
        TextView tvEmail = (TextView) v.findViewById(R.id.email);
        touchArea = v.findViewById(R.id.email_hint);
        if (touchArea != null) {
            touchArea.setOnTouchListener((v13, event) -> AccountParamsFragment.showKeyboardForEmail(tvEmail, v13, event));
        }
        setupAccountTypeSpinner(v, labelInfo);
        setupLeverageSpinner(v, labelInfo);
        setupDepositSpinner(v);

        // Load saved state
        String login = registrar.getLogin();
        // Restores the account type from the registrar's saved login. The loop checks every item,
        // so the last matching item ends up selected.
        if (login != null) {
            Spinner accountTypeSpinner = (Spinner) v.findViewById(R.id.account_type);
            if (accountTypeSpinner != null) {
                for (int i = 0; i < accountTypeAdapter.getCount(); i++) {
                    AccountTypeItem accountType = (AccountTypeItem) accountTypeAdapter.getItem(i);
                    if (accountType != null && login.equals(accountType.typeName)) {
                        accountTypeSpinner.setSelection(i);
                    }
                }
            }
        }

        // The currency starts as the first account type's currency, which requires the label info
        // to have at least one value.
        updateCurrency(v, labelInfo.values[0]);

        Spinner leverageSpinner = (Spinner) v.findViewById(R.id.leverage);
        // getMode holds the leverage that createAccount stored in the registrar's mode slot, so a
        // matching leverage item is reselected.
        int leverage = registrar.getMode();

        for (int i = 0; i < leverageAdapter.getCount(); i++) {
            LeverageItem leverageItem = (LeverageItem) leverageAdapter.getItem(i);
            if (leverageItem == null) continue;
            if (leverageItem.leverage == leverage) {
                leverageSpinner.setSelection(i);
            }
        }

        // Request button
        View buttonSubmit = v.findViewById(R.id.request_button);
        // The request button only runs submitForm, which performs every check before anything is
        // stored.
        if (buttonSubmit != null) buttonSubmit.setOnClickListener(this::onRequestButtonClick);
    }
}
