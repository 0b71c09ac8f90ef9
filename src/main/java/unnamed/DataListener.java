/*
 * Callback pair receiving a configuration holder on success or on error.
 */
package unnamed;

public interface DataListener {
    void onData(ConfigurationHolder<ConfigurationData> holder);

    void onError(ConfigurationHolder<ConfigurationData> holder);
}
