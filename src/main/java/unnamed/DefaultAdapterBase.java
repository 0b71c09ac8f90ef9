package unnamed;

/**
 * Adds nothing to ConfigException.
 */
public class DefaultAdapterBase extends ConfigException {
}
