package unnamed;

/**
 * Signs a request body; the signature comes back as lower-case hex.
 */
public interface Signer {
    /**
     * The signature comes back in lower-case hex.
     */
    String signHex(String input);
}
