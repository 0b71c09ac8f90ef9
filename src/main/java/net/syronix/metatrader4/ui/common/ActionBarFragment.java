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
import unnamed.ActionBarPresenter;
import unnamed.DeviceUtils;
import unnamed.OptionsMenuHandler;
import unnamed.NavigationBarStyler;

/**
 * Fragment base that sends its title and menu to an OptionsMenuHandler on small screens and to the
 * back button text when shown as a dialog.
 */
public abstract class ActionBarFragment extends HiltBaseFragment implements ToolbarClient {
    ActionBarPresenter presenter;
    private int actionBarBackgroundRes = R.drawable.actionbar_background;
    private int navBarColorRes = R.color.nav_bar_blue;
    private OptionsMenuHandler toolbarHost;

    private void applyNavigationState() {
        final NavigationBarStyler key = new NavigationBarStyler();
        key.apply(this, T1());
    }

    protected void handleBack() {
        // On large screens back always closes via p2, not through the activity's navigation.
        if (DeviceUtils.isLargeScreen()) {
            p2();
        } else {
            onBack();
        }
    }

    protected MainActivity getMainActivity() {
        final FragmentActivity activity = J();
        if (activity instanceof MainActivity) {
            return (MainActivity)activity;
        }
        return null;
    }

    protected boolean showOptionsMenu() {
        final Activity activity = J();
        if (activity != null) {
            // A throwaway PopupMenu provides a Menu to run the build through, so the handler gets
            // the items without a real popup.
            U0(new PopupMenu(J(), null).getMenu(), activity.getMenuInflater());
        }
        return activity != null;
    }

    public void onCreateMenuItems(final Menu menu, final MenuInflater menuInflater) {
    }

    protected boolean onBack() {
        // When shown as a dialog, back closes the dialog and is always consumed.
        if (s2() != null) {
            p2();
            return true;
        }
        final MainActivity mainActivity = this.getMainActivity();
        return mainActivity != null && mainActivity.navigateBack(this);
    }

    protected void setDialogCancelable(final boolean screenOnDialog) {
        final Dialog dialog = this.s2();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(screenOnDialog);
        }
    }

    protected void setTitleRes(final int resId) {
        this.setTitle(this.r0(resId));
    }

    protected final void setTitle(final String s) {
        // Dialog mode has no toolbar title, so the title is dropped there.
        if (s2() != null) {
            return;
        }
        if (toolbarHost != null) {
            toolbarHost.onPreferenceRemoved(s, 13);
        }
    }

    protected void setSubtitleRes(final int resId) {
        this.setSubtitle(this.r0(resId));
    }

    @Override
    public void R0(final Bundle bundle) {
        c2(true);
        super.R0(bundle);
        if (!DeviceUtils.isLargeScreen()) {
            // Only small screens get a toolbar host; on large screens title and menu calls find
            // none and do nothing.
            this.setToolbarHost(new ToolbarColorable(this, presenter));
        }
    }

    protected final void setSubtitle(final String string) {
        if (s2() != null) {
            final View view = this.v0();
            if (view == null) {
                return;
            }
            final TextView textView = (TextView)view.findViewById(R.id.back_button);
            if (textView != null) {
                textView.setText((CharSequence)string);
            }
        } else if (toolbarHost != null) {
            toolbarHost.onPreferenceChanged(string, 17);
        }
    }

    public void refreshMainActivity() {
        final MainActivity mainActivity = this.getMainActivity();
        if (mainActivity != null) {
            mainActivity.initData();
        }
    }

    @Override
    public final void U0(final Menu menu, final MenuInflater menuInflater) {
        // Cleared before and after: the handler takes the items during inflateMenu, and the menu
        // passed in is left empty.
        menu.clear();
        this.onCreateMenuItems(menu, menuInflater);
        if (toolbarHost != null) {
            toolbarHost.inflateMenu(menu, menuInflater);
        }
        menu.clear();
    }

    @Override
    public void o1() {
        super.o1();
        // Clears whatever title and subtitle the previous screen left before this one sets its
        // own.
        this.setSubtitle(null);
        this.setTitle(null);
        this.applyNavigationState();
        final MainActivity mainActivity = this.getMainActivity();
        if (mainActivity != null && !DeviceUtils.isLargeScreen()) {
            mainActivity.initListeners();
        }
        this.setDialogCancelable(false);
        showOptionsMenu();
    }

    @Override
    public void p1() {
        super.p1();
    }

    @Override
    public void q1(final View view, final Bundle bundle) {
        super.q1(view, bundle);
        final View example = view.findViewById(R.id.title);
        if (example != null && !DeviceUtils.isLargeScreen()) {
            example.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setToolbarHost(final OptionsMenuHandler toolbarHost) {
        this.toolbarHost = toolbarHost;
    }
}
