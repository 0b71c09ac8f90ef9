package unnamed;

/**
 * The app's User-Agent for the chat web requests.
 */
public class UserAgentProvider {
    public String getUserAgent() {
        // The raw agent string goes through HeaderEncoder before use as a header value.
        return HeaderEncoder.encode(HeaderEncoder.getUserAgent());
    }
}
