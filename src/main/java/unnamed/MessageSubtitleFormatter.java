package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;

/**
 * The subtitle of a chat row whose last message is not a plain text message: the author's name
 * followed by what the message shows (its text, or the attachment's label).
 */
public class MessageSubtitleFormatter {

    public String format(Resources resources, ChatMessage message, ChatDialog dialog, ChatUser user) {
        // The dialog's title comes first. The message payload is used only when that title is
        // empty.
        String text = ChatTitles.getTitle(dialog, resources);
        if (TextUtils.isEmpty(text) && message != null) {
            text = message.payload;
        }
        // Without a user there is no name prefix, and the result may be null.
        if (user == null) {
            return text;
        }
        // The space is added only before non-empty text, so a user with no text gives just the
        // name.
        return InitialsFormatter.displayName(user) + (TextUtils.isEmpty(text) ? "" : " " + text);
    }
}
