/*
 * Simple event value pairing an EventType with optional data of any type, made through of, which
 * leaves data null, or through ofWithData.
 */
package net.syronix.channels;

public class ChatEvent {

    public enum EventType {
        UPDATE_MESSAGES,
        UPDATE_TOOLBAR,
        UPDATE_SUBSCRIBE_STATE,
        UPDATE_CONTROL_STATE,
        MESSAGE_DELETE,
        CHAT_DELETE,
        FILE_UPLOAD_ERROR,
        LOADING,
        MESSAGE_SEEN,
        ENRICH_IMAGE,
        CHAT_USER,
        ATTACHMENT
    }

    // Event type
    public EventType type;

    // Supplemental data
    public Object data;

    /**
     * Private constructors make the two static factories the only way to create events from
     * outside this class.
     */
    private ChatEvent(EventType type) {
        this.type = type;
    }

    private ChatEvent(EventType type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Create new event
     */
    public static ChatEvent of(EventType type) {
        return new ChatEvent(type);
    }

    /**
     * Create new event with data
     */
    public static ChatEvent ofWithData(EventType type, Object data) {
        return new ChatEvent(type, data);
    }
}
