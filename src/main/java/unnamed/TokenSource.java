package unnamed;

/**
 * Gives this install's push registration token, or null before one is issued.
 */
public interface TokenSource {
    /**
     * Null until a token has been issued and stored.
     */
    String getToken();
}
