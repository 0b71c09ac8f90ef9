package unnamed;

/**
 * The name under which the ViewModel factory looks up the chat ViewModel.
 */
public final class ChatViewModelKey {

    /**
     * Returns the class name of the chat ViewModel.
     */
    public static String getChatViewModelName () {
        // Fully qualified name; it has to change if the class moves.
        return "net.syronix.channels.ChatViewModel";
    }

}
