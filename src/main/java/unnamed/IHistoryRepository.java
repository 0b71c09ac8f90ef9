package unnamed;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The messages of a dialog for the message list's page source: what is stored locally, and what
 * must be asked of the chat server, plus the transform that makes list rows of them.
 */
public interface IHistoryRepository {
    /**
     * Returns the transform, not an item; the page source applies it to each entry.
     */
    Function<Identifiable, ChatMessageItem> getCachedItem(long dialogId);

    /**
     * Results come through the callback, unlike getItems and getRecentItems, which return them.
     */
    void loadRange(long dialogId, long from, Consumer<List<Identifiable>> callback);

    void loadRangeWithLimit(long dialogId, long before, int limit, Consumer<List<Identifiable>> callback);

    List<Identifiable> getItems(long dialogId, int limit);

    List<Identifiable> getRecentItems(long dialogId);
}
