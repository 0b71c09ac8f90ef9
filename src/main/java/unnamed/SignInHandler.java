package unnamed;

/**
 * Opens the chat account's sign-in, or its registration when asked.
 */
public interface SignInHandler {
    /**
     * True opens the registration, false the sign-in.
     */
    void handleSignIn(boolean registration);
}
