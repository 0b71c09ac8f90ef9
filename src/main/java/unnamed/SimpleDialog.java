/*
 * Builds an AlertDialog with one OK button, reading the title and message from the fragment's
 * arguments each time onCreateDialog runs.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A plain message dialog: the title and message come from the arguments, with one OK button.
 */
public class SimpleDialog extends DialogFragment {
    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";

    /**
     * The empty public constructor lets the fragment manager recreate the dialog; callers pass the
     * texts through setArguments under the ARG_ keys.
     */
    public SimpleDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Without arguments the dialog has no title and no message, only the OK button.
        if (args != null) {
            builder.setTitle(args.getString(ARG_TITLE));
            builder.setMessage(args.getString(ARG_MESSAGE));
        }
        // With a null listener, OK simply dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
