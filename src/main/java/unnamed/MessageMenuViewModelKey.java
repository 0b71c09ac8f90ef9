package unnamed;

/**
 * Key under which the ViewModel factory looks up MessageMenuViewModel: its fully qualified class name.
 */
public final class MessageMenuViewModelKey {
    /**
     * The ViewModel factory finds the ViewModel by this exact string, so it must match the class
     * name.
     */
    public static String provide() {
        return "net.syronix.channels.MessageMenuViewModel";
    }
}
