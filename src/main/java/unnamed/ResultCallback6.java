package unnamed;

/**
 * Receives the outcome of applying a configuration change.
 */
public interface ResultCallback6 {
    void onSuccess(ConfigurationHolder<ConfigChange> holder);

    void onFailure(ConfigurationHolder<ConfigChange> holder);
}
