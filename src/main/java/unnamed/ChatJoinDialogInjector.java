package unnamed;

/**
 * Field setter called by the fragment component for the chat users dialog (the dialog that
 * invites users to join a chat); it only assigns the given dependency.
 */
public final class ChatJoinDialogInjector {
    /**
     * Writes the field directly, so that field must stay non-private.
     */
    public static void injectChatRepository(ChatUsersDialogFragment instance, ChatRepository value) {
        instance.chatRepository = value;
    }
}
