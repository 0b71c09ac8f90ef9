/*
 * Maps a chat section to its category icon drawable, with a default icon for any section not
 * listed.
 */
package unnamed;

import net.syronix.channels.R;

public class CategoryIcons {

    public static int getCategoryIcon(ChatSection section) {
        // Switching on a null section throws NullPointerException instead of reaching the default
        // branch.
        switch (section) {
            case CHAT: return R.drawable.ic_category_chat;
            case BROKER: return R.drawable.ic_category_broker;
            case TERMINAL: return R.drawable.ic_category_terminal;
            case MQL5: return R.drawable.ic_category_mql5;
            case HOSTING: return R.drawable.ic_category_hosting;
            case STORAGE: return R.drawable.ic_category_storage;
            default: return R.drawable.ic_category_default;
        }
    }
}
