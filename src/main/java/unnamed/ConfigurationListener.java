/*
 * Callback pair for configuration events, each receiving the configuration wrapped in a
 * ConfigurationHolder.
 */
package unnamed;

import android.content.res.Configuration;

public interface ConfigurationListener {
    void onConfigurationChanged(ConfigurationHolder<Configuration> configuration);

    void onConfigurationUpdated(ConfigurationHolder<Configuration> configuration);
}
