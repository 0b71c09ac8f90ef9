package unnamed;

import net.syronix.metatrader4.R;

/**
 * This build's client identity for the chat server (the terminal generation and its build) and
 * how it shows push notifications, and where the chat sits in the app.
 */
public class ErrorReporter implements ServerConnection, IdProvider {
    /**
     * CLIENT_MAJOR and CLIENT_BUILD are returned as the major and minor ids.
     */
    private static final int CLIENT_MAJOR = 4;
    private static final int CLIENT_BUILD = 1392;

    public int getMajorId() {
        return CLIENT_MAJOR;
    }

    public int getMinorId() {
        return CLIENT_BUILD;
    }

    @Override
    public boolean isPushEnabled() {
        return true;
    }

    @Override
    public boolean usesDefaultIcons() {
        return true;
    }

    /** The chat opens at the chat list of the terminal's chat tab. */
    @Override
    public int getRootDestination() {
        // This destination must exist in the navigation graph the chat is hosted in.
        return R.id.nav_chat_dialogs_mt5;
    }

    /** The chat runs inside the terminal. */
    @Override
    public boolean isStandalone() {
        return false;
    }
}
