package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the chat sheets (chat details, send message, chat users): subclasses give a layout and
 * a tag and wire their views in initViews, which runs once the view exists.
 */
public abstract class BaseDialogFragment extends BottomSheetDialogFragment {

    protected View rootView;

    protected abstract int getLayoutRes();

    /** Called right after the layout is inflated and attached to this fragment. */
    protected abstract void initViews();

    /** The tag the sheet is shown under. */
    public abstract String getFragmentTag();

    /** Valid once onCreateView has set rootView. */
    protected <T extends View> T findView(int id) {
        // Throws NullPointerException if called before onCreateView has set rootView.
        return rootView.findViewById(id);
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /** Hides a field together with the label that names it. */
    protected void hideWithLabel(View view, View label) {
        hideView(view);
        hideView(label);
    }

    protected void setViewVisible(View view, boolean visible) {
        if (visible) {
            showView(view);
        } else {
            hideView(view);
        }
    }

    /**
     * A null progress view is ignored, unlike showView, which needs a view.
     */
    protected void showProgress(View progress) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress(View progress) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    protected void showToast(int messageResId) {
        try {
            // getString throws once the fragment is detached. Any failure here is only printed and
            // the toast is skipped.
            Toast.makeText(getActivity(), getString(messageResId), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissDialog() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        rootView = inflater.inflate(getLayoutRes(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, when rootView is set, so findView works inside initViews.
        initViews();
    }
}
