/*
 * Decides what a Back press does and adds a press-twice-to-exit rule. On phones, when the page in
 * the main content area is top-level, Back only closes the open drawer or counts toward exit.
 * Otherwise, the navigator, then the interceptor, then the drawer each get a chance in turn. Only
 * if all of them decline does the exit count run. The first exit press sets a flag and shows a
 * toast. A second press within 2 seconds sends the task to the background.
 */
package net.syronix.metatrader4.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;
import androidx.navigation.NavDestination;
import unnamed.TopLevelDestinations;
import unnamed.PageController;

public class DoubleBackExitCallback extends androidx.activity.OnBackPressedCallback {

    private final PageController navigator;
    private final Activity activity;
    private final DrawerLayout drawer;
    private final BackInterceptor backInterceptor;
    /**
     * Handler() binds to the Looper of the thread that builds this callback, so the delayed reset
     * runs on that thread; construction needs a thread with a Looper.
     */
    private final Handler handler = new Handler();
    /**
     * True only during the 2-second window after a first exit press.
     */
    private boolean exitPending;

    public DoubleBackExitCallback(PageController navigator, Activity activity, DrawerLayout drawer, BackInterceptor backInterceptor) {
        // Enabled from the start, so every Back press dispatched to this callback reaches
        // handleOnBackPressed.
        super(true);
        this.navigator = navigator;
        this.activity = activity;
        this.drawer = drawer;
        this.backInterceptor = backInterceptor;
    }

    /**
     * The drawer view is looked up on each call. The method returns true only when it actually
     * closed the drawer; a null drawer or missing view counts as nothing to close.
     */
    private boolean closeDrawerIfOpen() {
        View leftDrawer = activity.findViewById(R.id.drawer);
        if (drawer != null && leftDrawer != null && drawer.isDrawerOpen(leftDrawer)) {
            drawer.closeDrawer(leftDrawer);
            return true;
        }
        return false;
    }

    private void handleExitPress() {
        if (exitPending) {
            // The second press inside the window moves the whole task to the background instead of
            // finishing the activity.
            activity.moveTaskToBack(true);
        } else {
            exitPending = true;
            Toast.makeText(activity, R.string.repeat_to_exit, Toast.LENGTH_SHORT).show();
            // After 2000 ms the flag clears, so a later press starts over with a new toast.
            handler.postDelayed(this::resetExitPending, 2000);
        }
    }

    private void resetExitPending() {
        exitPending = false;
    }

    @Override
    public void handleOnBackPressed() {
        // On tablets this shortcut is skipped, and the full chain below always runs.
        if (!DisplayUtils.isTablet()) {
            NavDestination contentFragment = navigator.getPage(R.id.content);
            if (contentFragment != null && TopLevelDestinations.isTopLevel(contentFragment.getId())) {
                if (!closeDrawerIfOpen()) {
                    handleExitPress();
                }
                return;
            }
        }
        // The order matters here. The navigator gets the first chance, then the interceptor, then
        // the drawer; exit counting happens only if all three decline.
        if (navigator.handleEvent(null)) return;
        if (backInterceptor.canHandleBack()) {
            backInterceptor.performBack();
            return;
        }
        if (!closeDrawerIfOpen()) {
            handleExitPress();
        }
    }
}
