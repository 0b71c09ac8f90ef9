package unnamed;

/**
 * Field setters called by the fragment component; each just assigns the given dependency.
 */
public final class ChatContactsDialogInjector {
    /**
     * These setters write the fragment's fields directly, so those fields cannot be made private.
     */
    public static void injectChatRepository(UserProfileFragment instance, ChatRepository value) {
        instance.userSource = value;
    }

    public static void injectContactList(UserProfileFragment instance, ContactList value) {
        instance.contacts = value;
    }
}
