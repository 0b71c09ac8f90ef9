/*
 * Formats millisecond timestamps as date and time strings, and compares Dates by calendar fields.
 * The field helpers share one static Calendar, and each call sets its time and then reads it. The
 * is... checks read the current time with new Date() on each call and combine the field helpers,
 * always including a year check.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    private static final Calendar calendar = Calendar.getInstance();

    /**
     * Filled from the first context passed in, then reused for every later call whatever context
     * is given.
     */
    private static DateFormat timeFormat;

    public static String formatDate(long time) {
        // A new formatter is created on each call, using the default locale.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(time);
    }

    public static String formatTime(Context context, long time) {
        if (timeFormat == null) {
            timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        }

        return timeFormat.format(new Date(time));
    }

    public static String formatDateTime(Context context, long time) {
        // FORMAT_SHOW_WEEKDAY adds the weekday to DateUtils' output.
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    public static String formatDayMonth(long time) {
        return new SimpleDateFormat("dd.MM", Locale.getDefault()).format(time);
    }

    public static int getDayOfYear(Date time) {
        Calendar calendar = DateFormatter.calendar;
        calendar.setTime(time);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static int getMonthOfYear(Date time) {
        Calendar calendar = DateFormatter.calendar;
        calendar.setTime(time);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getWeekOfYear(Date time) {
        Calendar calendar = DateFormatter.calendar;
        calendar.setTime(time);
        // Reads WEEK_OF_MONTH, so the value is the week within the month. isThisWeek therefore
        // also requires the same month.
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    public static int getYearOf(Date time) {
        Calendar calendar = DateFormatter.calendar;
        calendar.setTime(time);
        return calendar.get(Calendar.YEAR);
    }

    public static boolean isThisMonth(Date time) {
        return isThisYear(time) && getMonthOfYear(time) == getMonthOfYear(new Date());
    }

    public static boolean isThisWeek(Date time) {
        // A date in the current calendar week but in the previous month returns false, because
        // isThisMonth fails.
        return isThisYear(time) && isThisMonth(time) && getWeekOfYear(time) == getWeekOfYear(new Date());
    }

    public static boolean isThisYear(Date time) {
        return getYearOf(time) == getYearOf(new Date());
    }

    public static boolean isToday(Date time) {
        // Day of year alone repeats each year, so the year is checked too.
        return isThisYear(time) && getDayOfYear(time) == getDayOfYear(new Date());
    }

    public static boolean isSameDay(long time1, long time2) {
        return isSameDayOf(new Date(time1), new Date(time2));
    }

    public static boolean isSameDayOf(Date time1, Date time2) {
        return getYearOf(time1) == getYearOf(time2) && getDayOfYear(time1) == getDayOfYear(time2);
    }
}
