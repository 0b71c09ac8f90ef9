package unnamed;

public class CategoryIcons {

    /**
     * Sections not listed here get the default icon.
     */
    public static int getCategoryIcon(ChatSection section) {
        switch (section) {
            case CHAT: return DrawableRes.ic_category_chat;
            case BROKER: return DrawableRes.ic_category_broker;
            case TERMINAL: return DrawableRes.ic_category_terminal;
            case MQL5: return DrawableRes.ic_category_mql5;
            case HOSTING: return DrawableRes.ic_category_hosting;
            case STORAGE: return DrawableRes.ic_category_storage;
            default: return DrawableRes.ic_category_default;
        }
    }
}
