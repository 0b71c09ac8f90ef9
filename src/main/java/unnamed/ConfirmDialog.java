/*
 * Configured through chained setters before it is shown, then builds an AlertDialog with the
 * message, an optional tinted icon and one positive button. The button's click handler is replaced
 * once the dialog shows, so a given listener runs instead of the default dismissal and must close
 * the dialog itself; without a listener the button just dismisses.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

/**
 * A message with an icon and one confirming button, whose click handler is given the button.
 */
public class ConfirmDialog extends DialogFragment {
    private int iconRes;
    private int iconColorRes;
    private String message;
    private String positiveText;
    private View.OnClickListener positiveListener;

    public ConfirmDialog setIcon(int iconRes, int colorRes) {
        this.iconRes = iconRes;
        this.iconColorRes = colorRes;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setMessage(message);
        // Icon resource 0 means no icon; a colour resource of 0 leaves the icon untinted.
        if (iconRes != 0) {
            Drawable icon = ContextCompat.getDrawable(requireContext(), iconRes);
            if (icon != null && iconColorRes != 0) {
                // mutate gives this drawable its own state, so the tint does not carry over to
                // other drawables loaded from the same resource.
                icon = icon.mutate();
                icon.setTint(ContextCompat.getColor(requireContext(), iconColorRes));
            }
            builder.setIcon(icon);
        }
        // With a null listener AlertDialog would dismiss on click; that default is bypassed by
        // setting the button's own click listener once the dialog is shown.
        AlertDialog dialog = builder.setPositiveButton(positiveText, null).create();
        dialog.setOnShowListener(d -> {
            // The button can be fetched only after the dialog is shown, which is why this runs in
            // the show listener.
            View button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                } else {
                    dismiss();
                }
            });
        });
        return dialog;
    }
}
