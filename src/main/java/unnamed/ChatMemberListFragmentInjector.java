/*
 * Static setters that write ChatMemberListFragment's package-private fields directly, so those
 * fields must stay visible to this class; none of them checks for null.
 */
package unnamed;

/**
 * Field setters called by the fragment component; each only assigns the given dependency.
 */
public final class ChatMemberListFragmentInjector {
    public static void injectChatRepository(ChatMemberListFragment instance, ChatRepository value) {
        instance.chatRepository = value;
    }

    /**
     * Assigns screenConfig; injectHasher below assigns eventBus.
     */
    public static void injectBundleHelper(ChatMemberListFragment instance, TabletLayoutStatus value) {
        instance.screenConfig = value;
    }

    public static void injectHasher(ChatMemberListFragment instance, Hasher value) {
        instance.eventBus = value;
    }

    public static void injectContactList(ChatMemberListFragment instance, ContactList value) {
        instance.contactList = value;
    }

    public static void injectPageNavigator(ChatMemberListFragment instance, PageNavigator value) {
        instance.navigator = value;
    }
}
