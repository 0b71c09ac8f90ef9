/*
 * Holds the old and new passwords as given. Nothing is checked here, so null, empty or equal
 * values pass through unchanged.
 */
package unnamed;

/**
 * Changes the chat account's password.
 */
public class ChangePasswordRequest extends ChatRequest {
    private final String oldPassword;
    private final String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
