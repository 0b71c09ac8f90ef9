package unnamed;

/**
 * Switches the chat login between registration (true) and sign-in (false).
 */
public interface LoginModeSwitcher {
    /**
     * LoginManager serves this by replacing the open login dialog with one in the requested mode.
     */
    void switchTo(boolean registration);
}
