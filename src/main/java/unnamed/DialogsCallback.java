/*
 * Routes a DataCallback outcome back into ChatDialogRepository. A success result is cast to a
 * ChatDialog array and passed, with the stored owner, dialog list and result callback, to
 * onDialogSearchComplete. A failure goes to the interface's default onFailure.
 */
package unnamed;

import java.util.List;

import net.syronix.channels.ChatDialog;

/**
 * Retrieving dialogs callback
 */
public final class DialogsCallback implements DataCallback {
    public final ChatDialogRepository owner;
    public final List dialogs;
    public final ResultCallback callback;

    public DialogsCallback(ChatDialogRepository owner, List dialogs, ResultCallback callback) {
        this.owner = owner;
        this.dialogs = dialogs;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        ChatDialogRepository.onDialogSearchComplete(this.owner, this.dialogs, this.callback, (ChatDialog[]) result);
    }

    @Override
    public void onFailure(Exception exception) {
        DataCallback.super.onFailure(exception);
    }
}
