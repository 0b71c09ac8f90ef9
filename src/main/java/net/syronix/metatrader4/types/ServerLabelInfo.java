/*
 * Splits each raw label entry at its first comma into parallel keys and values arrays, keeping
 * flags and the codes array reference as given.
 */
package net.syronix.metatrader4.types;

public class ServerLabelInfo {
    public final int             flags;
    public final int[]          codes;
    public final String[] keys, values;

    private ServerLabelInfo(final String[] data, final int[] codes, final int flags)
    {
        this.flags = flags;
        this.codes = codes;
        keys   = new String[data.length];
        values = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            // Only the first comma splits, so "a,b,c" gives key "a" and value "b,c"; an entry with
            // no comma keeps its whole text as the key and a null value.
            final int comma = data[i].indexOf(',');
            if (comma < 0) {
                keys[i]   = data[i];
                values[i] = null;
            } else {
                keys[i]   = data[i].substring(0, comma);
                values[i] = data[i].substring(comma + 1);
            }
        }
    }
}
