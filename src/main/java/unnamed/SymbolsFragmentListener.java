/*
 * Callback interface that receives a SymbolsFragment through its single method.
 */
package unnamed;

import net.syronix.metatrader4.ui.symbols.SymbolsFragment;

public interface SymbolsFragmentListener {
    void onSymbolsFragment(SymbolsFragment symbols);
}
