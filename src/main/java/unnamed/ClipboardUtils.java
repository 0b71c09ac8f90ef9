package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Text helpers of the terminal: prices, volumes, periods and server times as the terminal shows
 * them, the clipboard and the password strength rule.
 */
public final class ClipboardUtils {
    /** The names of PeriodAdapter.PERIOD_MINUTES, in its order. */
    private static final String[] PERIOD_NAMES = {"M1", "M5", "M15", "M30", "H1", "H4", "D1", "W1", "MN"};

    private ClipboardUtils() {
    }

    /**
     * Fixed point with {@code digits} decimals and a '.' separator whatever the locale, e.g.
     * 1.234567 at 5 digits gives "1.23457". Callers pass 0 for flags, the plain format.
     */
    public static String formatPrice(double value, int digits, int flags) {
        // A negative count would make a format like "%.-1f", which String.format rejects, so it is
        // clamped to 0 and gives a whole number.
        if (digits < 0) {
            digits = 0;
        }
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    public static String formatPrice(double value, int digits) {
        return formatPrice(value, digits, 0);
    }

    public static void appendPrice(StringBuilder builder, double value, int digits, int flags) {
        builder.append(formatPrice(value, digits, flags));
    }

    /**
     * Up to {@code maxDigits} decimals; with trim the trailing zeros (and a bare '.') go, so 30.0
     * gives "30" and 0.000125 at 6 digits gives "0.000125".
     */
    public static String formatDecimal(double value, int maxDigits, boolean trim) {
        String text = formatPrice(value, maxDigits);
        // Trim only when there is a '.', or the zeros of a whole number would go too: "100" must
        // stay "100".
        if (trim && text.indexOf('.') >= 0) {
            int end = text.length();
            // The loop always stops at the '.', so "0.000" becomes "0." and then "0".
            while (text.charAt(end - 1) == '0') {
                end--;
            }
            if (text.charAt(end - 1) == '.') {
                end--;
            }
            text = text.substring(0, end);
        }
        return text;
    }

    /** Lots with two decimals (the volume step is 0.01 lot); with trim, 1.00 gives "1". */
    public static String formatLots(double lots, boolean trim) {
        return formatDecimal(lots, 2, trim);
    }

    /** A volume as the terminal keeps it, in hundredths of a lot. */
    public static String formatVolume(long volume, boolean trim) {
        return formatLots(PriceConverter.toPrice(volume), trim);
    }

    public static void appendVolume(StringBuilder builder, long volume, boolean trim) {
        builder.append(formatVolume(volume, trim));
    }

    /**
     * Splits a price into its leading part, the two large "pip" digits and, for 3 and 5 digit
     * quotes, the small fractional pip: 1.23456 gives "1.23", "45", "6" and returns 3; 1.2345
     * gives "1.23", "45" and returns 2. Unused slots are set to null.
     */
    public static int splitPrice(double price, int digits, String[] parts) {
        // The split works on the text as shown, so rounding to digits happens before any part is
        // cut.
        final String text = formatPrice(price, digits);
        // All slots are cleared first, so a reused array keeps nothing from an earlier price.
        for (int i = 0; i < parts.length; i++) {
            parts[i] = null;
        }
        int end = text.length();
        int count = 2;
        if (digits == 3 || digits == 5) {
            parts[2] = text.substring(end - 1);
            end--;
            count = 3;
        }
        // Two digits make the large part; a '.' between them goes with it.
        int start = end;
        int taken = 0;
        // Only digits count, and a '.' met on the way goes into the large part: for "1.23456" the
        // large part is "45".
        while (start > 0 && taken < 2) {
            start--;
            if (Character.isDigit(text.charAt(start))) {
                taken++;
            }
        }
        // No leading part is left when the two digits reach the start, e.g. "0.5" at 1 digit. The
        // whole text is then returned as one part. This writes parts[2] whatever the digits, so
        // parts needs three slots.
        if (start == 0) {
            parts[0] = text;
            parts[2] = null;
            return 1;
        }
        parts[0] = text.substring(0, start);
        parts[1] = text.substring(start, end);
        return count;
    }

    /** M1, M5, M15, M30, H1, H4, D1, W1, MN for the chart periods (in minutes). */
    public static String formatPeriod(int minutes) {
        // PERIOD_NAMES[i] names PERIOD_MINUTES[i], so the two arrays must keep the same length and
        // order. Any other value falls back to "M" + minutes, e.g. 120 gives "M120".
        for (int i = 0; i < PeriodAdapter.PERIOD_MINUTES.length; i++) {
            if (PeriodAdapter.PERIOD_MINUTES[i] == minutes) {
                return PERIOD_NAMES[i];
            }
        }
        return "M" + minutes;
    }

    public static void appendPeriod(StringBuilder builder, int minutes) {
        builder.append(formatPeriod(minutes));
    }

    /** Server times are seconds since 1970 in the trade server's time and are shown as they are. */
    private static String formatServerTime(String pattern, long seconds) {
        // SimpleDateFormat is not thread safe, so each call builds its own.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // UTC applies no shift, so the server's clock time shows unchanged whatever the device
        // zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000L));
    }

    /** "yyyy.MM.dd HH:mm:ss" */
    public static String formatTime(long seconds) {
        return formatTime(seconds, false);
    }

    /** With timeOnly just "HH:mm:ss", for a line whose date is shown apart. */
    public static String formatTime(long seconds, boolean timeOnly) {
        return formatServerTime(timeOnly ? "HH:mm:ss" : "yyyy.MM.dd HH:mm:ss", seconds);
    }

    /** "yyyy.MM.dd HH:mm", the form of the date and time fields. */
    public static String formatDateTime(long seconds) {
        return formatServerTime("yyyy.MM.dd HH:mm", seconds);
    }

    /** "yyyy.MM.dd" */
    public static String formatDate(long seconds) {
        return formatServerTime("yyyy.MM.dd", seconds);
    }

    public static void copyText(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        // getSystemService may return null, and the copy is then skipped.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * The trade server's rule: at least 5 characters, with at least two of lower case letters,
     * upper case letters and digits.
     */
    public static boolean isStrongPassword(CharSequence password) {
        if (password == null || password.length() < 5) {
            return false;
        }
        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // The checks use Unicode categories, so accented letters count. Symbols count toward
            // the length but toward no class.
            lower |= Character.isLowerCase(c);
            upper |= Character.isUpperCase(c);
            digit |= Character.isDigit(c);
        }
        // "abc12" passes (lower and digit), while "abcdef" and "ABCDE" fail with one class each.
        return (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) >= 2;
    }
}
