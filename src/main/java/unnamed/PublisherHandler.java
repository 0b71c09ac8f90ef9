/*
 * A Handler on the main looper that passes each non-null message to two Publisher classes in turn,
 * the terminal one first and then the channels one. For each, clearLast gets the message before
 * notifyHandlers gets its what, arg1, arg2 and obj.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.syronix.metatrader4.terminal.Publisher;

public class PublisherHandler extends Handler {

    public PublisherHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            Publisher.clearLast(msg);
            Publisher.notifyHandlers(msg.what, msg.arg1, msg.arg2, msg.obj);
            net.syronix.channels.Publisher.clearLast(msg);
            net.syronix.channels.Publisher.notifyHandlers(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    }
}
