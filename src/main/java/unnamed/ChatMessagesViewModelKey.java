package unnamed;

/**
 * Key under which the ViewModel factory looks up ChatMessagesViewModel: its fully qualified class name.
 */
public final class ChatMessagesViewModelKey {
    public static String provide() {
        // Must match the ViewModel's fully qualified name; moving or renaming that class breaks
        // the lookup.
        return "net.syronix.channels.ChatMessagesViewModel";
    }
}
