/*
 * Base class for bottom-sheet dialogs. A subclass supplies a layout id and initViews; the base
 * inflates the layout into rootView and calls initViews before returning it. Once the view exists,
 * the sheet is expanded and made hideable through the dialog's BottomSheetBehavior. The dialog
 * window is also set not to react to the soft keyboard. Small helpers toggle visibility and show
 * long toasts.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Set in onCreateView, so findView and any subclass code that reads it before then gets null.
     */
    protected View rootView;

    // ==== Template methods to override ====
    protected abstract int getLayoutResId();
    protected abstract void initViews();              // Called right after the layout is inflated
    public abstract String getScreenTitle();

    // ==== View utilities ====
    protected <T extends View> T findView(int id) {
        // The generic return lets callers assign the result to any View subtype without a cast.
        return rootView.findViewById(id);
    }

    protected BottomSheetBehavior<FrameLayout> getBottomSheetBehavior() {
        // Null when there is no dialog yet or it is not a BottomSheetDialog, so callers must
        // null-check, as expandSheet and makeHideable do.
        Dialog dialog = this.getDialog();
        if (dialog instanceof BottomSheetDialog) {
            return ((BottomSheetDialog) dialog).getBehavior();
        }
        return null;
    }

    protected void hide(View view) {
        // GONE also removes the view from layout, unlike INVISIBLE.
        view.setVisibility(View.GONE);
    }

    protected void show2(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void hideAll(View... views) {
        for (View v : views) hide(v);
    }

    // ==== BottomSheet utilities ====
    protected void expandSheet() {
        BottomSheetBehavior<?> behavior = getBottomSheetBehavior();
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    protected void makeHideable() {
        BottomSheetBehavior<?> behavior = getBottomSheetBehavior();
        if (behavior != null) {
            behavior.setHideable(true);
        }
    }

    // ==== Show Toast ====
    protected void showToastResource(int messageResId) {
        showToastMessage(getString(messageResId));
    }

    protected void showToastMessage(String message) {
        try {
            // Any exception, such as one from a fragment with no activity, is printed rather than
            // thrown.
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setViewVisible(View view, boolean visible) {
        if (visible) {
            show2(view);
        } else {
            hide(view);
        }
    }

    // ==== Fragment Lifecycle ====
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the view to its container
        // itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // initViews runs while rootView is already set but before onViewCreated.
        initViews();
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the sheet fully instead of at its peek height.
        expandSheet();
        makeHideable();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            // ADJUST_NOTHING keeps the dialog window from resizing or panning when the keyboard
            // opens.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            );
        }

        return dialog;
    }

}
