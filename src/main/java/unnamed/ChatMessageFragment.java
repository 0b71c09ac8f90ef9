/*
 * Provides a dialog form for sending a short report text about either a chat message or a user,
 * under a category picked from tabs. initViews binds the views, attaches a watcher that calls
 * setCounterText on each edit, and wires the three buttons. A send click validates the text, shows
 * progress and calls the sender with a callback. The callback hides progress, closes the form on
 * success, and shows a toast in either case. setMessage or setRecipient must be called before
 * sending; the message wins when both are set.
 */
package unnamed;

import net.syronix.channels.R;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;

public class ChatMessageFragment extends ChatMediaDialogBase {

    ComplaintSender messageSender;

    /**
     * Only adjustHeight reads this, to decide whether the form gets a minimum height.
     */
    TabletLayoutStatus deviceInfo;

    private TextView counterView;
    private EditText messageInput;
    private ProgressBar progressBar;
    private TabLayout tabLayout;

    private ChatMessage chatGroup;
    private ChatUser recipient;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_chat_message;
    }

    @Override
    public String getFragmentTag() {
        return ChatMessageFragment.class.getSimpleName();
    }

    /**
     * When the device info is active, the root view gets half the screen height as its minimum;
     * for example, a 1920 px screen gives 960.
     */
    private void adjustHeight() {
        if (deviceInfo.isActive())
            rootView.setMinimumHeight((int)(DisplayUtils.getScreenHeight()/2.0f));
    }

    @Override
    protected void initViews() {
        tabLayout = (TabLayout) findView(R.id.tab_layout);
        messageInput = (EditText) findView(R.id.message_edit);
        counterView = (TextView) findView(R.id.message_counter);
        progressBar = (ProgressBar) findView(R.id.progress_bar);

        messageInput.addTextChangedListener(new MessageCounterWatcher(this));
        // Shows "0/150" before anything is typed.
        updateCounter("");

        findView(R.id.button_cancel).setOnClickListener(this::onCancelClick);
        findView(R.id.button_close).setOnClickListener(this::onCloseClick);
        findView(R.id.button_send).setOnClickListener(this::onSendClick);

        adjustHeight();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void sendMessage() {
        showProgress(progressBar);

        String message = messageInput.getText().toString();
        int tabPosition = tabLayout.getSelectedTabPosition();
        // Tab index 3 is sent as 500; indexes 0 to 2 are sent unchanged.
        if (tabPosition == 3)
            tabPosition = 500;
        // When neither a message nor a recipient is set, no request is made.
        if (chatGroup != null)
            messageSender.reportChat(message, tabPosition, chatGroup, this::onSendResult);
        else if (recipient != null)
            messageSender.reportUser(message, tabPosition, recipient, this::onSendResult);
    }

    /**
     * Success dismisses the form and then shows the success toast; any other status leaves the
     * form open with the failure toast.
     */
    private void onSendResult(Resource<Integer> result) {
        // isDetached() is true only after a detach, which this form never gets, so a result that
        // comes after the form was closed still shows its toast (getContext() keeps the Hilt context).
        if (isDetached())
            return;
        hideProgress(progressBar);
        if (result.getStatus() == Resource.Status2.SUCCESS) {
            dismiss();
            Toast.makeText(this.getContext(), R.string.sent_successfully, Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this.getContext(), R.string.send_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Only displays the length against a fixed 150 and does not limit input; for example, 12 typed
     * characters give "12/150".
     */
    private void updateCounter(String cs) {
        String counterValue = String.format(Locale.getDefault(), "%d/%d",
                cs.length(), 150);
        counterView.setText(counterValue);
    }

    private void onSendClick(View v) {
        if (validateInput())
            sendMessage();
    }

    /**
     * Only a zero-length text fails, so text made only of spaces passes.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(messageInput.getText())) {
            messageInput.setError(getString(R.string.field_required));
            return false;
        }
        return true;
    }

    /**
     * Returns this so the form can be configured in a chain before it is shown.
     */
    public ChatMessageFragment setMessage(ChatMessage chatGroup) {
        this.chatGroup = chatGroup;
        return this;
    }

    public ChatMessageFragment setRecipient(ChatUser recipient) {
        this.recipient = recipient;
        return this;
    }

    /**
     * Static bridge through which the text watcher reaches the private updateCounter.
     */
    public static void setCounterText(ChatMessageFragment instance, String cs) {
        instance.updateCounter(cs);
    }
}
