/*
 * Dialog fragment whose fields, set through chained setters, describe what it shows: a title, a
 * description, a progress indicator or result icon, and up to two buttons. updateViews copies this
 * state onto the inflated layout and hides any view whose value is empty. onStart calls it each
 * time, so changes made while the dialog is already visible appear only after another updateViews
 * call.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.syronix.metatrader4.R;

/**
 * Fragment showing an OTP operation:
 * - progress
 * - result (icon, message, description and buttons)
 */
public class OtpProcessFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Zero means no icon is chosen; the image view then keeps whatever image it already has.
     */
    protected int    iconRes;            //  icon
    protected String title;              //  header
    protected String description;        //  description
    /**
     * Set by showProgress and cleared by setIconResource and reset.
     */
    protected boolean showProgress;

    protected String okText;
    protected View.OnClickListener okListener;

    protected String cancelText;
    protected View.OnClickListener cancelListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_process, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateViews();
    }

    /**
     * Clears all content but does not touch the views; they change only on the next updateViews.
     */
    public void reset() {
        title = null;
        description = null;
        iconRes = 0;
        showProgress = false;
        okText = null;
        okListener = null;
        cancelText = null;
        cancelListener = null;
    }

    public OtpProcessFragment setCancelButton(String title, View.OnClickListener listener) {
        cancelText = title;
        cancelListener = listener;
        return this;
    }

    public OtpProcessFragment setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Choosing an icon also ends the progress state, so the result replaces the spinner.
     */
    public OtpProcessFragment setIconResource(int iconRes) {
        this.iconRes = iconRes;
        showProgress = false;
        return this;
    }

    public OtpProcessFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public OtpProcessFragment setOkButton(String title, View.OnClickListener listener) {
        okText = title;
        okListener = listener;
        return this;
    }

    /**
     * Leaves iconRes untouched, so if an icon was set earlier, both the progress indicator and the
     * icon are shown.
     */
    public OtpProcessFragment showProgress() {
        showProgress = true;
        return this;
    }

    protected void updateViews() {
        View view = getView();
        // With no view yet, or after it is destroyed, there is nothing to update; the stored state
        // is applied on the next onStart.
        if (view == null) {
            return;
        }

        TextView messageText = view.findViewById(R.id.message);
        TextView descriptionText = view.findViewById(R.id.description);
        View progress = view.findViewById(R.id.progress);
        ImageView resultIcon = view.findViewById(R.id.result_ic);
        TextView buttonOk = view.findViewById(R.id.button_ok);
        TextView buttonCancel = view.findViewById(R.id.button_cancel);

        // message

        if (title == null || title.isEmpty()) {
            // Each element is null-checked, so layouts that lack one of these views still work.
            if (messageText != null)
                messageText.setVisibility(View.GONE);
        } else {
            if (messageText != null) {
                messageText.setText(title);
                messageText.setVisibility(View.VISIBLE);
            }
        }

        // description

        if (description == null || description.isEmpty()) {
            if (descriptionText != null) {
                descriptionText.setVisibility(View.GONE);
            }
        } else {
            if (descriptionText != null) {
                descriptionText.setText(description);
                descriptionText.setVisibility(View.VISIBLE);
            }
        }

        // process

        if (progress != null)
            progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);

        // result

        if (resultIcon != null) {
            // Setting the image only when iconRes is non-zero means a zero leaves the previous
            // image in place.
            if (iconRes != 0) {
                resultIcon.setImageResource(iconRes);
            }
            // The icon hides only while progress shows with no icon; for example, no progress with
            // iconRes 0 leaves the icon view visible.
            int status2 = showProgress && iconRes == 0 ? View.GONE : View.VISIBLE;
            resultIcon.setVisibility(status2);
        }

        // buttons

        if (buttonOk != null) {
            // A null or empty label hides the button; the text and listener are applied only when
            // it is shown.
            if (okText == null || okText.isEmpty()) {
                buttonOk.setVisibility(View.GONE);
            } else {
                buttonOk.setText(okText);
                buttonOk.setOnClickListener(okListener);
                buttonOk.setVisibility(View.VISIBLE);
            }
        }
        if (buttonCancel != null) {
            if (cancelText == null || cancelText.isEmpty()) {
                buttonCancel.setVisibility(View.GONE);
            } else {
                buttonCancel.setText(cancelText);
                buttonCancel.setOnClickListener(cancelListener);
                buttonCancel.setVisibility(View.VISIBLE);
            }
        }

        //  buttons divider

        View dividerView = view.findViewById(R.id.divider);
        // The divider appears only when both buttons exist and both were made visible above,
        // because it separates the two.
        if (buttonOk == null || buttonCancel == null
                || buttonOk.getVisibility() != View.VISIBLE
                || buttonCancel.getVisibility() != View.VISIBLE) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }
}
