package unnamed;

import java.util.List;

/**
 * The chat list as the chat screens load and search it.
 */
public interface DialogManager {
    /**
     * Loads the chats of a channel (-1 for all); the callback first gets the cached list or a
     * loading state, then the result.
     */
    void load(int channelId, boolean hasCached, boolean load, ResultCallback<Resource<List<Object>>> callback);

    /**
     * Drops the loaded chat list.
     */
    void clear();

    /**
     * Searches chats (or, for channel id 1, messages) for the term, with push messages when
     * includePush is set.
     */
    void search(String term, int channelId, boolean includePush, ResultCallback<Resource<List<Object>>> callback);
}
