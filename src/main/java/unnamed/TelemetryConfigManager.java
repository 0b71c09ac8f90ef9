package unnamed;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

/**
 * This class provides a way to get the config object.
 */
public final class TelemetryConfigManager {
    private static TelemetryConfigManager instance;

    private static final RootTelemetryConfiguration defaultConfig =
            new RootTelemetryConfiguration(0, false, false, 0, 0);
    private RootTelemetryConfiguration config;

    /**
     * Lazily created, process-wide singleton; synchronized so only one instance is ever built.
     */
    public static synchronized TelemetryConfigManager getInstance() {
        if (instance == null) {
            instance = new TelemetryConfigManager();
        }
        return instance;
    }

    private TelemetryConfigManager() {}

    /** Returns the config object. */
    public RootTelemetryConfiguration getConfig() {
        return config;
    }

    /**
     * Sets the config object. When the config object has been set once, only a
     * config object with a newer version will replace the current one.
     */
    public final synchronized void setConfig(
            RootTelemetryConfiguration
                newConfig) {
        // A null argument always resets to the default, even over a newer config. Otherwise the
        // config is replaced only when getVersion() strictly increases, so an equal value keeps the
        // current one.
        if (newConfig == null) {
            config = defaultConfig;
        } else if (config == null || config.getVersion() < newConfig.getVersion()) {
            config = newConfig;
        }
    }
}
