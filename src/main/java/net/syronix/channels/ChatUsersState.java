package net.syronix.channels;

/**
 * What ChatUsersViewModel reports to the member and invite screens: the action, and its data (a
 * user list or a user name) where it has one.
 */
public class ChatUsersState {

    public enum Action {
        LOADING,
        USERS_LOADED,
        USERS_CHANGED,
        SEARCH_USERS_LOADED,
        INVITE_TO_GROUP_FAIL,
        INVITE_TO_CHANNEL_FAIL,
        INVITE_FAIL_BANNED,
        CREATE_CHAT_BANNED,
        ACCESS_SET_BANNED
    }

    public final Action type;
    /**
     * Null for a state made by of; a reader must cast it to the type its action implies.
     */
    public final Object data;

    private ChatUsersState(Action type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static ChatUsersState of(Action type) {
        return new ChatUsersState(type, null);
    }

    /**
     * The data is not checked against the action, so a mismatch shows only when the receiver casts
     * it.
     */
    public static ChatUsersState withData(Action type, Object data) {
        return new ChatUsersState(type, data);
    }
}
