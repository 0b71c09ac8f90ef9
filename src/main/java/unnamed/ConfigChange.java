/*
 * Holds a recreate flag and an optional Configuration, neither of which can change. The
 * one-argument constructor leaves the configuration null, and only the flag has a getter.
 */
package unnamed;

import android.content.res.Configuration;

public final class ConfigChange {
    private final boolean recreate;
    private final Configuration configuration;

    public boolean getRecreate() {
        return recreate;
    }

    public ConfigChange(boolean recreate) {
        this.recreate = recreate;
        configuration = null;
    }

    public ConfigChange(boolean recreate, Configuration configuration) {
        this.recreate = recreate;
        this.configuration = configuration;
    }
}
