package unnamed;

/**
 * The analytics event for a chat the user deleted or left, named by the chat's type.
 */
public class DialogOpenEvent extends AnalyticsEvent {

    public DialogOpenEvent() {
        this(0);
    }

    private DialogOpenEvent(int dialogType) {
        super(nameOf(dialogType));
    }

    /**
     * Returns a new event and leaves this one unchanged. The no-argument constructor gives type 0,
     * so its name is "Chat Delete".
     */
    public DialogOpenEvent withType(int dialogType) {
        return new DialogOpenEvent(dialogType);
    }

    /**
     * Type 2 is a group, 3 a channel and anything else a private chat.
     */
    private static String nameOf(int dialogType) {
        switch (dialogType) {
            case 2:
                return "Chat Group Leave";
            case 3:
                return "Chat Channel Leave";
            default:
                return "Chat Delete";
        }
    }
}
