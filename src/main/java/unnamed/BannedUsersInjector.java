/*
 * Declares one method that receives a ChatBannedUsersFragment to act on.
 */
package unnamed;

import net.syronix.channels.ChatBannedUsersFragment;

public interface BannedUsersInjector {
    void injectBannedUsers(ChatBannedUsersFragment fragment);
}
