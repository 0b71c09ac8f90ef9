package unnamed;

/**
 * Key under which the ViewModel factory looks up ChatDialogViewModel: its fully qualified class name.
 */
public final class ChatDialogViewModelKey {
    public static String provide() {
        // Must match that class's fully qualified name exactly, or the factory lookup misses.
        return "net.syronix.channels.ChatDialogViewModel";
    }
}
