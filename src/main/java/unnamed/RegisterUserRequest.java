package unnamed;

/**
 * Registers a new chat account: a user name and the e-mail address it is tied to.
 */
public class RegisterUserRequest extends ChatRequest {
    private final String userName;
    private final String email;

    /**
     * Either value is stored as given; null or empty names are not checked here.
     */
    public RegisterUserRequest(String userName, String email) {
        this.userName = userName;
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }
}
