package unnamed;

/**
 * Gives the chat server host for the web API: the one the user picked, or the first one when the
 * choice is automatic.
 */
public class DialogFactory implements ServerConfig {
    private final PreferenceStore settings;

    public DialogFactory(PreferenceStore settings) {
        this.settings = settings;
    }

    @Override
    public String getHost() {
        // A non-positive index means the automatic choice. It is mapped to 1, e.g. 0 gives
        // "msg1.chat.example" and 3 gives "msg3.chat.example".
        int index = new ServerSelector(settings).currentIndex();
        if (index <= 0)
            index = 1;
        return "msg" + index + ".chat.example";
    }

    /**
     * The same as getHost.
     */
    @Override
    public String getAddress() {
        return getHost();
    }
}
