package unnamed;

import java.io.Serializable;

/**
 * The chat account's profile as the accounts web API returns it with a sign-in.
 */
public class ChatUserInfo implements Serializable {
    /**
     * The fixed id keeps stored instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Empty rather than null until a token is set.
     */
    public String token = "";
    public String login;
    public String fullName;
    public String phone;
    public String email;
}
