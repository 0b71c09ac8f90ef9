// Stands in for com.google.android.material.bottomsheet.BottomSheetDialogFragment (Material), on DialogFragment.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** A DialogFragment whose dialog is a BottomSheetDialog. */
public class BottomSheetDialogFragment extends DialogFragment {

    public BottomSheetDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getContext(), getTheme());
    }
}
