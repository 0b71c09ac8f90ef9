/*
 * Installs a Factory2 on the given inflater in a single static call.
 */
package unnamed;

import android.view.LayoutInflater;

public final class LayoutFactorySetter {
    public static void setFactory(LayoutInflater inflater, LayoutInflater.Factory2 factory) {
        inflater.setFactory2(factory);
    }
}
