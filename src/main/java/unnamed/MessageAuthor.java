/*
 * Holds the author of a quoted message, with name set to the login. Equality and hash code use id
 * and login together, so authors with the same id but different logins are not equal.
 */
package unnamed;

import java.util.Objects;

/**
 * The author of a quoted message.
 */
public class MessageAuthor {
    public final long id;
    public final String login;
    public final String name;

    public MessageAuthor(long id, String login) {
        this.id = id;
        this.login = login;
        this.name = login;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MessageAuthor author = (MessageAuthor) o;
        return id == author.id && Objects.equals(login, author.login);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, login);
    }
}
