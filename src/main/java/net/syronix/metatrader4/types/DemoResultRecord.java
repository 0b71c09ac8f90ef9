/*
 * Immutable id, key and value record; both MQString arguments are turned into Strings with
 * toString when it is built.
 */
package net.syronix.metatrader4.types;

import net.syronix.metatrader4.tools.MQString;

public class DemoResultRecord {
    public final long   id;
    public final String key;
    public final String value;

    private DemoResultRecord(long len, MQString k, MQString v) {
        this.id = len;
        this.key = k.toString();
        this.value = v.toString();
    }
}
