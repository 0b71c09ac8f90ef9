/*
 * Bridges a DataCallback success into ChatRepository.dispatchDialogs, casting the result to a
 * ChatDialog array, which throws if it is another type. Failures go to the interface's default
 * handling.
 */
package unnamed;

import net.syronix.channels.ChatDialog;

public final class ChatDialogsSuccessListener implements DataCallback {

    public final ChatRepository owner;
    public final DataCallback callback;

    public ChatDialogsSuccessListener(ChatRepository owner, DataCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        owner.dispatchDialogs(callback, (ChatDialog[]) result);
    }

    @Override
    public void onFailure(Exception e) {
        DataCallback.super.onFailure(e);
    }
}
