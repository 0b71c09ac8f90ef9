/*
 * A contact-the-developer form. It collects name, email, title, description and a category, checks
 * that none is empty, and hands them to the ContactDevSender in presenter2. The sender's result is
 * posted to the main thread and turned into one of several dialogs. The send button gates the
 * form: it starts disabled, follows the agreement checkbox, and is re-enabled or disabled by the
 * dialogs' buttons. A global layout listener hides the privacy link and company info while the
 * visible frame is more than 15% shorter than the root view. Navigation goes through the inherited
 * presenter.
 */
package net.syronix.metatrader4.ui.about;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.common.ui.RobotoButton;
import net.syronix.common.ui.RobotoEditText;
import net.syronix.common.ui.TextInput;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;

import unnamed.BrokerInfoArguments;
import unnamed.ContactCategory;
import unnamed.ContactDevSender;
import unnamed.DisplayUtils;
import unnamed.DialogArguments;
import unnamed.Resource;
import unnamed.TaskDispatcher;
import unnamed.ViewUtils;

public class ContactDevFragment extends HiltBaseFragment
        implements View.OnTouchListener {

    /**
     * Filled by ContactDevPresenterSetter; it must be set before the first send.
     */
    ContactDevSender presenter2;
    TextInput nameInput;
    TextInput emailInput;
    TextInput titleInput;
    RobotoEditText descriptionInput;
    RobotoButton sendButton;
    Spinner categorySpinner;
    private CheckBox agreementCheckBox;
    private TextView privacyLink;
    private View companyInfoView;

    /**
     * Positions follow the order in which onViewCreated adds the spinner items: 0 is the
     * select-a-category entry, and 1 to 3 are bug, suggestion and trading account. Position 4, and
     * any other value such as -1 when nothing is selected, maps to OTHER.
     */
    private String categoryLabel(int id) {
        String category;
        switch (id) {
            case 0:
                category = ContactCategory.SELECT_CATEGORY.getValue();
                break;
            case 1:
                category = ContactCategory.BUG.getValue();
                break;
            case 2:
                category = ContactCategory.SUGGESTION.getValue();
                break;
            case 3:
                category = ContactCategory.TRADING_ACCOUNT.getValue();
                break;
            default:
                category = ContactCategory.OTHER.getValue();
                break;

        }
        return category;
    }

    public static SpannableString colorLinkSpan(int color, String string) {
        String cleanText;
        int start;
        int end;

        // Example: for "Read {policy} now", start is 5 and '}' is at 12, so end is 11. In the
        // clean text "Read policy now", "policy" sits at 5 up to 11 (exclusive), so the span
        // covers exactly the braced word. The -1 offsets the removed '{'.
        start = string.indexOf("{");
        end = string.indexOf("}") - 1;
        cleanText = string.replace("{", "").replace("}", "");

        SpannableString sb;
        // Without braces, start and end are negative and setSpan throws. The catch then returns
        // null, so setColoredLink sets null text on the view.
        try {
            sb = new SpannableString(cleanText);
            sb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException ex) {
            sb = null;
        }

        return sb;
    }

    /**
     * Failure codes arrive in the response data. Null or 0 shows a generic error dialog, and 1
     * offers to continue after resetting the category. 2 shows the not-supported dialog with a
     * broker option, and any other code shows the response message.
     */
    private void handleSubmitResult(Resource response) {
        Resource.Status2 status = response.getStatus();

        if (status == Resource.Status2.SUCCESS) {
            showSubmittedDialog();
        } else {
            Integer code = (Integer) response.getData();
            String message = response.getMessage();
            if (code == null || code == 0) {
                showErrorDialog(getString(net.syronix.metatrader4.R.string.chat_login_unknmown_error));
                return;
            }

            if (code == 1) {
                showErrorWithContinue();
            } else if (code == 2) {
                showNotSupportedDialog();
            } else {
                showErrorDialog(message);
            }
        }
    }

    private void openPrivacyPolicy(View view) {
        ViewUtils.openWebLink(getActivity(), "https://www.vendor.example/licenses/mobile/mt5");
    }

    private void onKeyboardToggled(View root) {
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);

        // Example: a root height of 2000 and a visible frame bottom of 1200 give 800, which is
        // more than 300 (15%). The keyboard is treated as open and both footer views are hidden.
        int screenHeight = root.getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom;

        if (keypadHeight > screenHeight * 0.15) {
            privacyLink.setVisibility(View.GONE);
            companyInfoView.setVisibility(View.GONE);
        } else {
            privacyLink.setVisibility(View.VISIBLE);
            companyInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The method inverts the button's current state on each checkbox click instead of reading
     * isChecked; onResume resyncs it with the checkbox.
     */
    private void toggleSendButton(View v) {
        boolean checked = sendButton.isEnabled();
        sendButton.setEnabled(!checked);
    }

    private void onSendClicked(View v) {
        submitForm();
    }

    /**
     * Looks up the active server's company name and opens broker info for it. This goes to the
     * dialog container on tablets and to the main content on phones, and the send button is
     * enabled again.
     */
    private void onBrokerDialogConfirm(android.content.DialogInterface d, int id) {
        TerminalInstance terminal = TerminalInstance.getInstance();
        String serverName = terminal.serversGet(terminal.getActiveServerId()).company;
        DialogArguments args = new BrokerInfoArguments(serverName);
        int container = DisplayUtils.isTablet() ? R.id.content_dialog : R.id.content;
        presenter.sendCommand(container, R.id.nav_broker_info, args.getArgs());
        sendButton.setEnabled(true);
    }

    private void onContinueAnyway(android.content.DialogInterface d, int id) {
        sendButton.setEnabled(true);
    }

    private void onErrorAcknowledged(android.content.DialogInterface d, int id) {
        sendButton.setEnabled(true);
    }

    private void onCategoryReset(android.content.DialogInterface d, int id) {
        categorySpinner.setSelection(0);
        sendButton.setEnabled(true);
    }

    private void onSubmittedAcknowledged(android.content.DialogInterface d, int id) {
        // After a successful send, OK navigates back to the About page rather than re-enabling the
        // form.
        presenter.sendCommand(R.id.content, R.id.nav_about, null);
    }

    private void onSubmitResult(Resource<Integer> response) {
        TaskDispatcher tasks = TaskDispatcher.getInstance();
        // The result comes on the sender's thread: the dialog work is posted to the main thread and
        // skipped there if the fragment has been removed (e.g. by Back) in the meantime.
        tasks.post(() -> { if (isAdded()) handleSubmitResult(response); });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_dev, container, false);
    }

    protected void showNotSupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(R.string.contact_dev_err_mq_not_support);
        // setCancelable(false) forces a choice between the two buttons, and both of them enable
        // the send button.
        builder.setPositiveButton(R.string.contact_dev_dialog_broker_contact,
                (DialogInterface d, int id) -> onBrokerDialogConfirm(d, id));
        builder.setNegativeButton(R.string.contact_dev_dialog_continue,
                (DialogInterface d, int id) -> onContinueAnyway(d, id));
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is resynced with the checkbox on every resume, because toggleSendButton and
        // the dialogs change it independently of the checkbox.
        boolean enableSend = agreementCheckBox.isChecked();
        sendButton.setEnabled(enableSend);
    }

    protected void showErrorDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(text);
        builder.setPositiveButton(R.string.ok,
                (DialogInterface d, int id) -> onErrorAcknowledged(d, id));
        // This dialog stays cancelable. If it is dismissed without OK, onErrorAcknowledged never
        // runs and the button keeps its current state.
        builder.show();
    }

    protected void showErrorWithContinue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(R.string.contact_dev_err_mq_not_support);
        // Shares the not-supported message, but its only button resets the spinner to the
        // select-a-category entry before re-enabling send.
        builder.setPositiveButton(R.string.contact_dev_dialog_continue,
                (DialogInterface d1, int id1) -> onCategoryReset(d1, id1));
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitleRes(R.string.contact_developer);
    }

    protected void showSubmittedDialog() {
        // The button is disabled before the dialog appears so the same form cannot be sent again;
        // its OK button navigates away.
        sendButton.setEnabled(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(getString(net.syronix.metatrader4.R.string.contact_dev_submitted));
        builder.setPositiveButton(R.string.ok,
                (DialogInterface d, int id) -> onSubmittedAcknowledged(d, id));
        builder.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false consumes nothing and leaves the touch to the view's own handling.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendButton = (RobotoButton) view.findViewById(R.id.btn_contact_send);
        // The button starts disabled until the checkbox state is applied after the rest of the
        // setup.
        sendButton.setEnabled(false);
        agreementCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        categorySpinner = (Spinner) view.findViewById(R.id.category_select);
        privacyLink = (TextView) view.findViewById(R.id.privacy_policy_link);
        companyInfoView = view.findViewById(R.id.company_info);

        TextInput nameEdit = (TextInput) view.findViewById(R.id.name);
        nameEdit.setLeftHint(getString(R.string.contact_dev_your_name));

        TextInput emailEdit = (TextInput) view.findViewById(R.id.email);
        emailEdit.setLeftHint(getString(R.string.contact_dev_email));

        int eulaLinkColor = getResources().getColor(R.color.eula_link_color);
        setColoredLink(privacyLink, eulaLinkColor, getString(R.string.contact_privacy_policy),
                (View v) -> openPrivacyPolicy(v));

        // The items added below must stay in the order categoryLabel expects for positions 0 to 4.
        MetaTraderSpinner.HintAdapter<String> categorySpinnerAdapter =
                new MetaTraderSpinner.HintAdapter<>(
                        view.getContext(),
                        R.layout.record_register_spinner,
                        R.id.param_title
                );

        categorySpinnerAdapter.setDropDownViewResource(R.layout.record_dropdown_contact_dev);
        categorySpinnerAdapter.setHintText(getString(R.string.contact_dev_select_category) + ":");
        categorySpinnerAdapter.add(getString(R.string.contact_dev_select_category));
        categorySpinnerAdapter.add(getString(R.string.contact_dev_category_bug));
        categorySpinnerAdapter.add(getString(R.string.contact_dev_category_suggestion));
        categorySpinnerAdapter.add(getString(R.string.contact_dev_category_trading_account));
        categorySpinnerAdapter.add(getString(R.string.category_other));

        categorySpinner.setAdapter(categorySpinnerAdapter);

        // These look up the same name and email views configured above, now kept in fields for
        // submitForm.
        nameInput = (TextInput) view.findViewById(R.id.name);
        emailInput = (TextInput) view.findViewById(R.id.email);
        titleInput = (TextInput) view.findViewById(R.id.title);
        descriptionInput = (RobotoEditText) view.findViewById(R.id.description);

        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // Runs on every global layout pass of the view tree, which is how keyboard show and hide
        // are detected.
        viewTreeObserver.addOnGlobalLayoutListener(() -> onKeyboardToggled(view));

        sendButton.setEnabled(agreementCheckBox.isChecked());

        agreementCheckBox.setOnClickListener((View v) -> toggleSendButton(v));

        sendButton.setOnClickListener((View v) -> onSendClicked(v));
    }

    public static void setColoredLink(TextView view, int color, String string, View.OnClickListener listener) {
        SpannableString spanned = colorLinkSpan(color, string);
        view.setText(spanned);
        view.setOnClickListener(listener);
    }

    private void submitForm() {
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String title = titleInput.getText().toString();
        String description = descriptionInput.getText().toString();
        // Returns -1 when nothing is selected, and categoryLabel maps that to OTHER.
        int position = categorySpinner.getSelectedItemPosition();

        String category = categoryLabel(position);

        boolean validated = validateForm(name, email, category, title, description);

        if (!validated) {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(getActivity(), R.string.send_error, 1).show();
        } else {
            sendRequest(name, email, category, title, description);
        }
    }

    private void sendRequest(String name, String email, String category, String title, String description) {
        // The result callback may arrive on the sender's thread; onSubmitResult moves the handling
        // to the main thread.
        presenter2.submit((resource) -> onSubmitResult(resource), name, email, category, title, description);
    }

    /**
     * Checks only that each value is non-empty; email format and text lengths are not checked
     * here.
     */
    private boolean validateForm(String name, String email, String category, String title, String description) {
        if (TextUtils.isEmpty(category)) return false;
        if (TextUtils.isEmpty(name)) return false;
        if (TextUtils.isEmpty(email)) return false;
        if (TextUtils.isEmpty(title)) return false;
        if (TextUtils.isEmpty(category)) return false;
        if (TextUtils.isEmpty(description)) return false;

        return true;
    }

}
