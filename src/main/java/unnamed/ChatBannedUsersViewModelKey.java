package unnamed;

/**
 * Key under which the ViewModel factory looks up ChatBannedUsersViewModel: its fully qualified class name.
 */
public final class ChatBannedUsersViewModelKey {
    public static String provide() {
        // Must stay equal to that class's fully qualified name, or lookups miss.
        return "net.syronix.channels.ChatBannedUsersViewModel";
    }
}
