/*
 * Styles a BaseActivity's toolbar background and status bar colour from the current fragment. It
 * uses defaults unless styling is enabled and the fragment supplies its own resources. Null, state
 * and missing-resource exceptions are swallowed, so those failures don't reach the caller.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import net.syronix.common.ui.BaseActivity;
import net.syronix.metatrader4.R;

public class StatusBarStyler {
    /**
     * Returns early when styling is disabled, so the status bar keeps its current colour.
     */
    private void setStatusBarColor2(Activity activity, int res) {
        if (DisplayUtils.isStylingDisabled()) {
            return;
        }

        try {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(res));
        } catch (NullPointerException | IllegalStateException | Resources.NotFoundException e) {
            // ignore
        }
    }

    public void applyActionBarStyle(Fragment fragment, Activity activity) {
        if (fragment == null || activity == null) {
            return;
        }

        try {
            boolean stylingDisabled = DisplayUtils.isStylingDisabled();

            int backgroundRes = R.drawable.actionbar_background;
            int colorRes = R.color.nav_bar_background;

            // For a fragment that is both a TabPage and StatusBarStyled, the StatusBarStyled
            // values win because they are read last.
            if (!stylingDisabled) {
                if (fragment instanceof TabPage) {
                    backgroundRes = ((TabPage)fragment).getBackgroundRes();
                    colorRes = ((TabPage)fragment).getStatusBarColorRes();
                }

                if (fragment instanceof StatusBarStyled) {
                    backgroundRes = ((StatusBarStyled)fragment).getBackgroundRes();
                    colorRes = ((StatusBarStyled)fragment).getStatusBarColorRes();
                }
            }

            // Other activity types are left unchanged, since only a BaseActivity exposes
            // getToolbar here.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).getToolbar().setBackgroundResource(backgroundRes);
                setStatusBarColor2(activity, colorRes);
            }
        } catch (NullPointerException | IllegalStateException | Resources.NotFoundException e) {
            // ignore
        }
    }
}
