/*
 * Lets the user compose and send a terminal mail, optionally as a reply. onCreateView reads the
 * ParentId argument and looks up the message being answered. onViewCreated then binds the
 * recipient spinner to the terminal's address list, locks it when an address matches the reply,
 * and prefills a Re subject. Text watchers rebuild the options menu so the send item is enabled
 * only while subject and body both hold text. Choosing that item converts both fields to MQString,
 * calls mailSend and navigates away through the navigator.
 */
package net.syronix.metatrader4.ui.mail;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalMail;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.MailAddress;
import net.syronix.metatrader4.types.MailMessage;

import unnamed.DisplayUtils;
import unnamed.IconLoader;
import unnamed.PageController;

public class SendMailFragment extends BaseSendMailFragment implements TextWatcher {
    private MailMessage replyMessage;
    PageController navigator;

    /**
     * Id of the message being answered, taken from the ParentId argument; 0 when the argument is
     * absent.
     */
    private long    parentId = 0;
    private EditText subjectField = null;
    private EditText bodyField = null;

    /**
     * Reads addresses from the terminal on every getItem call but caches the count, which is
     * refreshed only at construction and in notifyDataSetChanged. With no terminal instance the
     * list is empty.
     */
    private class MailAddressAdapter extends BaseAdapter {
        private int count = 0;

        final Context context;

        public MailAddressAdapter(final Context context) {
            TerminalMail mail = TerminalInstance.getInstance();
            this.context = context;
            count = mail != null ? mail.mailAddressTotal() : 0;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(final int position) {
            TerminalMail mail = TerminalInstance.getInstance();
            return mail == null ? null : mail.mailAddressGet(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            // Reuses the recycled row when one is given; only a new row is inflated from the
            // dropdown layout.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.record_param_spinner_dropdown, parent, false);
            }

            TextView title = view.findViewById(R.id.param_title);
            if (title != null) {
                MailAddress address = (MailAddress) getItem(position);
                title.setText(address == null ? null : address.address);
            }
            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.record_param_spinner, parent, false);
            }

            // The closed spinner shows the send-to hint above the chosen address, which the
            // dropdown rows leave out.
            TextView hint = view.findViewById(R.id.param_hint);
            if (hint != null) {
                hint.setText(R.string.mail_send_to_hint);
            }
            TextView title = view.findViewById(R.id.param_title);
            if (title != null) {
                MailAddress address = (MailAddress) getItem(position);
                title.setText(address == null ? null : address.address);
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            TerminalMail mail = TerminalInstance.getInstance();
            // Recounts before notifying so the spinner sees added or removed addresses.
            count = mail == null ? 0 : mail.mailAddressTotal();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the field or its text is missing; otherwise copies the text with each line
     * feed turned into CR LF, so "a\nb" becomes "a\r\nb".
     */
    private MQString toMqString(final EditText field) {
        if (field == null) {
            return null;
        }
        Editable editable = field.getText();
        if (editable == null) {
            return null;
        }

        MQString result = new MQString();
        result.addString(editable.toString().replace("\n", "\r\n"));
        return result;
    }

    /**
     * Returns false when the view, either field or the spinner is missing, or when body or subject
     * is empty. Otherwise it returns true after trying to send, so the menu event counts as
     * handled even if mailSend fails.
     */
    private boolean sendMail() {
        final View view = getView();
        if (view == null) {
            return false;
        }

        MetaTraderSpinner spinner = view.findViewById(R.id.param_send_to);
        if (bodyField == null || subjectField == null || spinner == null) {
            return false;
        }

        MQString body = toMqString(bodyField);
        MQString subject = toMqString(subjectField);
        // Body is checked before subject, so when both are empty focus goes to the body.
        if (TextUtils.isEmpty(body)) {
            bodyField.requestFocus();
            body.release();
            subject.release();
            return false;
        }

        if (TextUtils.isEmpty(subject)) {
            subjectField.requestFocus();
            body.release();
            subject.release();
            return false;
        }

        MailAddress address = (MailAddress) spinner.getSelectedItem();
        TerminalMail mail = TerminalInstance.getInstance();
        if (mail != null && address != null && subject != null && body != null) {
            if (mail.mailSend(address.id, subject, subject.toString(), body, body.length())) {
                // After a successful send, tablets replace the right-hand pane with the chart,
                // while phones pass this fragment to handleEvent.
                if (DisplayUtils.isTablet()) {
                    navigator.sendCommand(R.id.content_right, R.id.nav_chart, null);
                } else {
                    navigator.handleEvent(this);
                }
            }
        }

        // Both strings are released on every path past validation, whether sent or not.
        body.release();
        subject.release();

        return true;
    }

    /**
     * Scans the addresses twice: first for an id equal to the reply's time field, then for one
     * equal to its fromId. The first match is selected and the spinner disabled, so the recipient
     * cannot be changed. With no match the spinner stays enabled.
     */
    private void selectReplyRecipient(final MetaTraderSpinner spinner, final MailAddressAdapter adapter) {
        if (replyMessage == null) {
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            MailAddress address = (MailAddress) adapter.getItem(i);
            if (address != null
                    && address.id == replyMessage.time) {

                spinner.setSelection(i);
                spinner.setEnabled(false);
                return;
            }
        }

        // next: try to find sender
        for (int i = 0; i < adapter.getCount(); i++) {
            MailAddress address = (MailAddress) adapter.getItem(i);
            if (address != null
                    && address.id == replyMessage.fromId) {

                spinner.setSelection(i);
                spinner.setEnabled(false);
                return;
            }
        }
    }

    /**
     * Rebuilding the menu makes addMenuItems re-check whether the send item should be enabled.
     */
    private void updateSendState() {
        inflateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only phones ask for an options menu here; tablets call updateSendState from
        // onViewCreated instead.
        if (!DisplayUtils.isTablet()) {
            setHasOptionsMenu(true);
        }
        Bundle args = getArguments();
        if (args != null) {
            parentId = args.getLong("ParentId", 0);
        }
        // The reply is looked up before the view exists, so onViewCreated can prefill recipient
        // and subject from it.
        TerminalMail mail = TerminalInstance.getInstance();
        if (mail != null) {
            replyMessage = mail.mailGetById(parentId);
        }
        return inflater.inflate(R.layout.fragment_send_mail, container, false);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Called for both subject and body edits, keeping the send item's enabled state current.
        updateSendState();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_mail_send) {
            // Returns sendMail's result, so failed validation leaves the event unhandled.
            return sendMail();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        hideNavigation();
        setTitleRes(R.string.menu_mail);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        final MailAddressAdapter adapter = new MailAddressAdapter(activity);
        final MetaTraderSpinner spinner = view.findViewById(R.id.param_send_to);
        bodyField = view.findViewById(R.id.param_text);
        subjectField = view.findViewById(R.id.param_subject);
        // Watchers are attached before the subject is prefilled below, so setting it also
        // refreshes the menu.
        if (subjectField != null) {
            subjectField.addTextChangedListener(this);
        }
        if (bodyField != null) {
            bodyField.addTextChangedListener(this);
        }
        if (spinner != null) {
            // The adapter must be set before selectReplyRecipient, which walks it to pick a row.
            spinner.setAdapter(adapter);
            selectReplyRecipient(spinner, adapter);
        }

        TextView subjectView = view.findViewById(R.id.param_subject);
        if (subjectView != null && replyMessage != null && replyMessage.from != null) {
            // The reply subject is built from replyMessage.from. A plain "Re:" gets a counter, so
            // "Re:Hi" becomes "Re[1]:Hi".
            if (replyMessage.from.startsWith("Re:")) {   // if message already starts with Re:, add counter []
                subjectView.setText("Re[1]:" + replyMessage.from.substring(3));
            } else if (replyMessage.from.startsWith("Re[")) { // if message already starts with Re[, just increase counter inside []
                // Parses the digits after "Re[": for "Re[2]: Hi", n becomes 2 and i stops at the
                // ']' at index 4.
                long n = 0;
                int i = 3;
                while (i < replyMessage.from.length()) {
                    if (Character.isDigit(replyMessage.from.charAt(i))) {
                        n = n * 10 + Character.getNumericValue(replyMessage.from.charAt(i));
                        i++;
                    } else break;
                }
                // Only a ']' right after the digits is accepted, giving "Re[3]: Hi"; otherwise, as
                // with "Re[x", the subject is left unset.
                if (i < replyMessage.from.length() && replyMessage.from.charAt(i) == ']') {
                    subjectView.setText("Re[" + (n + 1) + replyMessage.from.substring(i));
                }
            } else {
                // Any other subject gets "Re: " prepended, so "Hi" becomes "Re: Hi".
                subjectView.setText("Re: " + replyMessage.from);
            }
        }

        // On tablets, where setHasOptionsMenu was not called, the menu is rebuilt once the fields
        // exist.
        if (DisplayUtils.isTablet()) {
            updateSendState();
        }
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        super.addMenuItems(menu, inflater);
        MenuItem item = menu.add(0, R.id.menu_mail_send, 0, R.string.mail_send);
        item.setIcon(new IconLoader(getContext()).getIcon(R.drawable.ic_send_mail));
        // The send item is added on every rebuild; it stays disabled until both fields are found
        // and both hold text.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (bodyField == null || subjectField == null) {
            item.setEnabled(false);
            return;
        }

        CharSequence bodyText = bodyField.getText();
        CharSequence subjectText = subjectField.getText();
        boolean enabled = bodyText != null && bodyText.length() > 0;
        enabled = enabled && subjectText != null && subjectText.length() > 0;
        item.setEnabled(enabled);
    }
}
