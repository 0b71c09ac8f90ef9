/*
 * An event that pairs an EventType with an optional payload, built only through the static of and
 * ofWithPayload factories; of leaves the payload null. Both fields are public, so holders can
 * change them after creation.
 */
package net.syronix.channels;

public class ChannelEvent {

    public static enum EventType {

        UPDATE_DIALOG_AVATAR,
        UPDATE_DIALOG_USER,
        UPDATE_UNREAD_DIALOG,
        UPDATE_UNREAD_PUSH_DIALOG,
        UPDATE_TOOLBAR,
        STATE_OLD_CLIENT,
        STATE_UNREGISTERED,
        STATE_REGISTERED,
        STATE_NEED_LOGIN,
        UNSUBSCRIBE_ERROR,
        UNSUBSCRIBE_SUCCESS,
        SUBSCRIBE_SUCCESS,
    }

    private ChannelEvent(EventType type) {
        this.type = type;
    }

    public static ChannelEvent of(EventType type) {
        return new ChannelEvent(type);
    }

    public static ChannelEvent ofWithPayload(EventType type, Object payload) {
        return new ChannelEvent(type, payload);
    }

    private ChannelEvent(EventType type,  Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public Object payload;
    public EventType type;
}
