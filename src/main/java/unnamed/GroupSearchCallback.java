/*
 * Carries the arguments of one chat search across the asynchronous server call and, on either
 * outcome, passes them with the server's list to ChatDialogRepository.onGroupSearchComplete.
 */
package unnamed;

import java.util.List;

/**
 * Hands the chats found on the server to ChatDialogRepository, which adds the local ones.
 */
public final class GroupSearchCallback implements DataCallback {
    /**
     * The fields are fixed when the search starts, so the completion step sees the same local
     * list, limit, term and push flag.
     */
    public final ChatDialogRepository owner;
    public final List myDialogs;
    public final int remoteLimit;
    public final String term;
    public final boolean includePush;
    public final ResultCallback callback;

    public GroupSearchCallback(ChatDialogRepository owner, List myDialogs, int remoteLimit, String term,
                               boolean includePush, ResultCallback callback) {
        this.owner = owner;
        this.myDialogs = myDialogs;
        this.remoteLimit = remoteLimit;
        this.term = term;
        this.includePush = includePush;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is cast to a raw List; a result of any other type throws ClassCastException
        // here.
        ChatDialogRepository.onGroupSearchComplete(owner, myDialogs, remoteLimit, term, includePush, callback,
                (List) result);
    }

    /**
     * A failed server search still delivers the local results.
     */
    @Override
    public void onFailure(Exception exception) {
        // null goes in place of the server list, and the exception is dropped here.
        ChatDialogRepository.onGroupSearchComplete(owner, myDialogs, remoteLimit, term, includePush, callback, null);
    }
}
