package unnamed;

import net.syronix.metatrader4.tools.Journal;

/**
 * Writes the message that the chat server sends with a sign-in to the journal.
 */
public class PreferenceHelper {
    public void handle(String message) {
        // The message is written unchanged under the "Chat" tag.
        Journal.add("Chat", message);
    }
}
