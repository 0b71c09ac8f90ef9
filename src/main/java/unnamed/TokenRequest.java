package unnamed;

/**
 * Asks for this install's MQID to be sent to the chat server; carries the chat session token.
 */
public class TokenRequest extends ChatRequest {
    /**
     * Holds the MQID exactly as given.
     */
    private final String id;

    public TokenRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
