package unnamed;

/**
 * Whether the chat actions that need the server (creating a group, inviting) can be offered now.
 */
public interface LoginState {
    /**
     * Asked each time the actions are offered, as the answer can change.
     */
    boolean isLoggedIn();
}
