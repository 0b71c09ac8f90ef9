/*
 * Chat user entry that adds a role, a permission array, a users count and a view type to the
 * ChatUser fields. equals and hashCode both use avatar, id, login, name, role and the permission
 * contents and leave out usersCount and viewType, so two items that differ only in those two
 * fields compare equal and hash alike.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

import net.syronix.channels.ChatUser;

public class ChatUserItem extends ChatUser {

    public enum ChatUserSortMode {

        ADMIN,

        MODERATOR,

        WRITER,

        READER,

        NONE
    }

    private int usersCount;
    private int[] permissions;

    /**
     * Starts at 2 until setViewType changes it, and it plays no part in equality.
     */
    private int viewType = 2;
    private ChatUserSortMode role;

    /**
     * Placeholder user with id 0, an empty login, name and avatar, and zero flags.
     */
    public ChatUserItem() {
        super(0, "", "", "", 0);
    }

    public int[] getPermissions() {
        return permissions;
    }

    public ChatUserSortMode getRole() {
        return role;
    }

    public int getUsersCount() {
        return usersCount;
    }

    public int getViewType() {
        return viewType;
    }

    public void setPermissions(int[] permissions) {
        this.permissions = permissions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, an instance of a subclass never equals a plain
        // ChatUserItem.
        if (o == null || getClass() != o.getClass()) return false;
        ChatUserItem that = (ChatUserItem) o;

        // Arrays.equals compares permissions element by element, so {1, 2} equals a separate {1,
        // 2} array, and two null arrays are equal.
        return Objects.equals(avatar, that.avatar) &&
                Objects.equals(this.id, that.id) &&
                Objects.equals(login, that.login) &&
                Objects.equals(name, that.name) &&
                Objects.equals(role, that.role) &&
                Arrays.equals(permissions, that.permissions);
    }

    public void setRole(ChatUserSortMode role) {
        this.role = role;
    }

    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(avatar, id, login, name, role, Arrays.hashCode(permissions));
    }

    @Override
    public String toString() {
        return "EntityChatUser{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", viewType=" + viewType +
                ", role=" + role +
                ", usersCount=" + usersCount +
                ", permissions=" + Arrays.toString(permissions) +
                '}';
    }

    /**
     * Copies only the five ChatUser fields, so role and permissions stay null and usersCount stays
     * 0.
     */
    public ChatUserItem(ChatUser source) {
        super(source.id, source.login, source.name, source.avatar, source.flags);
    }
}
