package unnamed;

/**
 * Signs the chat in with a login and password.
 */
public class VerifyCredentialsRequest extends ChatRequest {
    private final String login;
    private final String password;

    /**
     * Both values are stored as given, with no null or empty check.
     */
    public VerifyCredentialsRequest(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
