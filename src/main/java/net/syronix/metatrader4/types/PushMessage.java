/*
 * Models one push notification and turns it into an Android Notification. Messages come from a
 * generic constructor, a chat-invitation constructor, or a constructor that parses a
 * "Prefix:sender" source string through parseCategory. buildNotification derives the PendingIntent
 * request code and the channel id from category. Each chat message gets its own request code,
 * while each other category shares one request code per category.
 */
package net.syronix.metatrader4.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import net.syronix.metatrader4.R;

public class PushMessage {
    /**
     * Category codes; parseCategory also returns 5 for the hosting server, which categoryName
     * reports as "Other" like SYSTEM.
     */
    private static final int CHAT = 0;
    private static final int BROKER = 1;
    private static final int TERMINAL = 2;
    private static final int MQL5 = 3;
    private static final int SYSTEM = 4;

    public final long id;
    public final int category;

    public final long time;
    /**
     * Chat and message ids; zero when the message is not tied to a chat.
     */
    public final long dialogId;
    public final long sourceId;

    public final boolean isNew;

    public final String by;
    public final String payload;

    /**
     * Delegates with zero chat and message ids.
     */
    public PushMessage(long id, int category, String by, String text, long time, boolean isNew) {
        this(id, category, by, text, time, isNew, 0, 0);
    }

    /**
     * A chat invitation: the sender is always "Chat", the text is the localized invitation naming
     * the user, and the message is always new.
     */
    public PushMessage(Context ctx, long id, String name, long dialog, long time) {
        this.id = id;
        this.category = CHAT;
        this.by = "Chat";
        this.payload = ctx.getString(R.string.chat_invitation, name);
        this.time = time;
        this.isNew = true;
        this.dialogId = dialog;
        this.sourceId = 0;
    }

    public PushMessage(long id, int category, String by, String text,
                       long time, boolean isNew, long chatId, long messageId) {
        this.id = id;
        this.category = category;
        this.by = by;
        this.time = time;
        this.isNew = isNew;
        this.payload = text;
        this.dialogId = chatId;
        this.sourceId = messageId;
    }

    public PushMessage(long id, String source, String text, long time, boolean isNew, long chatId, long messageId, String chatName, String userName) {
        this.id = id;
        this.payload = text;
        this.time = time;
        this.isNew = isNew;
        this.dialogId = chatId;
        this.sourceId = messageId;

        String by;
        // Everything after the first colon is the sender, so "Broker:Acme" gives BROKER and
        // "Acme". Without a colon, pos is -1 and the whole source is kept.
        int pos = source.indexOf(":");
        this.category = parseCategory(source);
        by = source.substring(pos + 1, source.length());

        // Chat pushes ignore the parsed sender and prefer the user name, then the chat name, then
        // "Chat".
        if (this.category == CHAT) {
            if (!TextUtils.isEmpty(userName)) {
                by = userName;
            } else if (TextUtils.isEmpty(chatName)) {
                by = "Chat";
            } else {
                by = chatName;
            }
        }

        if (by != null) {
            // Names of 32 or more characters become their first 29 plus "...", exactly 32
            // characters.
            if ((by.length() >= 32)) {
                by = by.substring(0, 29);
                if (by != null) {
                    by += "...";
                }
            }

            this.by = by;
        } else {
            this.by = "Unknown";
        }
    }

    public static String categoryName(int category) {
        switch (category) {
            case BROKER:
                return "Broker";
            case CHAT:
                return "Chat";
            case MQL5:
                return "MQL5.com";
            case TERMINAL:
                return "MetaTrader Terminal";
            default:
                return "Other";
        }
    }

    /**
     * The prefix must be non-empty and end at the first colon; both terminal variants share one
     * category. Anything unmatched, apart from the exact string "Hosting Server", is SYSTEM.
     */
    public static int parseCategory(String name) {
        int pos = name.indexOf(":");
        if (pos > 0) {
            switch (name.substring(0, pos)) {
                case "Broker":
                    return BROKER;
                case "Chat":
                    return CHAT;
                case "MetaTrader 4 Terminal":
                case "MetaTrader 5 Terminal":
                    return TERMINAL;
                case "MQL5.com":
                    return MQL5;
                default:
                    break;
            }
        }

        if (name.equals("Hosting Server")) {
            return 5;
        }

        return SYSTEM;
    }

    private int smallIconRes() {
        int iconID;
        // Exact match on the sender name; every other sender gets the blue icon.
        if ("MQL5.com".equals(by))
            iconID = R.drawable.ic_notify_mql5_small;
        else
            iconID = R.drawable.ic_notify_blue_small;
        return iconID;
    }

    private Bitmap loadLargeIcon(Resources res) {
        // The large icon is a bitmap of the same drawable that smallIconRes picks.
        return BitmapFactory.decodeResource(res, smallIconRes());
    }

    public Notification buildNotification(Context context, Intent intent,
                                          int flags, Uri sound, int count, boolean isReply) {
        // Without a context or intent there is nothing to launch, so no notification is built.
        if (context == null || intent == null)
            return null;

        // A chat request code is the id modulo Integer.MAX_VALUE, so 2147483650 gives 3. Other
        // categories use the negated category, so every Broker push shares request code -1.
        // FLAG_UPDATE_CURRENT then replaces that one intent's extras.
        int id = category == PushMessage.CHAT
                ? (int) (this.id % Integer.MAX_VALUE)
                : -this.category;

        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String name = by;
        String text = payload;
        String ticker = text;

        // Tickers over 110 characters are cut to 110 and end with an ellipsis.
        if (text != null && text.length() > 110) {
            ticker = text.substring(0, 110) + "\u2026";
        }

        Notification.Builder builder = new Notification.Builder(context);

        builder = builder
                .setContentTitle(name)
                .setContentText(text)
                .setTicker(ticker)
                .setSmallIcon(R.drawable.ic_status_notify)
                .setLargeIcon(loadLargeIcon(context.getResources()))
                .setAutoCancel(true)
                .setDefaults(flags)
                .setContentIntent(pending);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel id is the category's display name, such as
            // "Broker" or "Other".
            builder = builder.setChannelId(PushMessage.categoryName(category));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder = builder.setPriority(Notification.PRIORITY_HIGH);
        }

        if (sound != null) {
            builder = builder.setSound(sound);
        }

        // The badge number is set only when more than one message is pending.
        if (count > 1) {
            builder = builder.setNumber(count);
        }

        // build() is used on Jelly Bean and later; older releases use getNotification().
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? builder.build()
                : builder.getNotification();
    }
}
