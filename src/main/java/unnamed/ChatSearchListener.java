package unnamed;

import java.util.List;

/**
 * Hands a chat search result to ChatRepository, which delivers it on the main thread.
 */
public final class ChatSearchListener implements DataCallback {

    public final ChatRepository owner;
    public final DataCallback callback;

    public ChatSearchListener(ChatRepository owner, DataCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // Unchecked cast: a result that is not a List throws ClassCastException here.
        owner.dispatchListResult(callback, (List) result);
    }

    @Override
    public void onFailure(Exception e) {
        // Failures go straight to the callback on the calling thread, not through owner. With a
        // null callback they are dropped.
        if (callback != null)
            callback.onFailure(e);
    }
}
