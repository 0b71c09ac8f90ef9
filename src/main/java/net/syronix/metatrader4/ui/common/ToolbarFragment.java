/*
 * Base fragment that sends its title, subtitle and options menu to a toolbar host, styles the bars
 * and locks the orientation on phones. Until setToolbarHost is called only the title and subtitle
 * fields change. Each onStart clears both texts, reapplies the bar style from this fragment's
 * background and navigation color, requests the fixed orientation on phones and rebuilds the menu
 * by feeding a throwaway PopupMenu into onCreateOptionsMenu. The navigation and popup helpers
 * forward to the hosting BaseActivity and do nothing without one.
 */
package net.syronix.metatrader4.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

import net.syronix.common.ui.BaseActivity;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.ui.MainActivity;

import unnamed.PageController;
import unnamed.ToolbarClient;
import unnamed.DisplayUtils;
import unnamed.OptionsMenuHandler;
import unnamed.StatusBarStyler;
import unnamed.StatusBarStyled;

public class ToolbarFragment extends InjectableFragment implements ToolbarClient, StatusBarStyled {
    /**
     * Set through ToolbarFragmentInjector.
     */
    protected PageController presenter;
    private String title;
    private String subtitle;
    private OptionsMenuHandler toolbarHost;
    /**
     * Pixel sizes for text sizes 13 and 17, computed once in onCreate and shared by all instances.
     */
    private static int smallTextSize = -1;
    private static int largeTextSize = -1;
    /**
     * When true, a title shown together with a subtitle uses size 13 instead of 17.
     */
    private final boolean compact;
    /**
     * Passed to setRequestedOrientation in onStart on phones; 1 unless a constructor supplies
     * another value.
     */
    private final int lockedOrientation;
    private int backgroundRes = net.syronix.metatrader4.R.drawable.actionbar_background;
    private int navBarColorRes = net.syronix.metatrader4.R.color.nav_bar_blue;

    private void applyNavigationState() {
        new StatusBarStyler().applyActionBarStyle(this, requireActivity());
    }

    private BaseActivity getBaseActivity() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return (BaseActivity)activity;
        }
        return null;
    }

    /**
     * A refused request throws IllegalStateException, which is ignored so onStart carries on.
     */
    private void setOrientationSafely(final Activity activity, final int requestedOrientation) {
        try {
            activity.setRequestedOrientation(requestedOrientation);
        }
        catch (IllegalStateException ex) {}
    }

    /**
     * Stores the subtitle, then reapplies a non-empty title, because the title's size depends on
     * whether a subtitle exists.
     */
    protected final void setSubtitle(final String s) {
        if (toolbarHost != null) {
            toolbarHost.setSubtitle(s, this.compact ? 13 : 17);
        }
        this.subtitle = s;
        if (this.title != null && !this.title.isEmpty()) {
            this.setTitle(this.title);
        }
    }

    protected void setTitleRes(final int resId) {
        this.setTitle(this.getString(resId));
    }

    protected final void setTitle(final String title) {
        if (toolbarHost != null) {
            // Example: compact with subtitle "EURUSD" gives the title size 13; non-compact, or
            // compact with no subtitle, gives 17.
            if (this.compact && !TextUtils.isEmpty(this.subtitle)) {
                toolbarHost.setTitle(title, 13);
            } else {
                toolbarHost.setTitle(title, 17);
            }
        }
        this.title = title;
    }

    protected void showNavigation() {
        final BaseActivity baseActivity = this.getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showNavigation();
        }
    }

    protected void hideNavigation() {
        final BaseActivity baseActivity = this.getBaseActivity();
        if (baseActivity != null) {
            baseActivity.hideNavigation();
        }
    }

    protected void unlockDrawerHideBottomBar() {
        final BaseActivity baseActivity = this.getBaseActivity();
        if (baseActivity != null) {
            baseActivity.unlockDrawerHideBottomBar();
        }
    }

    public void showPopup(final PopupWindow popupWindow, final View view) {
        this.showPopupAt(popupWindow, view, 0, 0);
    }

    public void showPopupAt(final PopupWindow popupWindow, View view, final int xOffset, final int yOffset) {
        final BaseActivity baseActivity = this.getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        // A null anchor falls back to the fragment's root view; with neither, no popup is shown.
        if (view == null) {
            view = this.getView();
        }
        if (view != null) {
            baseActivity.showPopupAt(popupWindow, view, xOffset, yOffset);
        }
    }

    protected void exitFullscreen() {
        final Window window = this.requireActivity().getWindow();
        if (window == null) {
            return;
        }
        // 1024: full screen window flag
        window.clearFlags(1024);
        // Shows the system bars again through the same controller API that enterFullscreen uses to
        // hide them.
        new WindowInsetsControllerCompat(window, window.getDecorView()).show(WindowInsetsCompat.Type.systemBars());
    }

    @Override
    public void onCreate(final Bundle bundle) {
        setHasOptionsMenu(true);
        super.onCreate(bundle);
        // Computed by the first instance created; later instances reuse the static values.
        if (smallTextSize == -1 || largeTextSize == -1) {
            ToolbarFragment.smallTextSize = (int)DisplayUtils.textSizeToPx(13.0f, this.getResources());
            ToolbarFragment.largeTextSize = (int)DisplayUtils.textSizeToPx(17.0f, this.getResources());
        }
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menu.clear();
        this.addMenuItems(menu, menuInflater);
        if (toolbarHost != null) {
            toolbarHost.inflateMenu(menu, menuInflater);
        }
        menu.clear();
    }

    public void addMenuItems(final Menu menu, final MenuInflater menuInflater) {
    }

    @Override
    public final void setToolbarHost(final OptionsMenuHandler toolbarHost) {
        this.toolbarHost = toolbarHost;
    }

    public int getStatusBarColorRes() {
        return this.navBarColorRes;
    }

    public int getBackgroundRes() {
        return this.backgroundRes;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Title first, then subtitle: setSubtitle(null) reapplies the title only when it is
        // non-empty, so both end up cleared.
        this.setTitle(null);
        this.setSubtitle(null);
        this.applyNavigationState();
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            if (!DisplayUtils.isTablet()) {
                // Tablets keep whatever orientation the activity already has.
                this.setOrientationSafely(activity, this.lockedOrientation);
            }
            this.subtitle = null;
        }
        this.inflateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the new resources and restyles at once, so a change made after onStart shows without
     * waiting for the next start.
     */
    protected final void setBarResources(final int backgroundRes, final int navBarColorRes) {
        this.backgroundRes = backgroundRes;
        this.navBarColorRes = navBarColorRes;
        this.applyNavigationState();
    }

    protected void hideActionBar() {
        try {
            final MainActivity mainActivity = this.getMainActivity();
            if (mainActivity != null) {
                // getSupportActionBar can return null; the resulting NullPointerException is
                // caught and logged to the journal under "GUI".
                mainActivity.getSupportActionBar().hide();
            }
        }
        catch (NullPointerException ex) {
            Journal.add("GUI", "hide action bar failed [" + ex.getMessage() + "]");
        }
    }

    protected void showActionBar() {
        try {
            final MainActivity mainActivity = this.getMainActivity();
            // Here null is checked first; the catch covers anything else in the call that throws
            // it.
            if (mainActivity != null && mainActivity.getSupportActionBar() != null) {
                mainActivity.getSupportActionBar().show();
            }
        }
        catch (NullPointerException ex) {
            Journal.add("GUI", "show action bar failed [" + ex.getMessage() + "]");
        }
    }

    protected OptionsMenuHandler getToolbarHost() {
        return this.toolbarHost;
    }

    /**
     * Null when the fragment is detached or hosted by any other activity.
     */
    protected MainActivity getMainActivity() {
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity)activity;
        }
        return null;
    }

    protected void enterFullscreen() {
        final Window window = this.requireActivity().getWindow();
        if (window == null) {
            return;
        }
        // 1024: full screen window flag
        window.addFlags(1024);
        new WindowInsetsControllerCompat(window, window.getDecorView()).hide(WindowInsetsCompat.Type.systemBars());
    }

    protected boolean inflateOptionsMenu() {
        final Activity activity = this.getActivity();
        // isAdded() guards against building the menu while the fragment is not attached.
        if (activity != null && isAdded()) {
            this.onCreateOptionsMenu(new PopupMenu(this.getActivity(), null).getMenu(), activity.getMenuInflater());
        }
        // Reports only whether an activity exists: an activity that is present while the fragment
        // is not added still gives true, without a rebuild.
        return activity != null;
    }

    public ToolbarFragment() {
        this.compact = false;
        // Defaults: orientation 1 and non-compact.
        this.lockedOrientation = 1;
    }

    public ToolbarFragment(final int orientation) {
        this.lockedOrientation = orientation;
        this.compact = false;
    }

    public ToolbarFragment(final boolean compact) {
        this.compact = compact;
        this.lockedOrientation = 1;
    }

    public ToolbarFragment(final int orientation, final boolean compact) {
        this.lockedOrientation = orientation;
        this.compact = compact;
    }
}
