package unnamed;

import android.os.Looper;
import android.os.Message;

/**
 * Passes handled messages on to the dispatcher.
 */
final class DispatcherMessageHandler extends LooperHandler {
    /**
     * Dispatcher that receives every message handled here.
     */
    final MessageDispatcher owner;

    /**
     * @param owner  Dispatcher
     * @param looper Looper to handle the messages on
     */
    DispatcherMessageHandler(MessageDispatcher owner, Looper looper) {
        // Messages are dispatched on this looper's thread, whichever thread posted them.
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        // Runs on the looper passed to the constructor.
        MessageDispatcher.dispatchMessage(this.owner, message);
    }
}
