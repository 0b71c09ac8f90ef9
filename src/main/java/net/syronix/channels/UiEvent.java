/*
 * Event value pairing a UiEventType with an optional payload. It is built through two factories,
 * and of leaves the payload null.
 */
package net.syronix.channels;

public class UiEvent {

    public UiEventType type;
    public Object payload;

    private UiEvent(UiEventType type) {
        this.type = type;
    }

    private UiEvent(UiEventType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public static UiEvent of(UiEventType type) {
        return new UiEvent(type);
    }

    /**
     * The payload is stored as Object, so receivers cast it according to the event type.
     */
    public static UiEvent withPayload(UiEventType type, Object payload) {
        return new UiEvent(type, payload);
    }

    public enum UiEventType {
        UPDATES_SUCCESS,
        SHOW_SAVE_BUTTON,
        ERROR_INVITE_LINK_DUPLICATE,
        ERROR_WRONG_INVITE_LINK,
        ERROR_TITLE_EMPTY,
        ERROR_UNKNOWN
    }
}
