/*
 * Event value that pairs a UsersEventType with an optional payload. of leaves the payload null,
 * while withPayload sets it.
 */
package net.syronix.channels;

public class UsersEvent {

    public UsersEventType type;
    public Object payload;

    private UsersEvent(UsersEventType type) {
        this.type = type;
    }

    private UsersEvent(UsersEventType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public static UsersEvent of(UsersEventType type) {
        return new UsersEvent(type);
    }

    /**
     * The payload has no fixed type. Receivers interpret it by type, for example the result list
     * for USERS_LOADED.
     */
    public static UsersEvent withPayload(UsersEventType type, Object payload) {
        return new UsersEvent(type, payload);
    }

    public enum UsersEventType {
        LOADING,
        USERS_LOADED,
        USERS_CHANGED,
        SEARCH_USERS_LOADED,
        INVITE_TO_GROUP_FAIL,
        INVITE_TO_CHANNEL_FAIL,
        INVITE_FAIL_BANNED,
        ACCESS_SET_BANNED,
        CREATE_CHAT_BANNED
    }
}
