/*
 * Writes collaborators straight into a ChatMessageFragment's fields, so it gets them after
 * construction instead of through its constructor.
 */
package unnamed;

public final class FieldAssigner {
    public static void assignHandler(ChatMessageFragment fragment, ComplaintSender handler) {
        fragment.messageSender = handler;
    }

    public static void assignListener(ChatMessageFragment fragment, TabletLayoutStatus listener) {
        fragment.deviceInfo = listener;
    }
}
