package unnamed;

import android.text.TextUtils;

/**
 * Builds the title of a push notification from the push's "by" ("type:subject"), chat name and
 * author name.
 */
public class NotificationTexts {

    /**
     * The chat name when there is one, else the author, else the subject after the type, else
     * "by" as it is.
     */
    public static String build(String by, String chatName, String authorName) {
        // Empty counts as missing for the chat and author names.
        if (!TextUtils.isEmpty(chatName))
            return chatName;
        if (!TextUtils.isEmpty(authorName))
            return authorName;
        // A null "by" gives an empty string, never null.
        if (by == null)
            return "";
        int splitPoint = by.indexOf(':');
        // The colon must be neither first nor last. E.g. "chat:News" gives "News", while ":x" and
        // "chat:" come back unchanged.
        if (splitPoint > 0 && splitPoint < by.length() - 1)
            return by.substring(splitPoint + 1);
        return by;
    }
}
