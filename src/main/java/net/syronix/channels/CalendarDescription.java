/*
 * Immutable description of a calendar event: id, kind (TYPE_*), sector (SECTOR_*), country, a
 * FREQUENCY_* byte, short and full titles, source and url. The constants are plain codes, and
 * nothing here checks that fields hold one of them.
 */
package net.syronix.channels;

@SuppressWarnings("unused,checkstyle:FinalClass")
public class CalendarDescription {
    public static final int TYPE_EVENT = 0;
    public static final int TYPE_INDICATOR = 1;
    public static final int TYPE_HOLIDAY = 2;

    public static final int SECTOR_NONE = 0;
    public static final int SECTOR_MARKET = 1;
    public static final int SECTOR_GDP = 2;
    public static final int SECTOR_WORK = 3;
    public static final int SECTOR_PRICES = 4;
    public static final int SECTOR_MONEY = 5;
    public static final int SECTOR_TRADE = 6;
    public static final int SECTOR_GOVERNMENT = 7;
    public static final int SECTOR_BUSINESS = 8;
    public static final int SECTOR_CONSUMER = 9;
    public static final int SECTOR_ACCOMODATION = 10;
    public static final int SECTOR_TEXES = 11;
    public static final int SECTOR_HOLIDAYS = 12;

    /**
     * The codes are not ordered by period length: DAY is 5, above YEAR at 4. Comparing frequencies
     * numerically does not rank them by span.
     */
    public static final byte FREQUENCY_YEAR = 4;
    public static final byte FREQUENCY_QUOTER = 3;
    public static final byte FREQUENCY_MONTH = 2;
    public static final byte FREQUENCY_WEEK = 1;
    public static final byte FREQUENCY_DAY = 5;

    /**
     * REVISION_* codes are declared here, though no field of this class holds one.
     */
    public static final byte REVISION_FINAL = 3;
    public static final byte REVISION_SECOND = 2;
    public static final byte REVISION_FIRST = 1;
    public static final byte REVISION_NO = 0;

    public final long id;
    public final int type;
    public final int sector;
    public final int country;
    public final byte frequency;
    public final String title;
    public final String titleFull;
    public final String source;
    public final String url;

    /**
     * Parameter order differs from field order: country comes last, after url.
     */
    public CalendarDescription(long id, int type, int sector, byte frequency, String title,
                               String titleFull, String source, String url, int country) {
        this.id = id;
        this.type = type;
        this.sector = sector;
        this.frequency = frequency;
        this.title = title;
        this.titleFull = titleFull;
        this.source = source;
        this.url = url;
        this.country = country;
    }
}
