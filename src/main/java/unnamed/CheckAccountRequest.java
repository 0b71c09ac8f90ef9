package unnamed;

/**
 * Registers a chat account from a Google sign-in: the chosen login, the account's e-mail address
 * and its Google token.
 */
public class CheckAccountRequest extends ChatRequest {
    /**
     * Carries its own data, so the inherited type code and fields stay at their defaults.
     */
    private final String login;
    private final String email;
    /**
     * Kept as given and only read through getToken.
     */
    private final String token;

    public CheckAccountRequest(String login, String email, String token) {
        this.login = login;
        this.email = email;
        this.token = token;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}
