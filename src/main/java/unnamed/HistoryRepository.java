/*
 * Loads chat messages through the storage repository and keeps a running total of how many have
 * been loaded. The two range loads are asynchronous and report a failure as an empty list, so
 * callers cannot tell a failure from an empty result. getItems loads synchronously. getRecentItems
 * uses the running total to reload at least as many messages as were loaded before.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Implementation of IHistoryRepository that delegates message loading to ChatRepository.
 * Provides methods for retrieving messages by range or count and for reading single cached items.
 */
public class HistoryRepository implements IHistoryRepository {

    /** Repository messages are loaded from. */
    private final ChatRepository storage;
    /** Source of single cached items. */
    private final MessageCache cache;
    /** Count of messages loaded so far; used as the minimum limit in getRecentItems. */
    private int loadedCount;

    public HistoryRepository(@NonNull ChatRepository storage, @NonNull MessageCache cache) {
        this.storage = storage;
        this.cache = cache;
    }

    @Nullable
    @Override
    public Function<Identifiable, ChatMessageItem> getCachedItem(long itemId) {
        return cache.get(itemId);
    }

    @Override
    public void loadRange(long from, long to, @Nullable Consumer<List<Identifiable>> callback) {
        // Failure hands the callback a new empty list; success adds to loadedCount before passing
        // the list on.
        storage.loadMessagesAfter(from, to, new DataCallback<List<Identifiable>>() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    List<Identifiable> emptyList = new ArrayList<>();
                    callback.accept(emptyList);
                }
            }

            @Override
            public void onSuccess(List<Identifiable> list) {
                // The total grows on every successful load and is never reset.
                loadedCount += list.size();

                if (callback != null) {
                    callback.accept(list);
                }
            }
        });
    }

    @Override
    public void loadRangeWithLimit(long from, long to, int limit, @Nullable Consumer<List<Identifiable>> callback) {
        // Works like loadRange but passes the limit to loadHistory.
        storage.loadHistory(from, to, limit, new DataCallback<List<Identifiable>>() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    List<Identifiable> emptyList = new ArrayList<>();
                    callback.accept(emptyList);
                }
            }

            @Override
            public void onSuccess(List<Identifiable> list) {
                loadedCount += list.size();

                if (callback != null) {
                    callback.accept(list);
                }
            }
        });
    }

    @NonNull
    @Override
    public List<Identifiable> getItems(long itemId, int limit) {
        List<Identifiable> items = storage.loadMessages(itemId, limit);
        // Synchronous loads also count toward loadedCount.
        loadedCount += items.size();
        return items;
    }

    @NonNull
    @Override
    public List<Identifiable> getRecentItems(long offset) {
        // Uses a limit of at least 30: with 12 loaded it asks for 30, and with 75 loaded it asks
        // for 75.
        return storage.loadMessages(offset, Math.max(loadedCount, 30));
    }
}
