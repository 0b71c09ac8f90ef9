package unnamed;

/**
 * Builds the analytics event for a message sent to a dialog of the given type.
 */
public class ChatEventFactory {
    public AnalyticsEvent create(int dialogType, boolean hasFiles) {
        String name;
        // Types 2 and 3 get the group and channel names. Any other type, including an unknown one,
        // gets the plain message name.
        switch (dialogType) {
            case 2:
                name = "Chat Group Message Sent";
                break;
            case 3:
                name = "Chat Channel Message Sent";
                break;
            default:
                name = "Chat Message Sent";
        }
        java.util.Map<String, String> extra = new java.util.HashMap<>();
        // Only whether files were attached is sent, as "1" or "0", not how many.
        extra.put("files", hasFiles ? "1" : "0");
        return new AnalyticsEvent(name, extra);
    }
}
