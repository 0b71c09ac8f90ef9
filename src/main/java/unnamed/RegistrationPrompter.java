/*
 * Decides at startup whether to open the registration dialog, using stored flags, the registrar
 * state, the account count and the last selection.
 */
package unnamed;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.ui.MainActivity;

/**
 * 应用启动时，如果需要则显示注册对话框
 */
public class RegistrationPrompter {
    /**
     * 显示注册信息
     *
     * @param activity       FragmentActivity
     * @param lastSelectInfo FirstRunInfo
     */
    public static void showRegistrationIfNeeded(FragmentActivity activity, FirstRunInfo lastSelectInfo) {
        // EULA 尚未确认时不显示
        if (isEulaPending()) {
            return;
        }
        // 判断注册管理器状态,标记
        boolean isFirstRun = Settings.getBoolean("Registration.FirstRun", true);
        boolean isNoDefaultManager = DemoAccountRegistrar.getInstance().getState() == DemoAccountRegistrar.State.IDLE;
        boolean hasNoAccount = TerminalInstance.getInstance() != null && TerminalInstance.getInstance().accountsTotal() == 0;
        // Every check must hold: the first-run flag (true when unset), an idle registrar, a
        // terminal with zero accounts, and either no last selection or one with an empty server
        // and a login other than -1. A missing terminal blocks the dialog, and the activity must
        // be a MainActivity or the cast throws.
        if (isFirstRun && isNoDefaultManager && hasNoAccount &&
                (lastSelectInfo == null || (TextUtils.isEmpty(lastSelectInfo.server) && lastSelectInfo.login != -1L))) {
            // 显示注册信息
            RegistrationDialogs.show((MainActivity) activity);
        }
    }

    /**
     * 判断 EULA 是否待确认
     *
     * @return boolean
     */
    private static boolean isEulaPending() {
        // A missing key counts as not pending.
        return Settings.getBoolean("EULA.Pending", false);
    }
}
