package unnamed;

import net.syronix.metatrader4.ui.accounts.ChangePasswordFragment;

/**
 * Injects dependencies into the change-password fragment.
 */
public interface ChangePasswordInjector {
    void injectChangePassword(ChangePasswordFragment fragment);
}
