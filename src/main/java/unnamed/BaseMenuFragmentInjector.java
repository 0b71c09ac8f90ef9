package unnamed;

import net.syronix.channels.BaseMenuFragment;

/**
 * Entry point that injects a BaseMenuFragment which has no injector of its own.
 */
public interface BaseMenuFragmentInjector {
    /**
     * Fills the injected members of the given fragment.
     */
    void injectBaseMenuFragment(BaseMenuFragment fragment);
}
