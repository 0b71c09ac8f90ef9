/*
 * Formats millisecond durations as signed text such as "+1h2m3s4ms" into one static char buffer,
 * then prints the result to a PrintWriter. printPaddedDuration holds a lock while formatting and
 * while copying the buffer to a String, because the buffer is shared and may be replaced by a
 * larger array. digitCount measures field widths for left padding, and appendUnit writes each
 * unit's digits and letter.
 */
package unnamed;

import java.io.PrintWriter;

public final class DurationFormatter {

    private static final Object lock = new Object();
    private static char[] buffer = new char[24];

    /**
     * Returns the unit-letter count plus the digits the field needs: 3, 2 or 1 when it is large
     * enough or zero-padded to that width, and 0 when the field is zero and unpadded. Example:
     * hours 5, zeroPad, indent 2 gives 1 + 2 = 3 for "05h".
     */
    private static int digitCount(int digit, int digits, boolean zeroPad, int indent) {
        if (digit > 99 || zeroPad && indent >= 3) {
            return digits + 3;
        } else if (digit > 9 || zeroPad && indent >= 2) {
            return digits + 2;
        } else if (zeroPad || digit > 0) {
            return digits + 1;
        } else {
            return 0;
        }
    }

    public static void printRelativeDuration(long duration, long now, PrintWriter pw) {
        // Zero is treated as unset and prints "--". Any other value prints as its difference from
        // now.
        if (duration == 0) {
            pw.print("--");
        } else {
            printPaddedDuration(duration - now, pw, 0);
        }
    }

    public static void printDuration(long duration, PrintWriter pw) {
        printPaddedDuration(duration, pw, 0);
    }

    public static void printPaddedDuration(long duration, PrintWriter pw, int numFieldChars) {
        synchronized (lock) {
            int len = formatDuration(duration, numFieldChars);
            pw.print(new String(buffer, 0, len));
        }
    }

    // Writes the duration into buffer as e.g. "+1d2h3m4s5ms", left-padded with spaces to padSize; returns the length.
    private static int formatDuration(long duration, int padSize) {
        // Grows the shared buffer when the padding is wider than it.
        if (buffer.length < padSize) {
            buffer = new char[padSize];
        }
        final char[] formatStr = buffer;
        // Zero skips the units. It prints padSize - 1 spaces and then '0'. With padSize 0 the loop
        // does not run and the result is just "0".
        if (duration == 0) {
            int len = padSize - 1;
            int pos = 0;
            while (pos < len) {
                formatStr[pos] = ' ';
                pos++;
            }
            formatStr[pos] = '0';
            return pos + 1;
        }
        final char prefix;
        if (duration > 0) {
            prefix = '+';
        } else {
            prefix = '-';
            duration = -duration;
        }
        // Example: 3723004 ms gives millis 4 and seconds 3723. The later steps give hours 1, then
        // minutes 2 and seconds 3.
        int millis = (int)(duration % 1000);
        int seconds = (int)Math.floor(duration / 1000);
        int days = 0, hours = 0, minutes = 0;
        if (seconds > 24 * 60 * 60) {
            days = seconds / (24 * 60 * 60);
            seconds -= days * (24 * 60 * 60);
        }
        if (seconds > 60 * 60) {
            hours = seconds / (60 * 60);
            seconds -= hours * (60 * 60);
        }
        if (seconds > 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }
        int pos = 0;
        if (padSize != 0) {
            int realp = digitCount(days, 1, false, 0);
            realp += digitCount(hours, 1, realp > 0, 2);
            realp += digitCount(minutes, 1, realp > 0, 2);
            realp += digitCount(seconds, 1, realp > 0, 2);
            // Millis use 2 for the "ms" letters. The extra 1 is the sign character.
            realp += digitCount(millis, 2, true, realp > 0 ? 3 : 0) + 1;
            // Spaces are added until the measured width reaches padSize.
            while (realp < padSize) {
                formatStr[pos] = ' ';
                pos++;
                realp++;
            }
        }

        formatStr[pos] = prefix;
        pos += 1;

        int start = pos;
        boolean zeroPad = padSize != 0;
        // Days are written only when positive. Each later unit is forced once an earlier one was
        // written, and is zero-padded to two digits when padding is on. Example: 3723004 ms with
        // padSize 0 gives "+1h2m3s4ms".
        pos = appendUnit(formatStr, days, 'd', pos, false, 0);
        pos = appendUnit(formatStr, hours, 'h', pos, pos != start, zeroPad ? 2 : 0);
        pos = appendUnit(formatStr, minutes, 'm', pos, pos != start, zeroPad ? 2 : 0);
        pos = appendUnit(formatStr, seconds, 's', pos, pos != start, zeroPad ? 2 : 0);
        // Millis are always written. This call writes the 'm' and the line below adds the 's'.
        pos = appendUnit(formatStr, millis, 'm', pos, true, zeroPad && pos != start ? 3 : 0);
        formatStr[pos] = 's';

        return pos + 1;
    }

    private static int appendUnit(char[] out, int value, char unitChar,
                                  int pos, boolean always, int zeroPadDigits) {
        // An unforced zero field is left out entirely.
        if (!always && value <= 0) {
            return pos;
        }
        final int startPos = pos;
        if (always && zeroPadDigits >= 3 || value > 99) {
            int dig = value / 100;
            out[pos] = (char)(dig + '0');
            pos += 1;
            value -= dig * 100;
        }
        // startPos != pos forces a tens digit after a hundreds digit. For example, 105 writes
        // "105", not "15".
        if (always && zeroPadDigits >= 2 || value > 9 || startPos != pos) {
            int dig = value / 10;
            out[pos] = (char)(dig + '0');
            pos += 1;
            value -= dig * 10;
        }
        out[pos] = (char)(value + '0');
        pos += 1;
        out[pos] = unitChar;
        return pos + 1;
    }
}
