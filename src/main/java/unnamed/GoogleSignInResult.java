package unnamed;

/**
 * A Google sign-in to complete on the chat server: the Google token, the chat login and the
 * result code of the registration step that led here.
 */
public class GoogleSignInResult extends ChatRequest {
    private final String authData;
    private final String login;
    private final int resultCode;

    /**
     * All three fields are final, so a new sign-in needs a new request object.
     */
    public GoogleSignInResult(String authData, String login, int resultCode) {
        this.authData = authData;
        this.login = login;
        this.resultCode = resultCode;
    }

    public String getAuthData() {
        return authData;
    }

    public String getLogin() {
        return login;
    }

    public int getResultCode() {
        return resultCode;
    }
}
