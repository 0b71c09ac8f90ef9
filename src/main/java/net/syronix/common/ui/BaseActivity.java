/*
 * Base for activities that clears the action bar's home, logo and title display and sets the
 * window to draw system bar backgrounds. It keeps at most one PopupWindow open: showPopup and
 * showPopupAt dismiss the current popup before showing the next one. A change of orientation and
 * onStop both pass null, which only dismisses. Permission results are journalled and published one
 * permission at a time. Subclasses supply the navigation, toolbar and content view hooks.
 */
package net.syronix.common.ui;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.tools.Journal;

public abstract class BaseActivity extends AppCompatActivity {

    /** Cached instance of current orientation. */
    private int orientation = Configuration.ORIENTATION_LANDSCAPE;
    /** A current popup window in action. */
    private PopupWindow popupWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // With 0 as the options and these three flags as the mask, home, logo and title display
        // are switched off and all other display options keep their values.
        if (actionBar != null)
            actionBar.setDisplayOptions(0,
                    ActionBar.DISPLAY_SHOW_HOME
                            | ActionBar.DISPLAY_USE_LOGO
                            | ActionBar.DISPLAY_SHOW_TITLE);


        // Detect current orientation
        Resources resources = getResources();
        Configuration configuration = resources == null ? null : resources.getConfiguration();
        if (configuration != null) {
            orientation = configuration.orientation;
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only an actual change of orientation dismisses the popup. Other configuration changes
        // leave it open.
        if (configuration.orientation != orientation) {
            showPopup(null, null);
            orientation = configuration.orientation;
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop is bounded by both arrays, so arrays of different lengths never index past the
        // shorter one. A result of 0 is PERMISSION_GRANTED, and any other value is logged as
        // denied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Journal.add("System",
                    "permission \""
                            + permissions[i]
                            + "\" "
                            + (grantResults[i] == 0 ? "granted" : "denied"));
            Publisher.publish(9000, grantResults[i], requestCode, permissions[i]);
        }
    }


    public abstract void showNavigation();
    public abstract View getContentView();
    public abstract Toolbar getToolbar();
    public abstract void unlockDrawerHideBottomBar();
    public abstract void hideNavigation();

    public void showPopup(PopupWindow window, View parent) {
        showPopupAt(window, parent, 0, 0);
    }

    public void showPopupAt(PopupWindow window, View parent, int xOff, int yOff) {
        PopupWindow pw = popupWindow;
        if (pw != null) {
            pw.dismiss();
        }
        // The new window is stored before it is shown, so passing null leaves no popup referenced
        // after the old one is dismissed.
        popupWindow = window;
        if (window != null) {
            window.showAsDropDown(parent, xOff, yOff);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        showPopup(null, null);
    }
}
