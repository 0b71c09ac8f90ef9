package unnamed;

/**
 * Key under which the ViewModel factory looks up ChatPropertiesViewModel: its fully qualified class name.
 */
public final class ChatPropertiesViewModelKey {
    public static String provide() {
        return "net.syronix.channels.ChatPropertiesViewModel";
    }
}
