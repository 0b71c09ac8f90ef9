package unnamed;

import java.util.function.Function;

/**
 * Turns the stored messages of one dialog into the rows the message list shows.
 */
public interface MessageCache {
    /**
     * MediaLoader's function yields null for items that are not ChatMessage.
     */
    Function<Identifiable, ChatMessageItem> get(long dialogId);
}
