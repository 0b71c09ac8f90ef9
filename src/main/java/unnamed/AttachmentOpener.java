package unnamed;

import android.content.Context;

import net.syronix.channels.MessageAttachment;

/**
 * Opens a chat attachment the user tapped, fetching it first when it is not on the device yet.
 */
public interface AttachmentOpener {
    /**
     * Called on a tap; it may start a download instead of opening.
     */
    void open(MessageAttachment attachment, Context context);
}
