/*
 * Immutable mail message; the no-argument constructor builds an empty message with zero ids and
 * time, empty strings and unread state.
 */
package net.syronix.metatrader4.types;

import android.text.TextUtils;

import net.syronix.metatrader4.tools.MQString;

public class MailMessage {
    public final long    id;
    public final String  from;
    public final String  subject;
    public final long    time;
    public final String  body;
    public final boolean read;
    public final long    fromId;
    public final long    toId;

    public MailMessage() {
        long t = 0;
        id = t;
        from = "";
        subject = "";
        time = t;
        body = "";
        fromId = t;
        toId = t;
        read = false;
    }

    /**
     * Null text arguments become empty strings, never null. Each MQString argument is released
     * only after its text has been copied by toString.
     */
    public MailMessage(long i, Object f, Object s, long t, Object b, long fi, long ti, boolean r) {
        id = i;
        from = f == null ? "" : f.toString();
        subject = s == null ? "" : s.toString();
        time = t;
        body = b == null ? "" : b.toString();
        fromId = fi;
        toId = ti;
        read = r;

        if (f instanceof MQString)
            ((MQString) f).release();
        if (s instanceof MQString)
            ((MQString) s).release();
        if (b instanceof MQString)
            ((MQString) b).release();
    }

    /**
     * A system message is recognised by a zero time together with the exact subject "Trading
     * Platform".
     */
    public boolean isSystem() {
        return time == 0 && TextUtils.equals("Trading Platform", subject);
    }
}
