/*
 * Callback that receives the AllocDemoAccountFragment page when onAllocDemoAccount fires.
 */
package unnamed;

import net.syronix.metatrader4.ui.accounts.AllocDemoAccountFragment;

public interface AllocDemoListener {
    void onAllocDemoAccount(AllocDemoAccountFragment page);
}
