/*
 * Immutable calendar entry with ids, a time and a time mode. Its actual, previous, revised
 * previous and forecast values are longs, with VAL_NULL for a missing one, plus unit, multiplier,
 * importance, impact and digit codes from the constants below. The helper methods only read the
 * sentinel and the time mode.
 */
package net.syronix.channels;

@SuppressWarnings("unused,checkstyle:FinalClass")
public final class CalendarItem {
    /**
     * Sentinel for no value in actual, previous, previousRv and forecast, tested by noActual,
     * noForecast and noPrevious.
     */
    public static final long VAL_NULL = Long.MIN_VALUE;
    public static final double VAL_DIV = 1000000;

    public static final byte TIME_MODE_EXACT = 0;
    public static final byte TIME_MODE_DAY = 1;
    public static final byte TIME_MODE_UNKNOWN = 2;
    public static final byte TIME_MODE_UNKNOWN_YET = 3;

    public static final byte IMPORTANCE_NONE = 0;
    public static final byte IMPORTANCE_LOW = 1;
    public static final byte IMPORTANCE_MID = 2;
    public static final byte IMPORTANCE_HIGH = 3;

    public static final byte IMPACT_UNKNOWN = 0;
    public static final byte IMPACT_POSITIVE = 1;
    public static final byte IMPACT_NEGATIVE = 2;

    public static final byte UNIT_NONE = 0;
    public static final byte UNIT_PERCENT = 1;
    public static final byte UNIT_CURRENCY = 2;
    public static final byte UNIT_USD = 6;

    public static final byte MULTIPLY_NO = 0;
    public static final byte MULTIPLY_THOUSANDS = 1;
    public static final byte MULTIPLY_MILLIONS = 2;
    public static final byte MULTIPLY_BILLIONS = 3;
    public static final byte MULTIPLY_TRILLIONS = 4;

    /**
     * A one-character string holding the em dash, U+2014, built from its code point.
     */
    public static final String sEmDash = new String(Character.toChars(0x2014));

    public final long id;
    public final long parentId;
    public final long time;
    public final boolean noTime;
    public final long actual;
    public final long previous;
    public final long previousRv;
    public final long forecast;
    public final int country;
    public final byte unit;
    public final byte importance;
    public final byte impact;
    public final byte multiply;
    public final byte timeMode;
    public final byte digits;
    public final String title;

    /**
     * Default item: zero ids and time, empty title and exact time mode. actual, previous and
     * forecast are 0, not VAL_NULL, so noActual, noForecast and noPrevious all return false.
     */
    public CalendarItem() {
        this(0, 0, "", 0, false, UNIT_NONE, IMPORTANCE_NONE, MULTIPLY_NO, 0, 0, 0, 0, 0, IMPACT_UNKNOWN, TIME_MODE_EXACT, (byte) 0);
    }

    public boolean noForecast() {
        return forecast == VAL_NULL;
    }

    public boolean noActual() {
        return actual == VAL_NULL;
    }

    /**
     * TIME_MODE_UNKNOWN and TIME_MODE_UNKNOWN_YET make both isExact and isAllDay return false.
     */
    public boolean isExact() {
        return timeMode == TIME_MODE_EXACT;
    }

    public boolean isAllDay() {
        return timeMode == TIME_MODE_DAY;
    }

    /**
     * Both previous values must be VAL_NULL, the same rule as CalendarAlert.noPrevious.
     */
    public boolean noPrevious() {
        return previous == CalendarItem.VAL_NULL && previousRv == CalendarItem.VAL_NULL;
    }

    public CalendarItem(long id, long parentId, String title, long time, boolean noTime, byte unit,
                        byte importance, byte multiply, int country, long actual, long previous, long previousRv,
                        long forecast, byte impact, byte timeMode, byte digits) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.time = time;
        this.noTime = noTime;
        this.unit = unit;
        this.importance = importance;
        this.multiply = multiply;
        this.country = country;
        this.actual = actual;
        this.previous = previous;
        this.previousRv = previousRv;
        this.forecast = forecast;
        this.impact = impact;
        this.timeMode = timeMode;
        this.digits = digits;
    }
}
