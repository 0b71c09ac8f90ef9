package unnamed;

/**
 * Key under which the ViewModel factory looks up ChatUsersViewModel: its fully qualified class name.
 */
public final class ChatUsersViewModelKey {
    public static String provide() {
        return "net.syronix.channels.ChatUsersViewModel";
    }
}
