package unnamed;

import java.util.Locale;

/**
 * Brings a stored MQID of another form to the valid one: lower-case hex is upper-cased and a
 * decimal number is written as its eight hex digits (e.g. "305419896" gives "12345678"). Anything
 * else gives null, as for no MQID.
 */
public final class MqidConverter {
    private MqidConverter() {
    }

    public static String convert(String uid) {
        if (uid == null) {
            return null;
        }
        // Locale.ROOT keeps upper-casing independent of the device language.
        String upper = uid.trim().toUpperCase(Locale.ROOT);
        // Eight decimal digits are already a valid MQID and are kept as hex, e.g. "12345678" stays
        // "12345678".
        if (MqidValidator.isValid(upper)) {
            return upper;
        }
        // At most ten digits, so parseLong cannot overflow. Values above 0xFFFFFFFF, e.g.
        // "4294967296", give null.
        if (upper.matches("[0-9]{1,10}")) {
            long value = Long.parseLong(upper);
            if (value <= 0xFFFFFFFFL) {
                return String.format(Locale.ROOT, "%08X", value);
            }
        }
        return null;
    }
}
