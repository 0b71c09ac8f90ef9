/*
 * News item with fixed content and category but a mutable read flag.
 */
package net.syronix.metatrader4.types;

import net.syronix.metatrader4.tools.MQString;

public class NewsMessage {
    public final long    id;
    public final String  title;
    public final String  text;
    public final long    time;
    public final boolean important;
    public boolean read;
    public final int     category;

    /**
     * Unlike the String constructor, this one accepts any objects. Each non-null one is turned
     * into text and, if it is an MQString, released after that copy; null stays null.
     */
    public NewsMessage(long i, Object ti, Object te, long t, boolean i2, boolean r, int c) {
        id = i;
        title = ti == null ? null : ti.toString();
        text = te == null ? null : te.toString();
        time = t;
        important = i2;
        read = r;
        category = c;
        if (ti != null && ti instanceof MQString)
            ((MQString) ti).release();
        if (te != null && te instanceof MQString)
            ((MQString) te).release();
    }

    public NewsMessage(long i, String ti, String te, long t, boolean i2, boolean r, int c) {
        id = i;
        title = ti;
        text = te;
        time = t;
        important = i2;
        read = r;
        category = c;
    }
}
