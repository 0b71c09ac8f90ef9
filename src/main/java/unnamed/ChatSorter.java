/*
 * Sorts a member list in place with one comparator of three keys, tried in turn: whether the
 * member has the chosen first role, the role's rank, then the display name ignoring case.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders chat member lists: the members with the role picked for sorting first, then by role
 * from admins down to readers, then by name.
 */
public class ChatSorter {

    public void sort(List<ChatUserItem> items, ChatUserItem.ChatUserSortMode first) {
        // A null list is left alone; Collections.sort is stable, so members equal on every key
        // keep their order.
        if (items == null) {
            return;
        }
        Collections.sort(items, comparator(first));
    }

    private static Comparator<ChatUserItem> comparator(ChatUserItem.ChatUserSortMode first) {
        return (a, b) -> {
            // With no first role this key is skipped, and the order starts from rank.
            if (first != null) {
                boolean aFirst = a.getRole() == first;
                boolean bFirst = b.getRole() == first;
                if (aFirst != bFirst) {
                    return aFirst ? -1 : 1;
                }
            }
            int byRole = Integer.compare(rank(a), rank(b));
            if (byRole != 0) {
                return byRole;
            }
            return String.CASE_INSENSITIVE_ORDER.compare(displayName(a), displayName(b));
        };
    }

    private static int rank(ChatUserItem item) {
        ChatUserItem.ChatUserSortMode role = item.getRole();
        // A null role ranks after every enum constant: with N constants it gets N, so members
        // without a role sort last, and the rest follow the enum's declaration order.
        return role == null ? ChatUserItem.ChatUserSortMode.values().length : role.ordinal();
    }

    /**
     * The name when it is non-empty, otherwise the login.
     */
    private static String displayName(ChatUserItem item) {
        if (item.name != null && !item.name.isEmpty()) {
            return item.name;
        }
        return item.login;
    }
}
