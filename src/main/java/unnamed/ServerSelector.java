package unnamed;

/**
 * The chat server the user picked: 0 picks one automatically, 1 to 4 name msg1 to msg4.
 */
public class ServerSelector {
    private static final String KEY = "Chat.Server";

    private final PreferenceStore settings;

    public ServerSelector(PreferenceStore settings) {
        this.settings = settings;
    }

    public int selected() {
        // With nothing stored the selection is 0, automatic; select stores any index as given.
        return settings.getInt(KEY, 0);
    }

    /**
     * 1-based index of the chosen server, 0 for automatic.
     */
    public int currentIndex() {
        return selected();
    }

    public void select(int index) {
        settings.putInt(KEY, index);
    }
}
