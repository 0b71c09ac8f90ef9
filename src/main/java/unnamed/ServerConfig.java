package unnamed;

/**
 * The chat server that the web API calls go to.
 */
public interface ServerConfig {
    /**
     * Both values come from implementations; neither is checked or derived here.
     */
    String getHost();

    String getAddress();
}
