/*
 * Contract for injecting members into a SelectedEditFragment.
 */
package unnamed;

import net.syronix.metatrader4.ui.selected.SelectedEditFragment;

public interface SelectedEditMembersInjector {

    void injectFragment(SelectedEditFragment selectedEditFragment);
}
