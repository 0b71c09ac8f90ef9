/*
 * Builds and validates a form for requesting a demo account on a chosen server. onCreateView picks
 * a layout and a themed context by screen size. onViewCreated fills the fields from saved
 * preferences, device data and the server's label info, then wires the account type, leverage and
 * deposit spinners. Choosing an account type updates the deposit currency shown beside the deposit
 * amount. A press on the request button runs submitForm, which checks name, phone and email in
 * that order, saves them to preferences and hands all values to the host's onSubmit.
 */
package net.syronix.metatrader4.ui.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.tools.FileStorage;
import net.syronix.metatrader4.tools.Preferences;
import net.syronix.metatrader4.types.ServerLabelInfo;
import net.syronix.metatrader4.types.ServerRecord;

/**
 * Listens both to the request button and to the account type spinner, and onItemSelected assumes
 * its events come only from that spinner.
 */
public class DemoAccountFragment
        extends Fragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    private static final Pattern emailPattern = Pattern.compile(
        "[a-zA-Z0-9\\+\\._%\\-\\+]{1,256}" +
            "@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(" +
            "\\." +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
            ")+"
                                                                        );
    /**
     * Host activity, cast in onAttach; it supplies isLargeScreen and receives onSubmit.
     */
    private HostCallback callback;
    /**
     * Holds AccountTypeItem rows; onItemSelected and submitForm read it by spinner position, so
     * its order must match the spinner.
     */
    private ArrayAdapter  accountTypeAdapter;
    private ArrayAdapter  leverageAdapter;
    private DepositAdapter  depositAdapter;
    /**
     * Set in onCreateView and used for the account type and leverage adapters, so on large screens
     * their rows get the same Holo Light theme as the wide layout.
     */
    private Context context;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement HostCallback.
        callback = (HostCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;

        // Small screens use the activity as context and the narrow layout; large screens use the
        // wide layout.
        if (!callback.isLargeScreen()) {
            context = getActivity();
            view = inflater.inflate(R.layout.fragment_new_demo_account, container, false);
        } else {
            // Inflating through a themed wrapper makes the wide layout use Holo Light whatever
            // theme the activity has.
            context = new ContextThemeWrapper(inflater.getContext(), android.R.style.Theme_Holo_Light);
            LayoutInflater localInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = localInflater.inflate(R.layout.fragment_new_demo_account_wide, container, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = this.getArguments();
        Terminal terminal = Terminal.getInstance();
        // Any early return here leaves the form unfilled and the request button without a click
        // listener, since the listener is set last.
        if (terminal == null || args == null)
            return;

        ServerRecord label = args.getParcelable("label");
        if (label == null)
            return;
        ServerLabelInfo info = terminal.serversGetLabelInfo(label.hash);
        if (info == null)
            return;

        // Values saved by a previous successful submitForm pre-fill the form.
        String sName = Preferences.getString("name", null);
        if (!TextUtils.isEmpty(sName)) {
            EditText name = (EditText) view.findViewById(R.id.name);
            if (name != null)
                name.setText(sName);
        }

        TextView serverName = (TextView) view.findViewById(R.id.server_name);
        if (serverName != null)
            serverName.setText(label.name);

        TextView serverTitle = (TextView) view.findViewById(R.id.server_title);
        if (serverTitle != null) {
            // On large screens the title is formatted into the open_account_att string instead of
            // being shown bare.
            if (!callback.isLargeScreen())
                serverTitle.setText(label.title);
            else
                serverTitle.setText(String.format(getString(R.string.open_account_att), label.title));
        }

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (icon != null) {
            // Falls back to the default icon both when no icon file is named and when the file
            // cannot be decoded.
            if (!TextUtils.isEmpty(label.iconFile)) {
                Bitmap bitmap = BitmapFactory.decodeFile(
                        FileStorage.pathBuilder().append(label.iconFile).toString());
                if (bitmap != null)
                    icon.setImageBitmap(bitmap);
                else
                    icon.setImageResource(R.drawable.ic_server_default);
            } else {
                icon.setImageResource(R.drawable.ic_server_default);
            }
        }

        String phone = Preferences.getString("phone", null);
        EditText phoneView = (EditText) view.findViewById(R.id.phone);
        // A saved phone takes precedence; otherwise the device line number is tried, and if it is
        // empty the field stays blank.
        if (TextUtils.isEmpty(phone)) {
            TelephonyManager manager = (TelephonyManager)
                    getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                phone = manager.getLine1Number();
                if (!TextUtils.isEmpty(phone))
                    phoneView.setText(phone);
            }
        } else {
            phoneView.setText(phone);
        }

        String email = Preferences.getString("email", null);
        EditText emailView = (EditText) view.findViewById(R.id.email);
        if (TextUtils.isEmpty(email)) {
            AccountManager accountManager = AccountManager.get(getActivity());
            // Only the first account of type "com.google" is used as the suggested email.
            Account[] accounts = accountManager.getAccountsByType("com.google");
            if (accounts.length != 0) {
                email = accounts[0].name;
                emailView.setText(email);
            }
        } else {
            emailView.setText(email);
        }

        accountTypeAdapter = new ArrayAdapter<AccountTypeItem>(context,
                android.R.layout.simple_spinner_item);
        accountTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // accountTypes and currencies are parallel arrays: item i pairs type i with currency i, so
        // currencies must be at least as long as accountTypes.
        for (int i = 0; i < info.accountTypes.length; i++) {
            AccountTypeItem item = new AccountTypeItem(info.accountTypes[i], info.currencies[i]);
            accountTypeAdapter.add(item);
        }
        Spinner accountType = (Spinner) view.findViewById(R.id.account_type);
        accountType.setAdapter(accountTypeAdapter);
        accountType.setOnItemSelectedListener(this);

        setupLeverage(view, info);
        setupDeposit(view, info.deposit);
        // The first currency belongs to the first account type, which the spinner shows at start.
        setupDepositCurrency(view, info.currencies[0]);

        View button = view.findViewById(R.id.request_button);
        if (button != null)
            button.setOnClickListener(this);
    }

    /**
     * Adds one LeverageItem per entry of info.leverages in the same order, so submitForm can read
     * the selected one by position.
     */
    private void setupLeverage(View view, ServerLabelInfo info)
    {
        leverageAdapter = new ArrayAdapter<LeverageItem>(context,
                android.R.layout.simple_spinner_item);
        leverageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i < info.leverages.length; i++) {
            LeverageItem item = new LeverageItem(info.leverages[i]);
            leverageAdapter.add(item);
        }
        Spinner leverage = (Spinner) view.findViewById(R.id.leverage);
        leverage.setAdapter(leverageAdapter);
    }

    /**
     * Builds the deposit list and preselects the entry equal to value; the comparison unboxes the
     * Integer, so equal amounts match, and if none matches the spinner keeps its default position.
     */
    private void setupDeposit(View view, int value)
    {
        Spinner deposit = (Spinner) view.findViewById(R.id.deposit);
        depositAdapter = new DepositAdapter(getActivity(), callback.isLargeScreen());
        deposit.setAdapter(depositAdapter);
        int count = depositAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Integer deposit_val = (Integer) depositAdapter.getItem(i);
            if (deposit_val == value) {
                deposit.setSelection(i);
                break;
            }
        }
    }

    private void setupDepositCurrency(View view, String currency)
    {
        // An empty currency disables the request button, so no request is made for an account type
        // without a currency.
        if (TextUtils.isEmpty(currency)) {
            View button = view.findViewById(R.id.request_button);
            if (button != null)
                button.setEnabled(false);
        }

        if (!callback.isLargeScreen()) {
            // On small screens the currency is drawn inside each deposit row, so the adapter keeps
            // it for rows drawn later and the row already on screen is updated directly.
            depositAdapter.setCurrency(currency);
            Spinner deposit_view = (Spinner) view.findViewById(R.id.deposit);
            if (deposit_view != null) {
                View selected = deposit_view.getSelectedView();
                if (selected != null) {
                    TextView deposit_currency = (TextView) selected.findViewById(R.id.deposit_currency);
                    if (deposit_currency != null)
                        deposit_currency.setText(currency);
                }
            }
        } else {
            // The wide layout has a single deposit_currency label beside the spinner.
            TextView deposit_currency = (TextView) view.findViewById(R.id.deposit_currency);
            if (deposit_currency != null)
                deposit_currency.setText(currency);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Position i indexes accountTypeAdapter because this listener is set only on the account
        // type spinner.
        AccountTypeItem item = (AccountTypeItem) accountTypeAdapter.getItem(i);
        setupDepositCurrency(this.getView(), item.currency);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }

    @Override
    public void onClick(View v)
    {
        submitForm();
    }

    /**
     * Stops at the first invalid field, shows its message and focuses it; nothing is saved or sent
     * until name, phone and email all pass.
     */
    public final void submitForm()
    {
        View view = this.getView();
        String name, phone, email, account;
        int code;
        TextView name_view = (TextView) view.findViewById(R.id.name);
        name = name_view.getText().toString();
        // A name needs at least 8 characters, all letters, hyphens, apostrophes or spaces: "Jo
        // Smith" (8 characters) passes, while "J. Smith" fails on the dot.
        if (TextUtils.isEmpty(name))
            code = R.string.name_required;
        else if (name.length() < 8)
            code = R.string.name_to_short;
        else {
            code = 0;
            for (int i = 0, size = name.length(); i < size; i++) {
                char c = name.charAt(i);
                if (c != '-' && c != '\'' && c != ' ' && !Character.isLetter(c)) {
                    code = R.string.name_incorrect;
                    break;
                }
            }
            // reject three equal characters in a row within each word followed by a space
            int index = 0;
            int space;
            while (code == 0 && (space = name.indexOf(' ', index)) != -1) {
                // Starting at index + 2 keeps the three-character window inside the current word;
                // for "Anna Maaaria Smith" the second word fails at j = 8, where positions 6, 7
                // and 8 are all 'a'.
                for (int j = index + 2; j < space; j++) {
                    char c = name.charAt(j);
                    if (name.charAt(j - 2) == c && name.charAt(j - 1) == c) {
                        code = R.string.name_incorrect;
                        break;
                    }
                }
                // Moves past the space to the start of the next word.
                index = space + 1;
            }
        }
        if (code != 0)
            showError(name_view, code);
        else {
            TextView phone_view = (TextView) view.findViewById(R.id.phone);
            phone = phone_view.getText().toString();
            // A phone must be 9 to 32 characters, start with '+' or a digit and have only digits
            // after that: "+12345678" passes, while "+1 234 5678" fails on its first space.
            if (TextUtils.isEmpty(phone))
                code = R.string.phone_required;
            else if (phone.length() < 9 || phone.length() > 32)
                code = R.string.phone_to_short;
            else if (phone.charAt(0) != '+' && !Character.isDigit(phone.charAt(0)))
                code = R.string.incorrect_phone_number;
            else {
                code = 0;
                // Index 0 was checked above, so '+' is accepted only in the first position.
                for (int i = 1, size = phone.length(); i < size; i++) {
                    char c = phone.charAt(i);
                    if (!Character.isDigit(c)) {
                        code = R.string.incorrect_phone_number;
                        break;
                    }
                }
            }
            if (code != 0)
                showError(phone_view, code);
            else {
                TextView email_view = (TextView) view.findViewById(R.id.email);
                email = email_view.getText().toString();
                code = 0;
                if (TextUtils.isEmpty(email))
                    code = R.string.email_required;
                else {
                    if (email.length() < 8 || !emailPattern.matcher(email).matches())
                        code = R.string.incorrect_email_address;
                }
                if (code != 0)
                    showError(email_view, code);
                else {
                    Spinner account_type_view = (Spinner) view.findViewById(R.id.account_type);
                    int position = account_type_view.getSelectedItemPosition();
                    AccountTypeItem account_type_item = (AccountTypeItem)
                            accountTypeAdapter.getItem(position);
                    // A missing selection ends the submit silently, with no message and nothing
                    // saved.
                    if (account_type_item == null)
                        return;
                    account = account_type_item.name;
                    Spinner leverage_view = (Spinner) view.findViewById(R.id.leverage);
                    position = leverage_view.getSelectedItemPosition();
                    LeverageItem leverage_item = (LeverageItem)
                            leverageAdapter.getItem(position);
                    if (leverage_item == null)
                        return;
                    int leverage = leverage_item.value;
                    Spinner deposit_view = (Spinner) view.findViewById(R.id.deposit);
                    int deposit;
                    position = deposit_view.getSelectedItemPosition();
                    Integer deposit_item = (Integer) depositAdapter.getItem(position);
                    if (deposit_item == null)
                        return;
                    else
                        deposit = deposit_item;

                    // Saved before the callback so that onViewCreated pre-fills these fields next
                    // time.
                    Preferences.putString("name", name);
                    Preferences.putString("phone", phone);
                    Preferences.putString("email", email);
                    if (callback != null)
                        callback.onSubmit(name, phone, email, account, leverage, deposit);
                }
            }
        }
    }

    /**
     * Shows string resource code as a short toast and moves focus to the failing field.
     */
    private void showError(View view, int code)
    {
        Toast.makeText(getActivity(), code, Toast.LENGTH_SHORT).show();
        view.requestFocus();
    }
}
