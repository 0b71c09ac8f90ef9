/*
 * Base dialog-capable fragment that sends its title, subtitle and options menu to a toolbar host
 * and handles back navigation. On phones onCreate builds a ToolbarColorable host from the injected
 * presenter; on tablets onCreate sets no host, so outside a dialog the title and subtitle calls
 * show nothing there. Each onStart clears both texts, reapplies the bar style, hides the
 * activity's navigation on phones, stops outside touches from closing a dialog and rebuilds the
 * menu by feeding a throwaway PopupMenu into onCreateOptionsMenu.
 */
package net.syronix.metatrader4.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.ui.MainActivity;

import unnamed.ToolbarColorable;
import unnamed.ToolbarClient;
import unnamed.PopupPresenter;
import unnamed.DisplayUtils;
import unnamed.OptionsMenuHandler;
import unnamed.StatusBarStyler;

public abstract class ActionBarFragment extends HiltBaseFragment implements ToolbarClient {
    /**
     * Set through ActionBarFragmentInjector during attach; onCreate reads it, so injection has to
     * happen first.
     */
    PopupPresenter presenter;
    private int actionBarBackgroundRes = R.drawable.actionbar_background;
    private int navBarColorRes = R.color.nav_bar_blue;
    /**
     * Null on tablets and until setToolbarHost runs; every use checks it for null.
     */
    private OptionsMenuHandler toolbarHost;

    private void applyNavigationState() {
        new StatusBarStyler().applyActionBarStyle(this, requireActivity());
    }

    protected void handleBack() {
        // On large screens back always closes via dismiss(), not through the activity's navigation.
        if (DisplayUtils.isTablet()) {
            dismiss();
        } else {
            onBack();
        }
    }

    /**
     * Null when the fragment is detached or hosted by any other activity.
     */
    protected MainActivity getMainActivity() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity)activity;
        }
        return null;
    }

    /**
     * Returns false, building nothing, when the fragment has no activity.
     */
    protected boolean showOptionsMenu() {
        final Activity activity = getActivity();
        if (activity != null) {
            onCreateOptionsMenu(new PopupMenu(getActivity(), null).getMenu(), activity.getMenuInflater());
        }
        return activity != null;
    }

    public void onCreateMenuItems(final Menu menu, final MenuInflater menuInflater) {
    }

    /**
     * Returns true when the dialog was dismissed or MainActivity accepted the back step, and false
     * when no MainActivity hosts the fragment.
     */
    protected boolean onBack() {
        if (getDialog() != null) {
            dismiss();
            return true;
        }
        final MainActivity mainActivity = this.getMainActivity();
        return mainActivity != null && mainActivity.navigateBack(this);
    }

    protected void setDialogCancelable(final boolean cancelOnTouchOutside) {
        final Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

    protected void setTitleRes(final int resId) {
        this.setTitle(this.getString(resId));
    }

    /**
     * A fragment shown as a dialog keeps its title; otherwise the text lands in the host's
     * subtitle slot at size 13.
     */
    protected final void setTitle(final String s) {
        if (getDialog() != null) {
            return;
        }
        if (toolbarHost != null) {
            toolbarHost.setSubtitle(s, 13);
        }
    }

    protected void setSubtitleRes(final int resId) {
        this.setSubtitle(this.getString(resId));
    }

    @Override
    public void onCreate(final Bundle bundle) {
        setHasOptionsMenu(true);
        super.onCreate(bundle);
        if (!DisplayUtils.isTablet()) {
            // Reads presenter, which HiltBaseFragment's attach-time injection sets before onCreate
            // runs.
            this.setToolbarHost(new ToolbarColorable(this, presenter));
        }
    }

    /**
     * In a dialog the text is written into the back_button TextView of this fragment's view, and
     * nothing happens before that view exists; otherwise it goes to the host's title slot at size
     * 17.
     */
    protected final void setSubtitle(final String string) {
        if (getDialog() != null) {
            final View view = this.getView();
            if (view == null) {
                return;
            }
            final TextView textView = view.findViewById(R.id.back_button);
            if (textView != null) {
                textView.setText(string);
            }
        } else if (toolbarHost != null) {
            toolbarHost.setTitle(string, 17);
        }
    }

    public void unlockDrawerHideBottomBar() {
        final MainActivity mainActivity = this.getMainActivity();
        if (mainActivity != null) {
            mainActivity.unlockDrawerHideBottomBar();
        }
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Cleared before and after: between the clears, subclass items from onCreateMenuItems are
        // added and the host, if any, is handed the filled menu to inflate.
        menu.clear();
        this.onCreateMenuItems(menu, menuInflater);
        if (toolbarHost != null) {
            toolbarHost.inflateMenu(menu, menuInflater);
        }
        menu.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.setSubtitle(null);
        this.setTitle(null);
        this.applyNavigationState();
        final MainActivity mainActivity = this.getMainActivity();
        if (mainActivity != null && !DisplayUtils.isTablet()) {
            mainActivity.hideNavigation();
        }
        this.setDialogCancelable(false);
        showOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // On phones the layout's own title view is hidden; tablets keep it visible.
        final View titleView = view.findViewById(R.id.title);
        if (titleView != null && !DisplayUtils.isTablet()) {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setToolbarHost(final OptionsMenuHandler toolbarHost) {
        this.toolbarHost = toolbarHost;
    }
}
