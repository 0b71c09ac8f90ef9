/*
 * Immutable calendar alert tied to an event. It carries two bit sets of lead-time flags, mask and
 * triggerMask, plus copied event details: timing, previous, revised previous and forecast values,
 * importance, unit and title. The hasM* and triggerM* methods test single bits, and equality
 * depends on eventId and mask only.
 */
package net.syronix.channels;

@SuppressWarnings("unused")
public class CalendarAlert {
    /**
     * One bit per lead time, so flags combine with OR: MINUTES5 | MINUTES30 gives 0x0A, for which
     * hasM5 and hasM30 return true and the others false.
     */
    public static final int MINUTES0 = 0x00000001;
    public static final int MINUTES5 = 0x00000002;
    public static final int MINUTES15 = 0x00000004;
    public static final int MINUTES30 = 0x00000008;
    public static final int MINUTES45 = 0x00000010;
    public static final int MINUTES60 = 0x00000020;

    public final long eventId;
    public final long parentId;
    /**
     * Bit set of MINUTES* flags read by the hasM* methods. triggerMask is a separate set of the
     * same flags read by the triggerM* methods.
     */
    public final int mask;
    public final int triggerMask;
    public final boolean repeat;
    public final long eventTiming;
    public final long previous;
    public final long previousRv;
    public final long forecast;
    public final int country;
    public final byte unit;
    public final byte importance;
    public final byte multiply;
    public final byte digits;
    public final String source;
    public final String title;

    public CalendarAlert(long eventId, long parentId, int country, long eventTiming,
                         int mask, int triggerMask, boolean repeat, String source, String title,
                         byte importance, long previous, long previousRv, long forecast,
                         byte unit, byte multiply, byte digits) {
        this.eventId = eventId;
        this.parentId = parentId;
        this.country = country;
        this.eventTiming = eventTiming;
        this.mask = mask;
        this.triggerMask = triggerMask;
        this.repeat = repeat;
        this.source = source;
        this.title = title;
        this.importance = importance;
        this.previous = previous;
        this.previousRv = previousRv;
        this.forecast = forecast;
        this.unit = unit;
        this.multiply = multiply;
        this.digits = digits;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CalendarAlert) {
            CalendarAlert ev = (CalendarAlert) obj;
            // Only eventId and mask count here. Two alerts for one event with different masks are
            // unequal, while differing titles, values or triggerMask do not matter.
            return eventId == ev.eventId && mask == ev.mask;
        }
        return false;
    }

    public boolean noPrevious() {
        // True only when previous and previousRv both hold the CalendarItem.VAL_NULL sentinel; one
        // present value makes it false.
        return previous == CalendarItem.VAL_NULL && previousRv == CalendarItem.VAL_NULL;
    }

    public final boolean hasM0() {
        return (mask & MINUTES0) != 0;
    }

    public final boolean hasM5() {
        return (mask & MINUTES5) != 0;
    }

    public final boolean hasM15() {
        return (mask & MINUTES15) != 0;
    }

    public final boolean hasM30() {
        return (mask & MINUTES30) != 0;
    }

    public final boolean hasM45() {
        return (mask & MINUTES45) != 0;
    }

    public final boolean hasM60() {
        return (mask & MINUTES60) != 0;
    }

    public final boolean triggerM0() {
        return (triggerMask & MINUTES0) != 0;
    }

    public final boolean triggerM5() {
        return (triggerMask & MINUTES5) != 0;
    }

    public final boolean triggerM15() {
        return (triggerMask & MINUTES15) != 0;
    }

    public final boolean triggerM30() {
        return (triggerMask & MINUTES30) != 0;
    }

    public final boolean triggerM45() {
        return (triggerMask & MINUTES45) != 0;
    }

    public final boolean triggerM60() {
        return (triggerMask & MINUTES60) != 0;
    }

    @Override
    public int hashCode() {
        // Uses eventId alone, cast to int so only its low 32 bits count. This fits equals, since
        // equal alerts share eventId, but alerts differing only in mask hash alike.
        return (int) eventId;
    }
}
