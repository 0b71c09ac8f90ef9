/*
 * Builds an AlertDialog holding a date picker and a time picker, both filled from a UTC calendar
 * at the stored time or at the current time. setTime should come before show. On OK the same
 * calendar is overwritten with the picked fields and reported as seconds since 1970, while Cancel
 * and dismissal both report 0.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Picks a server time (seconds since 1970, shown as it is, in UTC) with a date and a time picker.
 * OK reports the picked time to the callback; cancelling reports 0, "no time chosen".
 */
public class DateTimePickerDialog {
    public interface DateTimePickerListener {
        void onTimeSelected(long time);
    }

    private final Context context;
    private final int titleRes;
    private DateTimePickerListener callback;
    /**
     * Seconds since 1970; 0 means no preset, so the pickers open at the current time.
     */
    private long time;

    private DateTimePickerDialog(Context context, int titleRes) {
        this.context = context;
        this.titleRes = titleRes;
    }

    /** Null without a context. */
    public static DateTimePickerDialog create(Context context, int titleRes) {
        if (context == null) {
            return null;
        }
        return new DateTimePickerDialog(context, titleRes);
    }

    public void setCallback(DateTimePickerListener listener) {
        callback = listener;
    }

    /** The time the pickers open at; 0 (or null) opens them at the current time. */
    public void setTime(Long seconds) {
        time = seconds == null ? 0 : seconds;
    }

    public void show() {
        // UTC makes the fields shown equal the server time's fields with no local offset: time
        // 86400 shows 2 January 1970, 00:00 on any device.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (time > 0) {
            calendar.setTimeInMillis(time * 1000L);
        }
        // The pickers go down to the minute only. The OK handler's set call leaves MILLISECOND
        // untouched, so zeroing it here keeps the report to whole minutes.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        final DatePicker datePicker = new DatePicker(context);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);

        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute(), 0);
                    // Integer division is exact because the milliseconds are already 0: 1 January
                    // 1970, 00:01 UTC is 60000 ms, reported as 60.
                    report(calendar.getTimeInMillis() / 1000L);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> report(0))
                .setOnCancelListener(dialog -> report(0))
                .show();
    }

    private void report(long seconds) {
        // The callback is optional; without it the choice is dropped.
        if (callback != null) {
            callback.onTimeSelected(seconds);
        }
    }
}
